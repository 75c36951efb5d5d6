/*
 * Live-preview screen for a connected camera. It plays the camera's RTSP stream in an
 * ijkplayer-backed VideoView, shows status bars (Wi-Fi, battery, SD card, resolution, mode), and
 * sends capture and record commands through SSPreviewNewPresenter. The presenter's public fields
 * (current mode, work state, SD card, battery, mode lists and more) are the shared state: the
 * ISSPreviewNew methods read and write them, and getSaveInfo and updateUIBySaveState snapshot and
 * restore them across recreation and trips to the playback and settings screens. One main-looper
 * Handler drives the bar visibility, a 3-second stream-start retry and, for H75N cameras, a
 * 150-second stream re-pull. Playback is torn down in onStop and restarted in onStart.
 */
package com.ralrovo.ui.preview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvelix.widget.VideoView;
import com.callario.xtugo.R;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.ralrovo.Interface.ISSPreviewNew;
import com.ralrovo.SSCommandUtil;
import com.ralrovo.base.BaseSSActivity;
import com.ralrovo.bean.SSBatteryInfo;
import com.ralrovo.bean.SSPreviewSaveInfo;
import com.ralrovo.bean.SSTFCardInfo;
import com.ralrovo.bean.SSystemWorkState;
import com.ralrovo.data.SSFileUtils;
import com.ralrovo.ui.playback.SSPlaybackActivity;
import com.ralrovo.ui.setting.SSModeSettingActivity;
import com.ralrovo.util.CameraInforLocalDataUtils;
import com.ralrovo.util.SSExchangeWorkMode;
import com.ralrovo.widget.StateView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class SSPreviewNewActivity extends BaseSSActivity implements ISSPreviewNew {
    /**
     * Key for the SSPreviewSaveInfo snapshot, both in the saved-instance Bundle and in result
     * Intents. onActivityResult reads the returned data under this same key.
     */
    public static final String TAG_SS_PREVIEW_SAVE = "ss_preview_save";
    ImageView ss_preview_content_exit_quick_video;
    FrameLayout ss_preview_main;

    ImageView ss_preview_content_main_logo;
    private SSPreviewNewPresenter presenter;
    /**
     * for video
     */
    VideoView ss_preview_video_view;
    TextView tvPrompt;
    ImageView ivSavedSign;

    /**
     * Static flag, set true in onResume and false in onPause. runRefViewRunnable re-pulls the
     * stream only while it is true.
     */
    public static boolean curActivityIsVis = false;
    //info bar element
    LinearLayout ss_preview_content_layout_info;
    ImageView ss_preview_content_wifi_signal;
    ImageView ss_preview_content_battery_capacity;
    TextView ss_preview_content_resolution;
    ProgressBar ss_preview_content_storage_usage;
    TextView ss_preview_content_storage_available;
    //setting bar element
    RelativeLayout ss_preview_content_setting_bar;
    RelativeLayout ss_preview_content_capture;
    ImageView ss_preview_content_type;
    TextView ss_preview_content_info;
    ImageView ss_preview_content_setting;
    //record time bar element
    RelativeLayout ss_preview_content_record_time_bar;
    ImageView ss_preview_content_loop_recording;
    ImageView ss_preview_content_record_sign;
    TextView ss_preview_content_record_time;
    //bottom preview elements list
    ImageView ss_preview_content_browse_file;
    ImageView ss_preview_content_mode_menu;
    ImageView ivModeMore;
    ImageView ss_preview_content_command;
    TextView ss_preview_content_short_video_time_text;//short video remain record time
    ImageView ss_preview_content_short_video_add_time;//short video can add time
    TextView ss_preview_content_short_video_add_time_text;
    //click showModeSetting
    RelativeLayout ss_preview_set_mode;

    StateView sv_message;
    /**
     * Message codes for mainUIUpdateHandler. They are used only as `what` values to tell a show
     * request from a hide request.
     */
    private final static int HANDLER_WHAT_SHOW_MAIN_UI = 1319;
    private final static int HANDLER_WHAT_HIDE_MAIN_UI = 1320;
    /**
     * Kept from onCreate so that addData can restore a snapshot instead of asking the camera
     * again.
     */
    private Bundle savedInstanceState;

    public static void startSSPreviewNewActivity(Context context) {
        Intent intent = new Intent(context, SSPreviewNewActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a snapshot of the presenter's shared fields under TAG_SS_PREVIEW_SAVE for addData
        // to restore. getSaveInfo reads the presenter, so the presenter has to exist by this
        // point.
        outState.putParcelable(TAG_SS_PREVIEW_SAVE, getSaveInfo());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the field is already set for any overridden method
        // that runs during creation.
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the stream with no delay each time the screen becomes visible, because onStop
        // tore it down. The presenter check below covers onStart running before initPresenter has
        // created it.
        initIjkVideoView(0);
        if (presenter != null) {
            presenter.registerMessageReceiver();
            presenter.startSDCardPolling();
            presenter.startBatteryPolling();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        curActivityIsVis = true;
        // Paired with unRegisterWifi in onPause, so Wi-Fi updates only arrive while in the
        // foreground.
        this.presenter.registerAndUpdateWifi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the pending stream-start retry before playback stops. Without this, taskRunnable
        // would call initIjkVideoView on a stopped screen.
        mainUIUpdateHandler.removeCallbacks(taskRunnable);
        destroyVideoView();
        this.presenter.unRegisterMessageReceiver();
        this.presenter.stopSDCardPolling();
        this.presenter.stopBatteryPolling();
    }

    @Override
    protected void onPause() {
        super.onPause();
        curActivityIsVis = false;
        this.presenter.unRegisterWifi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the periodic re-pull and the retry, then ends any running record countdown.
        stoprunRefView();
        mainUIUpdateHandler.removeCallbacks(taskRunnable);
        if (presenter != null) presenter.finishRecordCountDown();
    }


    //回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with RESULT_OK and data restores the returned snapshot and restarts polling.
        // Whatever the result, the views are rebound and the message and Wi-Fi receivers are
        // registered again. Only request code 0 also re-requests the parameters of the snapshot's
        // current mode.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            initPresenter();
            presenter.startSDCardPolling();
            presenter.startBatteryPolling();
            SSPreviewSaveInfo saveInfo = data.getParcelableExtra(TAG_SS_PREVIEW_SAVE);
            updateUIBySaveState(saveInfo);
            // Sets the command button image from the restored work state, using the mode lists the
            // presenter holds.
            updateCommandRes(presenter.allWorkMode, saveInfo.getWorkState());
            if (requestCode == 0) {
                try {
                    Objects.requireNonNull(saveInfo);
                    presenter.requestCurWorkModeParams(saveInfo.getCurMode());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            presenter.updateTFCard();
        }
        // Runs for every result, including a cancelled one. It rebinds the views and shows the
        // main bars again.
        initView();
        presenter.registerMessageReceiver();
        presenter.registerAndUpdateWifi();
    }


    /**
     * Reads the model name and software version from the "modelNameAndSoftVersion" preferences,
     * with "" as the default. The presenter is created only on the first call; every call
     * re-attaches this activity to it through setView.
     */
    private void initPresenter() {
        SharedPreferences modelNameAndSoftVersion = getSharedPreferences("modelNameAndSoftVersion", Context
                .MODE_PRIVATE);
        String mModelName = modelNameAndSoftVersion.getString("modelName", "");
        String mSoftVersion = modelNameAndSoftVersion.getString("softVersion", "");
        if (this.presenter == null) {
            this.presenter = new SSPreviewNewPresenter(this, mModelName, mSoftVersion);
        }
        this.presenter.setView(this);
    }

    @Override
    public void initView() {
        // ButterKnife.bind fills every view field and must come before any of them is used. For
        // the CADDX app type, the icons are swapped, and in portrait the settings button is pinned
        // to the bottom with a 100 dp margin (at a density of 3.0 that is 300 px). Only H75N
        // cameras start the periodic stream re-pull.
        ButterKnife.bind(this);
        showMainUI();//show main ui
        selectMainLogo();//choose logo
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX) {
            ss_preview_content_browse_file.setImageResource(R.drawable.btn_photo_caddx);
            ss_preview_content_setting.setImageResource(R.drawable.btn_setting_caddx);
            if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ss_preview_content_setting
                        .getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, this
                        .getResources().getDisplayMetrics());
            }
        }

        if (CameraInforLocalDataUtils.getInstance().getCameraInfors().getType().equals("H75N")) {
            runRefView();
        }
    }


    @Override
    public void addData() {
        // When a snapshot was saved, it is applied and the method returns before the progress
        // dialog, requestPreviewParams and the two polling calls. Otherwise the camera is asked
        // for its preview parameters while a progress dialog shows, and the dialog is later
        // dismissed by showSdCardState, requestDataError or loadCameraInfoSucc.
        initPresenter();
        if (savedInstanceState != null) {
            SSPreviewSaveInfo saveInfo = savedInstanceState.getParcelable(TAG_SS_PREVIEW_SAVE);
            if (saveInfo != null) {
                Log.d(TAG, "saveInfo: " + saveInfo.toString());
                updateUIBySaveState(saveInfo);
                return;
            }
        }

        showProgress();
        presenter.requestPreviewParams();
        presenter.startSDCardPolling();
        presenter.startBatteryPolling();
    }

    /**
     * Copies every snapshot field back into the presenter, then redraws the resolution, mode icon,
     * fast-setting panel, SD card and battery views. A null snapshot changes nothing. The
     * fast-setting panel is shown only for modes that SSExchangeWorkMode says need it, and is
     * hidden otherwise.
     */
    private void updateUIBySaveState(SSPreviewSaveInfo saveInfo) {
        if (saveInfo == null) return;
        this.presenter.curWorkMode = saveInfo.getCurMode();
        this.presenter.workState = saveInfo.getWorkState();
        this.presenter.ivCommandRes = saveInfo.getIvCommandRes();
        this.presenter.resolutionString = saveInfo.getResolutionString();
        this.presenter.modeImageRes = saveInfo.getModeImageRes();
        this.presenter.fastSettingValue = saveInfo.getFastSettingValue();
        this.presenter.quickStoriesRecordTime = saveInfo.getQuickStoriesRecordTime();
        this.presenter.tfCardInfo = saveInfo.getTfCardInfo();
        this.presenter.batteryInfo = saveInfo.getBatteryInfo();
        this.presenter.allWorkMode = saveInfo.getAllWorkMode();
        showResolution(saveInfo.getResolutionString());
        updateModeMenuIcon(saveInfo.getModeImageRes());
        if (SSExchangeWorkMode.isWorkModeNeedFastSetting(saveInfo.getCurMode())) {
            showFastSetting(saveInfo.getCurMode(), saveInfo.getFastSettingValue());
        } else {
            dismissFastSetting();
        }
        showResolution(saveInfo.getResolutionString());
        showSdCardState(saveInfo.getTfCardInfo());
        showBatteryState(saveInfo.getBatteryInfo());
    }

    /**
     * Removing the pending callback first keeps at most one re-pull scheduled. Each run
     * reschedules itself, so this starts a 150000 ms (150 s) cycle that lasts until
     * stoprunRefView.
     */
    private void runRefView() {
        //每150秒检查一次是否需要重新拉流
        mainUIUpdateHandler.removeCallbacks(runRefViewRunnable);
        mainUIUpdateHandler.postDelayed(runRefViewRunnable, 150000);
    }


    private void stoprunRefView() {
        mainUIUpdateHandler.removeCallbacks(runRefViewRunnable);

    }

    /**
     * Retry for stream start. Every start arms taskRunnable 3000 ms later, and the info listener
     * cancels it once the first video frame renders. If no frame arrives, taskRunnable calls
     * initIjkVideoView(0), which arms the retry again, so restarts repeat about every 3 s until
     * rendering begins or onStop or onDestroy removes the callback.
     */
    private void runTask() {
        mainUIUpdateHandler.removeCallbacks(taskRunnable);
        mainUIUpdateHandler.postDelayed(taskRunnable, 3000);
    }

    private Runnable taskRunnable = new Runnable() {

        @Override
        public void run() {
            initIjkVideoView(0);
        }
    };

    /**
     * periodically re pull the 4K stream while visible
     */
    private Runnable runRefViewRunnable = new Runnable() {

        @Override
        public void run() {
            // Re-pulls only when the resolution string is "4K60" or "4K30" and the screen is
            // visible.
            if (presenter.resolutionString != null && "4K60".equals(presenter.resolutionString) || "4K30".equals
                    (presenter.resolutionString)) {
                if (SSPreviewNewActivity.curActivityIsVis) {
                    initIjkVideoView(0);
                    Log.e(TAG, "重新拉流了");
                }
            }
            // Reschedules whatever the resolution or visibility, so the 150 s cycle keeps running
            // until onDestroy stops it.
            runRefView();
        }
    };


    /**
     * Set true only once the ijkplayer native libraries load. destroyVideoView does nothing while
     * it is false, so native_profileEnd runs only after a successful native_profileBegin.
     */
    private boolean isInitIjkplayer = false;

    @Override
    public void initIjkVideoView(int delay) {
        Log.e("000", "我要拉流了");
        destroyVideoView();
        ss_preview_video_view.postDelayed(new Runnable() {

            @Override
            public void run() {
                runTask();

                String rtsp = SSCommandUtil.previewLiveStream();
                try {
                    IjkMediaPlayer.loadLibrariesOnce(null);
                    IjkMediaPlayer.native_profileBegin("libijkplayer.so");
                    isInitIjkplayer = true;
                } catch (UnsatisfiedLinkError e) {
                    e.printStackTrace();
                    isInitIjkplayer = false;
                }

                ss_preview_video_view.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

                    @Override
                    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                        Log.e("000", "444 iMediaPlayer.isPlaying() i=" + what);
                        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // The first rendered video frame cancels the retry, so a working
                            // stream is not restarted.
                            mainUIUpdateHandler.removeCallbacks(taskRunnable);
                        }
                        return true;
                    }
                });


                if (CameraInforLocalDataUtils.getInstance().getCameraInfors().getType().equals("H75N")) {
                    ss_preview_video_view.setVideoPath(rtsp, presenter.resolutionString, true);
                } else {
                    ss_preview_video_view.setVideoPath(rtsp, presenter.resolutionString, false);

                }
                ss_preview_video_view.requestFocus();
                ss_preview_video_view.start();

            }
        }, delay);

    }

    @Override
    public void destroyVideoView() {
        // Skips teardown when the native player never loaded.
        if (!isInitIjkplayer) {
            return;
        }
        if (ss_preview_video_view != null) {
            ss_preview_video_view.stopPlayback();
        }

        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    public void showProgress() {
        // Posted to the UI thread so that the dialog can be shown or dismissed from any thread.
        runOnUiThread(this::showProgressDialog);
    }

    @Override
    public void dismissProgress() {
        runOnUiThread(this::dismissProgressDialog);
    }

    @Override
    public void updateModeMenuIcon(int id) {
        // The "more" arrow is hidden when the "video" mode list is missing or has exactly one
        // entry; onClick then also refuses to open the mode popup. The id is stored in the
        // presenter so the snapshot carries the current icon.
        if (ss_preview_content_mode_menu == null) return;
        if (presenter.allWorkMode == null || presenter.allWorkMode.get("video") == null || presenter
                .allWorkMode.get("video").size() == 1) {
            ivModeMore.setVisibility(View.GONE);
        }
        presenter.modeImageRes = id;
        ss_preview_content_mode_menu.setImageResource(id);
    }

    @Override
    public void updateWiFiLevel(int level) {
        if (ss_preview_content_wifi_signal == null) return;
        // Selects the Wi-Fi icon's drawable level. updateWiFiRssiUI supplies levels 0 to 4.
        ss_preview_content_wifi_signal.setImageLevel(level);
    }

    @Override
    public void showMainUI() {
        // Removing a queued show first merges bursts of requests into one message. The show case
        // then schedules its own delayed hide.
        if (mainUIUpdateHandler == null) return;
        mainUIUpdateHandler.removeMessages(HANDLER_WHAT_SHOW_MAIN_UI);
        mainUIUpdateHandler.sendEmptyMessage(HANDLER_WHAT_SHOW_MAIN_UI);
    }

    /**
     * Clears any queued show or hide. With delayed=true the bars hide after 10000 ms, so each show
     * restarts the 10-second countdown. With delayed=false they hide at once.
     */
    @Override
    public void hideMainUI(boolean delayed) {
        if (mainUIUpdateHandler == null) return;
        mainUIUpdateHandler.removeMessages(HANDLER_WHAT_SHOW_MAIN_UI);
        mainUIUpdateHandler.removeMessages(HANDLER_WHAT_HIDE_MAIN_UI);
        if (delayed) {
            mainUIUpdateHandler.sendEmptyMessageDelayed(HANDLER_WHAT_HIDE_MAIN_UI, 10000);
        } else mainUIUpdateHandler.sendEmptyMessage(HANDLER_WHAT_HIDE_MAIN_UI);
    }

    @Override
    public void showSdCardState(SSTFCardInfo info) {
        // Returns with no change, and without dismissing the progress dialog, when the info or
        // either storage view is missing.
        if (ss_preview_content_storage_usage == null | ss_preview_content_storage_available == null | info ==
                null) return;
        this.dismissProgress();
        if (info != null) {
            ss_preview_content_storage_usage.setVisibility(View.VISIBLE);
            ss_preview_content_storage_available.setVisibility(View.VISIBLE);
        }
        int total = info.total;//total
        int useage = info.used;
        ss_preview_content_storage_usage.setMax(total);
        ss_preview_content_storage_usage.setProgress(useage);
        // Values are divided by 1024 and given a G suffix: used 2048 with total 30720 shows
        // "2.0G/30.0G". String.format uses the default locale, so the decimal separator follows
        // the device language.
        ss_preview_content_storage_available.setText(String.format("%.1fG/%.1fG", useage / 1024.0f, total / 1024f));
    }

    @Override
    public void hideSdCardUI() {
        this.dismissProgress();
        if (ss_preview_content_storage_usage == null | ss_preview_content_storage_available == null) return;
        ss_preview_content_storage_usage.setVisibility(View.INVISIBLE);
        ss_preview_content_storage_available.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showBatteryState(SSBatteryInfo info) {
        // While charging or on AC, the animated charging drawable is set and started. Otherwise
        // the level drawable shows the capacity as its level. Each battery update also shows the
        // main bars again.
        if (ss_preview_content_battery_capacity == null) return;
        ss_preview_content_battery_capacity.setVisibility(View.VISIBLE);
        this.showMainUI();
        if (info != null && (info.bCharging || info.bAC)) {
            ss_preview_content_battery_capacity.setImageResource(R.drawable.animation_charging);
            ((AnimationDrawable) ss_preview_content_battery_capacity.getDrawable()).start();
        } else {
            ss_preview_content_battery_capacity.setImageResource(R.drawable.level_battery);
            if (info != null) ss_preview_content_battery_capacity.setImageLevel(info.capacity);
        }
    }

    @Override
    public void hideBatteryUI() {
        if (ss_preview_content_battery_capacity == null) return;
        ss_preview_content_battery_capacity.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showResolution(String resolutionValue) {
        if (ss_preview_content_resolution == null) return;
        // The value is stored even when null, so the snapshot keeps a cleared resolution as well;
        // a null value then hides the label.
        presenter.resolutionString = resolutionValue;
        if (resolutionValue == null) {
            this.dismissResolution();
            return;
        }
        ss_preview_content_resolution.setVisibility(View.VISIBLE);
        ss_preview_content_resolution.setText(resolutionValue);
    }

    @Override
    public void dismissResolution() {
        if (ss_preview_content_resolution == null) return;
        ss_preview_content_resolution.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showQuickStoriesRestTime(int restTime) {
        // Zero or a negative count hides both the counter and the add-time button. Otherwise the
        // count is shown as seconds: 12 shows "12S".
        if (restTime <= 0) {
            this.dismissQuickStoriesRestTime();
            return;
        }
        String remainTimeString = restTime + "S";
        ss_preview_content_short_video_time_text.setText(remainTimeString);
        ss_preview_content_short_video_time_text.setVisibility(View.VISIBLE);
    }

    @Override
    public void requestDataError(Exception e) {
        this.dismissProgress();
    }

    @Override
    protected void onProgressCancelListener(DialogInterface dialog) {
    }

    /**
     * Finishes a browse or settings tap that first had to load camera info. `tag` is the string
     * onClick passed to presenter.loadCameraInfo. The same busy and SD card checks as onClick run
     * before navigating, and any other tag only dismisses the progress dialog.
     */
    @Override
    public void loadCameraInfoSucc(String tag) {
        this.dismissProgress();
        if (tag.equals("ivBrowseFile")) {
            if (presenter.workState != null && presenter.workState.getState() == SSystemWorkState.SS_STATE_WORKING) {
                this.showToast(R.string.ss_operate_refuse);
                return;
            }
            if (presenter.tfCardInfo == null || presenter.tfCardInfo.sdState == null || presenter.tfCardInfo.sdState
                    == SSTFCardInfo.TFCardState.NONE) {
                this.showToast(R.string.ss_sd_out);
                return;
            }
            dumpToPlayback();
        } else if (tag.equals("ivSettings")) {
            if (presenter.workState != null && presenter.workState.getState() == SSystemWorkState.SS_STATE_WORKING) {
                this.showToast(R.string.ss_operate_refuse);
                return;
            }
            dumpToSetting();
        }
    }

    private void dismissQuickStoriesRestTime() {
        ss_preview_content_short_video_time_text.setVisibility(View.GONE);
        this.dismissQuickStoriesOperateUI();
    }

    @Override
    public void showFastSetting(String curMode, String fastSettingValue) {
        // Stores the value in the presenter for the snapshot, then shows the capture panel with
        // the mode's icon and the value as its text.
        if (ss_preview_content_capture == null | ss_preview_content_type == null) return;
        presenter.fastSettingValue = fastSettingValue;
        ss_preview_content_capture.setVisibility(View.VISIBLE);
        ss_preview_content_type.setImageResource(SSExchangeWorkMode.workModeToResId(curMode));
        ss_preview_content_info.setText(fastSettingValue);
    }

    @Override
    public void dismissFastSetting() {
        if (ss_preview_content_capture == null) return;
        ss_preview_content_capture.setVisibility(View.INVISIBLE);
    }

    @Override
    public void updateOperateCommandUI(SSystemWorkState workState) {
        Log.e(TAG, "updateIvCommandUI: " + workState.toString());
        this.updateCommandRes(presenter.allWorkMode, workState);
        updateCommandUI(workState);
        if (workState.getEvent() == 10700000L) {
            showToast(R.string.ss_sd_out);
            hideSdCardUI();
        } else if (workState.getEvent() == 11700006L) showToast(R.string.ss_sd_in);
    }


    /**
     * Turns start and end events into on-screen messages and the record countdown for video and
     * photo modes. A mode-change event first shows the new mode's name in a centred toast. The
     * countdown starts at half the reported past time: a past time of 20 starts it at 10.
     */
    private void updateCommandUI(SSystemWorkState workState) {
        Log.e("SSPreviewNewActivity", workState.toString());
        if (workState.getEvent() == SSystemWorkState.SS_EVENT_MODE)
            showCenterToast(SSFileUtils.getInstance().changeStr(workState.getWorkMode()));
        presenter.screenRotateOperate();
        if (SSExchangeWorkMode.isVideoMode(presenter.allWorkMode, workState.getWorkMode()) && workState.getState()
                == SSystemWorkState.SS_STATE_WORKING && workState.getEvent() == SSystemWorkState.SS_EVENT_START || workState.getEvent() == SSystemWorkState.SS_EVENT_VIDEO_START || workState.getEvent()
                == SSystemWorkState.SS_EVENT_AMBA_VIDEO_START) {
            sv_message.showNormalMessage(R.string.ss_event_start_record, 1500);
            presenter.startRecordCountDown(workState.getPastTime() / 2);
            if (workState.getWorkMode().equals("Quick Video")) {
                showExitQuickVideoOperateUI();
            } else if (workState.getWorkMode().equals("Quick Stories")) {
                // Each Quick Stories recording starts with no added time, so the 30-second limit
                // check in onClick starts from the base record time.
                presenter.quickStoriesAddTime = 0;
                showQuickStoriesOperateUI();
            }
        } else if (SSExchangeWorkMode.isVideoMode(presenter.allWorkMode, workState.getWorkMode()) && workState
                .getState() == SSystemWorkState.SS_STATE_STANDBY && workState.getEvent() == SSystemWorkState.SS_EVENT_END || workState.getEvent() == SSystemWorkState.SS_EVENT_VIDEO_END || workState
                .getEvent() == SSystemWorkState.SS_EVENT_AMBA_VIDEO_END) {
            sv_message.showFinishMessage(R.string.ss_event_save, 1500);
            presenter.finishRecordCountDown();
            if (workState.getWorkMode().equals("Quick Video")) {
                dismissExitQuickVideoOperateUI();
                // One second after Quick Video ends, the presenter is asked for the current work
                // mode.
                mainUIUpdateHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (SSPreviewNewActivity.this.presenter != null) {
                            SSPreviewNewActivity.this.presenter.getCurWorkMode();
                        }
                    }
                }, 1000L);
            } else if (workState.getWorkMode().equals("Quick Stories")) {
                dismissQuickStoriesOperateUI();
            }
        } else if (SSExchangeWorkMode.isPhotoMode(presenter.allWorkMode, workState.getWorkMode()) && workState
                .getState() == SSystemWorkState.SS_STATE_WORKING && workState.getEvent() == SSystemWorkState.SS_EVENT_START || workState.getEvent() == SSystemWorkState.SS_EVENT_PHOTO_START || workState
                .getEvent() == SSystemWorkState.SS_EVENT_AMBA_PHOTO_START) {
            // Timing Photo runs the same countdown as recording. Lapse and Timelapse Photo and the
            // Burst, Long Exposure and Raw modes show a loading message with no duration; other
            // photo modes show a 1500 ms message.
            if (workState.getWorkMode().equals("Timing Photo")) {
                presenter.startRecordCountDown(workState.getPastTime() / 2);
            } else if (workState.getWorkMode().equals("Lapse Photo") || workState.getWorkMode()
                    .equals("Timelapse Photo")) {
                sv_message.showLoadingMessage(getString(R.string.mode_photo_timer) + "...");
            } else if (workState.getWorkMode().equals("Burst Photo") | workState.getWorkMode()
                    .equals("Long Exposure") | workState.getWorkMode().equals("Raw Photo")) {
                sv_message.showLoadingMessage(getString(R.string.ss_event_start_photo));
            } else {
                sv_message.showNormalMessage(R.string.ss_event_start_photo, 1500);
            }
        } else if (SSExchangeWorkMode.isPhotoMode(presenter.allWorkMode, workState.getWorkMode()) && workState
                .getState() == SSystemWorkState.SS_STATE_STANDBY && workState.getEvent() == SSystemWorkState.SS_EVENT_END || workState.getEvent() == SSystemWorkState.SS_EVENT_PHOTO_END || workState
                .getEvent() == SSystemWorkState.SS_EVENT_AMBA_PHOTO_END) {
            sv_message.showFinishMessage(R.string.ss_event_save, 1500);
            // Only Timing Photo started a countdown, so only it has one to stop.
            if (workState.getWorkMode().equals("Timing Photo")) {
                presenter.finishRecordCountDown();
            }
        }
    }

    /**
     * The button is offered only below 30 seconds of record time. Each tap adds 5 and it hides at
     * 30: with a record time of 15, the third tap brings 15 + 15 to 30 and hides it.
     */
    @Override
    public void showQuickStoriesOperateUI() {
        //short video can add time 5s
        if (presenter.quickStoriesRecordTime < 30)
            ss_preview_content_short_video_add_time.setVisibility(View.VISIBLE);
    }

    private void dismissQuickStoriesOperateUI() {
        ss_preview_content_short_video_time_text.setVisibility(View.GONE);
        ss_preview_content_short_video_add_time.setVisibility(View.GONE);
    }

    private void showAddTimeTip() {
        ss_preview_content_short_video_add_time_text.setVisibility(View.VISIBLE);
        // The tip hides after 1500 ms. Each tap posts its own dismissal on a new main-looper
        // Handler.
        new Handler(Looper.getMainLooper()).postDelayed(this::dismissAddTimeTip, 1500);
    }

    private void dismissAddTimeTip() {
        ss_preview_content_short_video_add_time_text.setVisibility(View.GONE);
    }


    public void dismissAddTimeButton() {
        ss_preview_content_short_video_add_time.setVisibility(View.GONE);

    }


    @Override
    public void showExitQuickVideoOperateUI() {
        ss_preview_content_exit_quick_video.setVisibility(View.VISIBLE);
    }

    private void dismissExitQuickVideoOperateUI() {
        ss_preview_content_exit_quick_video.setVisibility(View.GONE);
    }

    /**
     * Chooses the command button image by mode kind and work state, and any working state hides
     * the bars at once. In "Video and Photo" standby, photo start and end events leave the record
     * icon unchanged. In Raw, Burst and Long Exposure photo modes the button is disabled while
     * working and enabled again at photo standby.
     */
    private void updateCommandRes(HashMap<String, ArrayList<String>> allWorkMode, SSystemWorkState workState) {
        if (workState == null) return;
        if (workState.getState() == SSystemWorkState.SS_STATE_WORKING) hideMainUI(false);
        if (SSExchangeWorkMode.isVideoMode(allWorkMode, workState.getWorkMode())) {
            if (workState.getState() == SSystemWorkState.SS_STATE_STANDBY) {
                if (workState.getWorkMode().equals("Video and Photo") && (workState.getEvent() == SSystemWorkState.SS_EVENT_PHOTO_START ||
                        workState.getEvent() == SSystemWorkState.SS_EVENT_PHOTO_END))
                    return;
                ss_preview_content_command.setImageResource(R.drawable.selector_record_start);
            } else if (workState.getState() == SSystemWorkState.SS_STATE_WORKING) {
                ss_preview_content_command.setImageResource(R.drawable.selector_record_stop);
            }
        } else if (SSExchangeWorkMode.isPhotoMode(allWorkMode, workState.getWorkMode())) {
            String tmp = workState.getWorkMode();
            if (workState.getState() == SSystemWorkState.SS_STATE_STANDBY) {
                ss_preview_content_command.setImageResource(R.drawable.selector_capture);
                ss_preview_content_command.setEnabled(true);
            } else if (workState.getState() == SSystemWorkState.SS_STATE_WORKING) {
                //连拍、长曝光和RAW拍照进行中时禁用按钮
                boolean isBurst = tmp.equals("Burst Photo") | tmp.equals("Long Exposure");
                if (tmp.equals("Raw Photo") | isBurst) {
                    ss_preview_content_command.setEnabled(false);
                }
                ss_preview_content_command.setImageResource(R.drawable.selector_capture_stop);
            }
        }
    }

    /**
     * Packs the presenter's shared fields into a parcelable. It goes into the saved instance state
     * and is handed to the playback and settings screens, which can return one under
     * TAG_SS_PREVIEW_SAVE.
     */
    public SSPreviewSaveInfo getSaveInfo() {
        return new SSPreviewSaveInfo(presenter.curWorkMode,
                presenter.workState,
                presenter.ivCommandRes,
                presenter.resolutionString,
                presenter.modeImageRes,
                presenter.fastSettingValue,
                presenter.quickStoriesRecordTime,
                presenter.tfCardInfo,
                presenter.batteryInfo,
                presenter.allWorkMode);
    }

    /**
     * -1 stands for "no logo" for the app types listed with it and for any other type.
     */
    private int selectMainTopLogo() {
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) return R.drawable.logo_main_xtu;
        else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YUTU) return R.drawable.yutupro_main_logo;
        else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YINGYAN) return R.drawable.yingyan_main_logo;
        else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_LAMAX) return R.drawable.lamax_main_logo;
        else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_X9) return R.drawable.logo_main_x9;
        else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_SUPERMO) return -1;
        else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX) return -1;
        else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_UVEX) return -1;
        else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_KBX) return -1;
        else return -1;
    }

    private void selectMainLogo() {
        if (ss_preview_content_main_logo == null) return;
        int id = selectMainTopLogo();
        // A -1 from selectMainTopLogo hides the logo view instead of setting an image.
        if (id == -1) ss_preview_content_main_logo.setVisibility(View.INVISIBLE);
        else ss_preview_content_main_logo.setImageResource(id);
    }


    @Override
    public void showRecordCountUI() {
        if (ss_preview_content_record_time_bar == null) return;
        ss_preview_content_record_time_bar.setVisibility(View.VISIBLE);
        // Car Looping shows the loop icon in place of the record dot. curWorkMode must be non-null
        // here.
        if (presenter.curWorkMode.equals("Car Looping")) ss_preview_content_loop_recording
                .setVisibility(View.VISIBLE);
        else ss_preview_content_record_sign.setVisibility(View.VISIBLE);
        ss_preview_content_record_time.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissRecordCountUI() {
        if (ss_preview_content_record_time_bar == null) return;
        ss_preview_content_record_time_bar.setVisibility(View.GONE);
        ss_preview_content_loop_recording.setVisibility(View.GONE);
        ss_preview_content_record_sign.setVisibility(View.GONE);
        ss_preview_content_record_time.setVisibility(View.GONE);
    }

    @Override
    public void updateCDTimeString(int countDown) {
        if (ss_preview_content_record_time == null) return;
        String timeString = presenter.time2String(countDown);
        ss_preview_content_record_time.setText(timeString);
    }

    @Override
    public void updateWiFiRssiUI(WifiManager wifiManager) {
        WifiInfo info = wifiManager.getConnectionInfo();
        int rssi = info.getRssi();
        // calculateSignalLevel with 5 levels maps the RSSI to a level from 0 to 4.
        int level = WifiManager.calculateSignalLevel(rssi, 5);
        this.updateWiFiLevel(level);
    }

    @Override
    public void dumpToPlayback() {
        SSPlaybackActivity.startSSPlaybackActivity(this, getSaveInfo());
    }

    @Override
    public void dumpToSetting() {
        // Nothing opens without a current mode, because the settings screen is started for that
        // mode.
        if (presenter == null || presenter.curWorkMode == null) return;
        SSModeSettingActivity.startSSModeSettingActivity(SSPreviewNewActivity.this, presenter.curWorkMode,
                getSaveInfo());
    }


    /**
     * Handles every view that ViewBinder gives a click listener, switching on the view ID. The
     * browse, settings, capture-panel and mode taps are refused with ss_operate_refuse while the
     * device is working.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exit_quick_video:
                presenter.exitQuickRec();
                presenter.getCurWorkMode();
                break;
            case R.id.ivCommand:
                if (presenter.tfCardInfo == null) {
                    this.showToast(R.string.ss_sd_out);
                } else {
                    // A missing or errored card refuses with ss_sd_out, and a full card with
                    // ss_sd_full, before commandOperation can run.
                    if (presenter.tfCardInfo.sdState == null || presenter.tfCardInfo.sdState == SSTFCardInfo.TFCardState.NONE || presenter.tfCardInfo.sdState == SSTFCardInfo.TFCardState.ERROR) {
                        this.showToast(R.string.ss_sd_out);
                        return;
                    }
                    if (presenter.tfCardInfo.sdState == SSTFCardInfo.TFCardState.FULL) {
                        this.showToast(R.string.ss_sd_full);
                        return;
                    }
                }
                presenter.commandOperation();
                break;
            case R.id.ivBrowseFile:
                // When camera info is not loaded yet, it is loaded with a progress dialog, and
                // loadCameraInfoSucc finishes the tap using the "ivBrowseFile" tag.
                if (CameraInforLocalDataUtils.getInstance().getCameraInfors() == null) {
                    showProgress();
                    presenter.loadCameraInfo("ivBrowseFile");
                } else {

                    if (presenter.workState != null && presenter.workState.getState() == SSystemWorkState.SS_STATE_WORKING) {
                        this.showToast(R.string.ss_operate_refuse);
                        return;
                    }
                    if (presenter.tfCardInfo == null || presenter.tfCardInfo.sdState == null || presenter.tfCardInfo.sdState == SSTFCardInfo.TFCardState.NONE) {
                        this.showToast(R.string.ss_sd_out);
                        return;
                    }
                    dumpToPlayback();
                }

                break;
            case R.id.ivSettings:
                // Same deferral as browse, tagged "ivSettings".
                if (CameraInforLocalDataUtils.getInstance().getCameraInfors() == null) {
                    showProgress();
                    presenter.loadCameraInfo("ivSettings");
                } else {

                    if (presenter.workState != null && presenter.workState.getState() == SSystemWorkState.SS_STATE_WORKING) {
                        this.showToast(R.string.ss_operate_refuse);
                        return;
                    }
                    dumpToSetting();
                }
                break;
            case R.id.layoutSetCapture:
                if (presenter.workState != null && presenter.workState.getState() == SSystemWorkState.SS_STATE_WORKING) {
                    this.showToast(R.string.ss_operate_refuse);
                    return;
                }
                this.showMainUI();
                presenter.showFastSettingPopupWindow(this, ss_preview_content_capture);
                break;
            case R.id.layoutSetMode:
                //拍照或录制过程中显示不可操作
                if (presenter.workState != null && presenter.workState.getState() == SSystemWorkState.SS_STATE_WORKING) {
                    this.showToast(R.string.ss_operate_refuse);
                    return;
                }
                // The same one-video-mode condition that hides the "more" arrow in
                // updateModeMenuIcon.
                if (presenter.allWorkMode == null || presenter.allWorkMode.get("video") == null || presenter
                        .allWorkMode.get("video").size() == 1) {
                    return;
                }
                presenter.showModeSelectPopupWindow(ss_preview_set_mode);
                break;
            case R.id.short_video_add_time:
                //add time to remain short video record time
                presenter.quickStoriesAddTime += 5;

                presenter.quickStoriesAddTime();
                showAddTimeTip();
                if (presenter.quickStoriesRecordTime + presenter.quickStoriesAddTime >= 30) dismissAddTimeButton();
                break;
            case R.id.ss_preview_main:
                // The info bar's visibility decides whether a tap on the preview hides or shows
                // the bars.
                if (ss_preview_content_layout_info.getVisibility() == View.VISIBLE) {
                    hideMainUI(false);
                } else {
                    showMainUI();
                }
                break;
        }
    }


    /**
     * Runs all bar changes on the main thread. Show is ignored while the device is working, so the
     * bars stay hidden during capture; it shows the bars and queues a hide 10 s later. Hide also
     * closes the mode and fast-setting popups so they do not stay open over hidden bars.
     */
    private final Handler mainUIUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_WHAT_SHOW_MAIN_UI:
                    if (presenter.workState != null && presenter.workState.getState() == SSystemWorkState.SS_STATE_WORKING) return;
                    ss_preview_content_layout_info.setVisibility(View.VISIBLE);
                    ss_preview_content_setting_bar.setVisibility(View.VISIBLE);

                    ss_preview_content_browse_file.setVisibility(View.VISIBLE);
                    ss_preview_content_resolution.setVisibility(View.VISIBLE);
                    ss_preview_content_storage_usage.setVisibility(View.VISIBLE);
                    ss_preview_content_storage_available.setVisibility(View.VISIBLE);
                    ss_preview_set_mode.setVisibility(View.VISIBLE);
                    hideMainUI(true);
                    break;
                case HANDLER_WHAT_HIDE_MAIN_UI:
                    ss_preview_content_layout_info.setVisibility(View.INVISIBLE);
                    ss_preview_content_setting_bar.setVisibility(View.INVISIBLE);

                    ss_preview_content_browse_file.setVisibility(View.INVISIBLE);
                    ss_preview_content_resolution.setVisibility(View.INVISIBLE);
                    ss_preview_content_storage_usage.setVisibility(View.INVISIBLE);
                    ss_preview_content_storage_available.setVisibility(View.INVISIBLE);
                    if (presenter.ssModeSelectPopupWindow != null && presenter.ssModeSelectPopupWindow.isShowing())
                        presenter.ssModeSelectPopupWindow.dismiss();
                    if (presenter.ssFastSettingPopupWindow != null && presenter.ssFastSettingPopupWindow
                            .isShowing()) presenter.ssFastSettingPopupWindow.dismiss();
                    ss_preview_set_mode.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    @Override
    public int setContentRes() {
        // The layout whose views ViewBinder binds.
        return R.layout.activity_preview_new;
    }
}
