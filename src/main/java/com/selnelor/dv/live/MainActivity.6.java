package com.selnelor.dv.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.selnelor.camplayer.HiCamPlayer;
import com.selnelor.dv.Event.DvDisconnectionEvent;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.ui.BaseActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.model.MessageEventModel;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Both fields are static, so their values outlive an instance and are shared by all of them.
     * CurrentSecond starts at 15.
     */
    private static int CLICK_COUNT = 0;
    public static int CurrentSecond = 15;

    private RelativeLayout layoutSettingBar;

    /**
     * fragment 布局
     */
    private RelativeLayout layoutFragLand = null;
    private RelativeLayout layoutFragPort = null;
    private SurfaceView surface;
    private RelativeLayout layoutCommandBar;
    private LinearLayout layoutInfoBar;
    private ImageView ivRecordSign;
    private TextView tvRecordTime;  // 錄製時間
    private ImageView ivLoopRecording;
    private ImageView ivCountDownBackground;
    private TextView tvCountDownTime;
    private ImageView ivSavedSign;
    private TextView tvPrompt;
    private ImageView exit_quick_video;
    /**
     * 灰色区域
     */
    private View grayArea;
    private boolean IsCountNow = false;
    /**
     * // 倒计时秒
     */
    private TextView ShortVideoCountdown;
    private ImageView StartSlowStartStopRec;
    /**
     * This is written by the surface callbacks and read by the player listener. volatile makes
     * each write visible to other threads.
     */
    private volatile boolean bSurfaceOK = false;
    private Timer timer;
    private Timer timer2;
    private TimerTask timerTask2;
    /**
     * The handler is static and holds the activity only weakly, so queued or delayed messages do
     * not keep a finished activity alive.
     */
    private final MsgHandler handler = new MsgHandler(this);
    private int CurrentTimeStretchState = 0;
    private boolean isShowOverlay = true;

    /**
     * Only the layout matching the current orientation is shown, and its children are bound to the
     * view fields. After an orientation change this has to run again, or the fields point at the
     * hidden layout.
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
     * IsNewAPP selects the string-based variants of the bar updates. The short video controls
     * exist only in the new app.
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

    private void updateShortVideoState() {
        if (G.dv.Strmode.equals(CameraParmeras.NewTimeStretch)) {
            ShortVideoCountdown.setVisibility(View.INVISIBLE);
            // The record button shows only while workStateStr is 20. CurrentTimeStretchState 0
            // shows the start icon, and any other value shows the stop icon.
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
                // The add-time button stays hidden while CLICK_COUNT is below 1.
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

    private void setSurfaceBlack() {

        // Drawing is allowed only between surfaceCreated and surfaceDestroyed. lockCanvas can
        // still return null, and unlockCanvasAndPost must follow only a successful lock.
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
        ivRecordSign.setVisibility(View.INVISIBLE);
        tvRecordTime.setVisibility(View.INVISIBLE);
        ivLoopRecording.setVisibility(View.GONE);
        ivCountDownBackground.setVisibility(View.INVISIBLE);
        tvCountDownTime.setVisibility(View.INVISIBLE);
        exit_quick_video.setVisibility(View.INVISIBLE);
    }

    private PopupWindow mWindow = null;

    /**
     * This does nothing when no popup is showing.
     */
    private void hidePopwinMenu(int id) {
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.dismiss();

        }
    }

    /**
     * Back finishes the activity, and the event is still passed on to the superclass.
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

    private FullScreenTask fullScreenTask = null;

    /**
     * ACTION_DOWN cancels the pending full-screen task and shows all bars. ACTION_UP hides them
     * again after 5000 ms. Returning true keeps the rest of the gesture, including ACTION_UP,
     * coming here.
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
     * A device disconnection closes this screen, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDvDisconnectionEvent(DvDisconnectionEvent event) {
        Log.d("yunqi_debug", "onDvDisconnectionEvent: 连接WLAN后退出");
        this.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel messageEvent) {
        // Type 1 goes through the handler as a setting change with arg1 0. Type 0 refreshes the UI
        // directly, and other types are ignored.
        switch (messageEvent.getMESSAGE_TYPE()) {
            case 1:

                Message message_setting = handler.obtainMessage();
                message_setting.what = 4; // setting changed
                message_setting.arg1 = 0;
                handler.sendMessage(message_setting);
                break;
            case 0:
                updateUIByModeAndWorkState();
                break;
        }
    }

    /**
     * IsCountNow keeps repeated calls from updateShortVideoState from starting a second countdown.
     */
    private void startCountDown() {
        if (!IsCountNow) {
            IsCountNow = true;
            if (timer2 == null) {
                timer2 = new Timer();
            }
            if (timerTask2 == null) {
                timerTask2 = new TimerTask() {
                    @Override
                    public void run() {
                        // The task sends one tick per second while CurrentSecond is 0 or more,
                        // then decrements it. From 15 it sends 16 ticks (15 down to 0) and stops
                        // on the 17th, about 16.5 s after start.
                        if (CurrentSecond >= 0) {
                            handler2.sendEmptyMessage(0);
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
            // The first tick comes after 500 ms, then one every 1000 ms. The IsCountNow guard
            // matters because scheduling an already scheduled TimerTask throws
            // IllegalStateException.
            timer2.schedule(timerTask2, 500, 1000);
            ShortVideoCountdown.setVisibility(View.VISIBLE);
        }
    }

    /**
     * CurrentSecond is picked by substring match in the order 30, 25, 20, with 15 for anything
     * else. In quick-stories mode with no current value, CurrentSecond keeps its previous value.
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
     * Both objects are cancelled and nulled because a cancelled Timer or TimerTask cannot be
     * scheduled again. The next startCountDown builds fresh ones, and CurrentSecond is reset from
     * the current setting.
     */
    private void stopCountDown() {
        if (timer2 != null) {
            timer2.cancel();
            timer2 = null;
        }
        if (timerTask2 != null) {
            timerTask2.cancel();
            timerTask2 = null;
        }
        IsCountNow = false;
        exchangeCurrentSecondValue();
        ShortVideoCountdown.setText("");
        ShortVideoCountdown.setVisibility(View.INVISIBLE);
    }

    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    reason.equals("homekey");
                }

            }
        }

    }

    private static class MsgHandler extends Handler {
        private WeakReference<MainActivity> activity = null;

        public MsgHandler(MainActivity activity) {
            this.activity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // After the activity has been collected, messages are logged and dropped.
            MainActivity ma = activity.get();
            if (ma == null) {
                Log.d("MainActivity", "MsgHandler: weakReference is NULL, gave up handle message");
                return;
            }
            switch (msg.what) {
                case 1: // update info bar
                    ma.updateInfoBar();
                    break;
                case 2: {
                    ma.tvPrompt.setText("");
                    ma.ivSavedSign.setVisibility(View.GONE);

                    // 关闭灰色区域
                    ma.grayArea.setVisibility(View.INVISIBLE);
                    break;
                }
                case 5: {
                    ma.stopSecondTimer(7);
                    break;
                }
                case 0: {
                    ma.processMsgCommand(msg);
                    break;
                }
                case 4: {
                    ma.processMsgSettingChanged(msg);
                    break;
                }
                case 3: {
                    Log.i("MainActivity", "MSG_PLAYER_CONNECT");
                    // Surface creation, player finish, player errors, state changes and the mode
                    // window all post message 3. Dropping the queued copies here means one burst
                    // of requests starts the player once.
                    this.removeMessages(3);
                    ma.initAndStartPlayer();
                    break;
                }
                case 7:
                    ma.updateUIByModeAndWorkState();
                    break;
                case 8:
                    ma.processMsgConfigurationChanged();
                    break;
                case 9:
                    ma.doSleep();
                    break;
                case 10: // check wakeup
                    ma.processMsgCheckWakeup(msg);
                    break;
                case 11: // wakeup succeeded
                    ma.onWakeupSuccess();
                    // Once wakeup succeeds, pending check-wakeup messages are removed so the check
                    // does not run again.
                    this.removeMessages(10);
                    break;
                case 12:
                    ToastManager.displayToast(ma, R.string.wakeup_failed);
                    break;
                case 13:
                    ma.setCmdMsgEnable(true);
                    break;
                case 14: {
                    ma.destroyPlayer();
                    break;
                }
                case 15: {
                    ma.setSurfaceBlack();
                    break;
                }
                case 16: {
                    ma.doSleep();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * After the mode window closes, the player is asked to reconnect, the UI is refreshed and the
     * full-screen timer restarts.
     */
    class ModeWindowDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            Log.d("MainActivity", "Mode Window onDismiss()");
            handler.sendEmptyMessage(3);
            updateUIByModeAndWorkState();
            updateInfoBar();
            resetFullScreenTask();
        }
    }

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
            // A background drawable is set so touches outside can dismiss the popup on older
            // platform versions.
            setBackgroundDrawable(new ColorDrawable(0));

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

            // Each row's tag is its burst count. It is used to match config entries when showing
            // rows and to pick the entry to send on click.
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
                    // With no value list, the rows keep the visibility set in the layout.
                    if (config == null)
                        return;
                    values = config.split(",");
                    for (String str : values) {
                        for (LinearLayout layout : layoutBurstRows) {
                            if (str.equals(""))
                                continue;
                            else {
                                str = str.replace("Photos", "");
                                if (str.contains(" ")){
                                    str = str.replaceAll(" ","");
                                }
                            }
                            // Entries look like "10 Photos"; removing "Photos" and spaces leaves
                            // "10", which is matched against the row tags. An entry that still is
                            // not a number makes Integer.valueOf throw, and the thread ends there.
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
                    int switchBurst = view.getId();
                    int burstTime;
                    int burstCount;
                    switch (switchBurst) {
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
                    // In the old app, picking the current setting just closes the menu. The new
                    // app always sends the request.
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
                                    // The first value entry whose text contains the clicked row's
                                    // tag is sent.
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
                            // Preferences change only when the device accepted the setting.
                            // Message 4 reports ret in arg1: 0 for success, nonzero for failure.
                            if (ret == 0) {
                                G.dv.prefer.burstTime = time;
                                G.dv.prefer.burstCount = count;
                            }
                            Message msg = handler.obtainMessage();
                            msg.what = 4; // setting changed
                            msg.arg1 = ret;
                            handler.sendMessage(msg);
                        }
                    }.start();
                    // The popup closes at once, without waiting for the request thread.
                    dismiss();
                }
            };
            for (int i = 0; i < layoutBurstRows.length; i++) {
                layoutBurstRows[i].setOnClickListener(listener);
            }
        }
    }

    class SurfaceHolderCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d("MainActivity", String.format("surfaceChanged:%d,%d", width, height));
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d("MainActivity", "surfaceCreated");
            bSurfaceOK = true;
            // A connect is requested only when no player is playing, so a surface recreated under
            // a running player does not restart it.
            if (player == null || !player.isPlaying()) {
                handler.sendEmptyMessage(3);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d("MainActivity", "surfaceDestroyed");

            // The flag is cleared before the player is destroyed, so setSurfaceBlack stops drawing
            // and onError stops scheduling reconnects.
            bSurfaceOK = false;
            destroyPlayer();
        }
    }

    /**
     * The field is static, so every instance of this activity shares one player.
     */
    private volatile static HiCamPlayer player;

    class AhPlayerListener implements HiCamPlayer.HiCamPlayerStateListener {

        @Override
        public void onBufferingUpdate(HiCamPlayer mp, int percent) {
        }

        @Override
        public void onFinish(HiCamPlayer mp) {
            handler.sendEmptyMessageDelayed(3, 250);
        }

        @Override
        public void onError(HiCamPlayer mp, String msg, int errcode) {
            Log.e("MainActivity", "player onError " + msg);
            // A reconnect is retried after 500 ms only when workState is not 5, the surface exists
            // and the device is not sleeping.
            if (G.dv.workState != 5) {
                if (bSurfaceOK && !G.dv.isSleeping)
                    handler.sendEmptyMessageDelayed(3, 500);
            }
        }

        @Override
        public void onASRChange(HiCamPlayer mp) {
        }

        @Override
        public void onStateChange(HiCamPlayer mp, HiCamPlayer.HiCamPlayerState state) {
            // Any state change that leaves the player stopped schedules a reconnect after 250 ms.
            // Repeats collapse in message 3.
            if (!mp.isPlaying()) {
                handler.sendEmptyMessageDelayed(3, 250);
            }
        }
    }

    /**
     * The touch is forwarded to the activity's handler, but false is returned so the view still
     * handles it.
     */
    class setTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            onTouchEvent(event);
            return false;
        }
    }
}
