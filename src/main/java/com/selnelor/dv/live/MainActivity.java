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

@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity {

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
    private View coverOnPowerOff;

    @SuppressWarnings("unused")
    private RelativeLayout layoutFragLand = null;
    private RelativeLayout  layoutFragPort = null;
    private DisplayMetrics  mPortraitDM;

    //for play surface view
    private SurfaceView     surface;
    private SurfaceHolder   holder;
    private volatile boolean bSurfaceOK = false;

    // 播放器
    private static volatile HiCamPlayer player;
    private static final Object lock = new Object();

    private static AlertDialog cameraStatusLodingProgressDialog;

    private TextView ShortVideoCountdown;
    private TextView ShortVideoAddTime;
    private View RecordTimeLapseLayout;


    private ImageView StartSlowStartStopRec;
    private ImageView mainTopLogo;


    private ImageView camera_status_image;

    private View grayArea;
    private ImageView ivCountDownBackground;
    private TimerTask timerTask2;
    private Timer timer2;
    public static int CurrentSecond = 15;
    private boolean IsCountNow;


    /**
     * Bound to the main looper. what 0 redraws the countdown, 1 shows the add-time label, and 2
     * toggles the time-stretch state between 0 and 1 along with its icon.
     */
    private Handler handler2 = new Handler(Looper.getMainLooper()) {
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
     * Holds only 0 or 1. handler2 flips it and swaps the record icon to match.
     */
    private int CurrentTimeStretchState = 0;

    class SurfaceHolderCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder returnHolder) {
            Log.d("MainActivity", "surfaceCreated");
            bSurfaceOK = true;
            // Connects only when there is no player or the current one is not playing, so a
            // recreated surface does not start a second connection.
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
            // The flag is cleared before the player is destroyed, so later checks see the surface
            // as gone.
            bSurfaceOK = false;
            destroyPlayer();
        }

    }

    private final MsgHandler handler = new MsgHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);


        Log.d(TAG, "onCreate");

        initView();
        if (CameraParmeras.IsNewAPP) {
            getWorkModelNewAPP();
            // Gives the background work-mode request one second before the UI refresh. Nothing
            // waits for the request to complete.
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

        // The old app loads preferences off the main thread and only then updates the setting bar
        // on the UI thread.
        if (!CameraParmeras.IsNewAPP) {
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
        bindToNetwork();
    }

    private String guessDeviceIP() {
        String device_ip = WifiUtils.getWifiRemoteIp(this);
        // The guessed address is written to both G.dv.ip and G.DEFAULTE_IP.
        G.dv.ip = device_ip;

        G.DEFAULTE_IP = device_ip;
        return device_ip;
    }

    public void backHomeActivity() {
        Toast.makeText(MainActivity.this, getString(R.string.ss_wifi_disconnected), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(MainActivity.this, HomeNewActivity.class);
        // CLEAR_TOP removes activities above an existing home screen instead of stacking a new one
        // on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private String mStrSSID;
    ConnectivityManager connectivityManager;
    ConnectivityManager.NetworkCallback networkCallback;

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
                    if (!G.dv.ip.equals("192.168.0.1")) {
                        Log.d("1231546456", "connectivityManager网络有变化了1111  " + network);
                        backHomeActivity();
                    }
                }

                @Override
                public void onLost(Network network) {
                    // Losing the requested Wi-Fi network always returns to the home screen and
                    // finishes this activity.
                    super.onLost(network);
                    backHomeActivity();
                }
            };
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        }
    }

    private void initView() {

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

        resizeSurfaceView(null);

        holder = surface.getHolder();
        holder.addCallback(new SurfaceHolderCallback());

        fullScreenTask = new FullScreenTask();

        startService(new Intent(this, MessageService.class));
        startService(new Intent(this, KeepAliveService.class));

        mHandlerThread = new HandlerThread("Thread for PHOTO/RECORD CGI");
        mHandlerThread.start();
        mBackgroundHandler = new Handler(mHandlerThread.getLooper());
        G.dv.deviceAttr.type = "117";
        G.dv.isSleeping = false;

        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, homeFilter);

        // save mac address.
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // The BSSID is stored as returned and may be null when not connected.
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        if (wInfo != null) {
            G.dv.macAddress = wInfo.getBSSID();
        }
    }

    private HomeKeyReceiver homeKeyReceiver;
    private Handler mBackgroundHandler;
    private HandlerThread mHandlerThread;

    private void getWorkModelNewAPP() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                HttpProxy.getAllWorkModelNewAPP();
            }
        }.start();
    }

    private Timer timer;
    private SecondTimer secondTimer;

    @Override
    protected void onStart() {
        super.onStart();

        Log.d(TAG, "onStart");



        if (!G.dv.isSleeping) {
            remotePreferLoaded = false;
            // setup HTTP connection updating UI timer.
            // this timer will updates LED state, battery info, setting info every 3 seconds.
            timer = new Timer("updateStateTimer", true);
            // The first run happens immediately, then every 3000 ms. The timer thread is a daemon,
            // so it never keeps the process alive on its own.
            timer.schedule(new UpdateStateTask(), new Date(), 3000);

            // register receiver for state sync messages.
            messageReceiver = new MessageReceiver();
            IntentFilter it = new IntentFilter("com.callario.xtugo.MESSAGE_ACTION");
            registerReceiver(messageReceiver, it);
        }

        if (!CameraParmeras.IsNewAPP) {
            updateUIByModeAndWorkState();
        }
      if (G.dv.isDrive) {
            // Starts the 806 polling loop. handleMessage re-posts it every 3 s until onStop
            // removes it.
            cameraStatusHandler.sendEmptyMessageDelayed(806, 3000);
            new Thread(() -> {
                CameraStatus tem = HttpProxy.doForGetCameraStatus();
                if (tem != null) {
                    // Sets camera_index to the position of the status digits inside the count
                    // digits. For example, count 12 and status 2 gives "12".indexOf("2") = 1. A
                    // status not found in the count gives -1.
                    camera_index = String.valueOf(tem.getCount()).indexOf(String.valueOf(tem.getStatus()));
                }
            }).start();
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the activity.
     */
    public Handler cameraStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getCameraStatus();
            // Re-arming on every tick keeps polling going until removeMessages(806) runs.
            cameraStatusHandler.sendEmptyMessageDelayed(806, 3000);
        }
    };

    private String curMode = null;
    private int camera_index = 1;
    private volatile Thread initPlayerThread = null;

    public void getCameraStatus() {
            new Thread(() -> {
                CameraStatus temp = HttpProxy.doForGetCameraStatus();
                if (temp != null) {
                    runOnUiThread(() -> {
                        // The status image is shown only while driving and only when more than one
                        // camera is reported. Every other result hides it.
                        if (G.dv.isDrive && temp.getCount() > 1)
                            camera_status_image.setVisibility(View.VISIBLE);
                        else
                            camera_status_image.setVisibility(View.INVISIBLE);
                    });


                // Uses the non-short-circuit `|`, so both comparisons always run. The result is
                // true when either the status or the count differs from the stored value, and only
                // then is the stored status replaced.
                boolean cameraStatusEqual =  ( G.dv.cameraStatus.getStatus() != temp.getStatus())  |
                        (G.dv.cameraStatus.getCount() != temp.getCount());
                if (cameraStatusEqual) {
                    G.dv.cameraStatus = temp;

                    // A single-camera result forces the index back to 0, but only when the status
                    // has changed.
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
        TreeMap<String, String> map = G.dv.getItemListName();
        if (map != null) {
            try {
                // A missing "item" key throws NullPointerException, which is caught below. An
                // empty item leaves the previous mode config unchanged.
                if (!map.get("item").equals("")) {
                    G.dv.modeConfig.GeneralPurposeValuesList = map.get("item");
                    G.dv.modeConfig.GeneralPurposeCurrentValue = map.get("value");
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isShowOverlay = true;
    private boolean deviceAttrLoaded = false;
    private boolean remotePreferLoaded = false;

    private FullScreenTask fullScreenTask = null;
    private PopupWindow mWindow = null;
    private boolean isPhonging = false;
    private boolean isBursting = false;

    class UpdateStateTask extends TimerTask {

        @Override
        public void run() {
            // A null LED state skips the whole tick, so the device attributes and preferences are
            // retried on the next 3 s tick.
            if (G.dv.getLedState() == null) { // network error
                return;
            }

            G.dv.getSdCardInfo();
            G.dv.getBatteryInfo();

            //do it only once at the first time,GetDeviceAttr
            if (!deviceAttrLoaded) {
                // Only a return of 0 marks the attributes as loaded. Any other result retries on
                // every tick.
                if (G.dv.getDeviceAttr(G.dv.deviceAttr) == 0) {
                    deviceAttrLoaded = true;
                }
            }

            if (!remotePreferLoaded) {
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
                // Set right after starting the load. In the new-app path the load runs one second
                // later on its own thread, so the flag does not mean the load finished. onStart
                // resets it.
                remotePreferLoaded = true;
            }

            // TimerTask runs on the timer thread, so UI work is handed to the main-thread handler.
            handler.sendEmptyMessage(MSG_STATE_INFO);
        }
    }

    class FullScreenTask implements Runnable {

        @Override
        public void run() {
            Log.d(TAG, "Set FullScreen");
            // Clearing isShowOverlay keeps the bars hidden when a later configuration change
            // redraws the layout.
            isShowOverlay = false;
            layoutInfoBar.setVisibility(View.INVISIBLE);
            layoutSettingBar.setVisibility(View.INVISIBLE);
            layoutCommandBar.setVisibility(View.INVISIBLE);
            ivPower.setVisibility(View.INVISIBLE);    // for Full Screen
        }
    }

    private WifiBroadcastReceiver wifiReceiver;
    private MessageReceiver messageReceiver;

    /**
     * this receiver handles the state sync messages.
     */
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String dataStr = intent.getStringExtra("data");
            Message msg;
            // The parser is chosen by IsNewAPP, and the type of msg.obj depends on the same flag.
            // Unparsable data is ignored.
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
                case 0:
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

    private static int CLICK_COUNT;
    private TextView tvCountDownTime;
    private ImageView exit_quick_video;
    private AlertDialog quickVideoDialog;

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
        int mWifiSignal = wifiManager.getConnectionInfo().getRssi();
        // Maps the RSSI onto five levels, 0 to 4, for the signal icon.
        int level = WifiManager.calculateSignalLevel(mWifiSignal, 5);
        ivWifiSignal.setImageLevel(level);

        new Thread(){
            @Override
            public void run() {
                super.run();
                // Picks 0 for the old app. For the new app it picks 2 when VersionNo matches that
                // one exact string, and 1 otherwise.
                int camera = CameraParmeras.IsNewAPP?CameraParmeras.VersionNo.equals("30.8.2.17b.20181026")?2:1:0;
                HttpProxy.getCameraCurrentInfor(MainActivity.this,camera);
            }
        }.start();


    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d(TAG, "onStop");
        stopSecondTimer(0);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The receiver is registered in onStart only when the device is not sleeping, so it may be
        // null here.
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }

        // Cancels a pending switch to full screen so it cannot fire while the activity is stopped.
        handler.removeCallbacks(fullScreenTask);

        G.dv.workState = 3;
        mStrSSID = null;
        cameraStatusHandler.removeMessages(806);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "onPause");

        // Registered in onResume and released in onPause, so each resume creates a fresh receiver.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {

        Log.d(TAG, "onDestroy");
        // The callback exists only when bindToNetwork ran on API 21 or newer.
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }

        stopService(new Intent(this, MessageService.class));
        stopService(new Intent(this, KeepAliveService.class));

        // 销毁 EventBus
        EventBus.getDefault().unregister(this);

        handler.removeCallbacksAndMessages(null);
        // The background looper is stopped, and then any queued CGI work is discarded.
        mHandlerThread.quit();
        mBackgroundHandler.removeCallbacksAndMessages(null);

        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {	//如果加入了此方法体，必须在AndroidMainfiest.xml里面声明 android:configChanges="orientation|screenSize" 不改变activity
        super.onConfigurationChanged(newConfig);

        Log.d(TAG, "onConfigurationChanged");

        resizeSurfaceView(newConfig);

        // Dropping any pending message first keeps at most one configuration-change message
        // queued.
        handler.removeMessages(MSG_CONFIGURATION_CHANGED);
        handler.sendEmptyMessage(MSG_CONFIGURATION_CHANGED);
    }

    private void processMsgConfigurationChanged() {
        // View references and listeners are looked up again after a configuration change, then
        // overlay visibility is restored from isShowOverlay.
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

    private class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        //点击了home键
                    }
                }
            }
        }
    }
}
