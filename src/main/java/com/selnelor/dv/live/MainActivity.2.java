package com.selnelor.dv.live;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.Common;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.filebrowser.Hi3518PriviewImageActivity;
import com.selnelor.dv.live.mode.CameraStatusCallback;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.net.KeepAliveService;
import com.selnelor.dv.net.MessageService;
import com.selnelor.dv.setting.PreferActivity;
import com.selnelor.dv.ui.BaseActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.ralrovo.ui.playback.SSPlaybackActivity;
import com.ralrovo.ui.setting.SSModeSettingActivity;

public class MainActivity extends BaseActivity {

    private RelativeLayout layoutSetCapture, layoutCommandBar, layoutSettingBar;
    private TextView tvPrompt;
    private View coverOnPowerOff;
    private ImageView ivBrowseFile, ivCommand;
    private ImageView ivSettings, ivPower;
    private View layoutSetMode;

    private LinearLayout layoutInfoBar;

    private View RecordTimeLapseLayout;//录制延时摄影的layout

    private Handler mBackgroundHandler;

    private final MsgHandler handler = new MsgHandler(this);

    private FullScreenTask fullScreenTask = null;

    private ImageView camera_status_image;

    private PopupWindow mWindow = null;


    /**
     * Handles a numeric sync message from the device. The device's state code is remapped to a
     * local work state before anything reads it, and the event code is handled separately.
     */
    private void processMsgSyncState(SyncStateMessage message) {
        int mode = message.mode;
        int workState = message.state;
        int event = message.event;
        int pastTime = message.pasttime;

        Log.i("MainActivity", String.format("SyncMsg: {mode:%d, state(cmd):%d, event:%d, time:%d}",
                mode, workState, event, pastTime));
        // Integer division, so any mode from 30 to 39 leaves live view for the home screen. No
        // state or event is processed after that.
        if (3 == mode / 10) {
            ToastManager.displayToast(this, R.string.playback_mode_no_live_play);
            startActivity(new Intent(this, HomeActivity.class));
            return;
        }

        // Remaps device state to local state: 0→4, 1→0, 2→1, 3→2, 8→5, and every other code,
        // including 9, 10 and 11, →3. Every branch assigns a value from 0 to 5.
        switch (workState) {
            case 0: workState = 4; break;
            case 1: workState = 0; break;
            case 2: workState = 1; break;
            case 3: workState = 2; break;
            case 8: workState = 5; break;//缩时视频录制状态
            case 9:
                // 连拍逻辑处理
                setCmdMsgEnable(false);
                // Marks a burst as started so the end code (10) only prompts and re-enables
                // commands once per burst. A repeated 10 is ignored.
                isBursting = true;
                grayArea.setVisibility(View.VISIBLE);
                promptTaking(0);
                workState = 3;
                break;
            case 10:
                // 连拍结束
                if (isBursting) {
                    isBursting = false;
                    handler.sendEmptyMessage(2);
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

        // Mode 22 with device state 1 (local 0) becomes local 5. The same case under mode 21
        // becomes local 4.
        if ((22 == message.mode)
            && (0 == workState)) {
            workState = 5;
        }

        if ((21 == message.mode)
            && (0 == workState)) {
            workState = 4;
        }

        // workState is always 0 to 5 here, so a negative pastTime alone skips the menu hide and
        // the state switch.
        if (workState >= 0 && pastTime >= 0) {
            hidePopwinMenu(1);
            switchWorkState(mode, workState, pastTime);
        }

        // The range check keeps the index within 1 to 18, so aEventStringRes must hold at least 19
        // entries. Events 17 and 18 show a toast and also update the battery flags below.
        if (event > 0 && event < 19 && event != 16)
            ToastManager.displayToast(this, Common.aEventStringRes[event]);

        // Events 5 and 6 drop the cached card info, so the info bar shows no card state until it
        // is fetched again.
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
                handler.sendEmptyMessage(2);
                promptSaved();
                setCmdMsgEnable(true);
                grayArea.setVisibility(View.GONE);
            }
        }
        hidePopwinMenu(2);//只是为隐藏菜单
        switchWorkStateStr(mode, workState, time);
        if (CameraParmeras.IsNewAPP) {
            updateShortVideoState();
        }

        // The cast to int only happens after the range check, so large codes such as 11700002
        // never index the array.
        if (event > 0 && event < 19L && event != 16L) {
            ToastManager.displayToast(this, Common.aEventStringRes[(int) event]);
        }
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
     * Removing the pending task first keeps at most one fullScreenTask queued. Each call shows all
     * three bars and restarts the 5000 ms delay.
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
        Log.i("MainActivity", String.format("switchWorkState,{mode:%d, local_state:%d, time:%d}",
                mode, workState, time));
        if (workState == 5) {
            handler.removeMessages(3);
            handler.sendEmptyMessage(14);
            tvPrompt.setText(R.string.recording_timelapse);

            grayArea.setVisibility(View.VISIBLE);
        } else {
            handler.removeMessages(14);
            if (mode == 22
                && workState != 5) {
                handler.sendEmptyMessageDelayed(3, 300);
            }

            // The gray area and prompt are kept while the prompt reads "saved" or mode is 10.
            if (!(getString(R.string.saved).equals(tvPrompt.getText().toString()) || mode == 10)) {
                grayArea.setVisibility(View.GONE);
                tvPrompt.setText("");
            }
        }

        G.dv.workState = workState;
        /* 记录无字符模式 */
        switch (workState) {
            // States 0, 1, 2, 4, 5 and 25 run the elapsed-time counter from time; every other
            // state stops it.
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
        // Strmode is stored first because the timer check below reads G.dv.Strmode rather than the
        // mode parameter.
        G.dv.Strmode = mode;

        // The time-lapse prompt is never shown for APP_YINGYAN, even while a time-lapse is
        // recording.
        if (workState == CameraParmeras.CAMERA_STATE_WORKING_STR //正常的录制中
            && CameraParmeras.CURRENT_APP_TYPE != CameraParmeras.APP_YINGYAN
            && (mode.equals(CameraParmeras.VideoLapse) || mode.equals(CameraParmeras.NewTimeLapseVideo))) {//缩时录像
            handler.removeMessages(3);
            handler.sendEmptyMessage(14);
            tvPrompt.setText(R.string.recording_timelapse);
            RecordTimeLapseLayout.setVisibility(View.VISIBLE);
            tvPrompt.setVisibility(View.VISIBLE);
            grayArea.setVisibility(View.VISIBLE);
        } else {

            handler.removeMessages(14);
            // && binds tighter than ||, so NewTimeLapseVideo hides the layout in any state
            // reaching this branch. VideoLapse hides it only on CAMERA_STATE_WORKING_END.
            if (((workState == CameraParmeras.CAMERA_STATE_WORKING_END) && mode.equals(CameraParmeras.VideoLapse)) || mode
                .equals(CameraParmeras.NewTimeLapseVideo)) {
                RecordTimeLapseLayout.setVisibility(View.INVISIBLE);
                handler.sendEmptyMessageDelayed(3, 300);
            }
            // Nothing is cleared while the prompt reads "saved". A running burst hides the gray
            // area at once and clears the text after 3000 ms. NewRawPhoto leaves both as they are,
            // and every other mode clears both immediately.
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
        // The counter runs only while working in one of the listed modes. Any other mode, or any
        // non-working state, stops it.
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
        // Each call starts a new thread. Setting items are reloaded after 1000 ms, and the UI
        // refreshes 500 ms later on the main looper, about 1.5 s after the state change. An
        // interrupt skips both steps.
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
                // Hi3518EV300 cameras get their own browser; every other type opens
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
                // The full-screen timer is stopped while the mode window is open.
                // ModeWindowDismissListener restarts it on dismiss.
                handler.removeCallbacks(fullScreenTask);
                hidePopwinMenu(4);
                if (CameraParmeras.IsNewAPP) {
                    mWindow = new PopupWindowWorkMode(MainActivity.this, G.dv.Strmode, MainActivity.this);
                } else {
                    mWindow = new PopupWindowWorkMode(MainActivity.this, G.dv.Nomode, MainActivity.this);
                }

                mWindow.setOnDismissListener(new ModeWindowDismissListener());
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
                // A null card info, or state 2 or 3, counts as no card. State 1 blocks the command
                // only while workState is 3.
                if (G.dv.sdCardInfo == null || 2 == G.dv.sdCardInfo.sdState
                    || 3 == G.dv.sdCardInfo.sdState) {
                    ToastManager.displayToast(MainActivity.this, R.string.no_sd_card);
                    return;
                }
                if (1 == G.dv.sdCardInfo.sdState &&
                    3 == G.dv.workState) {
                    ToastManager.displayToast(MainActivity.this, R.string.sd_full);
                    return;
                }

                // Commands stay disabled from here on. The photo paths below re-enable them from
                // the delayed runnable.
                setCmdMsgEnable(false);

                if (CameraParmeras.IsNewAPP) {
                    if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto) //正常拍照
                        || G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto)//正常拍照
                        || G.dv.Strmode.equals(CameraParmeras.NewNightPhoto)//夜景拍照
                        || G.dv.Strmode.equals(CameraParmeras.NewRawPhoto)//Raw图拍照
                        || G.dv.Strmode.equals(CameraParmeras.NewBurst)//连拍
                    ) {
                        // isPhonging blocks a second shot until the delayed runnable clears it:
                        // 4000 ms for NewRawPhoto, 1000 ms for the other photo modes.
                        if (!isPhonging) {
                            isPhonging = true;
                            pressCommandButton();
                            promptTaking(2);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isPhonging = false;
                                    handler.sendEmptyMessage(2);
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
                    // In the numeric mode scheme only Nomode 0 takes the single-shot photo path.
                    if (G.dv.Nomode == 0) {
                        if (!isPhonging) {
                            isPhonging = true;

                            pressCommandButton();
                            promptTaking(3);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isPhonging = false;

                                    handler.sendEmptyMessage(2);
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

        camera_status_image.setOnClickListener(view -> {
            handler.sendEmptyMessage(14);
            if (cameraStatusLodingProgressDialog != null && !cameraStatusLodingProgressDialog.isShowing())
                cameraStatusLodingProgressDialog.show();
            // Each decimal digit of getCount() is a selectable status, and camera_index steps
            // through them, wrapping to 0. With count 123 and camera_index 1, the click sends 3;
            // the next click wraps and sends 1.
            String status_arr = String.valueOf(G.dv.cameraStatus.getCount());
            char[] status_arr1 = status_arr.toCharArray();

            // 循环切换到下一个状态，越界后回到第一个
            if (camera_index + 1 > status_arr.length() - 1) {
                camera_index = -1;
            }
            camera_index++;
            String index = status_arr1[camera_index] + "";

            HttpProxy.doForSetCameraStatus(Integer.parseInt(index), new CameraStatusCallback() {
                @Override
                public void success() {
                    // Success and failure both post message 3 on the UI thread, so the view
                    // refreshes either way.
                    runOnUiThread(() -> handler.sendEmptyMessage(3));
                }

                @Override
                public void failure() {
                    runOnUiThread(() -> handler.sendEmptyMessage(3));
                }
            });
        });


		layoutSetMode.setOnTouchListener(new setTouchListener());
		ivCommand.setOnTouchListener(new setTouchListener());
		ivBrowseFile.setOnTouchListener(new setTouchListener());
		layoutSetCapture.setOnTouchListener(new setTouchListener());
		ivSettings.setOnTouchListener(new setTouchListener());
        // The cover consumes every touch, so nothing beneath it reacts while it is visible.
        coverOnPowerOff.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                return true;
            }
        });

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



    public void stopPlay() {
        handler.sendEmptyMessage(14);
    }

    /**
     * The sleep command runs on the background handler, but isSleeping is set immediately without
     * waiting for it. The power button ignores clicks for 3000 ms so sleep and wake cannot be
     * toggled back to back.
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
    }

    private boolean isPhonging = false;
    private boolean isBursting = false;

    private static AlertDialog cameraStatusLodingProgressDialog;
    private View grayArea;
    private int camera_index = 1; // 切换模式的index

    /**
     * Forwards the touch to the activity and returns false, so the view's own click listener still
     * fires.
     */
    class setTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            onTouchEvent(event);
            return false;
        }
    }

    /**
     * Refreshes mode, work state and info bar after the mode window closes, then restarts the
     * full-screen timer stopped when it opened.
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


}
