/*
 * Drives the live-view screen for a Wi-Fi camera: it plays the camera's RTSP stream on a
 * SurfaceView, shows status bars, and sends capture and record commands. Two device protocols run
 * side by side, chosen by CameraParmeras.IsNewAPP: one keys on the integer G.dv.Nomode and
 * G.dv.workState, the other on the string G.dv.Strmode and G.dv.workStateStr. A 3-second Timer
 * polls the device, state broadcasts are parsed by SyncMessageManager, and button commands run on
 * a serial background thread; all three report back through MsgHandler, which ends in
 * updateUIByModeAndWorkState on the main thread. The player is created, reset and released only
 * under the static lock, and is tied to the surface callbacks. Receivers, timers and callbacks are
 * set up and torn down in paired lifecycle methods (onStart/onStop, onResume/onPause,
 * onCreate/onDestroy).
 */
package com.selnelor.dv.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.callario.xtugo.R;
import com.selnelor.camplayer.HiCamPlayer;
import com.selnelor.dv.biz.FileListManager;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.net.KeepAliveService;
import com.selnelor.dv.net.MessageService;
import com.selnelor.dv.ui.BaseActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.SPUtils;
import com.selnelor.dv.ui.data.SetDataUIUtils;
import com.selnelor.dv.ui.model.CameraStatus;
import com.selnelor.dv.wifi.WifiUtils;
import com.ralrovo.HomeNewActivity;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import android.view.Gravity;
import android.view.MotionEvent;
import com.selnelor.dv.biz.Command;
import com.selnelor.dv.biz.Common;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.filebrowser.Hi3518PriviewImageActivity;
import com.selnelor.dv.live.mode.CameraStatusCallback;
import com.selnelor.dv.setting.PreferActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.ralrovo.ui.playback.SSPlaybackActivity;
import com.ralrovo.ui.setting.SSModeSettingActivity;
import android.view.ViewGroup;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.ui.data.ResultResIDUtils;
import com.selnelor.dv.ui.data.SetDataUtils;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.selnelor.dv.ui.data.FileUtils;
import java.util.Locale;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import com.selnelor.dv.Event.DvDisconnectionEvent;
import com.selnelor.dv.ui.model.MessageEventModel;
import java.lang.ref.WeakReference;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.view.ViewGroup.LayoutParams;
import com.selnelor.dv.ui.weight.GeneralPopupWindow;
import android.net.NetworkInfo;
import android.os.CountDownTimer;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity {

    /**
     * The what codes that MsgHandler dispatches on. The value 6 is unused, so a new code needs a
     * number that none of these takes.
     */
    private static final int MSG_COMMAND_RESULT           = 0;
    private static final int MSG_STATE_INFO               = 1;
    private static final int MSG_HIDE_SAVED               = 2;
    private static final int MSG_PLAYER_CONNECT           = 3;
    private static final int MSG_SETTING_CHANGED          = 4;
    private static final int MSG_STOP_TIMER               = 5;
    private static final int MSG_PREFERENCE_LOADED        = 7;
    private static final int MSG_CONFIGURATION_CHANGED    = 8;
    private static final int MSG_SLEEP                    = 9;
    private static final int MSG_CHECK_WAKEUP             = 10;
    private static final int MSG_WAKEUP_SUCCESS           = 11;
    private static final int MSG_WAKEUP_FAILED            = 12;
    private static final int MSG_ENABLE_BUTTONS           = 13;
    private static final int MSG_DESTROY_PLAYER           = 14;
    private static final int MSG_BLACK_SURFACE            = 15;
    private static final int MSG_DV_IS_SLEEPING           = 16;
    private static final String TAG = "MainActivity";

    // Top Info Bar
    private TextView tvCaptureInfo;
    /**
     * The info, setting and command bar views are found again by findViewsFromFrag after every
     * orientation change. They always refer to whichever included layout, portrait or landscape,
     * is visible at the moment.
     */
    private LinearLayout layoutInfoBar;
    private TextView tvRecordTime;
    private TextView tvResolution;
    private ImageView ivBatteryCapacity;
    private TextView tvStorageAvailable;
    private TextView tvPrompt;
    private ImageView ivRecordSign;
    private ImageView ivWifiSignal;
    private ImageView ivSavedSign;

    // Right Setting Bar
    private RelativeLayout layoutSettingBar;
    /**
     * ivCaptureType shows the capture-setting icon. Its image level is set to the integer mode in
     * updateSettingBar, or to a drawable looked up by name in updateSettingBarStr.
     */
    private ImageView ivCaptureType;
    private ImageView ivSettings;
    private RelativeLayout layoutSetCapture;
    private View layoutSetMode;
    private ImageView ivModeMenu;

    // Left Command Bar
    private RelativeLayout layoutCommandBar;
    private ImageView ivCommand;
    private ImageView ivLoopRecording;

    private ImageView ivBrowseFile;
    private ProgressBar pbStorgeUsageVolume;
    private ImageView ivPower;
    /**
     * Overlay made visible while the device sleeps. Its touch listener returns true, so it takes
     * every touch and the controls beneath it get none.
     */
    private View coverOnPowerOff;

    /**
     * Landscape and portrait copies of the control layout. findIncludedViews shows one and hides
     * the other, then binds the fields from the visible one.
     */
    @SuppressWarnings("unused")
    private RelativeLayout layoutFragLand = null;
    private RelativeLayout  layoutFragPort = null;
    /**
     * Screen metrics read lazily the first time portrait sizing runs in resizeSurfaceView, then
     * reused on later calls.
     */
    private DisplayMetrics  mPortraitDM;

    //for play surface view
    private SurfaceView     surface;
    /**
     * Obtained once in initView and handed to player.setDisplay on each player start.
     */
    private SurfaceHolder   holder;
    /**
     * Written by the surface callbacks on the main thread and read by initPlayerThread, the player
     * listener and setSurfaceBlack, hence volatile. Player start and black fill are skipped while
     * it is false.
     */
    private volatile boolean bSurfaceOK = false;

    // 播放器
    private static volatile HiCamPlayer player;
    /**
     * Static so that it guards the static player across activity instances. Player creation,
     * reset, start and release happen only while holding it.
     */
    private static final Object lock = new Object();

    /**
     * Recreated by findViewsFromFrag on each layout bind. Shown when the camera source is switched
     * and dismissed in the finally block of the player start thread.
     */
    private AlertDialog cameraStatusLodingProgressDialog;

    /**
     * Countdown label for Quick Stories, rewritten by shortVideoHandler what 0 from CurrentSecond.
     */
    private TextView ShortVideoCountdown;
    private TextView ShortVideoAddTime;
    /**
     * Shown by switchWorkStateStr while time-lapse video records and the preview is torn down,
     * hidden again once that recording ends.
     */
    private View RecordTimeLapseLayout;


    /**
     * One button with two uses: in Time Stretch it toggles the record icon through
     * shortVideoHandler; in Quick Stories each tap adds five seconds and uses up one of
     * CLICK_COUNT.
     */
    private ImageView StartSlowStartStopRec;
    private ImageView mainTopLogo;


    /**
     * Visible only when G.dv.isDrive is set and the camera status count is above 1. Tapping it
     * cycles through the digits of that count.
     */
    private ImageView camera_status_image;

    /**
     * Dims the preview while a photo, burst or time-lapse recording is busy. It is cleared by
     * MSG_HIDE_SAVED or by the sync-state handlers.
     */
    private View grayArea;
    private ImageView ivCountDownBackground;
    /**
     * The task and its Timer are created lazily in startCountDown and both nulled in
     * stopCountDown. A cancelled java.util.Timer cannot be scheduled again, so each countdown gets
     * a fresh pair.
     */
    private TimerTask quickStoriesTimerTask;
    private Timer quickStoriesTimer;
    /**
     * Static seconds left in a Quick Stories clip. exchangeCurrentSecondValue resets it to 30, 25,
     * 20 or 15 from the current option, each add-time tap raises it by 5, and the countdown task
     * lowers it by 1 per second.
     */
    public static int CurrentSecond = 15;
    /**
     * Guards startCountDown, which updateShortVideoState calls on every UI refresh while Quick
     * Stories runs. Without it the task would be scheduled again each time.
     */
    private boolean IsCountNow;


    /**
     * Bound to the main looper so that the TimerTask and the click worker thread can change views.
     * what 0 redraws the countdown, 1 shows the added-time label, and 2 flips the Time Stretch
     * state and icon.
     */
    private Handler shortVideoHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ShortVideoCountdown.setText(CurrentSecond + " S");
                    break;
                case 1:
                    ShortVideoAddTime.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // Only reached after SetDataUtils.shortOrSloweContral returned true on the
                    // click thread, so the icon follows commands the device accepted.
                    if (CurrentTimeStretchState == 1) {
                        CurrentTimeStretchState = 0;
                        StartSlowStartStopRec.setImageResource(R.drawable.time_stretch_rec_start);
                    } else {
                        CurrentTimeStretchState = 1;
                        StartSlowStartStopRec.setImageResource(R.drawable.time_stretch_rec_stop);
                    }
                    break;

            }
        }
    };

    /**
     * Holds only 0 or 1. shortVideoHandler flips it and swaps the record icon to match.
     */
    private int CurrentTimeStretchState = 0;

    /**
     * Ties the player to the surface's life. On create the flag is set and a connect is requested
     * unless a player is already playing. On destroy the flag is cleared and the player is
     * released on the main thread before the callback returns.
     */
    class SurfaceHolderCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder returnHolder) {
            Log.d("MainActivity", "surfaceCreated");
            bSurfaceOK = true;
            // Skips the connect when a player is already playing, so a surface recreated during
            // playback does not start a second stream.
            if (player == null || !player.isPlaying()) {
                handler.sendEmptyMessage(MSG_PLAYER_CONNECT);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder changedHolder, int format,
                                   int width, int height) {
            Log.d("MainActivity", String.format("surfaceChanged:%d,%d", width,height));
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder destroyedHolder) {
            Log.d("MainActivity", "surfaceDestroyed");
            // Clearing the flag first makes a start thread that has not yet taken the lock return
            // at its own bSurfaceOK check instead of binding the dying surface.
            bSurfaceOK = false;
            destroyPlayer();
        }

    }

    /**
     * MsgHandler holds this activity through a WeakReference. Messages that arrive after the
     * activity has been collected are logged and dropped.
     */
    private final MsgHandler handler = new MsgHandler(this);

    /**
     * Set-up order: inflate the layout, bind views and start services in initView, then (for the
     * string protocol) fetch the work-mode list and refresh the UI one second later. EventBus
     * registration is paired with the unregister in onDestroy. The integer protocol loads remote
     * preferences on a worker and updates the setting bar on the UI thread. The network callback
     * is registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);


        Log.d(TAG, "onCreate");

        initView();
        // The refresh is timed only: nothing waits for the getAllWorkModelNewAPP thread, so a
        // slower fetch leaves older values on screen until the next state update.
        if (CameraParmeras.IsNewAPP) {
            getWorkModelNewAPP();
            // Created on the main thread, so this Handler posts to the main looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateUIByModeAndWorkState();
                }
            },1000);
        }

        // 注册 EventBus
        EventBus.getDefault().register(this);

        if (SPUtils.getInstance().getData(this)) {
            SetDataUIUtils.getInstance().setNoValueDevice(1, this);
        }

        if (!CameraParmeras.IsNewAPP) {
            // loadRemotePreferences runs on this worker thread, and only the view update is sent
            // back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    G.dv.loadRemotePreferences();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateSettingBar();
                        }
                    });
                }
            }).start();
        }
        // Registered here and unregistered in onDestroy.
        bindToNetwork();
    }

    /**
     * Reads the remote IP of the current Wi-Fi link through WifiUtils and stores the same value in
     * both G.dv.ip and G.DEFAULTE_IP before returning it.
     */
    private String guessDeviceIP() {
        String device_ip = WifiUtils.getWifiRemoteIp(this);
        G.dv.ip = device_ip;

        G.DEFAULTE_IP = device_ip;
        return device_ip;
    }

    /**
     * Shows the disconnected toast, starts HomeNewActivity with FLAG_ACTIVITY_CLEAR_TOP so the
     * activities above an existing instance are closed, then finishes this one.
     */
    public void backHomeActivity() {
        Toast.makeText(MainActivity.this, getString(R.string.ss_wifi_disconnected), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(MainActivity.this, HomeNewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * SSID recorded by WifiBroadcastReceiver on the first CONNECTED state. onStop clears it, so
     * the next session records its own.
     */
    private String mStrSSID;
    ConnectivityManager connectivityManager;
    ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Listens for Wi-Fi networks only. onAvailable re-reads the device IP and leaves the screen
     * when it differs from CameraParmeras.CAMERA_HOST; onLost always leaves. Below API 21 no
     * callback is made, networkCallback stays null, and onDestroy skips the unregister.
     */
    private void bindToNetwork() {
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        //判断Android版本是否不低于21
        if (Build.VERSION.SDK_INT >= 21) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(final Network network) {
                    guessDeviceIP();
                    // G.dv.ip was set by guessDeviceIP on the line before, so this compares the
                    // fresh address.
                    if (!G.dv.ip.equals(CameraParmeras.CAMERA_HOST)) {
                        Log.d("1231546456", "connectivityManager网络有变化了1111  " + network);
                        backHomeActivity();
                    }
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    backHomeActivity();
                }
            };
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        }
    }

    /**
     * Order matters here. The views must be bound before setButtonListeners and resizeSurfaceView
     * use them. The surface callback is added after the holder is fetched. mBackgroundHandler must
     * exist before any command is sent, because executeCommandAndSendResult posts to it.
     */
    private void initView() {

        // Runs on its own thread and is not awaited; the rest of set-up continues at once.
        if (CameraParmeras.IsNewAPP) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    G.dv.isNewAppDevice();
                }
            }.start();

        }

        findLocalViews();

        findIncludedViews();

        setButtonListeners();

        // A null argument makes resizeSurfaceView read the current configuration.
        resizeSurfaceView(null);

        holder = surface.getHolder();
        holder.addCallback(new SurfaceHolderCallback());

        // A single instance that resetFullScreenTask, onTouchEvent and the popups remove and post
        // again, so at most one hide is pending.
        fullScreenTask = new FullScreenTask();

        startService(new Intent(this, MessageService.class));
        startService(new Intent(this, KeepAliveService.class));

        // One serial thread for device commands and sleep requests, so commands run in the order
        // they are posted. onDestroy quits it.
        mHandlerThread = new HandlerThread("Thread for PHOTO/RECORD CGI");
        mHandlerThread.start();
        mBackgroundHandler = new Handler(mHandlerThread.getLooper());
        // With type "117", pressCommandButton and initQuickVideoDialog take the NORMAL_RECORD
        // command branch rather than the "34220" one.
        G.dv.deviceAttr.type = "117";
        // Cleared so that onStart, which runs next, starts polling and registers the message
        // receiver.
        G.dv.isSleeping = false;

        // Registered here and unregistered in onDestroy.
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, homeFilter);

        // save mac address.
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        if (wInfo != null) {
            G.dv.macAddress = wInfo.getBSSID();
        }
    }

    private HomeKeyReceiver homeKeyReceiver;
    private Handler mBackgroundHandler;
    private HandlerThread mHandlerThread;

    /**
     * Starts the work-mode fetch on a new thread and returns at once without a result.
     */
    private void getWorkModelNewAPP() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                HttpProxy.getAllWorkModelNewAPP();
            }
        }.start();
    }

    /**
     * Created in onStart and cancelled and nulled in onStop, so at most one polling timer exists.
     */
    private Timer timer;
    /**
     * At most one exists: startSecondTimer returns early while it is set, and stopSecondTimer
     * cancels and nulls it.
     */
    private SecondTimer secondTimer;

    /**
     * While the device is awake: reset remotePreferLoaded so UpdateStateTask reloads preferences,
     * start polling at once with a 3-second period on a daemon timer, and register the state
     * receiver. For drive devices it also starts the camera-status loop and reads the starting
     * camera_index.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Log.d(TAG, "onStart");



        if (!G.dv.isSleeping) {
            remotePreferLoaded = false;
            // setup HTTP connection updating UI timer.
            // this timer will updates LED state, battery info, setting info every 3 seconds.
            timer = new Timer("updateStateTimer", true);
            timer.schedule(new UpdateStateTask(), new Date(), 3000);

            // register receiver for state sync messages.
            messageReceiver = new MessageReceiver();
            IntentFilter it = new IntentFilter("com.callario.xtugo.MESSAGE_ACTION");
            registerReceiver(messageReceiver, it);
        }

        // The string protocol refreshes through the delayed call in onCreate and the sync messages
        // instead.
        if (!CameraParmeras.IsNewAPP) {
            updateUIByModeAndWorkState();
        }
      // camera_index becomes the position of the status digit inside the count's digits. Example:
      // count 12, status 2 gives "12".indexOf("2") = 1. A status digit not in the count gives -1,
      // and the next tap moves it to 0.
      if (G.dv.isDrive) {
            // The first status poll runs 3 seconds from now; cameraStatusHandler keeps it
            // repeating.
            cameraStatusHandler.sendEmptyMessageDelayed(806, 3000);
            new Thread(() -> {
                CameraStatus tem = HttpProxy.doForGetCameraStatus();
                if (tem != null) {
                    camera_index = String.valueOf(tem.getCount()).indexOf(String.valueOf(tem.getStatus()));
                }
            }).start();
        }
    }

    /**
     * Created on the UI thread, so it runs on the main looper. Each message, whatever its what,
     * runs getCameraStatus and sends the same message again in 3 seconds, giving one loop that
     * onStop ends by removing that what.
     */
    public Handler cameraStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getCameraStatus();
            cameraStatusHandler.sendEmptyMessageDelayed(806, 3000);
        }
    };

    private String curMode = null;
    /**
     * Index into the digits of G.dv.cameraStatus count; the camera-status button advances it and
     * wraps it back to 0.
     */
    private int camera_index = 1;
    /**
     * The most recent player start thread. Each call to initAndStartPlayer replaces the reference.
     */
    private volatile Thread initPlayerThread = null;

    /**
     * Fetches the status on a new thread, then sets the camera-switch icon's visibility on the UI
     * thread. G.dv.cameraStatus is replaced only when the status or the count differs from the
     * stored one.
     */
    public void getCameraStatus() {
            new Thread(() -> {
                CameraStatus temp = HttpProxy.doForGetCameraStatus();
                if (temp != null) {
                    runOnUiThread(() -> {
                        if (G.dv.isDrive && temp.getCount() > 1)
                            camera_status_image.setVisibility(View.VISIBLE);
                        else
                            camera_status_image.setVisibility(View.INVISIBLE);
                    });


                boolean cameraStatusChanged =  ( G.dv.cameraStatus.getStatus() != temp.getStatus())  |
                        (G.dv.cameraStatus.getCount() != temp.getCount());
                if (cameraStatusChanged) {
                    G.dv.cameraStatus = temp;

                    // With one camera only the digit string has length 1, and index 0 is the only
                    // valid position.
                    if (temp.getCount() == 1) {
                        camera_index = 0;
                    }
                }
            }
        }).start();
    }

    /**
     * 获取相机的拍摄模式对应的设置项以及设置项的当前值
     * @param selected
     */
    private void initCurModeSetItem(int selected) {
        // Reads the item map from the device. When "item" holds a non-empty value, both "item" and
        // "value" are copied into modeConfig as the values list and current value. A missing key
        // throws NullPointerException, which is caught, and the previous values are kept.
        TreeMap<String, String> map = G.dv.getItemListName();
        if (map != null) {
            try {
                if (!map.get("item").equals("")) {
                    G.dv.modeConfig.GeneralPurposeValuesList = map.get("item");
                    G.dv.modeConfig.GeneralPurposeCurrentValue = map.get("value");
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set to false by FullScreenTask and back to true on a touch-down.
     * processMsgConfigurationChanged restores the bars' visibility from it.
     */
    private boolean isShowOverlay = true;
    /**
     * Set once getDeviceAttr returns 0 and not reset, so attributes are fetched until the first
     * success and then not again.
     */
    private boolean deviceAttrLoaded = false;
    /**
     * Reset in onStart and set on the first poll. updateInfoBar shows resolution text only while
     * it is true.
     */
    private boolean remotePreferLoaded = false;

    private FullScreenTask fullScreenTask = null;
    private PopupWindow mWindow = null;
    /**
     * Blocks a second photo tap until the delayed unlock runs, 1 second later or 4 seconds for raw
     * photos.
     */
    private boolean isPhonging = false;
    /**
     * Set while a burst runs, so that only the matching end state clears the gray area and shows
     * the saved prompt.
     */
    private boolean isBursting = false;

    /**
     * Runs on the Timer thread every 3 seconds. A null LED state counts as a connection error and
     * skips the round without any UI update. Otherwise it refreshes SD and battery info, keeps
     * trying device attributes until one fetch succeeds, loads preferences once, and posts
     * MSG_STATE_INFO so the info bar is redrawn on the main thread.
     */
    class UpdateStateTask extends TimerTask {

        @Override
        public void run() {
            if (G.dv.getLedState() == null) { // network error
                return;
            }

            G.dv.getSdCardInfo();
            G.dv.getBatteryInfo();

            //do it only once at the first time,GetDeviceAttr
            if (!deviceAttrLoaded) {
                if (G.dv.getDeviceAttr(G.dv.deviceAttr) == 0) {
                    deviceAttrLoaded = true;
                }
            }

            if (!remotePreferLoaded) {
                // The extra thread waits one second before reading the items, and
                // remotePreferLoaded is set at once rather than when that thread finishes.
                if (CameraParmeras.IsNewAPP) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SystemClock.sleep(1000);
                            initCurModeSetItem(1);
                        }
                    }).start();
                } else {
                    G.dv.loadRemotePreferences();
                }
                remotePreferLoaded = true;
            }

            handler.sendEmptyMessage(MSG_STATE_INFO);
        }
    }

    /**
     * Posted on the main handler. It hides the three bars and the power button and clears
     * isShowOverlay, which a touch-down sets again.
     */
    class FullScreenTask implements Runnable {

        @Override
        public void run() {
            Log.d(TAG, "Set FullScreen");
            isShowOverlay = false;
            layoutInfoBar.setVisibility(View.INVISIBLE);
            layoutSettingBar.setVisibility(View.INVISIBLE);
            layoutCommandBar.setVisibility(View.INVISIBLE);
            ivPower.setVisibility(View.INVISIBLE);    // for Full Screen
        }
    }

    /**
     * Registered in onResume and unregistered in onPause.
     */
    private WifiBroadcastReceiver wifiReceiver;
    /**
     * Registered in onStart only while awake, and unregistered in onStop.
     */
    private MessageReceiver messageReceiver;

    /**
     * this receiver handles the state sync messages.
     */
    class MessageReceiver extends BroadcastReceiver {
        /**
         * The payload is the "data" extra, parsed with the parser for the active protocol. A null
         * Message means nothing usable, and only MSG_SYNC_STATE is acted on. The class of msg.obj
         * depends on the protocol, so the cast must match the parser chosen above.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String dataStr = intent.getStringExtra("data");
            Message msg;
            if (CameraParmeras.IsNewAPP) {
                msg = SyncMessageManager.parseSyncMessageStr(dataStr);
            } else {
                msg = SyncMessageManager.parseSyncMessage(dataStr);
            }
            if (msg == null) {
                return;
            }
            Log.d("yunqi_debug", "onReceive: receiver data: " + dataStr);

            switch (msg.what) {
                case SyncMessageManager.MSG_SYNC_STATE:
                    if (CameraParmeras.IsNewAPP) {
                        SyncStateMessageStr msObjNew = (SyncStateMessageStr)msg.obj;
                        processMsgSyncStateStr(msObjNew);
                    } else {
                        SyncStateMessage msObj = (SyncStateMessage) msg.obj;
                        processMsgSyncState(msObj);
                    }
                    break;
            }
        }
    }

    /**
     * Static count of add-time taps left in Quick Stories, set by pressCommandButton as (30 -
     * CurrentSecond) / 5. Example: 15 s gives 3 taps, 25 s gives 1, and 30 s gives 0, so the
     * button starts hidden.
     */
    private static int CLICK_COUNT;
    private TextView tvCountDownTime;
    /**
     * Sends CMD_EXIT_QUICK_RECORD; updateVideoArea shows it only in Quick Video while the device
     * is working.
     */
    private ImageView exit_quick_video;
    /**
     * Built lazily by pressCommandButton the first time Quick Video is used, then reused.
     */
    private AlertDialog quickVideoDialog;

    /**
     * Registers the Wi-Fi receiver, paired with onPause. It clears the download cache, sets the
     * signal icon straight away from the current RSSI on a 5-step scale (levels 0 to 4), and
     * fetches camera info on a worker thread.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        {
            IntentFilter it = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
            it.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

            wifiReceiver = new WifiBroadcastReceiver();
            registerReceiver(wifiReceiver, it);
        }

        FileListManager.clearDownloadCache();

        // update wifi signal
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        int rssi = wifiManager.getConnectionInfo().getRssi();
        int level = WifiManager.calculateSignalLevel(rssi, 5);
        ivWifiSignal.setImageLevel(level);

        new Thread(){
            @Override
            public void run() {
                super.run();
                // The argument is 0 for the integer protocol. For the string protocol it is 2 when
                // VersionNo equals the one version string compared here, and 1 otherwise.
                int camera = CameraParmeras.IsNewAPP?CameraParmeras.VersionNo.equals("30.8.2.17b.20181026")?2:1:0;
                HttpProxy.getCameraCurrentInfor(MainActivity.this,camera);
            }
        }.start();


    }

    /**
     * Stops everything onStart began: the second timer, the polling timer, the state receiver, the
     * pending full-screen hide and the camera-status loop. It sets G.dv.workState to 3, the value
     * stop commands set, and forgets the SSID. The null checks and nulling let doSleep call it
     * directly without unregistering twice.
     */
    @Override
    protected void onStop() {
        super.onStop();

        Log.d(TAG, "onStop");
        stopSecondTimer(0);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }

        handler.removeCallbacks(fullScreenTask);

        G.dv.workState = 3;
        mStrSSID = null;
        cameraStatusHandler.removeMessages(806);
    }

    /**
     * Nulling wifiReceiver lets doSleep call this directly and a later system onPause skip the
     * unregister.
     */
    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "onPause");

        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    /**
     * Releases what onCreate and initView acquired: the network callback, both services, EventBus
     * and the home-key receiver. MsgHandler's queue is cleared so no queued message touches views
     * after this. The loading dialog is dismissed, and the command thread is quit, which drops any
     * commands still queued.
     */
    @Override
    protected void onDestroy() {

        Log.d(TAG, "onDestroy");
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }

        stopService(new Intent(this, MessageService.class));
        stopService(new Intent(this, KeepAliveService.class));

        // 销毁 EventBus
        EventBus.getDefault().unregister(this);

        handler.removeCallbacksAndMessages(null);
        if (cameraStatusLodingProgressDialog != null) {
            cameraStatusLodingProgressDialog.dismiss();
            cameraStatusLodingProgressDialog = null;
        }
        mHandlerThread.quit();
        mBackgroundHandler.removeCallbacksAndMessages(null);

        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }

        super.onDestroy();
    }

    /**
     * The surface is resized at once. The rest is sent as a single MSG_CONFIGURATION_CHANGED;
     * removing any pending one first means quick rotations are handled once.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {	//如果加入了此方法体，必须在AndroidMainfiest.xml里面声明 android:configChanges="orientation|screenSize" 不改变activity
        super.onConfigurationChanged(newConfig);

        Log.d(TAG, "onConfigurationChanged");

        resizeSurfaceView(newConfig);

        handler.removeMessages(MSG_CONFIGURATION_CHANGED);
        handler.sendEmptyMessage(MSG_CONFIGURATION_CHANGED);
    }

    /**
     * After rotation the other included layout is visible, so views are found again and listeners
     * attached again before anything is updated. The timer text is redrawn, bar visibility follows
     * isShowOverlay, any popup is closed, and the command buttons are enabled.
     */
    private void processMsgConfigurationChanged() {
        findIncludedViews();
        setButtonListeners();
        if (secondTimer != null) {
            secondTimer.refreshUi();
        }

        if (!isShowOverlay) {
            layoutInfoBar.setVisibility(View.INVISIBLE);
            layoutSettingBar.setVisibility(View.INVISIBLE);
            layoutCommandBar.setVisibility(View.INVISIBLE);
        } else {
            layoutInfoBar.setVisibility(View.VISIBLE);
            layoutSettingBar.setVisibility(View.VISIBLE);
            layoutCommandBar.setVisibility(View.VISIBLE);
        }

        updateUIByModeAndWorkState();

        hidePopwinMenu(0);

        setCmdMsgEnable(true);
    }

    /**
     * Listens for close-system-dialogs broadcasts. Registered in initView and unregistered in
     * onDestroy.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The "reason" extra may be absent, hence the null check before comparing.
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        //点击了home键
                    }
                }
            }
        }
    }



    /**
     * Integer-protocol sync. Modes 30 to 39 cause a toast and a switch to HomeActivity with no
     * state change. Otherwise the device state is mapped to the local workState, switchWorkState
     * applies it, and the event code can show a toast and update SD or battery info. Each mapping
     * branch yields 0 or more, so only pastTime decides whether switchWorkState runs.
     */
    private void processMsgSyncState(SyncStateMessage message) {
        int mode = message.mode;
        int workState = message.state;
        int event = message.event;
        int pastTime = message.pasttime;

        Log.i("MainActivity", String.format("SyncMsg: {mode:%d, state(cmd):%d, event:%d, time:%d}",
                mode, workState, event, pastTime));
        // Integer division: any mode from 30 to 39 gives 3.
        if (3 == mode / 10) {
            ToastManager.displayToast(this, R.string.playback_mode_no_live_play);
            startActivity(new Intent(this, HomeActivity.class));
            return;
        }

        // Device state to local workState: 0 to 4, 1 to 0, 2 to 1, 3 to 2, 8 to 5. Codes 9 to 11
        // run their side effects and leave 3, and so does any other code.
        switch (workState) {
            case 0: workState = 4; break;
            case 1: workState = 0; break;
            case 2: workState = 1; break;
            case 3: workState = 2; break;
            case 8: workState = 5; break;//缩时视频录制状态
            case 9:
                // 连拍逻辑处理
                setCmdMsgEnable(false);
                isBursting = true;
                grayArea.setVisibility(View.VISIBLE);
                promptTaking(0);
                workState = 3;
                break;
            // Ends the burst only if this screen saw it start, so an end code alone does not show
            // a saved prompt.
            case 10:
                // 连拍结束
                if (isBursting) {
                    isBursting = false;
                    handler.sendEmptyMessage(MSG_HIDE_SAVED);
                    promptSaved();
                    setCmdMsgEnable(true);
                    grayArea.setVisibility(View.GONE);
                }
                workState = 3;
                break;
            case 11:
                // 重新加载设置项并刷新设置栏
                new Thread() {
                    @Override
                    public void run() {
                        if (CameraParmeras.IsNewAPP) {
                            initCurModeSetItem(0);
                        } else {
                            G.dv.loadRemotePreferences();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (CameraParmeras.IsNewAPP) {
                                    updateSettingBarStr(0);
                                } else {
                                    updateSettingBar();
                                }
                            }
                        });
                    }
                }.start();
                workState = 3;
                break;
            default:
                workState = 3;
                break;
        }

        // Mode 22 with local state 0 becomes 5. Example: device state 1 in mode 22 maps to 0
        // above, then to 5 here, which makes switchWorkState tear the preview down.
        if ((22 == message.mode)
            && (0 == workState)) {
            workState = 5;
        }

        // Mode 21 with local state 0 becomes 4, the state updateCommandBar and updateVideoArea
        // treat as recording.
        if ((21 == message.mode)
            && (0 == workState)) {
            workState = 4;
        }

        if (workState >= 0 && pastTime >= 0) {
            hidePopwinMenu(1);
            switchWorkState(mode, workState, pastTime);
        }

        // Events 1 to 18 other than 16 show the string at that index of Common.aEventStringRes.
        if (event > 0 && event < 19 && event != 16)
            ToastManager.displayToast(this, Common.aEventStringRes[event]);

        // Events 5 and 6 drop the stored SD info, so updateInfoBar hides the storage bar and text.
        if (event == 5 || event == 6) {
            G.dv.sdCardInfo = null;
            updateInfoBar(); // 清空存储卡状态显示
        } else if (event == 17) {
            // 充电中
            if (G.dv.batteryInfo != null) {
                G.dv.batteryInfo.bAC = true;
                G.dv.batteryInfo.bCharging = true;
                updateInfoBar(); // 更新电池信息
            }
        } else if (event == 18) {
            // 电池放电
            if (G.dv.batteryInfo != null) {
                G.dv.batteryInfo.bAC = false;
                G.dv.batteryInfo.bCharging = false;
                updateInfoBar(); // 更新电池信息
            }
        }
    }

    /**
     * 处理自封装设备同步状态
     *
     * @param stateMessageStr 自封装设备同步状态
     */
    private void processMsgSyncStateStr(SyncStateMessageStr stateMessageStr) {
        // String-protocol sync. A working state in mode "Burst" locks the controls and shows the
        // taking prompt. The end of a burst this screen saw start unlocks them and shows saved.
        // Then the work state is applied, the short-video controls are updated, and event codes
        // are handled the same way as the integer path.
        String mode = stateMessageStr.mode;
        int workState = stateMessageStr.state;
        int time = stateMessageStr.pasttime;
        long event = stateMessageStr.event;
        if (workState == CameraParmeras.CAMERA_STATE_WORKING_STR) {
            //录像或连拍中
            if (mode.equals("Burst")) {
                setCmdMsgEnable(false);
                isBursting = true;
                grayArea.setVisibility(View.VISIBLE);
                promptTaking(1);
            }
        } else {
            if (mode.equals("Burst") && isBursting) { // 连拍逻辑处理(单次拍照不处理)
                isBursting = false;
                handler.sendEmptyMessage(MSG_HIDE_SAVED);
                promptSaved();
                setCmdMsgEnable(true);
                grayArea.setVisibility(View.GONE);
            }
        }
        hidePopwinMenu(2);//只是为隐藏菜单
        switchWorkStateStr(mode, workState, time);
        // Keeps the Time Stretch and Quick Stories controls in step with every sync message.
        if (CameraParmeras.IsNewAPP) {
            updateShortVideoState();
        }

        if (event > 0 && event < 19L && event != 16L) {
            ToastManager.displayToast(this, Common.aEventStringRes[(int) event]);
        }
        // For APP_YINGYAN this one extra event code also shows the saved prompt.
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YINGYAN) {
            if (event == 11700002L) {
                promptSaved();
            }
        }

        if (event == 6L || event == 5L) {
            G.dv.sdCardInfo = null;
            updateInfoBar(); // 清空存储卡状态显示
        } else if (event == 17L) {
            // 充电中
            if (G.dv.batteryInfo != null) {
                G.dv.batteryInfo.bAC = true;
                G.dv.batteryInfo.bCharging = true;
                updateInfoBar(); // 更新电池信息
            }
        } else if (event == 18L) {
            // 电池放电
            if (G.dv.batteryInfo != null) {
                G.dv.batteryInfo.bAC = false;
                G.dv.batteryInfo.bCharging = false;
                updateInfoBar(); // 更新电池信息
            }
        }
    }

    /**
     * Removing before posting leaves only one hide pending, due 5 seconds from now, and the bars
     * are shown in the meantime.
     */
    private void resetFullScreenTask() {
        Log.d("MainActivity", "reset FullScreenTask");

        handler.removeCallbacks(fullScreenTask);
        handler.postDelayed(fullScreenTask, 5000L);

        layoutInfoBar.setVisibility(View.VISIBLE);
        layoutSettingBar.setVisibility(View.VISIBLE);
        layoutCommandBar.setVisibility(View.VISIBLE);
    }

    /**
     * 切换工作状态
     *
     * @param mode
     * @param workState
     * @param time
     */
    private void switchWorkState(int mode, int workState, int time) {
        // State 5 removes the preview and shows the time-lapse prompt. Any other state cancels a
        // pending destroy, reconnects after 300 ms in mode 22, and clears the prompt. The state is
        // stored, the second timer is started or stopped, and Nomode is written. Example: state 0
        // writes Nomode 20, but any mode of 0 or more then overwrites it, so the per-state value
        // remains only when mode is negative.
        Log.i("MainActivity", String.format("switchWorkState,{mode:%d, local_state:%d, time:%d}",
                mode, workState, time));
        if (workState == 5) {
            handler.removeMessages(MSG_PLAYER_CONNECT);
            handler.sendEmptyMessage(MSG_DESTROY_PLAYER);
            tvPrompt.setText(R.string.recording_timelapse);

            grayArea.setVisibility(View.VISIBLE);
        } else {
            handler.removeMessages(MSG_DESTROY_PLAYER);
            if (mode == 22
                && workState != 5) {
                handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 300);
            }

            // The prompt is left alone while "saved" is showing, so promptSaved's 1.5-second
            // display is not cut short, and in mode 10 as well.
            if (!(getString(R.string.saved).equals(tvPrompt.getText().toString()) || mode == 10)) {
                grayArea.setVisibility(View.GONE);
                tvPrompt.setText("");
            }
        }

        G.dv.workState = workState;
        /* 记录无字符模式 */
        switch (workState) {
            case 0:
                startSecondTimer(time);
                G.dv.Nomode = 20;
                break;
            case 1:
                startSecondTimer(time);
                G.dv.Nomode = 11;
                break;
            case 2:
                startSecondTimer(time);
                G.dv.Nomode = 1;
                break;
            case 4:/* 录像过程中拍照 */
                startSecondTimer(time);
                G.dv.Nomode = 21;
                break;
            case 5:
                startSecondTimer(time);
                G.dv.Nomode = 22;
                break;/*缩时视频*/
            case 25:
                startSecondTimer(time);
                G.dv.Nomode = 25;
                break;
            default:
                stopSecondTimer(1);
                break;
        }
        if (mode >= 0) {
            G.dv.Nomode = mode;
        }
        updateUIByModeAndWorkState();
    }

    /**
     * 切换自封装设备工作状态
     *
     * @param mode      模式字符串
     * @param workState 工作状态
     * @param time      时间
     */
    private void switchWorkStateStr(String mode, int workState, int time) {
        // Time-lapse video recording (outside APP_YINGYAN) removes the preview and shows the
        // time-lapse layout. Other states cancel a pending destroy and handle the end of
        // time-lapse and the prompt. Then workStateStr is stored, the second timer runs only for
        // the listed recording and timed modes while working, and the mode items are reloaded and
        // the UI refreshed 1.5 seconds later.
        G.dv.Strmode = mode;

        if (workState == CameraParmeras.CAMERA_STATE_WORKING_STR //正常的录制中
            && CameraParmeras.CURRENT_APP_TYPE != CameraParmeras.APP_YINGYAN
            && (mode.equals(CameraParmeras.VideoLapse) || mode.equals(CameraParmeras.NewTimeLapseVideo))) {//缩时录像
            handler.removeMessages(MSG_PLAYER_CONNECT);
            handler.sendEmptyMessage(MSG_DESTROY_PLAYER);
            tvPrompt.setText(R.string.recording_timelapse);
            RecordTimeLapseLayout.setVisibility(View.VISIBLE);
            tvPrompt.setVisibility(View.VISIBLE);
            grayArea.setVisibility(View.VISIBLE);
        } else {

            handler.removeMessages(MSG_DESTROY_PLAYER);
            // && binds tighter than ||, so NewTimeLapseVideo matches in every state that reaches
            // here, while VideoLapse needs the END state.
            if (((workState == CameraParmeras.CAMERA_STATE_WORKING_END) && mode.equals(CameraParmeras.VideoLapse)) || mode
                .equals(CameraParmeras.NewTimeLapseVideo)) {
                RecordTimeLapseLayout.setVisibility(View.INVISIBLE);
                handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 300);
            }
            // While working in burst, the gray area goes at once and the text after 3 seconds.
            // NewRawPhoto keeps both, leaving them to the raw-photo unlock in the shutter click
            // handler. Other modes clear both now.
            if (!getString(R.string.saved).equals(tvPrompt.getText().toString())) {
                if ((mode.equals(CameraParmeras.Burst) || mode.equals(CameraParmeras.NewBurst))
                    && workState == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    grayArea.setVisibility(View.GONE);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvPrompt.setText("");
                        }
                    }, 3000);
                } else if (!mode.equals(CameraParmeras.NewRawPhoto)) {
                    grayArea.setVisibility(View.GONE);
                    tvPrompt.setText("");
                }
            }

        }
        G.dv.workStateStr = workState;
        if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
            if (G.dv.Strmode.equals(CameraParmeras.NormalVideo)
                || G.dv.Strmode.equals(CameraParmeras.NewNormalVideo)
                || G.dv.Strmode.equals(CameraParmeras.NewUnderWater)
                || G.dv.Strmode.equals(CameraParmeras.CarMode)
                || G.dv.Strmode.equals(CameraParmeras.VideoLoop)
                || G.dv.Strmode.equals(CameraParmeras.NewCarLooping)
                || G.dv.Strmode.equals(CameraParmeras.VideoLapse)//录像延时
                || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)
                || G.dv.Strmode.equals(CameraParmeras.TimerPhoto)//定时拍照
                || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)

                || G.dv.Strmode.equals(CameraParmeras.PhotoLapse)//延时拍照
                || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)
                || G.dv.Strmode.equals(CameraParmeras.SlowRec)//慢速录制
                || G.dv.Strmode.equals(CameraParmeras.NewSlowMotion)
                || G.dv.Strmode.equals(CameraParmeras.VideoPhoto)//录像拍照
                || G.dv.Strmode.equals(CameraParmeras.NewVideoAndPhoto)
                || G.dv.Strmode.equals(CameraParmeras.NewQuickStories)//快拍Storie
                || G.dv.Strmode.equals(CameraParmeras.NewQuickVideo)//快拍视频
                || G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto)//夜景延时摄影
                || G.dv.Strmode.equals(CameraParmeras.NewTimeStretch)//时间缩放
                || G.dv.Strmode.equals(CameraParmeras.NewManualRecsnap)
            ) {
                startSecondTimer(time); //计时
            } else {
                stopSecondTimer(2);
            }


        } else {

            stopSecondTimer(3);
        }
        // Waits one second on this thread, reloads the mode items, then refreshes the UI on the
        // main looper 500 ms later.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(1000);
                    initCurModeSetItem(2);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            updateUIByModeAndWorkState();

                        }
                    }, 500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Called from initView and again after each rotation, because findViewsFromFrag binds new view
     * objects that have no listeners yet.
     */
    private void setButtonListeners() {
        layoutSetCapture.setOnClickListener(new CaptureSettingListener());
        ivBrowseFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 浏览文件逻辑处理
                if (G.dv.workStateStr == 20) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.pls_waite_finish), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Devices of type Hi3518EV300 open their own image browser, and all others use
                // SSPlaybackActivity.
                if (DV.cameraInfors.getType().equals("Hi3518EV300")) { // Hi3518EV300
                    Intent intent = new Intent(MainActivity.this, Hi3518PriviewImageActivity.class);
                    intent.putExtra("filebrowserType", HiDefine.FILEBROESER_TYPE_DV);
                    startActivity(intent);
                } else {
                    SSPlaybackActivity.startSSPlaybackActivity(MainActivity.this, null);
                }
            }
        });

        layoutSetMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.dv.workStateStr == 20) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.pls_waite_finish), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The pending full-screen hide is cancelled so the bars stay up while the menu is
                // open. ModeWindowDismissListener schedules it again on dismiss.
                handler.removeCallbacks(fullScreenTask);
                hidePopwinMenu(4);
                if (CameraParmeras.IsNewAPP) {
                    mWindow = new PopupWindowWorkMode(MainActivity.this, G.dv.Strmode, MainActivity.this);
                } else {
                    mWindow = new PopupWindowWorkMode(MainActivity.this, G.dv.Nomode, MainActivity.this);
                }

                mWindow.setOnDismissListener(new ModeWindowDismissListener());
                // Landscape places the menu from the bottom-right with x at the mode control's
                // right edge and y at 32 px; portrait uses x 32 px and y at the control's bottom
                // edge.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					mWindow.showAtLocation(layoutSetMode, Gravity.BOTTOM | Gravity.RIGHT, (int) layoutSetMode.getX() + layoutSetMode.getWidth(), 32);
                } else {
					mWindow.showAtLocation(layoutSetMode, Gravity.BOTTOM | Gravity.RIGHT, 32, (int) layoutSetMode.getY() + layoutSetMode.getHeight());
                }
            }
        });

        ivCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing SD card or one with state SD_NONE or SD_ERROR blocks every command. A
                // full card blocks only when workState is 3, so a recording already running can
                // still be stopped.
                if (G.dv.sdCardInfo == null || Common.SdCardInfo.SD_NONE == G.dv.sdCardInfo.sdState
                    || Common.SdCardInfo.SD_ERROR == G.dv.sdCardInfo.sdState) {
                    ToastManager.displayToast(MainActivity.this, R.string.no_sd_card);
                    return;
                }
                if (Common.SdCardInfo.SD_FULL == G.dv.sdCardInfo.sdState &&
                    3 == G.dv.workState) {
                    ToastManager.displayToast(MainActivity.this, R.string.sd_full);
                    return;
                }

                // Controls stay disabled until a delayed unlock, MSG_ENABLE_BUTTONS or
                // processMsgCommand enables them again.
                setCmdMsgEnable(false);

                if (CameraParmeras.IsNewAPP) {
                    if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto) //正常拍照
                        || G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto)//正常拍照
                        || G.dv.Strmode.equals(CameraParmeras.NewNightPhoto)//夜景拍照
                        || G.dv.Strmode.equals(CameraParmeras.NewRawPhoto)//Raw图拍照
                        || G.dv.Strmode.equals(CameraParmeras.NewBurst)//连拍
                    ) {
                        // isPhonging makes a second tap during the unlock delay show a toast
                        // rather than send another shot.
                        if (!isPhonging) {
                            isPhonging = true;
                            pressCommandButton();
                            promptTaking(2);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isPhonging = false;
                                    handler.sendEmptyMessage(MSG_HIDE_SAVED);
                                    promptSaved();
                                    setCmdMsgEnable(true);
                                }
                            }, G.dv.Strmode.equals(CameraParmeras.NewRawPhoto) ? 4000 : 1000);
                        } else {
                            ToastManager.displayToast(MainActivity.this, getString(R.string.operation_photo));
                        }

                    } else {
                        pressCommandButton();
                    }

                } else {
                    // In the integer protocol only mode 0 takes this single-shot path; the other
                    // modes go straight to pressCommandButton.
                    if (G.dv.Nomode == 0) {
                        if (!isPhonging) {
                            isPhonging = true;

                            pressCommandButton();
                            promptTaking(3);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isPhonging = false;

                                    handler.sendEmptyMessage(MSG_HIDE_SAVED);
                                    promptSaved();
                                    setCmdMsgEnable(true);
                                }
                            }, 1000);
                        } else {
                            ToastManager.displayToast(MainActivity.this, getString(R.string.operation_photo));
                        }
                    } else {
                        pressCommandButton();
                    }
                }

            }
        });

        ivSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CameraParmeras.IsNewAPP) {
                    SSModeSettingActivity.startSSModeSettingActivity(MainActivity.this, G.dv.Strmode, null);
                } else {
                    startActivity(new Intent(MainActivity.this, PreferActivity.class));
                }

            }
        });

        // Releases the preview, shows the loading dialog, moves to the next digit of the status
        // count and sends it to the device. Both success and failure reconnect the player, and the
        // start thread dismisses the dialog.
        camera_status_image.setOnClickListener(view -> {
            handler.sendEmptyMessage(MSG_DESTROY_PLAYER);
            if (cameraStatusLodingProgressDialog != null && !cameraStatusLodingProgressDialog.isShowing())
                cameraStatusLodingProgressDialog.show();
            String statusDigits = String.valueOf(G.dv.cameraStatus.getCount());
            char[] statusDigitChars = statusDigits.toCharArray();

            // 循环切换到下一个状态，越界后回到第一个
            if (camera_index + 1 > statusDigits.length() - 1) {
                camera_index = -1;
            }
            camera_index++;
            String nextStatus = statusDigitChars[camera_index] + "";

            HttpProxy.doForSetCameraStatus(Integer.parseInt(nextStatus), new CameraStatusCallback() {
                @Override
                public void success() {
                    runOnUiThread(() -> handler.sendEmptyMessage(MSG_PLAYER_CONNECT));
                }

                @Override
                public void failure() {
                    runOnUiThread(() -> handler.sendEmptyMessage(MSG_PLAYER_CONNECT));
                }
            });
        });


		// Each listener forwards the event to onTouchEvent and returns false, so touching any
		// control also shows the bars and the click still fires.
		layoutSetMode.setOnTouchListener(new setTouchListener());
		ivCommand.setOnTouchListener(new setTouchListener());
		ivBrowseFile.setOnTouchListener(new setTouchListener());
		layoutSetCapture.setOnTouchListener(new setTouchListener());
		ivSettings.setOnTouchListener(new setTouchListener());
        coverOnPowerOff.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                return true;
            }
        });

        // The same button puts the device to sleep or wakes it, depending on G.dv.isSleeping.
        ivPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (G.dv.isSleeping) {
                    tryWakeup();
                } else {
                    doSleep();
                }
            }
        });

    }



    /**
     * Posts MSG_DESTROY_PLAYER, so the release runs on the main looper after messages already
     * queued.
     */
    public void stopPlay() {
        handler.sendEmptyMessage(MSG_DESTROY_PLAYER);
    }

    /**
     * The sleep command goes to the command thread and runs after commands queued before it. The
     * screen then releases the player, stops polling and receivers through direct onStop and
     * onPause calls, and stops the services. The setting bar is redrawn to show the cover, and the
     * power button is locked for 3 seconds so a quick second tap cannot start a wake-up.
     */
    private void doSleep() {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                G.dv.sleep();
            }
        });
        G.dv.isSleeping = true;
        destroyPlayer();
        onStop();
        onPause();
        stopService(new Intent(MainActivity.this, MessageService.class));
        stopService(new Intent(MainActivity.this, KeepAliveService.class));
        if (CameraParmeras.IsNewAPP) {
            updateSettingBarStr(1);
        } else {
            updateSettingBar();
        }
        ivPower.setClickable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivPower.setClickable(true);
            }
        }, 3000);
        ToastManager.displayToast(MainActivity.this, R.string.camera_off);
    } // 切换模式的index

    /**
     * Returning false leaves the event to the view's own click handling after onTouchEvent has
     * run.
     */
    class setTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            onTouchEvent(event);
            return false;
        }
    }

    /**
     * After a mode change the preview is reconnected, the bars are redrawn, and the full-screen
     * hide is started again.
     */
    class ModeWindowDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            Log.d("MainActivity", "Mode Window onDismiss()");
            handler.sendEmptyMessage(MSG_PLAYER_CONNECT);
            updateUIByModeAndWorkState();
            updateInfoBar();
            resetFullScreenTask();
        }
    }

    /**
     * Every failure path asks to reconnect: after 250 ms on a non-playing state change or a
     * finish, and after 500 ms on an error unless the state is 5, the surface is gone or the
     * device sleeps. MsgHandler removes pending connects before starting, so closely spaced
     * requests start one player.
     */
    class AhPlayerListener implements HiCamPlayer.HiCamPlayerStateListener {

        @Override
        public void onStateChange(HiCamPlayer mPlayer, HiCamPlayer.HiCamPlayerState state) {
            if (!mPlayer.isPlaying()) {
                handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 250);
            }
        }

        @Override
        public void onASRChange(HiCamPlayer mPlayer) {

        }

        @Override
        public void onError(HiCamPlayer mPlayer, String err, int code) {
            Log.e("MainActivity", "player onError " + err);
            if (G.dv.workState != 5
                    && bSurfaceOK && !G.dv.isSleeping) {
                handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 500);
            }

        }

        @Override
        public void onBufferingUpdate(HiCamPlayer mPlayer, int percent) {
        }

        @Override
        public void onFinish(HiCamPlayer mPlayer) {
            handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 250);
        }

    }

    /**
     * Pending wake-up checks are removed first, so an earlier try cannot report for this one. A
     * worker sends the wake-up and schedules the first check 3 seconds later with attempt count 1.
     */
    private void tryWakeup() {

        handler.removeMessages(MSG_CHECK_WAKEUP);

        new Thread() {
            @Override
            public void run() {
                G.dv.wakeup();
                Log.d("MainActivity", "Wake up Start");
                Message message = handler.obtainMessage();
                message.what = MSG_CHECK_WAKEUP;
                message.arg1 = 1;
                handler.sendMessageDelayed(message, 3000);
            }
        }.start();

        ToastManager.displayToast(this, R.string.camera_on);
    }

    /**
     * Each check at counts 1 to 19 schedules the next one 500 ms later and probes the LED state on
     * a new thread; count 20 reports failure. Trace: the first check at 3 s and the last probe at
     * 12 s, then failure at 12.5 s if no probe succeeded.
     */
    private void processMsgCheckWakeup(Message msg) {
        int times = msg.arg1;

        // poll the LED state up to 20 times before reporting a failed wake-up
        if (times < 20) {
            Message sendMsg = handler.obtainMessage();
            sendMsg.what = MSG_CHECK_WAKEUP;
            sendMsg.arg1 = times + 1;
            handler.sendMessageDelayed(sendMsg, 500);
            new Thread() {
                @Override
                public void run() {
                    if (G.dv.getLedState() != null) {
                        handler.sendEmptyMessage(MSG_WAKEUP_SUCCESS);
                        // Removing pending checks stops the chain. A probe already running may
                        // still post a second success, which onWakeupSuccess ignores because
                        // isSleeping is already false.
                        handler.removeMessages(MSG_CHECK_WAKEUP);
                    }
                }
            }.start();


        } else {
            handler.sendEmptyMessage(MSG_WAKEUP_FAILED);
        }
    }

    /**
     * The isSleeping check makes repeated successes harmless. Otherwise it reconnects the player,
     * restarts both services and calls onStart and onResume directly to restore polling and
     * receivers before hiding the cover.
     */
    private synchronized void onWakeupSuccess() {

        if (!G.dv.isSleeping) {
            return;
        }
        G.dv.isSleeping = false;

        handler.sendEmptyMessage(MSG_PLAYER_CONNECT);
        startService(new Intent(this, MessageService.class));
        startService(new Intent(this, KeepAliveService.class));
        onStart();
        onResume();
        coverOnPowerOff.setVisibility(View.GONE);

    }


    /**
     * Removing the pending hide first means the prompt stays a full 1.5 seconds after the latest
     * call.
     */
    private void promptSaved() {
        handler.removeMessages(MSG_HIDE_SAVED);
        tvPrompt.setText(R.string.saved);
        tvPrompt.setVisibility(View.VISIBLE);
        ivSavedSign.setVisibility(View.VISIBLE);
        grayArea.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(MSG_HIDE_SAVED, 1500);
    }

    /**
     * Unlike promptSaved, this schedules no hide; the prompt stays until MSG_HIDE_SAVED is sent by
     * the caller's path.
     */
    private void promptTaking(int callSite) {
        handler.removeMessages(MSG_HIDE_SAVED);
        tvPrompt.setText(R.string.operation_photo);
        tvPrompt.setVisibility(View.VISIBLE);
        ivSavedSign.setVisibility(View.GONE);
        grayArea.setVisibility(View.VISIBLE);
    }

    /**
     * arg1 0 means the setting was applied, and the setting bar for the active protocol is
     * redrawn. Any other value shows the generic failure toast.
     */
    private void processMsgSettingChanged(Message msg) {
        if (msg.arg1 == 0) {
            if (CameraParmeras.IsNewAPP) {
                updateSettingBarStr(2);
            } else {
                updateSettingBar();
            }
        } else {
            ToastManager.displayToast(this, R.string.operation_failed);
        }
    }


    /**
     * Maps device error codes to string resources. Codes not listed fall back to operation_failed,
     * and two different codes share error_record_no_space.
     */
    private String commandError2String(int errorCode) {
        int id = R.string.operation_failed;
        switch (errorCode) {
            case -1560182784:
                id = R.string.error_no_sd;
                break;
            case -1560182783:
                id = R.string.error_sd_full;
                break;
            case -1560182782:
                id = R.string.error_sd_error;
                break;
            case -1560182781:
                id = R.string.error_record_no_space;
                break;
            case -1560182780:
                id = R.string.error_loop_no_space;
                break;
            case -1560182779:
                id = R.string.error_snapshot_no_space;
                break;
            case -1560182778:
                id = R.string.error_get_channel_state_fail;
                break;
            case -1560182777:
                id = R.string.error_channel_busy;
                break;
            case -1560182776:
                id = R.string.error_start_channel_fail;
                break;
            case -1560182775:
                id = R.string.error_stop_channel_fail;
                break;
            case -1560182774:
                id = R.string.error_snapshot_param_error;
                break;
            case -1610579967:
                id = R.string.error_record_no_space;
                break;
        }

        return getString(id);
    }

    /**
     * Covers the shutter, settings, browse, capture setting and mode controls; the power button is
     * not included.
     */
    private void setCmdMsgEnable(boolean enable) {
        ivCommand.setEnabled(enable);
        ivSettings.setEnabled(enable);
        ivBrowseFile.setEnabled(enable);
        layoutSetCapture.setEnabled(enable);
        layoutSetMode.setEnabled(enable);
    }

    /**
     * A returnCode of -1 shows the mapped error, refreshes, unlocks and hides the prompt. On
     * success a sound may play, then the local state is set right away so the UI changes before
     * the next sync. Start commands start the second timer and unlock after 1 s, and stop commands
     * stop it, show saved and unlock after 1 s. The UI is redrawn at the end.
     */
    private void processMsgCommand(Message msg) {
        int command = msg.arg1;
        Common.Result result = ((Common.Result) msg.obj);
        if (result.returnCode == -1) {
            ToastManager.displayToast(this, commandError2String(result.errorCode));
            updateUIByModeAndWorkState();
            setCmdMsgEnable(true);
            handler.sendEmptyMessage(MSG_HIDE_SAVED);
            return;
        }

        if (G.dv.prefer.soundPrompt) {
            switch (command) {
                case Command.CMD_PHOTO:
                case Command.CMD_BURST:
                    Utility.playSound(this, R.raw.sound_camera_click);
                    break;
                case Command.CMD_RECORD_START:
                case Command.CMD_RECORD_STOP:
                case Command.CMD_NORMAL_RECORD_START:
                case Command.CMD_NORMAL_RECORD_STOP:
                case Command.CMD_LOOP_RECORD_START:
                case Command.CMD_LOOP_RECORD_STOP:
                case Command.CMD_VIDEO_TIMELAPSE_START:
                case Command.CMD_VIDEO_TIMELAPSE_STOP:
                case Command.CMD_VIDEO_PHOTO_START:
                case Command.CMD_VIDEO_PHOTO_STOP:
                case Command.CMD_SLOW_RECORD_START:
                case Command.CMD_SLOW_RECORD_STOP:
                    Utility.playSound(this, R.raw.sound_video_record);
                    break;
                default:
                    break;
            }
        }

        switch (command) {
            case Command.CMD_RECORD_START:
            case Command.CMD_NORMAL_RECORD_START:
            case Command.CMD_LOOP_RECORD_START:
            case Command.CMD_VIDEO_PHOTO_START:
            case Command.CMD_SLOW_RECORD_START:
                if (CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                } else {
                    G.dv.workState = 0;
                }
                // Loop recording first takes the generic start state, then 4 in the integer
                // protocol.
                if (Command.CMD_LOOP_RECORD_START == msg.arg1) {
                    if (CameraParmeras.IsNewAPP) {
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                    } else {
                        G.dv.workState = 4;
                    }
                }
                startSecondTimer(0); // it always starts from 0
                handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
                break;
            case Command.CMD_RECORD_STOP:
            case Command.CMD_NORMAL_RECORD_STOP:
            case Command.CMD_LOOP_RECORD_STOP:
            case Command.CMD_VIDEO_PHOTO_STOP:
            case Command.CMD_SLOW_RECORD_STOP:
                stopSecondTimer(8);
                if (CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                } else {
                    G.dv.workState = 3;
                }
                promptSaved();
                handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
                break;
            // The unlock is queued for 1.5 seconds before the controls are disabled, so they come
            // back after the burst prompt has shown.
            case Command.CMD_BURST:
                handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1500);
                setCmdMsgEnable(false);
                isBursting = true;
                grayArea.setVisibility(View.VISIBLE);
                promptTaking(4);
                break;
            case Command.CMD_PHOTO:
                setCmdMsgEnable(true);
                break;
            case Command.CMD_PHOTO_TIMELAPSE_START:
                if (CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                } else {
                    G.dv.workState = 1;
                }
                startSecondTimer(0);
                setCmdMsgEnable(true);
                break;
            case Command.CMD_PHOTO_TIMELAPSE_STOP: {
                int time = 0;
                if (secondTimer != null) {
                    time = secondTimer.time;
                }
                if (!CameraParmeras.IsNewAPP) {
                    // only report a saved file once at least one interval has elapsed
                    if (time / G.dv.prefer.timelapseInterval > 0) {
                        promptSaved();
                    }
                } else {
                    promptSaved();
                }
                stopSecondTimer(4);
                if (CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                } else {
                    G.dv.workState = 3;
                }
                setCmdMsgEnable(true);
                break;
            }
            case Command.CMD_TIMER_START:
                if (CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                } else {
                    G.dv.workState = 2;
                }
                // The countdown start comes from the digits of the current option, for example
                // "10S" gives 10. If parsing fails, max stays 0 and the first SecondTimer tick
                // ends the countdown.
                int max = 0;
                if (CameraParmeras.IsNewAPP) {
                    try {
                        max = Integer.parseInt(getInter(G.dv.modeConfig.GeneralPurposeCurrentValue));
                    } catch (Exception e) {
                    }
                } else {
                    max = G.dv.prefer.timerCountDown;
                }
                startSecondTimer(max);
                setCmdMsgEnable(true);
                break;
            case Command.CMD_TIMER_STOP:
                stopSecondTimer(5);
                if (CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                } else {
                    G.dv.workState = 3;
                }
                setCmdMsgEnable(true);
                break;
            case Command.CMD_VIDEO_TIMELAPSE_START:
                Log.d("yunqi_debug", "processMsgCommand: (处理命令) ACTION_VIDEO_TIMELAPSE_START");
                if (CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                } else {
                    G.dv.workState = 5;
                }
                startSecondTimer(0); // it always starts from 0
                handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
                break;
            case Command.CMD_VIDEO_TIMELAPSE_STOP:
                Log.d("yunqi_debug", "processMsgCommand: (处理命令) ACTION_VIDEO_TIMELAPSE_STOP");
                stopSecondTimer(6);
                if (CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                } else {
                    G.dv.workState = 3;
                }
                promptSaved();
                handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
                break;
            default:
                setCmdMsgEnable(true);
                break;
        }

        // update camera UI
        updateUIByModeAndWorkState();
    }

    //提取字符串中数字的方法
    public String getInter(String str) {
        // Removes every character that is not 0 to 9. Examples: "10 S" gives "10", "0.5S" gives
        // "05", and a string with no digits gives "", which Integer.parseInt rejects.
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    /**
     * Landscape fills the parent. Portrait uses the screen width and a height of 208 dp, or the
     * video's aspect ratio once the player reports a size. Example: width 1080 and video 1920 by
     * 1080 give 1080 * 1080 / 1920 = 607.5, stored as 607; with no video size at density 3.0 the
     * height is 624.
     */
    private void resizeSurfaceView(Configuration newConfig) {
        if (null == newConfig) {
            newConfig = getResources().getConfiguration();
        }
        ViewGroup.LayoutParams lp = surface.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surface.setLayoutParams(lp);
        } else {
            if (null == mPortraitDM) {
                mPortraitDM = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(mPortraitDM);
            }
            int width = mPortraitDM.widthPixels;
            int height = mPortraitDM.heightPixels;

            lp.width = width;
            lp.height = (int) (208 * mPortraitDM.density);
            if (player != null) {
                int videoHeight = player.getVideoHeight();
                int videoWidth = player.getVideoWidth();
                if (videoWidth > 0 && videoHeight > 0) {
                    lp.height = (int) (width * videoHeight * 1.0f / videoWidth);
                    Log.d("MainActivity",
                            String.format(
                                    "Screen:[%d,%d], Video:[%d,%d], Set Surface:[%d,%d]",
                                    width, height, videoWidth, videoHeight,
                                    width, lp.height));
                }
            }


            surface.setLayoutParams(lp);
        }
    }

    /**
     * Checks on the caller's thread first, then on a new thread under the lock checks again,
     * because the surface or playback may change in between. It reuses the player by reset or
     * creates one, sets listener, RTSP URL and display, prepares, waits 1 s and starts. The
     * finally block dismisses the loading dialog and, on the main thread, resizes on success or
     * retries 1 s later.
     */
    private void initAndStartPlayer() {
        if (!bSurfaceOK || G.dv.workState == 5)
            return;
        initPlayerThread = new Thread("initPlayerThread") {
            @Override
            public void run() {
                synchronized (lock) {
                    if (!bSurfaceOK
                            || (player != null && player.isPlaying()))
                        return;
                    try {
                        if (player != null) {
                            Log.d("MainActivity", "Reset Player");
                            player.reset();
                        } else {
                            Log.d("MainActivity", "Create Player");

                            player = new HiCamPlayer();
                        }

                        player.setHiCamPlayerListener(new AhPlayerListener());
                        player.setDataSource(G.dv.getVideoRtspURL());
                        player.setDisplay(holder);
                        player.prepare();
                        sleep(1000);
                        player.start();
                        // Clears connect requests queued while this start was in progress, so they
                        // do not reset a player that just started.
                        handler.removeMessages(MSG_PLAYER_CONNECT);
                        Log.d("MainActivity", "Player Started");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("MainActivity", "Start Player Exception");
                    } finally {
                        final AlertDialog loadingDialog = cameraStatusLodingProgressDialog;
                        if (loadingDialog != null
                                && loadingDialog.isShowing()) {
                            runOnUiThread(() -> loadingDialog.dismiss());
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (player != null && player.isPlaying()) {
                                    resizeSurfaceView(null);
                                } else {
                                    Log.d("MainActivity",
                                            "start player failed, reconnect later");
                                    // The retry is skipped when sleeping or when workState is 5,
                                    // matching onError.
                                    if (!G.dv.isSleeping && G.dv.workState != 5) {
                                        handler.sendEmptyMessageDelayed(
                                                MSG_PLAYER_CONNECT, 1000);
                                    }
                                }
                            }
                        });
                    }
                    Log.d("MainActivity", "initAndStartPlayer Thread END, tid: "
                            + Thread.currentThread().getId());
                }
            }
        };

        initPlayerThread.start();
    }

    /**
     * Taking the lock makes this wait for a start in progress, which includes its 1-second sleep,
     * so the calling main thread can block that long. Pending connects are cleared, but one sent
     * afterwards still builds a new player.
     */
    private void destroyPlayer() {
        Log.d("yunqi_debug", "destroyPlayer: ");
        synchronized (lock) {
            if (player != null) {
                Log.d("MainActivity", "Destroy Player ---");
                player.release();
                player = null;
                Log.d("MainActivity", "Destroy Player FINISH");
                handler.removeMessages(MSG_PLAYER_CONNECT);
            }
        }
    }

    /*********************************************************
     * init views
     *********************************************************/
    private void findLocalViews() {
        // Binds the views that sit outside the two included layouts, once per activity. A logo id
        // of -1 from ResultResIDUtils leaves the logo hidden.
        grayArea = findViewById(R.id.grayArea);
        surface = (SurfaceView) findViewById(R.id.surfaceView);
        tvPrompt = (TextView) findViewById(R.id.tvPrompt);
        tvCountDownTime = (TextView) findViewById(R.id.tvCountDownTime);
        ivSavedSign = (ImageView) findViewById(R.id.ivSavedSign);
        ivCountDownBackground = (ImageView) findViewById(R.id.ivCountDownBackground);
        layoutFragLand = (RelativeLayout) findViewById(R.id.layoutFragLand);
        layoutFragPort = (RelativeLayout) findViewById(R.id.layoutFragPort);
        RecordTimeLapseLayout = findViewById(R.id.view_space_layout);
        mainTopLogo = (ImageView) findViewById(R.id.main_top_logo);
        int cameraLogoId = ResultResIDUtils.getInstance().resultID(4, 0);
        if (cameraLogoId != -1) {
            mainTopLogo.setImageResource(cameraLogoId);
        } else {
            mainTopLogo.setVisibility(View.INVISIBLE);
        }
        exit_quick_video = (ImageView) findViewById(R.id.exit_quick_video);
        exit_quick_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeCommandAndSendResult(Command.CMD_EXIT_QUICK_RECORD);
            }
        });
        ShortVideoCountdown = findViewById(R.id.short_video_time_text);
        ShortVideoAddTime = findViewById(R.id.short_video_add_time_text);
        StartSlowStartStopRec = findViewById(R.id.short_video_add_time);
        StartSlowStartStopRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The control call runs on a worker thread. Every view change is sent back through
                // shortVideoHandler, a main-looper Handler or runOnUiThread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Time Stretch flips its icon only when the control call returns true.
                        if (G.dv.Strmode.equals(CameraParmeras.NewTimeStretch)) {
                            if(SetDataUtils.getInstance().shortOrSloweContral()) {
                                shortVideoHandler.sendEmptyMessage(2);
                            }
                        } else if (G.dv.Strmode.equals(CameraParmeras.NewQuickStories)) {
                            // Example: CurrentSecond 15 and CLICK_COUNT 3 become 20 and 2 after
                            // one accepted tap. The count drops whether or not the call succeeded,
                            // and the button hides when it falls below 1.
                            if(SetDataUtils.getInstance().shortOrSloweContral()) {
                                CurrentSecond += 5;
                                shortVideoHandler.sendEmptyMessage(1);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ShortVideoAddTime.setVisibility(View.INVISIBLE);
                                    }
                                }, 2000);
                            }
                            CLICK_COUNT--;
                            if (CLICK_COUNT < 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        StartSlowStartStopRec.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Binds the bar and control fields from the given included layout, overwriting those from the
     * other orientation. It creates a new loading dialog on each call, and it hides the loop icon
     * unless Nomode is 21.
     */
    private void findViewsFromFrag(RelativeLayout mainLayout) {
        //图片分辨率
        tvResolution = mainLayout.findViewById(R.id.tvResolution);
        tvCaptureInfo = mainLayout.findViewById(R.id.tvCaptureInfo);
        // 容量
        tvStorageAvailable = mainLayout.findViewById(R.id.tvStorageAvailable);
        // 录制时间
        tvRecordTime = mainLayout.findViewById(R.id.tvRecordTime);
        // 是否循环录制
        ivLoopRecording = mainLayout.findViewById(R.id.ivLoopRecording);
        if (G.dv.Nomode != 21) {
            ivLoopRecording.setVisibility(View.INVISIBLE);
        }

        ivRecordSign = mainLayout.findViewById(R.id.ivRecordSign);
        // 电池电量
        ivBatteryCapacity = mainLayout.findViewById(R.id.ivBatteryCapacity);
        ivModeMenu = mainLayout.findViewById(R.id.ivModeMenu);
        ivCaptureType = mainLayout.findViewById(R.id.ivCaptureType);
        ivWifiSignal = mainLayout.findViewById(R.id.ivWifiSignal);

        ivSettings = mainLayout.findViewById(R.id.ivSettings);

        ivBrowseFile = mainLayout.findViewById(R.id.ivBrowseFile);
        // 快门
        ivCommand = mainLayout.findViewById(R.id.ivCommand);

        camera_status_image = mainLayout.findViewById(R.id.camera_status_image);
        cameraStatusLodingProgressDialog = new AlertDialog.Builder(MainActivity.this, R.style.Theme_Design_BottomSheetDialog).create();
        ProgressBar mProgressBar = new ProgressBar(MainActivity.this);
        cameraStatusLodingProgressDialog.setView(mProgressBar);
        cameraStatusLodingProgressDialog.setCanceledOnTouchOutside(false);

        layoutSetCapture = mainLayout.findViewById(R.id.layoutSetCapture);
        layoutSetMode = mainLayout.findViewById(R.id.layoutSetMode);
        layoutInfoBar = mainLayout.findViewById(R.id.layoutInfoBar);
        layoutSettingBar = mainLayout.findViewById(R.id.layoutSettingBar);
        layoutCommandBar = mainLayout.findViewById(R.id.layoutCommandBar);

        pbStorgeUsageVolume = mainLayout.findViewById(R.id.pbStorgeUsageVolume);

        coverOnPowerOff = mainLayout.findViewById(R.id.viewCoverOnPowerOff);
        ivPower = mainLayout.findViewById(R.id.ivPower);

    }

    /**
     * Returns early while a timer runs, so elapsed time is not reset by repeated state updates;
     * otherwise it shows the time views and counts from startSeconds.
     */
    private void startSecondTimer(int startSeconds) {
        if (secondTimer != null)
            return;

        tvRecordTime.setVisibility(View.VISIBLE);
        ivRecordSign.setVisibility(View.VISIBLE);
        secondTimer = new SecondTimer(startSeconds);
        secondTimer.start();
    }

    /**
     * Does nothing without a running timer; otherwise it cancels it and hides the time and
     * record-sign views.
     */
    private void stopSecondTimer(int callSite) {
        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer = null;
            tvRecordTime.setVisibility(View.INVISIBLE);
            ivRecordSign.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The confirm button stops Quick Video recording only while working, with CMD_RECORD_STOP for
     * device type "34220" and CMD_NORMAL_RECORD_STOP for others. Cancel only dismisses.
     */
    private void initQuickVideoDialog() {
        quickVideoDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.main_dialog_tips))
                .setMessage(getString(R.string.main_dialog_quick_video_shutdown))
                .setPositiveButton(getString(R.string.rl_wifi_confirm), (dialog, which) -> {
                    if (G.dv.deviceAttr.type.equals("34220")) {
                        if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                            executeCommandAndSendResult(Command.CMD_RECORD_STOP);
                        }
                    } else {
                        if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                            executeCommandAndSendResult(Command.CMD_NORMAL_RECORD_STOP);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.rl_wifi_cancel), (dialog, which) -> quickVideoDialog.dismiss()).create();
    }

    /**
     * Picks the command from the mode and the current state, toggling start and stop for recording
     * modes, and sends it. Example: NormalVideo, working, type "34220" gives CMD_RECORD_STOP.
     * Quick Video handles its own command or dialog and returns early. A mode no branch matches
     * sends -1.
     */
    private void pressCommandButton() {
        int command = -1;
        if (CameraParmeras.IsNewAPP) {
            Log.d("yunqi_debug", "pressCommandButton: newApp: " + G.dv.Strmode);
            if (G.dv.Strmode.equals(CameraParmeras.NormalVideo) ||
                    G.dv.Strmode.equals(CameraParmeras.NewNormalVideo) ||
                    G.dv.Strmode.equals(CameraParmeras.NewQuickStories) ||
                    G.dv.Strmode.equals(CameraParmeras.NewUnderWater) ||
                    G.dv.Strmode.equals(CameraParmeras.NewTimeStretch) ||
                    G.dv.Strmode.equals(CameraParmeras.NewManualRecsnap)) {
                command = (G.dv.deviceAttr.type.equals("34220")) ? (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR ? Command.CMD_RECORD_STOP : Command.CMD_RECORD_START) :
                        (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR ? Command.CMD_NORMAL_RECORD_STOP : Command.CMD_NORMAL_RECORD_START);
                if (G.dv.Strmode.equals(CameraParmeras.NewQuickStories)) {
                    // Example: CurrentSecond 20 gives (30 - 20) / 5 = 2 add-time taps.
                    CLICK_COUNT = (30 - CurrentSecond) / 5;
                    Log.d("yunqi_debug", "pressCommandButton: CLICK_COUNT:"+CLICK_COUNT);
                }
            } else if (G.dv.Strmode.equals(CameraParmeras.VideoLoop) ||
                    G.dv.Strmode.equals(CameraParmeras.CarMode) ||
                    G.dv.Strmode.equals(CameraParmeras.NewCarLooping)) {
                command = G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR ? Command.CMD_LOOP_RECORD_STOP : Command.CMD_LOOP_RECORD_START;
            } else if (G.dv.Strmode.equals(CameraParmeras.VideoLapse) || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)) {
                // Starting time-lapse video asks to reconnect the preview and stopping asks to
                // destroy it, each only when the surface view exists.
                if (G.dv.workStateStr != CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    if (surface != null)
                        handler.sendEmptyMessage(MSG_PLAYER_CONNECT);
                    command = Command.CMD_VIDEO_TIMELAPSE_START;
                } else {
                    if (surface != null)
                        handler.sendEmptyMessage(MSG_DESTROY_PLAYER);
                    command = Command.CMD_VIDEO_TIMELAPSE_STOP;
                }
            } else if (G.dv.Strmode.equals(CameraParmeras.VideoPhoto) || G.dv.Strmode.equals(CameraParmeras.NewVideoAndPhoto)) {
                command = G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR ? Command.CMD_VIDEO_PHOTO_STOP : Command.CMD_VIDEO_PHOTO_START;
            } else if (G.dv.Strmode.equals(CameraParmeras.SlowRec) || G.dv.Strmode.equals(CameraParmeras.NewSlowMotion)) {
                command = G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR ? Command.CMD_SLOW_RECORD_STOP : Command.CMD_SLOW_RECORD_START;
            } else if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto) || G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto) || G.dv.Strmode.equals(CameraParmeras.NewNightPhoto) || G.dv.Strmode.equals(CameraParmeras.NewRawPhoto) || G.dv.Strmode.equals(CameraParmeras.LONG_EXPOSURE)) {
                command = Command.CMD_PHOTO;
                promptTaking(5);
            } else if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto) || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)) {
                command = (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) ? Command.CMD_TIMER_STOP : Command.CMD_TIMER_START;
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR)
                    promptSaved();
                else
                    promptTaking(6);
            } else if (G.dv.Strmode.equals(CameraParmeras.NewLapseBurst)) {
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    promptSaved();
                }
                command = Command.CMD_PHOTO;
            } else if (G.dv.Strmode.equals(CameraParmeras.Burst) || G.dv.Strmode.equals(CameraParmeras.NewBurst)) {
                command = Command.CMD_BURST;
                promptTaking(7);
            } else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto)) {
                command = G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR ? Command.CMD_PHOTO_TIMELAPSE_STOP : Command.CMD_PHOTO_TIMELAPSE_START;
            } else if (G.dv.Strmode.equals(CameraParmeras.NewQuickVideo)) {
                if (quickVideoDialog == null)
                    initQuickVideoDialog();
                if (G.dv.deviceAttr.type.equals("34220")) {
                    if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                        quickVideoDialog.show();
                    } else {
                        executeCommandAndSendResult(Command.CMD_RECORD_START);
                    }
                } else {
                    if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                        quickVideoDialog.show();
                    } else {
                        executeCommandAndSendResult(Command.CMD_NORMAL_RECORD_START);
                    }
                }
                setCmdMsgEnable(true);
                return;
            }
        } else {
            Log.d("yunqi_debug", "pressCommandButton: oldApp: " + G.dv.Nomode);
            // Integer protocol: each mode compares workState with the value its running state uses
            // (2 for timer, 1 for time-lapse photo, 0 for video) to choose stop or start.
            switch (G.dv.Nomode) {
                case 0:
                    command = Command.CMD_PHOTO;
                    break;

                case 1:
                    command = G.dv.workState == 2 ? Command.CMD_TIMER_STOP : Command.CMD_TIMER_START;
                    break;
                case 10:
                    command = Command.CMD_BURST;
                    break;
                case 11:
                    command = G.dv.workState == 1 ? Command.CMD_PHOTO_TIMELAPSE_STOP : Command.CMD_PHOTO_TIMELAPSE_START;
                    break;
                case 20:
                    command = G.dv.deviceAttr.type.equals("34220") ? (G.dv.workState == 0 ? Command.CMD_RECORD_STOP : Command.CMD_RECORD_START)
                            : (G.dv.workState == 0 ? Command.CMD_NORMAL_RECORD_STOP : Command.CMD_NORMAL_RECORD_START);
                    break;
                case 21:
                    // Loop recording counts as running in state 4 or 0, matching the values
                    // processMsgCommand and processMsgSyncState assign.
                    if (G.dv.workState == 4 || G.dv.workState == 0) {
                        command = Command.CMD_LOOP_RECORD_STOP;
                    } else {
                        command = Command.CMD_LOOP_RECORD_START;
                    }
                    break;
                case 22:
                    Log.d("yunqi_debug", "pressCommandButton: (发送指令) WORK_MODE_VIDEO_TIMELAPSE");
                    if (G.dv.workState == 5 || G.dv.workState == 0) {
                        if (surface != null)
                            handler.sendEmptyMessage(MSG_DESTROY_PLAYER);
                        command = Command.CMD_VIDEO_TIMELAPSE_STOP;
                    } else {
                        if (surface != null)
                            handler.sendEmptyMessage(MSG_PLAYER_CONNECT);
                        command = Command.CMD_VIDEO_TIMELAPSE_START;
                    }
                    break;
                case 23:
                    command = G.dv.workState == 0 ? Command.CMD_VIDEO_PHOTO_STOP : Command.CMD_VIDEO_PHOTO_START;
                    break;
                case 24:
                    command = G.dv.workState == 0 ? Command.CMD_SLOW_RECORD_STOP : Command.CMD_SLOW_RECORD_START;
                    break;
                default:
                    command = -1;
                    break;
            }
        }
        executeCommandAndSendResult(command);
    }

    /**
     * Runs on the serial command thread and sends the result to MsgHandler as MSG_COMMAND_RESULT
     * with the command in arg1. A null result posts nothing, so processMsgCommand does not run for
     * that command.
     */
    private void executeCommandAndSendResult(int cmd) {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                Common.Result result = G.dv.executeCommand(cmd);
                if (result != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_COMMAND_RESULT;
                    msg.arg1 = cmd;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Resolution text appears only after preferences are loaded: from per-mode modeConfig fields
     * when the device supports work modes, otherwise from preference values. The battery icon is
     * full while charging or on AC, otherwise a level drawable set to the capacity. Storage shows
     * only for state OK or FULL with total above 0 and used at 0 or more. Example: used 3072 and
     * total 30720 show "3.0G/30.0G".
     */
    private void updateInfoBar() {
        String resolution = G.dv.prefer.videoResolution;

        if (remotePreferLoaded) {
            if (G.dv.supportWorkMode()) {
                String current = "";
                if (CameraParmeras.IsNewAPP) {
                    current = G.dv.modeConfig.GeneralPurposeResolution;
                } else {
                    int mode = G.dv.Nomode;
                    if (mode == 0) {
                        current = G.dv.modeConfig.photoSingleResolution;
                    } else if (mode == 1) {
                        current = G.dv.modeConfig.photoTimerResolution;
                    } else if (mode == 2) {
                        current = G.dv.modeConfig.photoRawResolution;
                    } else if (mode == 10) {
                        current = G.dv.modeConfig.multiBurstResolution;
                    } else if (mode == 11) {
                        current = G.dv.modeConfig.multiTimelapseResolution;
                    } else if (mode == 12) {
                        current = G.dv.modeConfig.multiContinuousResolution;
                    } else if (mode == 20) {
                        current = G.dv.modeConfig.videoNormalResolution;
                    } else if (mode == 21) {
                        current = G.dv.modeConfig.videoLoopResolution;
                    } else if (mode == 22) {
                        current = G.dv.modeConfig.videoTimelapseResolution;
                    } else if (mode == 23) {
                        current = G.dv.modeConfig.videoPhotoVideoResolution;
                    } else if (mode == 24) {
                        current = G.dv.modeConfig.videoSlowResolution;
                    }
                }

                tvResolution.setText(current);

            } else {
                if (CameraParmeras.IsNewAPP) {
                    String current = G.dv.modeConfig.GeneralPurposeResolution;
                    if (G.dv.Strmode.equals(CameraParmeras.VideoLoop)||
                            G.dv.Strmode.equals(CameraParmeras.NormalVideo)||
                            G.dv.Strmode.equals(CameraParmeras.NewNormalVideo)||
                            G.dv.Strmode.equals(CameraParmeras.CarMode) ||
                            G.dv.Strmode.equals(CameraParmeras.NewCarLooping) ||
                            G.dv.Strmode.equals(CameraParmeras.VideoLapse) ||
                            G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)) {
                        tvResolution.setText(current);
                    } else if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto) || G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto) || G.dv.Strmode.equals(CameraParmeras.TimerPhoto) || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto) || G.dv.Strmode.equals(CameraParmeras.Burst) || G.dv.Strmode.equals(CameraParmeras.NewBurst) ||
                            G.dv.Strmode.equals(CameraParmeras.PhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse) || G.dv.Strmode.equals(CameraParmeras.LONG_EXPOSURE)) {
                        tvResolution.setText(current);
                    }
                } else {
                    int mode = G.dv.Nomode;
                    if (mode == 0 || mode == 1 || mode == 10 || mode == 11) {
                        // Photo modes 0, 1, 10 and 11 show resolution and field of view, for
                        // example "1080P/120°"; video modes 20 to 22 show resolution and frame
                        // rate.
                        tvResolution.setText(String.format("%s/%s°", resolution, G.dv.prefer.fieldOfView));
                    } else if (mode == 20 || mode == 21 || mode == 22) {
                        tvResolution.setText(String.format("%s/%s", resolution, G.dv.prefer.frameRate));
                    }
                }
            }
        } else {
            tvResolution.setText("");
        }

        if (G.dv.batteryInfo == null) {
            ivBatteryCapacity.setImageBitmap(null);
        } else {
            if (G.dv.batteryInfo.bCharging) {
                ivBatteryCapacity.setImageResource(R.drawable.top_icon_battery_5);
            } else if (G.dv.batteryInfo.bAC) {
                ivBatteryCapacity.setImageResource(R.drawable.top_icon_battery_5);
            } else {
                ivBatteryCapacity.setImageResource(R.drawable.level_battery);
                ivBatteryCapacity.setImageLevel(G.dv.batteryInfo.capactiy);
            }
        }

        if (G.dv.sdCardInfo != null && (G.dv.sdCardInfo.sdState == Common.SdCardInfo.SD_OK || G.dv.sdCardInfo.sdState == Common.SdCardInfo.SD_FULL)
                && G.dv.sdCardInfo.total > 0 && G.dv.sdCardInfo.used >= 0) {
            pbStorgeUsageVolume.setVisibility(View.VISIBLE);
            tvStorageAvailable.setVisibility(View.VISIBLE);
            pbStorgeUsageVolume.setMax(G.dv.sdCardInfo.total);
            pbStorgeUsageVolume.setProgress(G.dv.sdCardInfo.used);
            tvStorageAvailable.setText(String.format("%.1fG/%.1fG", G.dv.sdCardInfo.used / 1024f, G.dv.sdCardInfo.total / 1024f));
        } else {
            pbStorgeUsageVolume.setVisibility(View.INVISIBLE);
            tvStorageAvailable.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The settings icon and capture row are usable only in workState 3. Every branch hides the
     * power button, and the cover shows only when the device supports sleep and is sleeping. The
     * capture row shows for modes 1, 10, 11 and 22, with its icon level set to the mode, and hides
     * for 0, 20, 21, 23 and 24. Other modes leave it as it was.
     */
    private void updateSettingBar() {
        if (G.dv.workState == 3) {
            ivSettings.setVisibility(View.VISIBLE);
            layoutSetCapture.setEnabled(true);
        } else {
            ivSettings.setVisibility(View.INVISIBLE);
            layoutSetCapture.setEnabled(false);
        }

        if(G.dv.supportWakeSleep()){
            if(G.dv.isSleeping){
                ivPower.setVisibility(View.INVISIBLE);
                coverOnPowerOff.setVisibility(View.VISIBLE);
            } else {
                if(isShowOverlay && G.dv.workState == 3){
                    ivPower.setVisibility(View.INVISIBLE);
                    coverOnPowerOff.setVisibility(View.INVISIBLE);
                } else {
                    ivPower.setVisibility(View.INVISIBLE);
                    coverOnPowerOff.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            ivPower.setVisibility(View.INVISIBLE);
            coverOnPowerOff.setVisibility(View.INVISIBLE);
        }

        Log.e("updateInfoBar", "mode=" + G.dv.Nomode);

        switch (G.dv.Nomode) {
            case 0:
                layoutSetCapture.setVisibility(View.GONE);
                break;

            case 1:
                layoutSetCapture.setVisibility(View.VISIBLE);
                ivCaptureType.setImageLevel(1);
                if (CameraParmeras.IsNewAPP) {
                    tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
                } else {
                    tvCaptureInfo.setText(getString(R.string.format_timer, G.dv.prefer.timerCountDown));
                }

                break;
            case 10:
                layoutSetCapture.setVisibility(View.VISIBLE);
                ivCaptureType.setImageLevel(10);
                if (CameraParmeras.IsNewAPP) {
                    tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
                } else {
                    tvCaptureInfo.setText(getString(R.string.format_burst_rate, G.dv.prefer.burstCount));
                }
                break;
            case 11:
                layoutSetCapture.setVisibility(View.VISIBLE);
                ivCaptureType.setImageLevel(11);
                if (CameraParmeras.IsNewAPP) {
                    tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
                } else {
                    tvCaptureInfo.setText(getString(R.string.format_timelpase, G.dv.prefer.timelapseInterval));
                }
                break;
            case 20:
                layoutSetCapture.setVisibility(View.GONE);
                break;
            case 21:
                layoutSetCapture.setVisibility(View.GONE);
                break;
            case 22: {
                layoutSetCapture.setVisibility(View.VISIBLE);
                ivCaptureType.setImageLevel(22);
                // a non-positive interval is shown as half a second
                String interval = G.dv.prefer.recordTimelapse > 0
                        ? Integer.toString(G.dv.prefer.recordTimelapse) : "0.5";
                if (CameraParmeras.IsNewAPP) {
                    tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
                    break;
                }
                tvCaptureInfo.setText(getString(R.string.format_recordtimelapse, interval));
                break;
            }
            case 23:
                layoutSetCapture.setVisibility(View.GONE);
                break;
            case 24:
                layoutSetCapture.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

	/**
	 * String-protocol version of updateSettingBar, keyed on workStateStr END. The capture row
	 * hides for single-shot and plain recording modes. For timed, burst and Quick Stories modes it
	 * shows, with the icon "ic_image_" plus the lowercased modelExchage key without spaces;
	 * example "Timelapse Video" gives ic_image_videolapse. getIdentifier returns 0 for a missing
	 * name.
	 */
	private void updateSettingBarStr(int status) {
		if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_END) {
			ivSettings.setVisibility(View.VISIBLE);
			layoutSetCapture.setEnabled(true);
		} else {
			ivSettings.setVisibility(View.INVISIBLE);
			layoutSetCapture.setEnabled(false);
		}

		if (G.dv.supportWakeSleep()) {
			if (G.dv.isSleeping) {
				ivPower.setVisibility(View.INVISIBLE);
				coverOnPowerOff.setVisibility(View.VISIBLE);
			} else if (isShowOverlay && G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_END) {
				ivPower.setVisibility(View.INVISIBLE);
				coverOnPowerOff.setVisibility(View.INVISIBLE);
			} else {
				ivPower.setVisibility(View.INVISIBLE);
				coverOnPowerOff.setVisibility(View.INVISIBLE);
			}
		} else {
			ivPower.setVisibility(View.INVISIBLE);
			coverOnPowerOff.setVisibility(View.INVISIBLE);
		}
		if (G.dv.Strmode.equals(CameraParmeras.NormalVideo) || G.dv.Strmode.equals(CameraParmeras.NewNormalVideo) || G.dv.Strmode.equals(CameraParmeras.CarMode) || G.dv.Strmode.equals(CameraParmeras.VideoLoop) || G.dv.Strmode.equals(CameraParmeras.NewCarLooping) || G.dv.Strmode.equals(CameraParmeras.VideoPhoto)
				|| G.dv.Strmode.equals(CameraParmeras.NewVideoAndPhoto) || G.dv.Strmode.equals(CameraParmeras.SlowRec) || G.dv.Strmode.equals(CameraParmeras.NewSlowMotion) || G.dv.Strmode.equals(CameraParmeras.NormalPhoto) || G.dv.Strmode.equals(CameraParmeras.NewUnderWater) || G.dv.Strmode.equals(CameraParmeras.NewTimeStretch)
				|| G.dv.Strmode.equals(CameraParmeras.NewRawPhoto) || G.dv.Strmode.equals(CameraParmeras.NewNightPhoto) || G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto) || G.dv.Strmode.equals(CameraParmeras.LONG_EXPOSURE)) {
			layoutSetCapture.setVisibility(View.GONE);
		} else if (G.dv.Strmode.equals(CameraParmeras.VideoLapse) || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)) {
			layoutSetCapture.setVisibility(View.VISIBLE);
			String mode = modelExchage(G.dv.Strmode).toLowerCase();
			if (mode.contains(" ")) {
				mode = mode.replaceAll(" ", "");
			}
			ivCaptureType.setImageResource(getResources().getIdentifier("ic_image_" + mode, "drawable", getPackageName()));
			String interval = G.dv.prefer.recordTimelapse > 0 ? Integer.toString(G.dv.prefer.recordTimelapse) : "0.5";
			if (CameraParmeras.IsNewAPP) {
				tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
			} else {
				tvCaptureInfo.setText(getString(R.string.format_recordtimelapse, interval));
			}
		} else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto)) {
			layoutSetCapture.setVisibility(View.VISIBLE);
			String mode = modelExchage(G.dv.Strmode).toLowerCase();
			if (mode.contains(" ")) {
				mode = mode.replaceAll(" ", "");
			}
			ivCaptureType.setImageResource(getResources().getIdentifier("ic_image_" + mode, "drawable", getPackageName()));
			if (CameraParmeras.IsNewAPP) {
				tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
			} else {
				tvCaptureInfo.setText(getString(R.string.format_timelpase, G.dv.prefer.timelapseInterval));
			}
		} else if (G.dv.Strmode.equals(CameraParmeras.Burst) || G.dv.Strmode.equals(CameraParmeras.NewBurst)) {
			layoutSetCapture.setVisibility(View.VISIBLE);
			String mode = modelExchage(G.dv.Strmode).toLowerCase();
			if (mode.contains(" ")) {
				mode = mode.replaceAll(" ", "");
			}
			ivCaptureType.setImageResource(getResources().getIdentifier("ic_image_" + mode, "drawable", getPackageName()));
			if (CameraParmeras.IsNewAPP) {
				tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
			} else {
				tvCaptureInfo.setText(getString(R.string.format_burst_rate, G.dv.prefer.burstCount));
			}
		} else if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto) || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)) {
			layoutSetCapture.setVisibility(View.VISIBLE);
			String mode = modelExchage(G.dv.Strmode).toLowerCase();
			if (mode.contains(" ")) {
				mode = mode.replaceAll(" ", "");
			}
			ivCaptureType.setImageResource(getResources().getIdentifier("ic_image_" + mode, "drawable", getPackageName()));
			if (CameraParmeras.IsNewAPP) {
				tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
			} else {
				tvCaptureInfo.setText(getString(R.string.format_timer, G.dv.prefer.timerCountDown));
			}
		} else if (G.dv.Strmode.equals(CameraParmeras.NewQuickStories)) {
			layoutSetCapture.setVisibility(View.VISIBLE);
			String mode = modelExchage(G.dv.Strmode).toLowerCase();
			if (mode.contains(" ")) {
				mode = mode.replaceAll(" ", "");
			}
			ivCaptureType.setImageResource(getResources().getIdentifier("ic_image_" + mode, "drawable", getPackageName()));
			tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
		} else if (G.dv.Strmode.endsWith(CameraParmeras.NewLapseBurst)) {
			layoutSetCapture.setVisibility(View.VISIBLE);
			String mode = modelExchage(G.dv.Strmode).toLowerCase();
			if (mode.contains(" ")) {
				mode = mode.replaceAll(" ", "");
			}
			ivCaptureType.setImageResource(getResources().getIdentifier("ic_image_" + mode, "drawable", getPackageName()));
			tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
		}
	}

	/**
	 * Integer protocol: browse and mode controls show only in workState 3, the mode icon level is
	 * Nomode, and the shutter shows stop while the mode's running state holds. For video modes 20
	 * to 24 the running states are 0, 5 and 4.
	 */
	private void updateCommandBar() {
		if (G.dv.workState != 3) {
			ivBrowseFile.setVisibility(View.INVISIBLE);
			layoutSetMode.setVisibility(View.INVISIBLE);
		} else {
			ivBrowseFile.setVisibility(View.VISIBLE);
			layoutSetMode.setVisibility(View.VISIBLE);
		}

		ivModeMenu.setImageLevel(G.dv.Nomode);

		switch (G.dv.Nomode) {
			case 0:
			case 10:
			case 12:
				ivCommand.setImageResource(R.drawable.selector_capture);
				break;
			case 1:
				if (G.dv.workState == 2) {
					ivCommand.setImageResource(R.drawable.selector_capture_stop);
				} else {
					ivCommand.setImageResource(R.drawable.selector_capture);
				}
				break;
			case 11:
				if (G.dv.workState == 1) {
					ivCommand.setImageResource(R.drawable.selector_capture_stop);
				} else {
					ivCommand.setImageResource(R.drawable.selector_capture);
				}
				break;
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
				if ((G.dv.workState == 0) ||
						(G.dv.workState == 5) ||
						(G.dv.workState == 4)) {
					ivCommand.setImageResource(R.drawable.selector_record_stop);
				} else {
					ivCommand.setImageResource(R.drawable.selector_record_start);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * String protocol: browse and mode controls stay visible. Video-type modes set the mode icon
	 * and a record start or stop shutter from workStateStr. Photo modes set the shutter per mode
	 * and then the mode icon.
	 */
	private void updateCommandBarStr() {
		ivBrowseFile.setVisibility(View.VISIBLE);
		layoutSetMode.setVisibility(View.VISIBLE);

		if (G.dv.Strmode.equals(CameraParmeras.NormalVideo) || G.dv.Strmode.equals(CameraParmeras.NewNormalVideo) || G.dv.Strmode.equals(CameraParmeras.VideoLoop) || G.dv.Strmode.equals(CameraParmeras.CarMode) || G.dv.Strmode.equals(CameraParmeras.NewCarLooping) || G.dv.Strmode.equals(CameraParmeras.VideoLapse)
				|| G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo) || G.dv.Strmode.equals(CameraParmeras.VideoPhoto) || G.dv.Strmode.equals(CameraParmeras.NewVideoAndPhoto) || G.dv.Strmode.equals(CameraParmeras.SlowRec) || G.dv.Strmode.equals(CameraParmeras.NewUnderWater) || G.dv.Strmode.equals(CameraParmeras.NewQuickStories)
				|| G.dv.Strmode.equals(CameraParmeras.NewTimeStretch) || G.dv.Strmode.equals(CameraParmeras.NewQuickVideo) || G.dv.Strmode.equals(CameraParmeras.NewSlowMotion) || G.dv.Strmode.equals(CameraParmeras.NewManualRecsnap)) {
			String mode = "ic_image_" + modelExchage(G.dv.Strmode).toLowerCase();
			if (mode.contains(" ")) {
				mode = mode.replaceAll(" ", "");
			}
			ivModeMenu.setImageResource(getResources().getIdentifier(mode, "drawable", getPackageName()));
			if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
				ivCommand.setImageResource(R.drawable.selector_record_stop);
			} else {
				ivCommand.setImageResource(R.drawable.selector_record_start);
			}
		} else {
			if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto) || G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto)) {
				ivCommand.setImageResource(R.drawable.selector_capture);
			} else if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto) || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)) {
				if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
					ivCommand.setImageResource(R.drawable.selector_capture_stop);
				} else {
					ivCommand.setImageResource(R.drawable.selector_capture);
				}
			} else if (G.dv.Strmode.equals(CameraParmeras.NewLapseBurst)) {
				if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
					ivCommand.setImageResource(R.drawable.selector_capture_stop);
				} else {
					ivCommand.setImageResource(R.drawable.selector_capture);
				}
			} else if (G.dv.Strmode.equals(CameraParmeras.Burst) || G.dv.Strmode.equals(CameraParmeras.NewBurst)) {
				ivCommand.setImageResource(R.drawable.selector_capture);
			} else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto)) {
				if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
					ivCommand.setImageResource(R.drawable.selector_capture_stop);
				} else {
					ivCommand.setImageResource(R.drawable.selector_capture);
				}
			} else if (G.dv.Strmode.equals(CameraParmeras.NewRawPhoto) || G.dv.Strmode.equals(CameraParmeras.NewNightPhoto) || G.dv.Strmode.equals(CameraParmeras.LONG_EXPOSURE)) {
				ivCommand.setImageResource(R.drawable.selector_capture);
			}
			String mode = "ic_image_" + modelExchage(G.dv.Strmode).toLowerCase();
			if (mode.contains(" ")) {
				mode = mode.replaceAll(" ", "");
			}
			ivModeMenu.setImageResource(getResources().getIdentifier(mode, "drawable", getPackageName()));
		}
	}

	// Maps a mode name to the key used to look up its drawable.
	private String modelExchage(String model) {
		// Each branch accepts a compact name and a spaced display name. The assignments inside the
		// conditions only hold a candidate that the branch then assigns again, so the result
		// depends only on which branch matched. "Long Exposure" gives "Night Timelapse Photo",
		// both spellings of Quick Video give "quickvideo", and unmatched names give "".
		String mode = "NormalVideo";
		if (model.equals(mode) || model.equals("Normal Video")) {
			mode = "NormalVideo";
		} else if (model.equals((mode = "VideoLapse")) || model.equals("Timelapse Video")) {
			mode = "VideoLapse";
		} else if (model.equals((mode = "SlowRec")) || model.equals("Slow Motion")) {
			mode = "SlowRec";
		} else if (model.equals((mode = "CarMode")) || model.equals("Car Looping")) {
			mode = "CarMode";
		} else if (model.equals((mode = "VideoPhoto")) || model.equals("Video and Photo")) {
			mode = "VideoPhoto";
		} else if (model.equals("Quick Video") || model.equals("Quick video")) {
			mode = "quickvideo";
		} else if (model.equals((mode = "Quick Stories")) || model.equals("Quick Stories")) {
			mode = "Quick Stories";
		} else if (model.equals((mode = "Under Water")) || model.equals("Under Water")) {
			mode = "Under Water";
		} else if (model.equals((mode = "Time Stretch")) || model.equals("Time Stretch")) {
			mode = "Time Stretch";
		} else if (model.equals((mode = "NormalPhoto")) || model.equals("Normal Photo")) {
			mode = "NormalPhoto";
		} else if (model.equals((mode = "PhotoLapse")) || model.equals("Timelapse Photo")) {
			mode = "PhotoLapse";
		} else if (model.equals((mode = "TimerPhoto")) || model.equals("Timing Photo")) {
			mode = "TimerPhoto";
		} else if (model.equals((mode = "Burst")) || model.equals("Burst Photo")) {
			mode = "Burst";
		} else if (model.equals((mode = "Night Photo")) || model.equals("Night Photo")) {
			mode = "Night Photo";
		} else if (model.equals((mode = "Night Timelapse Photo")) || model.equals("Night Timelapse Photo") || "Long Exposure".equals(model)) {
			mode = "Night Timelapse Photo";
		} else if (model.equals((mode = "Raw Photo")) || model.equals("Raw Photo")) {
			mode = "Raw Photo";
		} else if ("Loop Video".equals(model)) {
			mode = "Loop Video";
		} else if (model.equals("Manual Recsnap")) {
			mode = "ManualRecsnap";
		} else if (model.equals("Lapse Burst")) {
			mode = "LapseBurst";
		} else {
			mode = "";
		}
		return mode;
	}

	/**
	 * String protocol: in END state every overlay is hidden. Recording modes show the record sign
	 * and time, time-lapse also the loop icon, and Quick Video its exit button. Photo modes hide
	 * the sign and show the time except for burst. Integer protocol: video modes show overlays
	 * while in states 0, 5 or 4, and the timer shows the countdown in state 2.
	 */
	private void updateVideoArea() {
		if (CameraParmeras.IsNewAPP) {
			if (G.dv.Strmode.equals(CameraParmeras.NormalVideo) || G.dv.Strmode.equals(CameraParmeras.NewNormalVideo) || G.dv.Strmode.equals(CameraParmeras.CarMode) || G.dv.Strmode.equals(CameraParmeras.VideoLoop) || G.dv.Strmode.equals(CameraParmeras.NewCarLooping) || G.dv.Strmode.equals(CameraParmeras.VideoLapse)
					|| G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo) || G.dv.Strmode.equals(CameraParmeras.VideoPhoto) || G.dv.Strmode.equals(CameraParmeras.NewVideoAndPhoto) || G.dv.Strmode.equals(CameraParmeras.SlowRec) || G.dv.Strmode.equals(CameraParmeras.NewTimeStretch) || G.dv.Strmode.equals(CameraParmeras.NewQuickStories)
					|| G.dv.Strmode.equals(CameraParmeras.NewQuickVideo) || G.dv.Strmode.equals(CameraParmeras.NewUnderWater) || G.dv.Strmode.equals(CameraParmeras.NewSlowMotion)) {
				if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_END) {
					hideAllVideoOSD();
					return;
				}
				tvCountDownTime.setVisibility(View.INVISIBLE);
				ivCountDownBackground.setVisibility(View.INVISIBLE);
				ivRecordSign.setVisibility(View.VISIBLE);
				tvRecordTime.setVisibility(View.VISIBLE);
				if (G.dv.Strmode.equals(CameraParmeras.VideoLapse) || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)) {
					ivLoopRecording.setVisibility(View.VISIBLE);
				}
				if (G.dv.Strmode.equals(CameraParmeras.Burst) || G.dv.Strmode.equals(CameraParmeras.NewBurst)) {
					tvRecordTime.setVisibility(View.INVISIBLE);
				}
				if (G.dv.Strmode.equals(CameraParmeras.NewQuickVideo)) {
					exit_quick_video.setVisibility(View.VISIBLE);
				}
			} else if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto) || G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto) || G.dv.Strmode.equals(CameraParmeras.TimerPhoto) || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto) || G.dv.Strmode.equals(CameraParmeras.Burst) || G.dv.Strmode.equals(CameraParmeras.NewBurst)
					|| G.dv.Strmode.equals(CameraParmeras.PhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)) {
				if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_END) {
					hideAllVideoOSD();
					return;
				}
				tvCountDownTime.setVisibility(View.INVISIBLE);
				ivCountDownBackground.setVisibility(View.INVISIBLE);
				ivRecordSign.setVisibility(View.GONE);
				ivLoopRecording.setVisibility(View.GONE);
				if (G.dv.Strmode.equals(CameraParmeras.Burst) || G.dv.Strmode.equals(CameraParmeras.NewBurst)) {
					tvRecordTime.setVisibility(View.INVISIBLE);
				} else {
					tvRecordTime.setVisibility(View.VISIBLE);
				}
			}
		} else {
			switch (G.dv.Nomode) {
				case 0:
				case 10:
				case 12:
					hideAllVideoOSD();
					break;
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
					if ((G.dv.workState == 0) || (G.dv.workState == 5) || (G.dv.workState == 4)) {
						tvCountDownTime.setVisibility(View.INVISIBLE);
						ivCountDownBackground.setVisibility(View.INVISIBLE);
						ivRecordSign.setVisibility(View.VISIBLE);
						tvRecordTime.setVisibility(View.VISIBLE);
						if (G.dv.Nomode == 21) {
							ivLoopRecording.setVisibility(View.VISIBLE);
						}
					} else {
						hideAllVideoOSD();
					}
					break;
				case 1:
					if (G.dv.workState == 2) {
						tvCountDownTime.setVisibility(View.VISIBLE);
						ivCountDownBackground.setVisibility(View.VISIBLE);
						ivLoopRecording.setVisibility(View.GONE);
						ivRecordSign.setVisibility(View.INVISIBLE);
						tvRecordTime.setVisibility(View.INVISIBLE);
					} else {
						hideAllVideoOSD();
					}
					break;
				case 11:
					if (G.dv.workState == 1) {
						tvCountDownTime.setVisibility(View.INVISIBLE);
						ivCountDownBackground.setVisibility(View.INVISIBLE);
						ivRecordSign.setVisibility(View.GONE);
						ivLoopRecording.setVisibility(View.GONE);
						tvRecordTime.setVisibility(View.VISIBLE);
					} else {
						hideAllVideoOSD();
					}
					break;
				default:
					break;
			}
		}
	}

    /**
     * Picks the included layout for the current orientation, hides the other one and binds fields
     * from the visible one; callers attach listeners afterwards.
     */
    private void findIncludedViews() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutFragPort.setVisibility(View.GONE);
            layoutFragLand.setVisibility(View.VISIBLE);
            findViewsFromFrag(layoutFragLand);
        } else {
            layoutFragLand.setVisibility(View.GONE);
            layoutFragPort.setVisibility(View.VISIBLE);
            findViewsFromFrag(layoutFragPort);
        }
    }

    /**
     * Redraws the info bar, then the command bar, setting bar and video overlays for the active
     * protocol, then the short-video controls. It touches views, so it must run on the main
     * thread.
     */
    private void updateUIByModeAndWorkState() {
        updateInfoBar();

        if (CameraParmeras.IsNewAPP) {
            updateCommandBarStr();
        } else {
            updateCommandBar();
        }
        if (CameraParmeras.IsNewAPP) {
            updateSettingBarStr(3);
        } else {
            updateSettingBar();
        }
        updateVideoArea();

        if (CameraParmeras.IsNewAPP) {
            updateShortVideoState();
        }
    }

    /**
     * Time Stretch shows the start or stop button only while workStateStr is 20, with the icon
     * taken from CurrentTimeStretchState. Quick Stories shows the countdown and, while CLICK_COUNT
     * is at least 1, the add-time button, and starts the countdown. Other modes hide both.
     */
    private void updateShortVideoState() {
        if (G.dv.Strmode.equals(CameraParmeras.NewTimeStretch)) {
            ShortVideoCountdown.setVisibility(View.INVISIBLE);
            if (G.dv.workStateStr == 20) {
                StartSlowStartStopRec.setVisibility(View.VISIBLE);
                if (CurrentTimeStretchState == 0) {
                    StartSlowStartStopRec.setImageResource(R.drawable.time_stretch_rec_start);
                } else {
                    StartSlowStartStopRec.setImageResource(R.drawable.time_stretch_rec_stop);
                }
            } else {
                StartSlowStartStopRec.setVisibility(View.INVISIBLE);
            }
        } else if (G.dv.Strmode.equals(CameraParmeras.NewQuickStories)) {
            if (G.dv.workStateStr == 20) {
                ShortVideoCountdown.setVisibility(View.VISIBLE);
                StartSlowStartStopRec.setVisibility(CLICK_COUNT < 1 ? View.INVISIBLE : View.VISIBLE);
                StartSlowStartStopRec.setImageResource(R.drawable.short_video_add_time_draw);
                startCountDown();
            } else {
                ShortVideoCountdown.setVisibility(View.INVISIBLE);
                StartSlowStartStopRec.setVisibility(View.INVISIBLE);
                stopCountDown();
            }
        } else {
            ShortVideoCountdown.setVisibility(View.INVISIBLE);
            StartSlowStartStopRec.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Locks the surface canvas, fills it opaque black and posts it. A null canvas, when the
     * surface is not ready, is skipped.
     */
    private void setSurfaceBlack() {

        if (!bSurfaceOK) return;
        SurfaceHolder holder = surface.getHolder();
        Canvas c = holder.lockCanvas();
        if (c != null) {
            c.drawARGB(0xff, 0, 0, 0);
            holder.unlockCanvasAndPost(c);
        }
    }

    /**
     * 隐藏视频区域的所有控件
     */
    private void hideAllVideoOSD() {
        // Loop icon GONE; the others INVISIBLE, so they keep their layout space.
        ivRecordSign.setVisibility(View.INVISIBLE);
        tvRecordTime.setVisibility(View.INVISIBLE);
        ivLoopRecording.setVisibility(View.GONE);
        ivCountDownBackground.setVisibility(View.INVISIBLE);
        tvCountDownTime.setVisibility(View.INVISIBLE);
        exit_quick_video.setVisibility(View.INVISIBLE);
    }

    /**
     * Dismisses the current popup if it is showing; mWindow keeps the reference afterwards.
     */
    private void hidePopwinMenu(int id) {
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.dismiss();

        }
    }

    /**
     * The back key finishes the activity, and the event still goes on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://实体返回键
                Log.d("yunqi_debug", "KeyEvent.KEYCODE_BACK" + keyCode);
                MainActivity.this.finish();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A touch-down cancels the hide, shows the bars and redraws them; a touch-up schedules the
     * hide 5 seconds later. Returning true keeps the gesture here so the touch-up arrives. Child
     * controls reach this through setTouchListener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isShowOverlay = true;
                handler.removeCallbacks(fullScreenTask);
                layoutInfoBar.setVisibility(View.VISIBLE);
                layoutSettingBar.setVisibility(View.VISIBLE);
                layoutCommandBar.setVisibility(View.VISIBLE);
                if (CameraParmeras.IsNewAPP) {
                    updateSettingBarStr(4);
                } else {
                    updateSettingBar();
                }
                if (CameraParmeras.IsNewAPP) {
                    updateCommandBarStr();
                } else {
                    updateCommandBar();
                }
                updateInfoBar();
                break;
            case MotionEvent.ACTION_UP:
                handler.postDelayed(fullScreenTask, 5000);
                break;
        }
        return true;
    }

    /**
     * EventBus calls this on the main thread; the activity simply finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDvDisconnectionEvent(DvDisconnectionEvent event) {
        Log.d("yunqi_debug", "onDvDisconnectionEvent: 连接WLAN后退出");
        this.finish();
    }

    /**
     * Type 1 is handled as a successful setting change (arg1 0), which redraws the setting bar;
     * type 0 redraws the whole UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel messageEvent) {
        switch (messageEvent.getMESSAGE_TYPE()) {
            case 1:

                Message message_setting = handler.obtainMessage();
                message_setting.what = MSG_SETTING_CHANGED; // setting changed
                message_setting.arg1 = 0;
                handler.sendMessage(message_setting);
                break;
            case 0:
                updateUIByModeAndWorkState();
                break;
        }
    }

    /**
     * The first tick comes after 500 ms and the rest every second. Each tick posts a redraw and
     * lowers CurrentSecond; starting from 15 it reaches -1 after 16 ticks, and the next tick stops
     * the countdown on the UI thread.
     */
    private void startCountDown() {
        if (!IsCountNow) {
            IsCountNow = true;
            if (quickStoriesTimer == null) {
                quickStoriesTimer = new Timer();
            }
            if (quickStoriesTimerTask == null) {
                quickStoriesTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (CurrentSecond >= 0) {
                            shortVideoHandler.sendEmptyMessage(0);
                            CurrentSecond--;
                        } else {
                            // views may only be touched on the UI thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopCountDown();
                                }
                            });
                        }
                    }
                };
            }
            quickStoriesTimer.schedule(quickStoriesTimerTask, 500, 1000);
            ShortVideoCountdown.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The checks run in the order 30, 25, 20, so an option containing "30" gives 30 before the
     * other checks run. Examples: "25S" gives 25, and any option without 30, 25 or 20 gives 15.
     */
    public static void exchangeCurrentSecondValue() {
        if (G.dv.Strmode.equals(CameraParmeras.NewQuickStories) && G.dv.modeConfig.GeneralPurposeCurrentValue == null)
            return;
        if (G.dv.modeConfig.GeneralPurposeCurrentValue.contains("30")) {
            CurrentSecond = 30;
        } else if (G.dv.modeConfig.GeneralPurposeCurrentValue.contains("25")) {
            CurrentSecond = 25;
        } else if (G.dv.modeConfig.GeneralPurposeCurrentValue.contains("20")) {
            CurrentSecond = 20;
        } else {
            CurrentSecond = 15;
        }
    }

    /**
     * Cancels and nulls both the Timer and the task, so startCountDown builds new ones. It resets
     * CurrentSecond from the current option and clears the label.
     */
    private void stopCountDown() {
        if (quickStoriesTimer != null) {
            quickStoriesTimer.cancel();
            quickStoriesTimer = null;
        }
        if (quickStoriesTimerTask != null) {
            quickStoriesTimerTask.cancel();
            quickStoriesTimerTask = null;
        }
        IsCountNow = false;
        exchangeCurrentSecondValue();
        ShortVideoCountdown.setText("");
        ShortVideoCountdown.setVisibility(View.INVISIBLE);
    }

    /**
     * Static, holding the activity only through a WeakReference. It is created during field set-up
     * on the main thread, so it runs on the main looper. MSG_PLAYER_CONNECT removes other pending
     * connects before starting, so a burst of requests starts the player once.
     */
    private static class MsgHandler extends Handler {
        private WeakReference<MainActivity> activity = null;

        public MsgHandler(MainActivity activity) {
            this.activity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            MainActivity ma = activity.get();
            if (ma == null) {
                Log.d("MainActivity", "MsgHandler: weakReference is NULL, gave up handle message");
                return;
            }
            switch (msg.what) {
                case MSG_STATE_INFO: // update info bar
                    ma.updateInfoBar();
                    break;
                case MSG_HIDE_SAVED: {
                    ma.tvPrompt.setText("");
                    ma.ivSavedSign.setVisibility(View.GONE);

                    // 关闭灰色区域
                    ma.grayArea.setVisibility(View.INVISIBLE);
                    break;
                }
                case MSG_STOP_TIMER: {
                    ma.stopSecondTimer(7);
                    break;
                }
                case MSG_COMMAND_RESULT: {
                    ma.processMsgCommand(msg);
                    break;
                }
                case MSG_SETTING_CHANGED: {
                    ma.processMsgSettingChanged(msg);
                    break;
                }
                case MSG_PLAYER_CONNECT: {
                    Log.i("MainActivity", "MSG_PLAYER_CONNECT");
                    this.removeMessages(MSG_PLAYER_CONNECT);
                    ma.initAndStartPlayer();
                    break;
                }
                case MSG_PREFERENCE_LOADED:
                    ma.updateUIByModeAndWorkState();
                    break;
                case MSG_CONFIGURATION_CHANGED:
                    ma.processMsgConfigurationChanged();
                    break;
                case MSG_SLEEP:
                    ma.doSleep();
                    break;
                case MSG_CHECK_WAKEUP: // check wakeup
                    ma.processMsgCheckWakeup(msg);
                    break;
                case MSG_WAKEUP_SUCCESS: // wakeup succeeded
                    ma.onWakeupSuccess();
                    this.removeMessages(MSG_CHECK_WAKEUP);
                    break;
                case MSG_WAKEUP_FAILED:
                    ToastManager.displayToast(ma, R.string.wakeup_failed);
                    break;
                case MSG_ENABLE_BUTTONS:
                    ma.setCmdMsgEnable(true);
                    break;
                case MSG_DESTROY_PLAYER: {
                    ma.destroyPlayer();
                    break;
                }
                case MSG_BLACK_SURFACE: {
                    ma.setSurfaceBlack();
                    break;
                }
                case MSG_DV_IS_SLEEPING: {
                    ma.doSleep();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Eight rows tagged with burst counts 2 to 30. A worker shows the rows whose count appears in
     * the device's value list; the mark follows burstTime 1 with the given count, else the first
     * row. A tap maps the row id to a count and, for the integer protocol, dismisses when nothing
     * changed. A worker then sends the setting, stores it on success and posts
     * MSG_SETTING_CHANGED.
     */
    class PopupWindowBurst extends PopupWindow {
        private LinearLayout[] layoutBurstRows;
        private ImageView[] ivSelectedMarks;
        private String[] values;


        public PopupWindowBurst(final Context context, int burstTime, int burstCount) {
            super(LayoutInflater.from(context).inflate(R.layout.menu_burst, null),
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            View view = getContentView();
            setOutsideTouchable(true);
            setTouchable(true);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            layoutBurstRows = new LinearLayout[8];
            ivSelectedMarks = new ImageView[8];
            layoutBurstRows[0] = (LinearLayout) view.findViewById(R.id.layoutRowBurst_1_2);
            layoutBurstRows[1] = (LinearLayout) view.findViewById(R.id.layoutRowBurst_1_3);
            layoutBurstRows[2] = (LinearLayout) view.findViewById(R.id.layoutRowBurst_1_5);
            layoutBurstRows[3] = (LinearLayout) view.findViewById(R.id.layoutRowBurst_1_10);
            layoutBurstRows[4] = (LinearLayout) view.findViewById(R.id.layoutRowBurst_1_15);
            layoutBurstRows[5] = (LinearLayout) view.findViewById(R.id.layoutRowBurst_1_20);
            layoutBurstRows[6] = (LinearLayout) view.findViewById(R.id.layoutRowBurst_1_25);
            layoutBurstRows[7] = (LinearLayout) view.findViewById(R.id.layoutRowBurst_1_30);

            layoutBurstRows[0].setTag(2);
            layoutBurstRows[1].setTag(3);
            layoutBurstRows[2].setTag(5);
            layoutBurstRows[3].setTag(10);
            layoutBurstRows[4].setTag(15);
            layoutBurstRows[5].setTag(20);
            layoutBurstRows[6].setTag(25);
            layoutBurstRows[7].setTag(30);

            layoutBurstRows[1] = (LinearLayout) view.findViewById(R.id.layoutRowBurst_1_3);
            layoutBurstRows[2] = (LinearLayout) view.findViewById(R.id.layoutRowBurst_1_5);
            layoutBurstRows[3] = (LinearLayout) view.findViewById(R.id.layoutRowBurst_1_10);
            layoutBurstRows[4] = (LinearLayout) view.findViewById(R.id.layoutRowBurst_1_15);
            layoutBurstRows[5] = (LinearLayout) view.findViewById(R.id.layoutRowBurst_1_20);
            layoutBurstRows[6] = (LinearLayout) view.findViewById(R.id.layoutRowBurst_1_25);
            layoutBurstRows[7] = (LinearLayout) view.findViewById(R.id.layoutRowBurst_1_30);

            ivSelectedMarks[0] = (ImageView) view.findViewById(R.id.ivBurst12Selected);
            ivSelectedMarks[1] = (ImageView) view.findViewById(R.id.ivBurst13Selected);
            ivSelectedMarks[2] = (ImageView) view.findViewById(R.id.ivBurst15Selected);
            ivSelectedMarks[3] = (ImageView) view.findViewById(R.id.ivBurst110Selected);
            ivSelectedMarks[4] = (ImageView) view.findViewById(R.id.ivBurst115Selected);
            ivSelectedMarks[5] = (ImageView) view.findViewById(R.id.ivBurst120Selected);
            ivSelectedMarks[6] = (ImageView) view.findViewById(R.id.ivBurst125Selected);
            ivSelectedMarks[7] = (ImageView) view.findViewById(R.id.ivBurst130Selected);

            new Thread() {
                @Override
                public void run() {
                    String config = !CameraParmeras.IsNewAPP ? G.dv.modeConfig.multiBurstRateValues : G.dv.modeConfig.GeneralPurposeValuesList;
                    if (config == null)
                        return;
                    values = config.split(",");
                    for (String str : values) {
                        for (LinearLayout layout : layoutBurstRows) {
                            if (str.equals(""))
                                continue;
                            else {
                                // Example: "10 Photos" becomes "10", which matches the row tagged
                                // 10.
                                str = str.replace("Photos", "");
                                if (str.contains(" ")){
                                    str = str.replaceAll(" ","");
                                }
                            }
                            if (Integer.valueOf(str) == (int) layout.getTag()) {
                                layout.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                }
            }.start();
            // 根据当前状态选择图标
            if (burstTime == 1 && burstCount == 3) {
                ivSelectedMarks[1].setVisibility(View.VISIBLE);
            } else if (burstTime == 1 && burstCount == 5) {
                ivSelectedMarks[2].setVisibility(View.VISIBLE);
            } else if (burstTime == 1 && burstCount == 10) {
                ivSelectedMarks[3].setVisibility(View.VISIBLE);
            } else if (burstTime == 1 && burstCount == 15) {
                ivSelectedMarks[4].setVisibility(View.VISIBLE);
            } else if (burstTime == 1 && burstCount == 20) {
                ivSelectedMarks[5].setVisibility(View.VISIBLE);
            } else if (burstTime == 1 && burstCount == 25) {
                ivSelectedMarks[6].setVisibility(View.VISIBLE);
            } else if (burstTime == 1 && burstCount == 30) {
                ivSelectedMarks[7].setVisibility(View.VISIBLE);
            } else {
                ivSelectedMarks[0].setVisibility(View.VISIBLE);
            }

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    int burstTime;
                    int burstCount;
                    switch (view.getId()) {
                        case R.id.layoutRowBurst_1_2:
                            burstTime = 1;
                            burstCount = 2;
                            break;
                        case R.id.layoutRowBurst_1_3:
                            burstTime = 1;
                            burstCount = 3;
                            break;
                        case R.id.layoutRowBurst_1_5:
                            burstTime = 1;
                            burstCount = 5;
                            break;
                        case R.id.layoutRowBurst_1_10:
                            burstTime = 1;
                            burstCount = 10;
                            break;
                        case R.id.layoutRowBurst_1_15:
                            burstTime = 1;
                            burstCount = 15;
                            break;
                        case R.id.layoutRowBurst_1_20:
                            burstTime = 1;
                            burstCount = 20;
                            break;
                        case R.id.layoutRowBurst_1_25:
                            burstTime = 1;
                            burstCount = 25;
                            break;
                        case R.id.layoutRowBurst_1_30:
                            burstTime = 1;
                            burstCount = 30;
                            break;
                        default:
                            burstTime = G.dv.prefer.burstTime;
                            burstCount = G.dv.prefer.burstCount;
                            break;
                    }
                    if ((!CameraParmeras.IsNewAPP) && (burstTime == G.dv.prefer.burstTime) && (burstCount == G.dv.prefer.burstCount)) {
                        dismiss();
                        return;
                    }

                    final int time = burstTime;
                    final int count = burstCount;
                    new Thread() {
                        @Override
                        public void run() {
                            int ret = 0;
                            if (CameraParmeras.IsNewAPP) {
                                String str = "";
                                for (int i = 0; i < values.length; i++) {
                                    // The string protocol sends the first value whose text
                                    // contains the row's tag, or "" if none does.
                                    if (values[i].contains("" + view.getTag())) {
                                        str = values[i];
                                        break;
                                    }
                                }
                                if (!HttpProxy.setModelPamarsStr(str, G.dv.modeConfig.GeneralPurposeItemName, 0)) {
                                    ret = -1;
                                }
                            } else {
                                ret = G.dv.setBurstInfo(time, count);
                            }
                            if (ret == 0) {
                                G.dv.prefer.burstTime = time;
                                G.dv.prefer.burstCount = count;
                            }
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_SETTING_CHANGED; // setting changed
                            msg.arg1 = ret;
                            handler.sendMessage(msg);
                        }
                    }.start();
                    dismiss();
                }
            };
            for (int i = 0; i < layoutBurstRows.length; i++) {
                layoutBurstRows[i].setOnClickListener(listener);
            }
        }
    }

    // ----------------------------- Capture菜单 --------------------------------//
    //capture相关项的设置，点击capture按钮调用
    class CaptureSettingListener implements View.OnClickListener {
        /**
         * The string protocol opens a generic list popup for the timed, burst, time-lapse and
         * Quick Stories modes when a values list exists. The integer protocol opens a popup per
         * Nomode: timer, burst, photo time-lapse or record time-lapse. On dismiss the full-screen
         * hide restarts, and for Quick Stories the capture text is redrawn after one second.
         */
        @Override
        public void onClick(View v) {
            handler.removeCallbacks(fullScreenTask);
            hidePopwinMenu(3);
            if (CameraParmeras.IsNewAPP) {
                //新项目使用通用弹窗
                if (G.dv.modeConfig.GeneralPurposeValuesList != null
                        && (G.dv.Strmode.equals(CameraParmeras.Burst) | G.dv.Strmode.equals(CameraParmeras.NewBurst) | G.dv.Strmode.equals(CameraParmeras.PhotoLapse) | G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)
                        | G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto) | G.dv.Strmode.equals(CameraParmeras.TimerPhoto) | G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto) | G.dv.Strmode.equals(CameraParmeras.VideoLapse)
                        | G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo) | G.dv.Strmode.equals(CameraParmeras.NewQuickStories) | G.dv.Strmode.endsWith(CameraParmeras.NewLapseBurst))) {
                    mWindow = new GeneralPopupWindow(MainActivity.this,
                            G.dv.modeConfig.GeneralPurposeValuesList.split(","),
                            G.dv.modeConfig.GeneralPurposeCurrentValue);
                }
            } else {
                switch (G.dv.Nomode) {
                    case 1:
                        mWindow = new PopupWindowTime(MainActivity.this, G.dv.prefer.timerCountDown);
                        break;
                    case 10:
                        mWindow = new PopupWindowBurst(MainActivity.this, G.dv.prefer.burstTime, G.dv.prefer.burstCount);
                        break;
                    case 11:
                        mWindow = new PopupWindowTime(MainActivity.this, G.dv.prefer.timelapseInterval);
                        break;
                    case 22:
                        mWindow = new PopupWindowRecordTimelapse(MainActivity.this, G.dv.prefer.recordTimelapse);
                        break;
                }
            }
            if (mWindow != null) {
                mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    //弹窗关闭时重置全屏延时任务
                    @Override
                    public void onDismiss() {
                        Log.d("MainActivity", "PopupWindow onDismiss()");
                        resetFullScreenTask();
                        if (G.dv.Strmode.equals(CameraParmeras.NewQuickStories)) {//快速故事 QuickStories
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 刷新"快速故事"模式下Capture信息显示，与当前选中值保持一致
                                    tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue,
                                            Locale.getDefault().getLanguage()));
                                }
                            }, 1000);
                        }
                    }
                });
                if (getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    mWindow.showAtLocation(layoutSetCapture, Gravity.LEFT | Gravity.BOTTOM,
                            layoutSetCapture.getWidth(), 32);
                } else {
                    mWindow.showAsDropDown(layoutSetCapture, 0, 0);
                }
            }
        }
    }

    //设置Timer相关项的内容
    class PopupWindowTime extends PopupWindow {
        /**
         * Eight rows for 1 to 60 seconds; map turns the current value into the row index for the
         * mark, so current is expected to be one of the eight keys. A worker shows only the rows
         * listed by the device. A tap sends the new value for the timer or time-lapse setting and
         * posts MSG_SETTING_CHANGED with the result.
         */
        private LinearLayout[] layoutTimeRows;

        private ImageView[] ivSelectedMarks;
        private TreeMap<String, Integer> map;
        private String[] values;
        private String valuesString;

        public PopupWindowTime(Context context, int current) {
            super(LayoutInflater.from(context).inflate(
                    R.layout.menu_time, null), LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, true);
            View popupWindowView = getContentView();
            layoutTimeRows = new LinearLayout[8];
            ivSelectedMarks = new ImageView[8];
            map = new TreeMap<String, Integer>();
            map.put("1", 0);
            map.put("3", 1);
            map.put("5", 2);
            map.put("10", 3);
            map.put("15", 4);
            map.put("30", 5);
            map.put("45", 6);
            map.put("60", 7);
            layoutTimeRows[0] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTime_1);
            layoutTimeRows[1] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTime_3);
            layoutTimeRows[2] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTime_5);
            layoutTimeRows[3] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTime_10);
            layoutTimeRows[4] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTime_15);
            layoutTimeRows[5] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTime_30);
            layoutTimeRows[6] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTime_45);
            layoutTimeRows[7] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTime_60);
            if (CameraParmeras.IsNewAPP) {
                layoutTimeRows[0].setTag("1");
                layoutTimeRows[1].setTag("3");
                layoutTimeRows[2].setTag("5");
                layoutTimeRows[3].setTag("10");
                layoutTimeRows[4].setTag("15");
                layoutTimeRows[5].setTag("30");
                layoutTimeRows[6].setTag("45");
                layoutTimeRows[7].setTag("60");
            } else {
                layoutTimeRows[0].setTag(1);
                layoutTimeRows[1].setTag(3);
                layoutTimeRows[2].setTag(5);
                layoutTimeRows[3].setTag(10);
                layoutTimeRows[4].setTag(15);
                layoutTimeRows[5].setTag(30);
                layoutTimeRows[6].setTag(45);
                layoutTimeRows[7].setTag(60);

            }

            ivSelectedMarks[0] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTime1Selected);
            ivSelectedMarks[1] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTime3Selected);
            ivSelectedMarks[2] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTime5Selected);
            ivSelectedMarks[3] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTime10Selected);
            ivSelectedMarks[4] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTime15Selected);
            ivSelectedMarks[5] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTime30Selected);
            ivSelectedMarks[6] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTime45Selected);
            ivSelectedMarks[7] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTime60Selected);

            new Thread() {
                @Override
                public void run() {
                    if (CameraParmeras.IsNewAPP) {
                        valuesString = G.dv.modeConfig.GeneralPurposeValuesList;
                    } else {
                        if (G.dv.Nomode == 11) {
                            valuesString = G.dv.modeConfig.multiTimelapseIntervalValues;
                        } else {
                            valuesString = G.dv.modeConfig.photoTimerTimeValues;
                        }
                    }
                    if (null == valuesString) return;
                    values = valuesString.split(",");
                    for (String value : values) {
                        for (LinearLayout layoutTimeRow : layoutTimeRows) {
                            // 去除时间数值中的S，并将1MIN换成60
                            value = value.replace("S", "");
                            value = value.replace("1MIN", "60");
                            if (value.contains(" ")) {
                                value = value.replaceAll(" ", "");
                            }
                            if (CameraParmeras.IsNewAPP) {
                                if (value.equals(layoutTimeRow.getTag())) {
                                    layoutTimeRow.setVisibility(View.VISIBLE);
                                    break;
                                }
                            } else {
                                int seconds = Integer.parseInt(value);
                                if (seconds == (Integer) layoutTimeRow.getTag()) {
                                    layoutTimeRow.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                        }
                    }
                }
            }.start();

            setOutsideTouchable(true);
            setTouchable(true);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ivSelectedMarks[map.get(Integer.toString(current))].setVisibility(View.VISIBLE);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int newTime;
                    switch (v.getId()) {
                        case R.id.layoutRowTime_1:
                            newTime = 1;
                            break;
                        case R.id.layoutRowTime_3:
                            newTime = 3;
                            break;
                        case R.id.layoutRowTime_5:
                            newTime = 5;
                            break;
                        case R.id.layoutRowTime_10:
                            newTime = 10;
                            break;
                        case R.id.layoutRowTime_15:
                            newTime = 15;
                            break;
                        case R.id.layoutRowTime_30:
                            newTime = 30;
                            break;
                        case R.id.layoutRowTime_45:
                            newTime = 45;
                            break;
                        case R.id.layoutRowTime_60:
                            newTime = 60;
                            break;
                        default:
                            if (G.dv.Nomode == 1) {
                                newTime = G.dv.prefer.timerCountDown;
                            } else {
                                newTime = G.dv.prefer.timelapseInterval;
                            }
                            break;
                    }
                    if (!CameraParmeras.IsNewAPP) {
                        if (G.dv.Nomode == 11) {
                            if (newTime == G.dv.prefer.timelapseInterval) {
                                MainActivity.PopupWindowTime.this.dismiss();
                                return;
                            }
                        } else if (G.dv.Nomode == 1) {
                            if (newTime == G.dv.prefer.timerCountDown) {
                                MainActivity.PopupWindowTime.this.dismiss();
                                return;
                            }
                        }
                    }
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            int result = -1;
                            if (CameraParmeras.IsNewAPP) {
                                String string = "";
                                for (int i = 0; i < values.length; i++) {
                                    // The string protocol finds the first value containing the tag
                                    // text; the preference is stored only when the device accepts
                                    // it, otherwise the result stays -1.
                                    if (values[i].contains(v.getTag() + "")) {
                                        string = values[i];
                                        break;
                                    }
                                }
                                if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto) ||
                                        G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)) {
                                    if (HttpProxy.setModelPamarsStr(
                                            string,
                                            G.dv.modeConfig.GeneralPurposeItemName,
                                            0)) {
                                        G.dv.prefer.timerCountDown = Integer.parseInt((String) v.getTag());
                                        result = 0;
                                    }
                                } else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)) {
                                    if (HttpProxy.setModelPamarsStr(string,
                                            G.dv.modeConfig.GeneralPurposeItemName,
                                            0)) {
                                        G.dv.prefer.timelapseInterval = Integer.parseInt((String) v
                                                .getTag());
                                        result = 0;
                                    }
                                }
                            } else {
                                if (G.dv.Nomode == 11) {
                                    result = G.dv.setTimelapseInfo(newTime);
                                    if (result == 0) {
                                        G.dv.prefer.timelapseInterval = newTime;
                                    }
                                } else if (G.dv.Nomode == 1) {
                                    result = G.dv.setTimerInfo(newTime);
                                    if (result == 0) {
                                        G.dv.prefer.timerCountDown = newTime;
                                    }
                                }
                            }
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_SETTING_CHANGED;
                            msg.arg1 = result;
                            handler.sendMessage(msg);
                        }
                    };
                    thread.start();
                    PopupWindowTime.this.dismiss();
                }
            };
            for (int i = 0; i < layoutTimeRows.length; i++) {
                layoutTimeRows[i].setOnClickListener(listener);
            }
        }
    }

    /**
     * Ten rows for record time-lapse intervals; the first is tagged "0.5" in the string protocol
     * and 0 in the integer one. Visible rows come from the device's list, and the mark from
     * comparing tags as strings.
     */
    class PopupWindowRecordTimelapse extends PopupWindow {
        private LinearLayout[] layoutTimeRows;

        private ImageView[] ivSelectedMarks;
        private String[] values;

        public PopupWindowRecordTimelapse(Context context, int current) {
            super(LayoutInflater.from(context).inflate(
                    R.layout.menu_timelapse, null), LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, true);
            View popupWindowView = getContentView();
            layoutTimeRows = new LinearLayout[10];
            ivSelectedMarks = new ImageView[10];
            layoutTimeRows[0] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTimelapse_0);
            layoutTimeRows[1] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTimelapse_1);
            layoutTimeRows[2] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTimelapse_2);
            layoutTimeRows[3] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTimelapse_3);
            layoutTimeRows[4] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTimelapse_5);
            layoutTimeRows[5] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTimelapse_10);
            layoutTimeRows[6] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTimelapse_15);
            layoutTimeRows[7] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTimelapse_30);
            layoutTimeRows[8] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTimelapse_45);
            layoutTimeRows[9] = (LinearLayout) popupWindowView
                    .findViewById(R.id.layoutRowTimelapse_60);
            if (CameraParmeras.IsNewAPP) {
                layoutTimeRows[0].setTag("0.5");
                layoutTimeRows[1].setTag("1");
                layoutTimeRows[2].setTag("2");
                layoutTimeRows[3].setTag("3");
                layoutTimeRows[4].setTag("5");
                layoutTimeRows[5].setTag("10");
                layoutTimeRows[6].setTag("15");
                layoutTimeRows[7].setTag("30");
                layoutTimeRows[8].setTag("45");
                layoutTimeRows[9].setTag("60");
            } else {
                layoutTimeRows[0].setTag(0);
                layoutTimeRows[1].setTag(1);
                layoutTimeRows[2].setTag(2);
                layoutTimeRows[3].setTag(3);
                layoutTimeRows[4].setTag(5);
                layoutTimeRows[5].setTag(10);
                layoutTimeRows[6].setTag(15);
                layoutTimeRows[7].setTag(30);
                layoutTimeRows[8].setTag(45);
                layoutTimeRows[9].setTag(60);
            }

            ivSelectedMarks[0] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTimelapse0Selected);
            ivSelectedMarks[1] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTimelapse1Selected);
            ivSelectedMarks[2] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTimelapse2Selected);
            ivSelectedMarks[3] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTimelapse3Selected);
            ivSelectedMarks[4] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTimelapse5Selected);
            ivSelectedMarks[5] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTimelapse10Selected);
            ivSelectedMarks[6] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTimelapse15Selected);
            ivSelectedMarks[7] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTimelapse30Selected);
            ivSelectedMarks[8] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTimelapse45Selected);
            ivSelectedMarks[9] = (ImageView) popupWindowView
                    .findViewById(R.id.ivTimelapse60Selected);

            new Thread() {
                @Override
                public void run() {
                    String valuesString;
                    if (!CameraParmeras.IsNewAPP) {//非新项目，IsNewAPP为false
                        valuesString = G.dv.modeConfig.videoTimelapseIntervalValues;
                    } else {//新项目，IsNewAPP为true
                        valuesString = G.dv.modeConfig.GeneralPurposeValuesList;
                    }
                    if (null == valuesString) return;
                    values = valuesString.split(",");
                    for (String value : values) {
                        for (LinearLayout layoutTimeRow : layoutTimeRows) {
                            if (value.contains(" ")) {
                                value = value.replaceAll(" ", "");
                            }
                            value = value.replaceAll("S", "");
                            if (CameraParmeras.IsNewAPP) {
                                String string = value.replace("S", "");
                                if (string.equals(layoutTimeRow.getTag())) {
                                    layoutTimeRow.setVisibility(View.VISIBLE);
                                    break;
                                }
                            } else {
                                int seconds = Integer.parseInt(value);
                                if (seconds == (Integer) layoutTimeRow.getTag()) {
                                    layoutTimeRow.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                        }
                    }
                }
            }.start();
            // 点击外边可消失
            setOutsideTouchable(true);
            setTouchable(true);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            String strCurrent = current + "";
            for (int i = 0; i < ivSelectedMarks.length; i++) {
                // 标签可能是String或Integer，统一按字符串比较
                if (strCurrent.equals(String.valueOf(layoutTimeRows[i].getTag()))) {
                    ivSelectedMarks[i].setVisibility(View.VISIBLE);
                    break;
                }
            }
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!CameraParmeras.IsNewAPP) {//非新项目，IsNewAPP为false
                        final int newTime = (int) v.getTag();
                        if ((G.dv.Nomode == 22)
                                && (newTime == G.dv.prefer.recordTimelapse)) {
                            MainActivity.PopupWindowRecordTimelapse.this.dismiss();
                            return;
                        }
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                int result = G.dv.setRecordTimelapseInfo(newTime);
                                if (result == 0) {
                                    G.dv.prefer.recordTimelapse = newTime;
                                }
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_SETTING_CHANGED;
                                msg.arg1 = result;
                                handler.sendMessage(msg);
                            }
                        };
                        thread.start();
                    } else {//新项目，IsNewAPP为true
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                String string = "";
                                for (int i = 0; i < values.length; i++) {
                                    if (values[i].contains(v.getTag() + "")) {
                                        string = values[i];
                                        break;
                                    }
                                }
                                int result = 0;
                                if (HttpProxy.setModelPamarsStr(
                                        string,
                                        G.dv.modeConfig.GeneralPurposeItemName,
                                        0)) {
                                    // The half-second option is stored as 0, which
                                    // updateSettingBar and updateSettingBarStr show again as
                                    // "0.5".
                                    int videoTimelapse = v.getTag().toString().equals("0.5") ? 0 : Integer.parseInt((String) v.getTag());
                                    G.dv.prefer.recordTimelapse = videoTimelapse;
                                } else {
                                    result = -1;
                                }
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_SETTING_CHANGED;
                                msg.arg1 = result;
                                handler.sendMessage(msg);
                            }
                        };
                        thread.start();
                    }

                    PopupWindowRecordTimelapse.this.dismiss();
                }
            };
            for (int i = 0; i < layoutTimeRows.length; i++) {
                layoutTimeRows[i].setOnClickListener(listener);
            }
        }
    }

    /**
     * WIFI状态刷新
     */
    class WifiBroadcastReceiver extends BroadcastReceiver {

        /**
         * RSSI changes update the signal icon on the 5-step scale. On CONNECTED, the first SSID is
         * remembered. A different SSID returns without touching the MAC; otherwise the BSSID is
         * saved as G.dv.macAddress.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(WIFI_SERVICE);
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                int rssi = wifiManager.getConnectionInfo().getRssi();
                int signalLevel = WifiManager.calculateSignalLevel(rssi, 5);
                MainActivity.this.ivWifiSignal.setImageLevel(signalLevel);
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                // 获取联网状态的NetWorkInfo对象
                NetworkInfo networkInfo = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Log.d("MainActivity", "networkInfo.getDetailedState:" + networkInfo.getDetailedState());
                // 获取看联网状态的对应的DetailedState对象
                NetworkInfo.DetailedState state = networkInfo.getDetailedState();
                // 判断是否联网，如果连接到一个wifi热点，则变成连接上网络
                if (state == NetworkInfo.DetailedState.CONNECTED) {
                    String currentSsid = disconnectReceiver.mHiWifiManager.getConnectWifiName();
                    if (mStrSSID == null || mStrSSID.equals("")) {
                        mStrSSID = currentSsid;
                    } else if (currentSsid != null && !mStrSSID.equals(currentSsid)) {
                        Log.d("MainActivity", "startWifiSet");
                        return;
                    }
                    WifiInfo wi = wifiManager.getConnectionInfo();
                    if (wi != null) {
                        G.dv.macAddress = wi.getBSSID();
                    }
                }
            }
        }
    }

    /**
     * A CountDownTimer whose duration is Long.MAX_VALUE ms with one-second ticks, so it runs until
     * cancelled. time counts up for recordings and time-lapse, and down for timer photos.
     */
    class SecondTimer extends CountDownTimer {
        int time;

        public SecondTimer(int time) {
            super(Long.MAX_VALUE, 1000);
            this.time = time;
        }

        @Override
        public void onTick(long arg0) {
            if (CameraParmeras.IsNewAPP) {
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR && !G.dv.Strmode.equals(CameraParmeras.TimerPhoto)
                        && !G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto) &&
                        !G.dv.Strmode.equals(CameraParmeras.PhotoLapse) && !G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)
                        && !G.dv.Strmode.equals(CameraParmeras.VideoLapse) && !G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)) {
                    tvRecordTime.setText(Utility.time2String(time));
                    time++;
                } else if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR && (G.dv.Strmode.equals(CameraParmeras.PhotoLapse)
                        || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse) || G.dv.Strmode.equals(CameraParmeras.VideoLapse) || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo))) {
                    tvRecordTime.setText(String.format("%s",
                            Utility.time2String(time)));
                    time++;
                } else if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR && (G.dv.Strmode.equals(CameraParmeras.TimerPhoto) || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto))) {
                    // At 0 or below the timer photo is done: the state goes to END, the UI is
                    // redrawn, a sound may play and saved is shown. The stop is posted as
                    // MSG_STOP_TIMER rather than done inside the tick.
                    int flag = 0;
                    if (time <= 0) {
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                        tvCountDownTime.setText("");
                        updateUIByModeAndWorkState();
                        if (G.dv.prefer.soundPrompt) {
                            Utility.playSound(MainActivity.this, R.raw.sound_camera_click);
                        }
                        promptSaved();
                        flag = 1;
                    }
                    tvCountDownTime.setText(Integer.toString(time));
                    tvRecordTime.setText(Utility.time2String(time));
                    time--;
                    if (flag == 1) {
                        handler.sendEmptyMessage(MSG_STOP_TIMER);
                    }
                }
            } else {
                int flag = 0;
                switch (G.dv.workState) {
                case 0:
                    tvRecordTime.setText(Utility.time2String(time));
                    time++;
                    break;
                case 1:
                    // Photo count is time / interval + 1; example with a 5-second interval, 12 s
                    // gives 3.
                    tvRecordTime.setText(String.format("%s/%dP",
                            Utility.time2String(time), time
                                    / G.dv.prefer.timelapseInterval + 1));
                    time++;
                    break;
                case 2:
                    if (time <= 0) {
                        G.dv.workState = 3;
                        tvCountDownTime.setText("");
                        updateUIByModeAndWorkState();
                        if (G.dv.prefer.soundPrompt) {
                            Utility.playSound(MainActivity.this, R.raw.sound_camera_click);
                        }
                        promptSaved();
                        flag = 1;
                    }
                    tvCountDownTime.setText(Integer.toString(time));
                    time--;
                    break;
                case 4:
                case 5:
                    tvRecordTime.setText(Utility.time2String(time));
                    time++;
                    break;
                default:
                    flag = 1;
                    break;
                }
                if (flag == 1) {
                    handler.sendEmptyMessage(MSG_STOP_TIMER);
                }
            }
        }

        /**
         * 主屏幕视频录制 or 退出录制刷新
         */
        public void refreshUi() {
            if (CameraParmeras.IsNewAPP) {
                if (G.dv.Strmode.equals(CameraParmeras.NormalVideo) || G.dv.Strmode.equals(CameraParmeras.NewNormalVideo) || G.dv.Strmode.equals(CameraParmeras.CarMode)
                        || G.dv.Strmode.equals(CameraParmeras.VideoLoop) || G.dv.Strmode.equals(CameraParmeras.NewCarLooping) || G.dv.Strmode.equals(CameraParmeras.VideoLapse)
                        || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo) || G.dv.Strmode.equals(CameraParmeras.NewUnderWater)
                ) {
                    tvRecordTime.setText(Utility.time2String(time));

                } else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto)) {
                    tvRecordTime.setText(String.format("%s/%dP",
                            Utility.time2String(time), time
                                    / G.dv.prefer.timelapseInterval));
                } else if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto) || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)) {
                    tvCountDownTime.setText(Integer.toString(time));
                }
            } else {
                switch (G.dv.workState) {
                case 0:
                    tvRecordTime.setText(Utility.time2String(time));
                    break;
                case 1:
                    tvRecordTime.setText(String.format("%s/%dP",
                            Utility.time2String(time), time
                                    / G.dv.prefer.timelapseInterval));
                    break;
                case 2:
                    tvCountDownTime.setText(Integer.toString(time));
                    break;
                case 4:
                case 5:
                    tvRecordTime.setText(Utility.time2String(time));
                    break;
                default:
                    break;
                }
            }


        }

        /**
         * Not reached in practice, because the duration is Long.MAX_VALUE ms.
         */
        @Override
        public void onFinish() {
        }

    }
}
