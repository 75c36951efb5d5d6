package com.selnelor.dv.live;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.callario.xtugo.R;
import com.selnelor.camplayer.HiCamPlayer;
import com.selnelor.dv.biz.Common;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.net.KeepAliveService;
import com.selnelor.dv.net.MessageService;
import com.selnelor.dv.ui.BaseActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.ResultResIDUtils;
import com.selnelor.dv.ui.data.SetDataUtils;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen that hosts the live preview player and applies command results to the UI. The player and
 * its lock are static, so every instance of this activity shares them.
 */
public class MainActivity extends BaseActivity {
    public static int CurrentSecond = 15;
    private static int CLICK_COUNT = 0;
    private TextView ShortVideoCountdown, ShortVideoAddTime;
    private ImageView StartSlowStartStopRec;
    private ImageView exit_quick_video;
    private View RecordTimeLapseLayout;

    private DisplayMetrics mPortraitDM;

    private SurfaceView surface;
    private SurfaceHolder holder;

    private TextView tvPrompt;
    private TextView tvCountDownTime;
    private ImageView ivSavedSign;
    private ImageView ivCountDownBackground;
    private View grayArea;//camera mask
    private ImageView mainTopLogo;
    private RelativeLayout layoutFragLand = null;
    private RelativeLayout layoutFragPort = null;
    /**
     * Serializes creating, resetting and starting the player across the threads that
     * initAndStartPlayer spawns.
     */
    private static final Object lock = new Object();
    private static volatile HiCamPlayer player;
    /**
     * Volatile because the player thread and the listener callbacks read it as well as the UI.
     */
    private volatile boolean bSurfaceOK = false;
    private static AlertDialog cameraStatusLodingProgressDialog;

    /**
     * Every state that leaves the player stopped queues message 3 after a short delay. Pending
     * copies are cleared by removeMessages(3) once start succeeds, and again in destroyPlayer.
     */
    class AhPlayerListener implements HiCamPlayer.HiCamPlayerStateListener {

        @Override
        public void onStateChange(HiCamPlayer mPlayer, HiCamPlayer.HiCamPlayerState state) {
            // This fires for any state change that leaves the player not playing, so several
            // message 3s can be queued during one startup.
            if (!mPlayer.isPlaying()) {
                handler.sendEmptyMessageDelayed(3, 250);
            }
        }

        @Override
        public void onASRChange(HiCamPlayer mPlayer) {

        }

        @Override
        public void onError(HiCamPlayer mPlayer, String err, int code) {
            Log.e("MainActivity", "player onError " + err);
            // Retries on error are dropped while workState is 5, while the surface is not ready,
            // or while sleeping. The state 5 check matches the guard in initAndStartPlayer.
            if (G.dv.workState != 5
                    && bSurfaceOK && !G.dv.isSleeping) {
                handler.sendEmptyMessageDelayed(3, 500);
            }

        }

        @Override
        public void onBufferingUpdate(HiCamPlayer mPlayer, int percent) {
        }

        @Override
        public void onFinish(HiCamPlayer mPlayer) {
            handler.sendEmptyMessageDelayed(3, 250);
        }

    }

    private View layoutSetMode;
    private RelativeLayout layoutSetCapture;
    private ImageView ivCommand, ivSettings, ivBrowseFile;
    private View coverOnPowerOff;
    private SecondTimer secondTimer;
    private boolean isBursting = false;
    private volatile Thread initPlayerThread = null;

    private final MsgHandler handler = new MsgHandler(this);

    /**
     * Removing pending message 10 first keeps a single polling chain. The first check arrives 3000
     * ms after wakeup returns, with arg1 set to 1.
     */
    private void tryWakeup() {

        handler.removeMessages(10);

        new Thread() {
            @Override
            public void run() {
                G.dv.wakeup();
                Log.d("MainActivity", "Wake up Start");
                Message message = handler.obtainMessage();
                message.what = 10;
                message.arg1 = 1;
                handler.sendMessageDelayed(message, 3000);
            }
        }.start();

        ToastManager.displayToast(this, R.string.camera_on);
    }

    /**
     * arg1 counts attempts. Attempts 1 to 19 each queue the next one 500 ms later and run one LED
     * check. Attempt 20 reports failure with message 12, about 3000 + 19 × 500 = 12500 ms after
     * wakeup.
     */
    private void processMsgCheckWakeup(Message msg) {
        int times = msg.arg1;

        // poll the LED state up to 20 times before reporting a failed wake-up
        if (times < 20) {
            // The next poll is queued before the check runs, so a successful check must remove it.
            // That is why removeMessages(10) follows sendEmptyMessage(11).
            Message sendMsg = handler.obtainMessage();
            sendMsg.what = 10;
            sendMsg.arg1 = times + 1;
            handler.sendMessageDelayed(sendMsg, 500);
            new Thread() {
                @Override
                public void run() {
                    if (G.dv.getLedState() != null) {
                        handler.sendEmptyMessage(11);
                        handler.removeMessages(10);
                    }
                }
            }.start();


        } else {
            handler.sendEmptyMessage(12);
        }
    }

    /**
     * Several check threads can succeed and each sends 11. The isSleeping guard under synchronized
     * makes only the first one restart the preview and services.
     */
    private synchronized void onWakeupSuccess() {

        if (!G.dv.isSleeping) {
            return;
        }
        G.dv.isSleeping = false;

        handler.sendEmptyMessage(3);
        startService(new Intent(this, MessageService.class));
        startService(new Intent(this, KeepAliveService.class));
        onStart();
        onResume();
        coverOnPowerOff.setVisibility(View.GONE);

    }


    /**
     * Removing pending message 2 restarts the 1500 ms display window from this call.
     */
    private void promptSaved() {
        handler.removeMessages(2);
        tvPrompt.setText(R.string.saved);
        tvPrompt.setVisibility(View.VISIBLE);
        ivSavedSign.setVisibility(View.VISIBLE);
        grayArea.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(2, 1500);
    }

    /**
     * Unlike promptSaved, this schedules no message 2, so the prompt stays until something else
     * sends it.
     */
    private void promptTaking(int mode) {
        handler.removeMessages(2);
        tvPrompt.setText(R.string.operation_photo);
        tvPrompt.setVisibility(View.VISIBLE);
        ivSavedSign.setVisibility(View.GONE);
        grayArea.setVisibility(View.VISIBLE);
    }

    /**
     * arg1 of 0 means the setting was applied. Any other value only shows a failure toast and
     * leaves the bar untouched.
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
     * Maps device error codes to string resources. Any code not listed falls back to
     * operation_failed, and two different codes share error_record_no_space.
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

    private void setCmdMsgEnable(boolean enable) {
        ivCommand.setEnabled(enable);
        ivSettings.setEnabled(enable);
        ivBrowseFile.setEnabled(enable);
        layoutSetCapture.setEnabled(enable);
        layoutSetMode.setEnabled(enable);
    }

    /**
     * msg.obj must be a non-null Common.Result. A returnCode of -1 takes the failure path. It
     * refreshes the UI, re-enables the controls and sends the same message 2 that promptSaved
     * schedules.
     */
    private void processMsgCommand(Message msg) {
        int command = msg.arg1;
        Common.Result result = ((Common.Result) msg.obj);
        if (result.returnCode == -1) {
            ToastManager.displayToast(this, commandError2String(result.errorCode));
            updateUIByModeAndWorkState();
            setCmdMsgEnable(true);
            handler.sendEmptyMessage(2);
            return;
        }

        // Sounds play only when soundPrompt is on. Commands 2 and 3 use the camera click, and the
        // start/stop commands listed use the record sound.
        if (G.dv.prefer.soundPrompt) {
            switch (command) {
                case 2:
                case 3:
                    Utility.playSound(this, R.raw.sound_camera_click);
                    break;
                case 0:
                case 1:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    Utility.playSound(this, R.raw.sound_video_record);
                    break;
                default:
                    break;
            }
        }

        // Start commands set the working state and run the timer upward from 0. Command 13 then
        // overrides workState with 4, but only on the old-app path.
        switch (command) {
            case 0:
            case 11:
            case 13:
            case 17:
            case 19:
                if (CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                } else {
                    G.dv.workState = 0;
                }
                if (13 == msg.arg1) {
                    if (CameraParmeras.IsNewAPP) {
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                    } else {
                        G.dv.workState = 4;
                    }
                }
                startSecondTimer(0); // it always starts from 0
                handler.sendEmptyMessageDelayed(13, 1000);
                break;
            case 1:
            case 12:
            case 14:
            case 18:
            case 20:
                stopSecondTimer(8);
                if (CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                } else {
                    G.dv.workState = 3;
                }
                promptSaved();
                handler.sendEmptyMessageDelayed(13, 1000);
                break;
            // Controls stay disabled and isBursting stays set until command 2 or a failed result
            // re-enables them.
            case 3:
                handler.sendEmptyMessageDelayed(13, 1500);
                setCmdMsgEnable(false);
                isBursting = true;
                grayArea.setVisibility(View.VISIBLE);
                promptTaking(4);
                break;
            case 2:
                setCmdMsgEnable(true);
                break;
            case 4:
                if (CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                } else {
                    G.dv.workState = 1;
                }
                startSecondTimer(0);
                setCmdMsgEnable(true);
                break;
            case 5: {
                // With no timer running, time stays 0, so the old-app path below shows no saved
                // prompt. For example, time 25 with an interval of 10 gives 2 and prompts, while
                // time 5 gives 0 and does not.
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
            case 6:
                if (CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                } else {
                    G.dv.workState = 2;
                }
                // max stays 0 when the configured value has no parsable digits, so the timer then
                // starts from 0.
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
            case 7:
                stopSecondTimer(5);
                if (CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                } else {
                    G.dv.workState = 3;
                }
                setCmdMsgEnable(true);
                break;
            case 15:
                Log.d("yunqi_debug", "processMsgCommand: (处理命令) ACTION_VIDEO_TIMELAPSE_START");
                if (CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                } else {
                    G.dv.workState = 5;
                }
                startSecondTimer(0); // it always starts from 0
                handler.sendEmptyMessageDelayed(13, 1000);
                break;
            case 16:
                Log.d("yunqi_debug", "processMsgCommand: (处理命令) ACTION_VIDEO_TIMELAPSE_STOP");
                stopSecondTimer(6);
                if (CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                } else {
                    G.dv.workState = 3;
                }
                promptSaved();
                handler.sendEmptyMessageDelayed(13, 1000);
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
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    /**
     * A null config means the current one. Landscape fills the parent. Portrait uses the full
     * screen width and a 208 dp height until the video size is known. After that the height keeps
     * the video aspect, so 1080 px wide with 1920×1080 video gives 607.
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
            // Metrics are read once on the first portrait call and reused afterwards.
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
     * Each call starts a new thread, and initPlayerThread keeps only the latest one. The early
     * return here avoids spawning a thread when no start is allowed.
     */
    private void initAndStartPlayer() {
        if (!bSurfaceOK || G.dv.workState == 5)
            return;
        initPlayerThread = new Thread("initPlayerThread") {
            @Override
            public void run() {
                synchronized (lock) {
                    // This is rechecked under the lock because the surface may have gone away, or
                    // another thread may have started playback, while this one waited.
                    if (!bSurfaceOK
                            || (player != null && player.isPlaying()))
                        return;
                    try {
                        // An existing player is reset and reused. A fresh listener, source and
                        // display are then set on either path.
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
                        // The one-second wait holds the lock, so other start attempts queue behind
                        // it.
                        sleep(1000);
                        player.start();
                        // This clears the retries the listener queued while the player was not yet
                        // playing.
                        handler.removeMessages(3);
                        Log.d("MainActivity", "Player Started");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("MainActivity", "Start Player Exception");
                    } finally {
                        // The dialog is dismissed on the UI thread whether or not start succeeded.
                        if (cameraStatusLodingProgressDialog != null
                                && cameraStatusLodingProgressDialog.isShowing()) {
                            runOnUiThread(() -> cameraStatusLodingProgressDialog.dismiss());
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (player != null && player.isPlaying()) {
                                    resizeSurfaceView(null);
                                } else {
                                    Log.d("MainActivity",
                                            "start player failed, reconnect later");
                                    // The retry is skipped only when sleeping and workState 5 hold
                                    // together. onError skips on either one alone.
                                    if (!(G.dv.isSleeping && G.dv.workState == 5)) {
                                        handler.sendEmptyMessageDelayed(
                                                3, 1000);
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
     * The player is nulled so the next start creates a new one. Pending message 3 is removed so no
     * restart follows, though only when a player existed.
     */
    private void destroyPlayer() {
        Log.d("yunqi_debug", "destroyPlayer: ");
        if (player != null) {
            Log.d("MainActivity", "Destroy Player ---");
            player.release();
            player = null;
            Log.d("MainActivity", "Destroy Player FINISH");
            handler.removeMessages(3);
        }
    }

    /*********************************************************
     * init views
     *********************************************************/
    private void findLocalViews() {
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
        // A result of -1 means no logo. INVISIBLE still keeps the logo's space in the layout.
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
                executeCommandAndSendResult(10);
            }
        });
        ShortVideoCountdown = findViewById(R.id.short_video_time_text);
        ShortVideoAddTime = findViewById(R.id.short_video_add_time_text);
        StartSlowStartStopRec = findViewById(R.id.short_video_add_time);
        StartSlowStartStopRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The control call runs on a worker thread. Every view change is sent back through
                // handler2, a main-looper Handler or runOnUiThread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        if (G.dv.Strmode.equals(CameraParmeras.NewTimeStretch)) {
                            if(SetDataUtils.getInstance().shortOrSloweContral()) {
                                handler2.sendEmptyMessage(2);
                            }
                        } else if (G.dv.Strmode.equals(CameraParmeras.NewQuickStories)) {
                            if(SetDataUtils.getInstance().shortOrSloweContral()) {
                                // CurrentSecond is static and starts at 15, and each successful
                                // click adds 5, so two clicks give 25. The change outlives this
                                // activity instance.
                                CurrentSecond += 5;
                                handler2.sendEmptyMessage(1);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ShortVideoAddTime.setVisibility(View.INVISIBLE);
                                    }
                                }, 2000);
                            }
                            // The counter drops on every quick-stories click, even when the
                            // control call fails. Once it falls below 1 the button is hidden.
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

}
