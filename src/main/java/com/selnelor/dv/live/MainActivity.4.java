package com.selnelor.dv.live;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.Common;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.BaseActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.FileUtils;
import java.util.Locale;

/**
 * Live-view screen. It turns the current mode and work state into a numeric command, runs that
 * command off the main thread, and redraws the info and setting bars from the shared state on
 * G.dv.
 */
public class MainActivity extends BaseActivity {

    private final MsgHandler handler = new MsgHandler(this);

    private SurfaceView surface;

    private AlertDialog quickVideoDialog;
    /**
     * Static, so every instance shares it. The only use here is in the CLICK_COUNT calculation in
     * pressCommandButton.
     */
    public static int CurrentSecond = 15;
    private TextView tvResolution;
    private TextView tvCaptureInfo;

    private TextView tvStorageAvailable;

    private TextView tvRecordTime;
    private ImageView ivLoopRecording;
    private ImageView ivRecordSign;
    private ImageView ivBatteryCapacity;
    private ProgressBar pbStorgeUsageVolume;

    private ImageView camera_status_image;
    private static AlertDialog cameraStatusLodingProgressDialog;

    private View layoutSetMode;
    private ImageView ivModeMenu;
    private ImageView ivCaptureType;
    private ImageView ivWifiSignal;

    private ImageView ivSettings;
    private ImageView ivPower;

    private ImageView ivBrowseFile;
    private ImageView ivCommand;
    private RelativeLayout layoutCommandBar;

    private RelativeLayout layoutSetCapture;
    private LinearLayout layoutInfoBar;
    private RelativeLayout layoutSettingBar;

    private Handler mBackgroundHandler;

    private View coverOnPowerOff;

    private SecondTimer secondTimer;
    private boolean isShowOverlay = true;
    private boolean remotePreferLoaded = false;
    private static int CLICK_COUNT = 0;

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
        // The loop-recording icon is shown only in Nomode 21, the mode that maps to loop commands
        // 13 and 14 and to videoLoopResolution.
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
        // This dialog is rebuilt, and the static field replaced, every time views are looked up.
        // Only touches outside the dialog are blocked; back-key cancelling is left at its default.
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
     * While a timer is running, further calls are ignored, even ones with a different duration.
     * The record time and sign only become visible when a new timer actually starts.
     */
    private void startSecondTimer(int millisInFuture) {
        if (secondTimer != null)
            return;

        tvRecordTime.setVisibility(View.VISIBLE);
        ivRecordSign.setVisibility(View.VISIBLE);
        secondTimer = new SecondTimer(millisInFuture);
        secondTimer.start();
    }

    /**
     * Does nothing if no timer is running. Clearing the field lets the next startSecondTimer
     * create a fresh timer.
     */
    private void stopSecondTimer(int millisInFuture) {
        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer = null;
            tvRecordTime.setVisibility(View.INVISIBLE);
            ivRecordSign.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The confirm button sends the stop command, 1 for type "34220" and 12 otherwise, only if the
     * state still reads as working when the button is pressed. Cancel only dismisses the dialog.
     */
    private void initQuickVideoDialog() {
        quickVideoDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.main_dialog_tips))
                .setMessage(getString(R.string.main_dialog_quick_video_shutdown))
                .setPositiveButton(getString(R.string.rl_wifi_confirm), (dialog, which) -> {
                    if (G.dv.deviceAttr.type.equals("34220")) {
                        if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                            executeCommandAndSendResult(1);
                        }
                    } else {
                        if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                            executeCommandAndSendResult(12);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.rl_wifi_cancel), (dialog, which) -> quickVideoDialog.dismiss()).create();
    }

    /**
     * There are two mapping paths. The new-app path keys on the Strmode string; the old path keys
     * on the numeric Nomode and workState. If nothing matches, command stays -1 and is still
     * passed on to executeCommandAndSendResult, except in the quick-video branch, which returns
     * early.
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
                // Device type "34220" uses the pair 1/0 (1 while working), and every other type
                // uses 12/11. The old path's case 20 and the quick-video dialog use these same
                // pairs.
                command = (G.dv.deviceAttr.type.equals("34220")) ? (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR ? 1 : 0) :
                        (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR ? 12 : 11);
                if (G.dv.Strmode.equals(CameraParmeras.NewQuickStories)) {
                    // Integer division by 5. For example, CurrentSecond 15 gives 3, 25 gives 1 and
                    // 30 gives 0. Any value above 30 gives a negative count.
                    CLICK_COUNT = (30 - CurrentSecond) / 5;
                    Log.d("yunqi_debug", "pressCommandButton: CLICK_COUNT:"+CLICK_COUNT);
                }
            } else if (G.dv.Strmode.equals(CameraParmeras.VideoLoop) ||
                    G.dv.Strmode.equals(CameraParmeras.CarMode) ||
                    G.dv.Strmode.equals(CameraParmeras.NewCarLooping)) {
                command = G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR ? 14 : 13;
            } else if (G.dv.Strmode.equals(CameraParmeras.VideoLapse) || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)) {
                // Message 3 is queued together with start command 15, and message 14 with stop
                // command 16. Both messages are queued before the command is posted, and only once
                // a surface exists. The old path's case 22 pairs them the same way.
                if (G.dv.workStateStr != CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    if (surface != null)
                        handler.sendEmptyMessage(3);
                    command = 15;
                } else {
                    if (surface != null)
                        handler.sendEmptyMessage(14);
                    command = 16;
                }
            } else if (G.dv.Strmode.equals(CameraParmeras.VideoPhoto) || G.dv.Strmode.equals(CameraParmeras.NewVideoAndPhoto)) {
                command = G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR ? 18 : 17;
            } else if (G.dv.Strmode.equals(CameraParmeras.SlowRec) || G.dv.Strmode.equals(CameraParmeras.NewSlowMotion)) {
                command = G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR ? 20 : 19;
            } else if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto) || G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto) || G.dv.Strmode.equals(CameraParmeras.NewNightPhoto) || G.dv.Strmode.equals(CameraParmeras.NewRawPhoto) || G.dv.Strmode.equals(CameraParmeras.LONG_EXPOSURE)) {
                // Single-shot photo modes always send 2, whatever the work state.
                command = 2;
                promptTaking(5);
            } else if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto) || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)) {
                command = (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) ? 7 : 6;
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR)
                    promptSaved();
                else
                    promptTaking(6);
            } else if (G.dv.Strmode.equals(CameraParmeras.NewLapseBurst)) {
                // Command 2 is sent whether or not the device is working. The saved prompt is
                // shown only while it is working.
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    promptSaved();
                }
                command = 2;
            } else if (G.dv.Strmode.equals(CameraParmeras.Burst) || G.dv.Strmode.equals(CameraParmeras.NewBurst)) {
                command = 3;
                promptTaking(7);
            } else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto)) {
                command = G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR ? 5 : 4;
            } else if (G.dv.Strmode.equals(CameraParmeras.NewQuickVideo)) {
                // The dialog is built once and then reused. While the device is working, the stop
                // goes through confirmation instead of being sent directly. The early return skips
                // the shared executeCommandAndSendResult at the end of the method, so this branch
                // calls setCmdMsgEnable(true) itself.
                if (quickVideoDialog == null)
                    initQuickVideoDialog();
                if (G.dv.deviceAttr.type.equals("34220")) {
                    if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                        quickVideoDialog.show();
                    } else {
                        executeCommandAndSendResult(0);
                    }
                } else {
                    if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                        quickVideoDialog.show();
                    } else {
                        executeCommandAndSendResult(11);
                    }
                }
                setCmdMsgEnable(true);
                return;
            }
        } else {
            Log.d("yunqi_debug", "pressCommandButton: oldApp: " + G.dv.Nomode);
            // On this path each mode has its own meaning for workState. Case 1 tests 2, case 11
            // tests 1, cases 20, 23 and 24 test 0, case 21 tests 4 or 0, and case 22 tests 5 or 0.
            // Keep these values as they are when adding modes.
            switch (G.dv.Nomode) {
                case 0:
                    command = 2;
                    break;

                case 1:
                    command = G.dv.workState == 2 ? 7 : 6;
                    break;
                case 10:
                    command = 3;
                    break;
                case 11:
                    command = G.dv.workState == 1 ? 5 : 4;
                    break;
                case 20:
                    command = G.dv.deviceAttr.type.equals("34220") ? (G.dv.workState == 0 ? 1 : 0)
                            : (G.dv.workState == 0 ? 12 : 11);
                    break;
                case 21:
                    if (G.dv.workState == 4 || G.dv.workState == 0) {
                        command = 14;
                    } else {
                        command = 13;
                    }
                    break;
                case 22:
                    Log.d("yunqi_debug", "pressCommandButton: (发送指令) WORK_MODE_VIDEO_TIMELAPSE");
                    // The pairing is the same as on the new path: message 14 goes with stop
                    // command 16, and message 3 goes with start command 15.
                    if (G.dv.workState == 5 || G.dv.workState == 0) {
                        if (surface != null)
                            handler.sendEmptyMessage(14);
                        command = 16;
                    } else {
                        if (surface != null)
                            handler.sendEmptyMessage(3);
                        command = 15;
                    }
                    break;
                case 23:
                    command = G.dv.workState == 0 ? 18 : 17;
                    break;
                case 24:
                    command = G.dv.workState == 0 ? 20 : 19;
                    break;
                default:
                    command = -1;
                    break;
            }
        }
        executeCommandAndSendResult(command);
    }

    private void executeCommandAndSendResult(int cmd) {
        // The command runs on mBackgroundHandler, so that handler must exist before any button
        // press. A null result posts nothing back. Otherwise the reply arrives as what 0, with
        // arg1 holding the command so the receiver can tell which request answered.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                Common.Result result = G.dv.executeCommand(cmd);
                if (result != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.arg1 = cmd;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void updateInfoBar() {
        String resolution = G.dv.prefer.videoResolution;

        // No resolution text is shown until remote preferences are loaded; until then the label is
        // cleared.
        if (remotePreferLoaded) {
            if (G.dv.supportWorkMode()) {
                String current = "";
                if (CameraParmeras.IsNewAPP) {
                    current = G.dv.modeConfig.GeneralPurposeResolution;
                } else {
                    int mode = G.dv.Nomode;
                    // Only modes 0, 1, 2, 10, 11, 12 and 20 to 24 have a resolution field. Any
                    // other mode shows an empty string.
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
                // Only the listed video and photo modes write the text. Any other Strmode leaves
                // the label showing its previous value.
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
                    // Photo modes show resolution with field of view in degrees, and video modes
                    // 20 to 22 show resolution with frame rate. Both take the resolution from
                    // videoResolution. Other modes keep the previous text.
                    if (mode == 0 || mode == 1 || mode == 10 || mode == 11) {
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
            // Charging and AC power both show the full icon. Only on battery does capactiy drive
            // the drawable level.
            if (G.dv.batteryInfo.bCharging) {
                ivBatteryCapacity.setImageResource(R.drawable.top_icon_battery_5);
            } else if (G.dv.batteryInfo.bAC) {
                ivBatteryCapacity.setImageResource(R.drawable.top_icon_battery_5);
            } else {
                ivBatteryCapacity.setImageResource(R.drawable.level_battery);
                ivBatteryCapacity.setImageLevel(G.dv.batteryInfo.capactiy);
            }
        }

        // Storage is shown only for sdState 0 or 1 with a positive total, which also keeps the
        // progress bar's max above zero. Dividing by 1024 and labelling the result G means used
        // 2048 and total 30720 print "2.0G/30.0G". The decimal separator follows the default
        // locale.
        if (G.dv.sdCardInfo != null && (G.dv.sdCardInfo.sdState == 0 || G.dv.sdCardInfo.sdState == 1)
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

    private void updateSettingBar() {
        // Only workState 3 shows settings and enables the capture layout. Every other state hides
        // and disables them.
        if (G.dv.workState == 3) {
            ivSettings.setVisibility(View.VISIBLE);
            layoutSetCapture.setEnabled(true);
        } else {
            ivSettings.setVisibility(View.INVISIBLE);
            layoutSetCapture.setEnabled(false);
        }

        // The power-off cover is visible only while a device that supports wake/sleep is sleeping.
        // ivPower ends up invisible in every branch.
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

        // Modes 0, 20, 21, 23 and 24 remove the capture layout. An unknown mode leaves its
        // visibility as it was.
        switch (G.dv.Nomode) {
            case 0:
                layoutSetCapture.setVisibility(View.GONE);
                break;

            case 1:
                layoutSetCapture.setVisibility(View.VISIBLE);
                // The image level is set to the mode number (1, 10, 11 or 22), so the capture-type
                // drawable must provide those levels.
                ivCaptureType.setImageLevel(1);
                if (CameraParmeras.IsNewAPP) {
                    // The new-app text is GeneralPurposeCurrentValue passed through changeStr with
                    // the device's language code, for example "en".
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

}
