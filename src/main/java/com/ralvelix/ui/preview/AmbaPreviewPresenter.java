/*
 * Bridges the camera preview screen and the camera's command channel. The constructor registers
 * this object as the channel listener of the shared AmbaCmdModel, the request methods near the end
 * forward commands to it, and onChannelEvent receives the replies and pushes the results into
 * AmbaPreviewActivity. State is shared through static holders: G.dv.Strmode holds the current work
 * mode, and CameraParmeras.PhotoModel and VideoModel hold the mode lists that isPhotoMode and
 * isVideoMode test, so the all-work-mode reply must arrive before a current-mode reply can update
 * the UI. receiverRemoteUpdateUI turns camera state pushes into recording, photo-timer, sound and
 * SD-card UI changes, and works with the second-menu reply to start the quick-stories countdown.
 */
package com.ralvelix.ui.preview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ralvelix.model.AmbaCmdModel;
import com.ralvelix.socket.AmbaProtocol;
import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.socket.IChannelListener;
import com.ralvelix.socket.bean.CameraInfoBean;
import com.ralvelix.ui.playback.AmbaPlaybackActivity;
import com.ralvelix.ui.setting.mode_setting.AmbaWorkSettingActivity;
import com.callario.xtugo.R;
import com.google.gson.Gson;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.SyncStateMessageStr;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.model.CameraInfors;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmbaPreviewPresenter implements IChannelListener {

    private static final String TAG = "yunqi_debug_abpre";
    private AmbaPreviewActivity ambaPreviewActivity;
    /**
     * Shared command model obtained in the constructor; every request method below delegates to
     * it, and its replies come back through onChannelEvent.
     */
    private AmbaCmdModel ambaCmdModel;
    /**
     * Set on the photo-start event and cleared on the photo-end event; in burst mode the clearing
     * waits 2000 ms.
     */
    public boolean isTakingPhoto = false;
    /**
     * Derived from each state push in receiverRemoteUpdateUI, true only when the state equals
     * WORK_MODE_START, and passed to updateCommandIcon by the mode handlers.
     */
    public boolean isRecording = false;
    public PopupWindow allWorkModePopupWindow;
    /**
     * Last fast-setting value for the current mode, taken from second-menu replies or from
     * successful set replies in quick-stories mode. exchangeCurrentQSValue reads the duration from
     * it, and while it is still empty that method returns 0.
     */
    private String currentFastParam = "";
    /**
     * Stays true until the first quick-stories state has been handled, so a recording that is
     * already running is turned into a countdown only once.
     */
    private boolean isFirstLoadingQS = true;
    /**
     * Number of remaining quick-stories time additions; each accepted add-time reply decrements
     * it, and the add button is hidden once it drops below 1.
     */
    public int QS_CLICK_COUNT = 0;

    /**
     * Values of the state field in a state message; START is treated as recording or as a running
     * photo timer.
     */
    public static final int WORK_MODE_START = 20;
    public static final int WORK_MODE_STOP = 21;
    /**
     * Quick-stories state push held back until the duration reply arrives, because the countdown
     * needs both the elapsed time from this message and the duration from currentFastParam; it is
     * cleared once used.
     */
    public com.selnelor.dv.live.SyncStateMessageStr
            qsMseeage;
    /**
     * Set by getResolutionSecondMenuItem so that the next second-menu reply is taken as the
     * resolution and not as the mode's fast setting; only the reply handler clears it.
     */
    public boolean isResolutionRequest = false;
    /**
     * When true, a second-menu reply also opens the fast setting popup; nothing in this class
     * resets it.
     */
    public boolean isLayoutSetCaptureClick = false;

    /**
     * Passing this as the listener makes onChannelEvent receive the replies from the camera's
     * command port at the default address.
     */
    public AmbaPreviewPresenter(AmbaPreviewActivity ambaPreviewActivity) {
        this.ambaPreviewActivity = ambaPreviewActivity;
        ambaCmdModel = AmbaCmdModel.getInstance(G.DEFAULTE_IP, AmbaProtocol.CMD_PORT, this);
    }

    public void disconnect() {
        ambaCmdModel.disConnect();
    }

    @Override
    public void onChannelEvent(int type, Object object, String... extra) {
        switch (type) {
            //LIVE_CLOSE
            case AmbaProtocol.EVENT_LIVE_CLOSE:
                ambaPreviewActivity.initIjkVideoView();
                break;

            // GET_DEVICE_INFO
            case AmbaProtocol.EVENT_GET_DEVICE_INFO:
                // Maps the device info JSON through Gson into CameraInfoBean and copies it into
                // the static DV.cameraInfors. A serial number that is not a decimal integer makes
                // Integer.parseInt throw, and the connection flags below are then not set.
                JSONObject jsonObject = (JSONObject) object;
                Log.d(TAG, "onChannelEvent: getDeviceInfo: " + jsonObject.toString());
                CameraInfors cameraInfors = new CameraInfors();
                Gson gson = new Gson();
                CameraInfoBean cameraInfoBean = gson.fromJson(jsonObject.toString(),
                        CameraInfoBean.class);
                cameraInfors.setName(cameraInfoBean.getName());
                cameraInfors.setType(cameraInfoBean.getType());
                cameraInfors.setSoftversion(cameraInfoBean.getSoftversion());
                cameraInfors.setModel(cameraInfoBean.getModel());
                cameraInfors.setHardversion(cameraInfoBean.getHardversion());
                cameraInfors.setNetworkstatus(cameraInfoBean.getNetworkstatus());
                cameraInfors.setRuntimes(cameraInfoBean.getRuntimes());
                cameraInfors.setSerialnum(Integer.parseInt(cameraInfoBean.getSerialnum()));
                cameraInfors.setStartdate(String.valueOf(cameraInfoBean.getStartdate()));
                cameraInfors.setTimeout(cameraInfoBean.getTimeout());
                DV.cameraInfors = cameraInfors;

                // Set only after the device info has been stored in DV.cameraInfors.
                DV.IsConnectCamera = true;
                CameraParmeras.IsNewAPP = true;
                break;

            // START_SESSION
            case AmbaProtocol.EVENT_START_SESSION:
                Log.d(TAG, "onChannelEvent: startSession: " + object);
                break;
            // SYNCSYSTEMTIME
            case AmbaProtocol.EVENT_SYNC_SYSTEM_TIME:
                Log.d(TAG, "onChannelEvent: sync system time");
                break;
            // GET_ALL_WORK_MODE
            case AmbaProtocol.EVENT_GET_ALL_WORK_MODE:
                // extra[0] holds the photo mode list and extra[1] the video mode list, each as
                // JSON array text. The static arrays are replaced only after both texts parse, so
                // a JSONException leaves the previous lists in place. Until this branch runs,
                // isPhotoMode and isVideoMode return false for any mode.
                String photoModel = extra[0];
                String videoModel = extra[1];
                try {
                    JSONArray jsonArray_photo = new JSONArray(photoModel);
                    JSONArray jsonArray_video = new JSONArray(videoModel);
                    CameraParmeras.PhotoModel = new String[jsonArray_photo.length()];
                    CameraParmeras.VideoModel = new String[jsonArray_video.length()];

                    for (int i = 0; i < jsonArray_photo.length(); i++) {
                        Log.d(TAG, "onChannelEvent: photo mode: " + jsonArray_photo.get(i)
                                .toString());
                        CameraParmeras.PhotoModel[i] = jsonArray_photo.get(i).toString();
                    }
                    for (int j = 0; j < jsonArray_video.length(); j++) {
                        Log.d(TAG, "onChannelEvent: video mode: " + jsonArray_video.get(j)
                                .toString());
                        CameraParmeras.VideoModel[j] = jsonArray_video.get(j).toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // GET_CUR_WORK_MODE
            case AmbaProtocol.EVENT_GET_CUR_WORK_MODE:
                String getCurMode = extra[0];
                // Unknown modes are ignored, which also drops every current-mode reply that
                // arrives before the mode lists are loaded.
                if (isContainMode(getCurMode)) {
                    G.dv.Strmode = getCurMode;
                    ambaPreviewActivity.updateUIForModeChange();
                    Log.d(TAG, "onChannelEvent:" + String.format("get current " +
                            "work mode:%s, isRecording" + ":%s", getCurMode, isRecording));
                    ambaPreviewActivity.updateCommandIcon(getCurMode, isRecording);
                }
                break;

            // SET_CUR_WORK_MODE
            case AmbaProtocol.EVENT_SET_CUR_WORK_MODE:
                // A null mode leaves open the progress dialog that setCurWorkMode showed. On
                // success the preview view is re-initialised, and updateFastSetting re-reads the
                // resolution and the mode's fast setting.
                String setCurMode = extra[0];
                if (setCurMode != null) {
                    Log.d(TAG, "onChannelEvent: setCurWorkMode: " + setCurMode);
                    G.dv.Strmode = setCurMode;
                    ambaPreviewActivity.updateUIForModeChange();
                    ambaPreviewActivity.initIjkVideoView();
                    ambaPreviewActivity.updateCommandIcon(setCurMode, isRecording);
                    updateFastSetting();
                    ambaPreviewActivity.dismissProgressDialog();
                }
                break;

            // SET_CUR_PARAMETER
            case AmbaProtocol.EVENT_SET_CUR_PARAMETER:
                String setStatus = extra[0];//设置成功（Success）与否（Failed）
                String setParmeter = extra[1];
                // Compared case-insensitively, so "Success" and "SUCCESS" both count. The value is
                // kept as currentFastParam only in quick-stories mode, where it sets the countdown
                // length.
                if (setStatus.toLowerCase().equals("success")) {
                    ambaPreviewActivity.updateCaptureInfoText(setParmeter);
                    if (G.dv.Strmode.equals(CameraParmeras.NewQuickStories)) {
                        currentFastParam = setParmeter;
                    }
                }
                break;

            // GET_CUR_SECOND_MENU_ITEM_VALUES
            case AmbaProtocol.EVENT_GET_SECOND_MENU_ITEM:
                // object is the list of allowed values, and extra[0] is the current value.
                String specList[] = (String[]) object;
                String getParmeter = extra[0];
                // A pending resolution request claims this reply; otherwise the reply is the fast
                // setting of the current mode.
                if (isResolutionRequest) {
                    ambaPreviewActivity.resolutionString = getParmeter;
                    ambaPreviewActivity.setResolutionText(getParmeter);
                    isResolutionRequest = false;
                } else {
                    if (isLayoutSetCaptureClick) {
                        ambaPreviewActivity.showFastSettingPopupWindow(specList, getParmeter);
                    }
                    ambaPreviewActivity.updateCaptureInfoText(getParmeter);
                    currentFastParam = getParmeter;
                    // 如果是快速故事模式  取值进行倒计时。
                    if (isFirstLoadingQS & G.dv.Strmode.equals(CameraParmeras.NewQuickStories)) {
                        Log.d(TAG, "onChannelEvent: isFirstLoadingQS: " + isFirstLoadingQS);

                        SyncStateMessageStr pendingMessage = qsMseeage;
                        if (pendingMessage != null) {
                            int currentValue = exchangeCurrentQSValue();
                            // The remaining seconds are the chosen duration minus half of the
                            // elapsed pasttime; for example, a duration of 20 and a pasttime of 10
                            // give 20 - 5 = 15.
                            ambaPreviewActivity.quickStoriesCountTime = currentValue - pendingMessage
                                    .pasttime
                                    / 2;// 获取准确时间
                            // The flag and the held message are cleared on the UI thread together
                            // with starting the countdown, and only a START state starts it.
                            ambaPreviewActivity.runOnUiThread(() -> {
                                if (pendingMessage.state == WORK_MODE_START) {
                                    ambaPreviewActivity.quickStoriesCountDown();
                                }
                                isFirstLoadingQS = false;
                                qsMseeage = null;
                            });
                        }
                    }
                }
                break;

            // TAKE_PHOTO
            case AmbaProtocol.EVENT_TAKE_PHOTO:
                String fileName = extra[0];
                // Only names ending in JPG are logged; this event has no other effect here.
                if (fileName != null && fileName.endsWith("JPG")) {
                    Log.d(TAG, "onChannelEvent: TAKE_PHOTO: " + fileName);
                }
                break;

            // STOP_PHOTO
            case AmbaProtocol.EVENT_STOP_PHOTO:
                Log.d(TAG, "onChannelEvent: STOP_PHOTO");
                ambaPreviewActivity.hideMainIcon();
                break;

            // 拍照开始，主按钮隐藏
            case AmbaProtocol.EVENT_PHOTO_START:
                isTakingPhoto = true;
                ambaPreviewActivity.hideMainIcon();
                break;

            // 拍照结束则显示主按钮，burst模式下延时显示
            case AmbaProtocol.EVENT_PHOTO_END:
                // After a burst, the main button stays hidden for 2000 ms past the end event
                // before isTakingPhoto is cleared.
                if (G.dv.Strmode.equals(CameraParmeras.NewBurst)) {
                    new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isTakingPhoto = false;
                            ambaPreviewActivity.showMainIcon();
                        }
                    },2000);
                } else {
                    isTakingPhoto = false;
                    ambaPreviewActivity.showMainIcon();
                }
                break;

            // START_RECORD
            case AmbaProtocol.EVENT_START_RECORD:
                Log.d(TAG, "onChannelEvent: START_RECORD");
                break;

            // STOP_RECORD
            case AmbaProtocol.EVENT_STOP_RECORD:
                Log.d(TAG, "onChannelEvent: STOP_RECORD");
                break;

            // 同步相机状态
            case AmbaProtocol.EVENT_SYSTEM_WORK_STATE:
                // The state message is applied on the UI thread through receiverRemoteUpdateUI.
                SyncStateMessageStr syncState = (SyncStateMessageStr) object;
                ambaPreviewActivity.runOnUiThread(() -> receiverRemoteUpdateUI(syncState));
                break;

            // GET_SD_STATE
            case AmbaProtocol.EVENT_GET_SD_STATE:
                // extra holds the status, free size and total size in that order. They are kept as
                // an SDState snapshot on the activity before the UI is refreshed.
                String sdStatus = extra[0];
                String freeSize = extra[1];
                String totalSize = extra[2];
                ambaPreviewActivity.sdState = new AmbaPreviewDate.SDState(sdStatus, freeSize,
                        totalSize);
                ambaPreviewActivity.runOnUiThread(() -> ambaPreviewActivity.updateSdStateUI(sdStatus, freeSize, totalSize));
                break;

            // GET_BATTERY_INFO
            case AmbaProtocol.EVENT_GET_BATTERY_INFO:
                // extra holds capacity, charge and ac in that order. Unlike the SD branch, this
                // branch calls the UI update directly, not through runOnUiThread.
                String capacity = extra[0];
                String charge = extra[1];
                String ac = extra[2];
                ambaPreviewActivity.batteryState = new AmbaPreviewDate.BatteryState(capacity,
                        charge, ac);
                ambaPreviewActivity.updateBatteryStateUI(capacity, charge, ac);
                Log.d("yunqi_debug", "get battery info: " + String.format("capacity:%s, " +
                        "charge:%s, ac:%s", capacity, charge, ac));
                break;

            // ERROR_REPORT
            case AmbaProtocol.EVENT_ERROR_REPORT:
                // Only the three SD codes map to a message; any other error type is logged, and no
                // toast is shown.
                int errorType = (int) object;
                Log.d(TAG, "onChannelEvent: errorType: " + errorType);
                String errorInfo = null;
                switch (errorType) {
                    case AmbaProtocol.RVAL_SD_FULL:
                        errorInfo = ambaPreviewActivity.getString(R.string.error_sd_full);
                        break;
                    case AmbaProtocol.RVAL_SD_ERROR:
                        errorInfo = ambaPreviewActivity.getString(R.string.error_sd_error);
                        break;
                    case AmbaProtocol.RVAL_NO_SD:
                        errorInfo = ambaPreviewActivity.getString(R.string.error_no_sd);
                        break;
                    default:
                        break;
                }
                if (errorInfo != null) {
                    // Copied to a final local because errorInfo is reassigned in the switch, and a
                    // lambda may only capture effectively final variables.
                    final String toastText = errorInfo;
                    ambaPreviewActivity.runOnUiThread(() -> Toast.makeText(ambaPreviewActivity,
                            toastText, Toast.LENGTH_SHORT).show());
                }
                break;

            // PREVIEW_STOP_REPORT
            case AmbaProtocol.EVENT_PREVIEW_STOP_REPORT:
                // The reason text and this presenter are handed to exitCameraPage on the UI
                // thread.
                String reason = extra[0];
                ambaPreviewActivity.runOnUiThread(() -> ambaPreviewActivity.exitCameraPage(reason, this));
                break;

            // QUICKSTORIES_ADD_TIME
            case AmbaProtocol.EVENT_QS_ADD_TIME:
                // Only the reply "5" is accepted. It adds 5 seconds to the countdown, shows the
                // notice and uses up one click; for example, with QS_CLICK_COUNT at 1 the count
                // becomes 0 and the add button is hidden.
                String addTimeResult = (String) object;
                if (!TextUtils.isEmpty(addTimeResult)) {
                    if (addTimeResult.equals("5")) {
                        ambaPreviewActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ambaPreviewActivity.quickStoriesCountTime += 5;
                                ambaPreviewActivity.showQShortAddTimeTextAutoDismiss();
                                QS_CLICK_COUNT--;
                                if (QS_CLICK_COUNT < 1) {
                                    ambaPreviewActivity.setQSAddTimeButtonVisibility(false);
                                }
                                Log.d("yunqi_debug", "run: QS_CLICK_COUNT: " + QS_CLICK_COUNT);
                            }
                        });
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * True when the mode appears in either the video list or the photo list; both checks are false
     * while the lists are still null.
     */
    private boolean isContainMode(String getCurMode) {
        boolean result = false;
        if (isVideoMode(getCurMode)) {
            result = true;
        }
        if (isPhotoMode(getCurMode)) {
            result = true;
        }
        return result;
    }

    /**
     * Plays a system sound file by URI; if the file cannot be opened, playSound prints the
     * IOException and nothing is played.
     */
    public void playTakePhotoSound() {
        String fileUrl = "file:///system/media/audio/ui/camera_click.ogg";
        playSound(fileUrl);
    }

    public void playStartRecordSound() {
        String fileUrl = "file:///system/media/audio/ui/VideoRecord.ogg";
        playSound(fileUrl);
    }

    public void playStopRecordSound() {
        String fileUrl = "file:///system/media/audio/ui/VideoRecordEnd.ogg";
        playSound(fileUrl);
    }

    /**
     * Each call starts its own thread and MediaPlayer, so prepare() blocks that thread and not the
     * caller. The player is released when playback completes, or when setting the source or
     * preparing throws IOException.
     */
    private void playSound(final String fileUrl) {
        new Thread() {
            @Override
            public void run() {
                MediaPlayer mp = new MediaPlayer();
                mp.setOnCompletionListener(mp1 -> mp1.release());
                try {
                    mp.setDataSource(ambaPreviewActivity, Uri.parse(fileUrl));
                    mp.prepare();
                    mp.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    mp.release();
                }
            }
        }.start();
    }

    /**
     * Chains two second-menu queries. The resolution query goes first; the current mode's
     * fast-setting query follows only if the first succeeds and the mode has a fast-setting key.
     * Sending the second query only after the first succeeds keeps isResolutionRequest matched to
     * the resolution reply.
     */
    public void updateFastSetting() {
        getResolutionSecondMenuItem(new AmbaRequestCallback() {
            @Override
            public void success() {
                if (!currentRequestParam().equals("")) {
                    getCurrentModeSecondMenuItem(new AmbaRequestCallback() {
                        @Override
                        public void success() {
                        }

                        @Override
                        public void failure() {
                        }
                    });
                }
            }

            @Override
            public void failure() {
            }
        });
    }

    /**
     * Reads the quick-stories duration in seconds from currentFastParam by substring, testing 30,
     * 25, 20 and 15 in that order; for example, "25s" gives 25. Any other text, or any mode other
     * than quick stories, gives 0.
     */
    public int exchangeCurrentQSValue() {
        int result = 0;
        if (G.dv.Strmode.equals(CameraParmeras.NewQuickStories)) {
            if (currentFastParam.contains("30")) {
                result = 30;
            } else if (currentFastParam.contains("25")) {
                result = 25;
            } else if (currentFastParam.contains("20")) {
                result = 20;
            } else if (currentFastParam.contains("15")) {
                result = 15;
            }
        }
        return result;
    }

    /**
     * Splits seconds into hours, minutes and seconds, each padded to two digits; for example, 3725
     * gives 01:02:05. Hours are not capped, so 360000 gives 100:00:00.
     */
    public String time2String(int time) {
        int hour = time / 3600;
        int tempTime = time % 3600;
        int minute = tempTime / 60;
        int second = tempTime % 60;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * Opens the work settings page with the current mode and the activity's saved preview data;
     * request code 0 tells its result apart from the playback page's code 1.
     */
    public void dumpToWorkSettingActivity() {
        Intent intent = new Intent(ambaPreviewActivity, AmbaWorkSettingActivity.class);
        intent.putExtra("amba_setting_page_mode", G.dv.Strmode);
        intent.putExtra("amba_preview_save_date", ambaPreviewActivity.getAmbaPreviewDate());
        ambaPreviewActivity.startActivityForResult(intent, 0);
    }

    public void dumpToPlaybackActivity() {
        Intent intent = new Intent(ambaPreviewActivity, AmbaPlaybackActivity.class);
        intent.putExtra("amba_preview_save_date", ambaPreviewActivity.getAmbaPreviewDate());
        ambaPreviewActivity.startActivityForResult(intent, 1);
    }

    /**
     * Builds a new work-mode popup on each call and shows it horizontally centred at the bottom of
     * the window of the mode button's view, offset 32 pixels from the bottom edge.
     */
    public void initAllWorkModePopupWindow() {
        allWorkModePopupWindow = new AmbaPreviewPopupWindowWorkMode(ambaPreviewActivity,
                G.dv.Strmode, ambaPreviewActivity);
        allWorkModePopupWindow.setOnDismissListener(() -> {
        });
        allWorkModePopupWindow.showAtLocation(ambaPreviewActivity.getLayoutSetMode(), Gravity
                .CENTER_HORIZONTAL | Gravity
                .BOTTOM, 0, 32);
    }


    /**
     * Exact, case-sensitive match against the video list filled by the all-work-mode reply.
     */
    public boolean isVideoMode(String getCurMode) {
        boolean result = false;
        if (CameraParmeras.VideoModel == null) {
            return false;
        }
        List<String> videoMode = Arrays.asList(CameraParmeras.VideoModel);
        if (videoMode.contains(getCurMode)) {
            result = true;
        }
        return result;
    }

    /**
     * Same lookup as isVideoMode, but against the photo list; a null list means the reply has not
     * arrived yet, and the result is false.
     */
    public boolean isPhotoMode(String getCurMode) {
        boolean result = false;
        if (CameraParmeras.PhotoModel == null) {
            return false;
        }
        List<String> photoMode = Arrays.asList(CameraParmeras.PhotoModel);
        if (photoMode.contains(getCurMode)) {
            result = true;
        }
        return result;
    }

    @Deprecated
    public void rotateAnimation(View view) {
        // Spins the view around its own centre at constant speed, one full turn every 2000 ms,
        // repeating without end.
        RotateAnimation progressAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        progressAnimation.setInterpolator(new LinearInterpolator());
        progressAnimation.setDuration(2000);
        progressAnimation.setRepeatCount(Animation.INFINITE);
        progressAnimation.setFillAfter(true);
        view.startAnimation(progressAnimation);
    }

    /**
     * Applies one camera state push in this order: derive isRecording, adopt a mode change, lock
     * or free rotation, set up the preview view, then handle the event code on the UI thread.
     */
    public void receiverRemoteUpdateUI(SyncStateMessageStr syncStateMessageStr) {

        // A null message is ignored before any state is touched.
        if (syncStateMessageStr == null) {
            return;
        }
        isRecording = syncStateMessageStr.state == WORK_MODE_START;
        Log.d(TAG, "receiverRemoteUpdateUI: isRecording:" + isRecording);

        // A mode change made on the camera itself is adopted here, and updateFastSetting re-reads
        // the values that depend on the new mode.
        if (!syncStateMessageStr.mode.equals(G.dv.Strmode)) {
            G.dv.Strmode = syncStateMessageStr.mode;
            updateFastSetting();
            ambaPreviewActivity.updateUIForModeChange();
            ambaPreviewActivity.updateCommandIcon(G.dv.Strmode, isRecording);
        }

        // Rotation is locked while recording and freed again when recording stops.
        if (isRecording) {
            ambaPreviewActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            Log.d(TAG, "receiverRemoteUpdateUI: locked");
        } else {
            ambaPreviewActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            Log.d(TAG, "receiverRemoteUpdateUI: full_sensor");

        }

        // The non-short-circuit & evaluates both sides. Time-lapse recording gets its own UI, and
        // any other case re-initialises the video view.
        if ((G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)) & isRecording) {
            ambaPreviewActivity.timeLapseVideoUI(true);
        } else {
            ambaPreviewActivity.initIjkVideoView();
        }

        ambaPreviewActivity.runOnUiThread(() -> {
            // The first group of codes, together with event 0, is handled as a video recording
            // update and the next group as a photo update, followed by the SD removal pair and the
            // mount code. Codes outside all groups change nothing in this block.
            if ((syncStateMessageStr.event == 0x10050001L | syncStateMessageStr.event == 0x10050002L | syncStateMessageStr.event == 0L)) {
                // Only video modes react; a photo mode that arrives with these codes is ignored.
                if (isVideoMode(syncStateMessageStr.mode)) {
                    ambaPreviewActivity.uiForRecordState(isRecording);
                    if (syncStateMessageStr.mode.equals(CameraParmeras.NewQuickStories)) {
                        // On the first quick-stories start, the message is held in qsMseeage so
                        // the second-menu reply can finish the countdown; any other case ends the
                        // first-load phase.
                        if (isFirstLoadingQS & syncStateMessageStr.state == WORK_MODE_START) {
                            qsMseeage = syncStateMessageStr;
                        } else {
                            isFirstLoadingQS = false;
                        }
                    }
                    if (isRecording) {// 录像状态
                        // pasttime is halved before display, the same scaling the countdown uses.
                        ambaPreviewActivity.showRecordCDTime(syncStateMessageStr.pasttime / 2);// 显示录像时间
                        if (syncStateMessageStr.event != 0) {// 省掉开机时的声音
                            playStartRecordSound();
                        }
                        if (syncStateMessageStr.mode.equals(CameraParmeras.NewQuickStories)) {// 快速故事模式
                            int currentValue = exchangeCurrentQSValue();// 15,20 25,30
                            // Same calculation as in the second-menu handler; for example, a
                            // duration of 30 with a pasttime of 8 leaves 26 seconds. A duration of
                            // 0, meaning it is not known yet, skips starting the countdown.
                            ambaPreviewActivity.quickStoriesCountTime = currentValue - syncStateMessageStr.pasttime
                                    / 2;// 获取准确时间
                            if (currentValue != 0) {
                                ambaPreviewActivity.quickStoriesCountDown();
                            }
                        } else if (syncStateMessageStr.mode.equals(CameraParmeras.NewTimeLapseVideo)) {
                            ambaPreviewActivity.timeLapseVideoUI(true);
                        }
                    } else {
                        ambaPreviewActivity.dismissRecordCDTime();
                        if (syncStateMessageStr.event != 0) {// 遥控开始、停止录像提示音
                            playStopRecordSound();
                            ambaPreviewActivity.contentTips(ambaPreviewActivity.getString(R.string.saved));
                            // The saved tip is hidden again after 1500 ms.
                            new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> ambaPreviewActivity.hideContentTips(), 1500);
                        }

                        if (syncStateMessageStr.mode.equals(CameraParmeras.NewQuickStories)) {
                            // Stopping ends the countdown and resets the remaining time to 0.
                            ambaPreviewActivity.cancelQSCountDown();
                            ambaPreviewActivity.quickStoriesCountTime = 0;
                        } else if (syncStateMessageStr.mode.equals(CameraParmeras.NewTimeLapseVideo)) {
                            ambaPreviewActivity.timeLapseVideoUI(false);
                        }
                    }
                }
            } else if ((syncStateMessageStr.event == 0x1003000DL | syncStateMessageStr.event == 0x1003000EL)) {
                if (isPhotoMode(syncStateMessageStr.mode)) {
                    // Because | binds tighter than &&, this reads as START and (photo lapse or
                    // timer photo).
                    boolean istimingstate = (syncStateMessageStr.state == WORK_MODE_START && syncStateMessageStr.mode.equals(CameraParmeras.NewPhotoLapse) | syncStateMessageStr.mode.equals(CameraParmeras.NewTimerPhoto));
                    Log.d("yunqi_debug", "receiverRemoteUpdateUI: state: " + syncStateMessageStr.state);
                    Log.d("yunqi_debug", "receiverRemoteUpdateUI: isTimingState: " + istimingstate);

                    ambaPreviewActivity.uiForPhotoTimingState(istimingstate);
                    // The first photo code shows the elapsed time, unhalved, for photo lapse and
                    // timer photo, and plays the shutter sound for the other photo modes.
                    if (syncStateMessageStr.event == 0x1003000DL) {
                        if (syncStateMessageStr.mode.equals(CameraParmeras.NewPhotoLapse) | syncStateMessageStr.mode.equals(CameraParmeras.NewTimerPhoto)) {
                            ambaPreviewActivity.showRecordCDTime(syncStateMessageStr.pasttime);
                        } else {
                            playTakePhotoSound();
                        }
                        if (syncStateMessageStr.mode.equals(CameraParmeras.NewPhotoLapse)) {
                            ambaPreviewActivity.timeLapseVideoUI(true);
                            Log.d("yunqi_debug", "receiverRemoteUpdateUI: 隐藏");
                        }
                    } else if (syncStateMessageStr.event == 0x1003000EL) {
                        // The second photo code shows the saved tip and closes the timer displays;
                        // timer photo plays its shutter sound here, because its first code showed
                        // the timer instead.
                        ambaPreviewActivity.contentTips(ambaPreviewActivity.getString(R.string.saved));
                        if (syncStateMessageStr.mode.equals(CameraParmeras.NewPhotoLapse)) {
                            ambaPreviewActivity.dismissRecordCDTime();
                            ambaPreviewActivity.timeLapseVideoUI(false);
                            Log.d("yunqi_debug", "receiverRemoteUpdateUI: 恢复");
                        } else if (syncStateMessageStr.mode.equals(CameraParmeras.NewTimerPhoto)) {
                            ambaPreviewActivity.dismissRecordCDTime();
                            playTakePhotoSound();
                        }
                        new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> ambaPreviewActivity.hideContentTips(), 1500);
                    }
                }
            } else if (syncStateMessageStr.event == -268369663L | syncStateMessageStr.event == 0xF0010101L) {
                // SD卡移除，事件值可能以有符号或无符号形式上报
                Toast.makeText(ambaPreviewActivity, ambaPreviewActivity.getString(R.string.event_sdcard_remove), Toast.LENGTH_SHORT).show();
                // Clears the SD state display after the removal toast.
                ambaPreviewActivity.hideSdStateUI();
            } else if (syncStateMessageStr.event == 0x38010002L) {
                Toast.makeText(ambaPreviewActivity, ambaPreviewActivity.getString(R.string.event_sdcard_mounted), Toast.LENGTH_SHORT).show();
                // After a mount the SD state is requested again. The reply updates the UI through
                // the SD state branch of onChannelEvent, and the callbacks here do nothing.
                getSdState(new AmbaRequestCallback() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void failure() {
                    }
                });
            }
        });
    }

    /**
     * Maps the current mode to the second-menu key of its fast setting, with photo lapse and
     * time-lapse video sharing "Time Lapse". Other modes return an empty string, which makes
     * updateFastSetting skip the second query.
     */
    public String currentRequestParam() {
        String result = "";
        if (G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)) {
            result = "Time Lapse";
        } else if (G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)) {
            result = "Self-Timer";
        } else if (G.dv.Strmode.equals(CameraParmeras.NewBurst)) {
            result = "Number";
        } else if (G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)) {
            result = "Time Lapse";
        } else if (G.dv.Strmode.equals(CameraParmeras.NewQuickStories)) {// QuickStories
            result = "Duration";
        }
        return result;
    }

    public void startSession(AmbaRequestCallback callback) {
        ambaCmdModel.startSession(callback);
    }

    public void stopSession(AmbaRequestCallback callback) {
        ambaCmdModel.stopSession(callback);
    }

    public void getDeviceInfo(AmbaRequestCallback callback) {
        ambaCmdModel.getDeviceInfo(callback);
    }

    public void getAllWorkMode(AmbaRequestCallback callback) {
        ambaCmdModel.getAllWorkMode(callback);
    }

    //工作模式
    public void getCurWorkMode(AmbaRequestCallback callback) {
        ambaCmdModel.getCurWorkMode(callback);
    }

    /**
     * An empty or null mode fails at once, without showing the progress dialog. Otherwise the
     * dialog stays open until a set-mode reply with a non-null mode dismisses it.
     */
    public void setCurWorkMode(String mode, AmbaRequestCallback callback) {
        if (TextUtils.isEmpty(mode)) {
            callback.failure();
            return;
        }
        ambaPreviewActivity.showProgressDialog();
        ambaCmdModel.setCurWorkMode(mode, callback);
    }

    public void takePhoto(AmbaRequestCallback callback) {
        ambaCmdModel.takePhoto(callback);
    }

    public void stopPhoto(AmbaRequestCallback callback) {
        ambaCmdModel.stopPhoto(callback);
    }

    public void record_start(AmbaRequestCallback callback) {
        ambaCmdModel.record_start(callback);
    }

    public void record_stop(AmbaRequestCallback callback) {
        ambaCmdModel.record_stop(callback);
    }

    public void getSystemWorkState(AmbaRequestCallback callback) {
        ambaCmdModel.getSystemWorkState(callback);
    }

    public void getSdState(AmbaRequestCallback callback) {
        ambaCmdModel.getSDState(callback);
    }

    public void getBatteryInfo(AmbaRequestCallback callback) {
        ambaCmdModel.getBatteryInfo(callback);
    }

    public void syncSystemTime(AmbaRequestCallback callback) {
        // Formats the phone's current time as 14 digits, from year to second, with Locale.US so
        // the digits stay ASCII whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String string = format.format(System.currentTimeMillis());
        if (TextUtils.isEmpty(string)) {
            callback.failure();
            return;
        }
        ambaCmdModel.syncSystemTime(string, callback);
    }

    /**
     * Sets the flag before sending so that the reply handler reads the next second-menu reply as
     * the resolution.
     */
    public void getResolutionSecondMenuItem(AmbaRequestCallback callback) {
        isResolutionRequest = true;
        ambaCmdModel.getSecondMenuItem(G.dv.Strmode, "Resolution", callback);
    }

    /**
     * Builds the key from currentRequestParam, so the key follows the value of G.dv.Strmode at the
     * moment of the call.
     */
    public void getCurrentModeSecondMenuItem(AmbaRequestCallback callback) {
        ambaCmdModel.getSecondMenuItem(G.dv.Strmode, currentRequestParam(), callback);
    }

    /**
     * Writes a new fast-setting value. A success reply updates the caption and, in quick-stories
     * mode, currentFastParam.
     */
    public void setCurrentModeSecondMenuItem(String value, AmbaRequestCallback callback) {
        ambaCmdModel.setCurParameter(G.dv.Strmode, currentRequestParam(), value, callback);
    }

    /**
     * The reply arrives as EVENT_QS_ADD_TIME, where only "5" extends the countdown.
     */
    public void qsAddTime(AmbaRequestCallback listener) {
        ambaCmdModel.qsAddTime(listener);
    }

}
