/*
 * Plays a camera's live stream in an ijk-based VideoView and draws an overlay of controls and
 * status whose values live in public fields of SSPreviewPresenter. The presenter calls back
 * through the ISSPreview methods here. Device status arrives as broadcasts with an "ss_data"
 * string, which MessageReceiver parses into an SSystemWorkState and routes through
 * updateOperateCommandUI. The layout holds both a portrait and a landscape container, and initView
 * binds one shared set of fields to whichever matches the orientation. State is carried across
 * recreation and trips to playback or settings as an SSPreviewSaveInfo, built by getSaveInfo and
 * applied by updateUIBySaveState. The stream, receiver and polling start in onStart and stop in
 * onStop, while the Wi-Fi receiver follows onResume and onPause.
 */
package com.ralrovo.ui.preview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelix.widget.VideoView;
import com.callario.xtugo.R;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.ralrovo.Interface.ISSPreview;
import com.ralrovo.SSCommandUtil;
import com.ralrovo.SSMessageService;
import com.ralrovo.base.BaseSSActivity;
import com.ralrovo.bean.SSBatteryInfo;
import com.ralrovo.bean.SSPreviewSaveInfo;
import com.ralrovo.bean.SSTFCardInfo;
import com.ralrovo.bean.SSystemWorkState;
import com.ralrovo.data.SSFileUtils;
import com.ralrovo.data.SSResponseParse;
import com.ralrovo.ui.playback.SSPlaybackActivity;
import com.ralrovo.ui.setting.SSModeSettingActivity;
import com.ralrovo.util.SSExchangeWorkMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Serves as the presenter's view, because initPresenter passes this to setView. Most view methods
 * wrap their widget changes in runOnUiThread, so they can be called from any thread. Many of them
 * also write the value they show back into a presenter field, which keeps getSaveInfo in step with
 * the screen.
 */
public class SSPreviewActivity extends BaseSSActivity implements ISSPreview {

    /**
     * Key for the SSPreviewSaveInfo parcel, both in the instance-state bundle and in result
     * intents read by onActivityResult.
     */
    public static final String TAG_SS_PREVIEW_SAVE = "ss_preview_save";
    /**
     * The two message codes for mainUIUpdateHandler only need to differ from each other.
     */
    private static final int HANDLER_WHAT_HIDE_MAIN_UI = 0x528;
    private static final int HANDLER_WHAT_SHOW_MAIN_UI = 0x527;
    /**
     * Assigned before super.onCreate runs, so it is already set if the base class reaches addData
     * from its own onCreate. addData uses it to restore the overlay instead of asking the device
     * for parameters.
     */
    private Bundle savedInstanceState;

    /**
     * The ss_preview_content_* fields point at either the portrait or the landscape views,
     * depending on which of initPortView or initLandView last ran. ss_preview_content_main_logo is
     * assigned only by initPortView.
     */
    private LinearLayout ss_preview_content_layout_info;
    private ImageView ss_preview_content_main_logo;
    private ImageView ss_preview_content_wifi_signal;
    private ImageView ss_preview_content_battery_capacity;
    private ProgressBar ss_preview_content_storage_usage;
    private TextView ss_preview_content_storage_available;

    private RelativeLayout ss_preview_content_setting_bar;
    private ImageView ss_preview_content_mode_menu;
    private RelativeLayout ss_preview_content_capture;
    private TextView ss_preview_content_resolution;
    private ImageView ss_preview_content_type;
    private TextView ss_preview_content_info;
    private ImageView ss_preview_content_loop_recording;
    private ImageView ss_preview_content_record_sign;
    private RelativeLayout ss_preview_content_record_time_bar;
    private TextView ss_preview_content_record_time;
    private TextView ss_preview_content_short_video_time_text;
    private ImageView ss_preview_content_short_video_add_time;
    private TextView ss_preview_content_short_video_add_time_text;
    /**
     * Seconds the user has added to the current Quick Stories recording. Each tap adds 5, and it
     * is reset to 0 on each Quick Stories video start. RecordCountDownTimer adds it to
     * presenter.quickStoriesRecordTime to compute the time left.
     */
    private int quickStoriesAddTime = 0;
    private ImageView ss_preview_content_setting;
    private ImageView ss_preview_content_browse_file;
    private ImageView ss_preview_content_command;

    private ImageView ss_preview_content_exit_quick_video;

    private VideoView ss_preview_video_view;
    /**
     * Only the set-mode view of the current orientation is bound, so the other may be null. Every
     * use of these two fields checks for null first.
     */
    private RelativeLayout ss_preview_land_set_mode;
    private LinearLayout ss_preview_port_set_mode;
    private MessageReceiver messageReceiver;
    private ServiceConnection ssMessageConnection;
    /**
     * Holds at most one running timer, because startRecordCountDown finishes the old one before
     * creating a new one.
     */
    private RecordCountDownTimer recordCountDownTimer;

    private WifiManager wifiManager;
    private WifiSignalReceiver wifiSignalReceiver;

    /**
     * Set to true only when the native player libraries loaded. destroyVideoView skips its native
     * teardown while this is false.
     */
    private boolean isIjkInit = false;

    private SSPreviewPresenter presenter;

    // Shows the main controls, and hides them again after a delay
    private final Handler mainUIUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // HIDE hides the overlay and dismisses any open presenter popup. SHOW reveals the
            // overlay and then calls hideMainUI, which queues a HIDE 10 s later. Because
            // hideMainUI first removes any pending HIDE, each show restarts the 10 s countdown.
            switch (msg.what) {
                case HANDLER_WHAT_HIDE_MAIN_UI:
                    // INVISIBLE rather than GONE keeps each view's layout space, so the remaining
                    // views do not shift when the overlay hides.
                    ss_preview_content_layout_info.setVisibility(View.INVISIBLE);

                    ss_preview_content_setting_bar.setVisibility(View.INVISIBLE);
                    ss_preview_content_browse_file.setVisibility(View.INVISIBLE);
                    ss_preview_content_resolution.setVisibility(View.INVISIBLE);

                    ss_preview_content_storage_usage.setVisibility(View.INVISIBLE);
                    ss_preview_content_storage_available.setVisibility(View.INVISIBLE);

                    // Popups anchored to the controls are closed along with them, so none stays
                    // open over hidden anchors.
                    if (presenter.ssModeSelectPopupWindow != null && presenter.ssModeSelectPopupWindow.isShowing()) {
                        presenter.ssModeSelectPopupWindow.dismiss();
                    }

                    if (presenter.ssFastSettingPopupWindow != null && presenter.ssFastSettingPopupWindow.isShowing()) {
                        presenter.ssFastSettingPopupWindow.dismiss();
                    }

                    // Chooses the set-mode view of the current orientation, matching the one bound
                    // in initView.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (ss_preview_port_set_mode != null)
                            ss_preview_port_set_mode.setVisibility(View.INVISIBLE);
                    } else {
                        if (ss_preview_land_set_mode != null)
                            ss_preview_land_set_mode.setVisibility(View.INVISIBLE);
                    }

                    break;
                case HANDLER_WHAT_SHOW_MAIN_UI:
                    ss_preview_content_layout_info.setVisibility(View.VISIBLE);
                    ss_preview_content_setting_bar.setVisibility(View.VISIBLE);
                    ss_preview_content_browse_file.setVisibility(View.VISIBLE);
                    ss_preview_content_resolution.setVisibility(View.VISIBLE);

                    ss_preview_content_storage_usage.setVisibility(View.VISIBLE);
                    ss_preview_content_storage_available.setVisibility(View.VISIBLE);

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (ss_preview_port_set_mode != null)
                            ss_preview_port_set_mode.setVisibility(View.VISIBLE);
                    } else {
                        if (ss_preview_land_set_mode != null)
                            ss_preview_land_set_mode.setVisibility(View.VISIBLE);
                    }

                    // Re-arms auto-hide, so the overlay disappears 10 s after the most recent
                    // show.
                    hideMainUI();

                    break;
            }

        }
    };

    /**
     * Starts the screen with no extras, so its state comes either from the device through
     * requestPreviewParams or from a saved bundle.
     */
    public static void startSSPreviewActivity(Context context) {
        Intent intent = new Intent(context, SSPreviewActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getSaveInfo reads presenter fields, so presenter must already exist. addData creates it
        // during creation.
        outState.putParcelable(TAG_SS_PREVIEW_SAVE, getSaveInfo());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returning playback or settings screen reports RESULT_OK with a parcel of its
        // SSPreviewSaveInfo. The old presenter's polling is stopped before initPresenter replaces
        // it, so two pollers never run at once. The new presenter is then filled from the parcel.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (presenter != null) {
                presenter.stopSDCardPolling();
                presenter.stopBatteryPolling();
            }
            initPresenter();
            presenter.startSDCardPolling();
            presenter.startBatteryPolling();
            // get parcel
            SSPreviewSaveInfo info = data.getParcelableExtra(TAG_SS_PREVIEW_SAVE);
            updateUIBySaveState(info);
            // Updates the command icon from the returned work state against the restored mode
            // table.
            updateCommandRes(presenter.allWorkMode, info.getWorkState());

            // For request code 0, the device is also asked for the parameters of the returned
            // mode. requireNonNull makes a missing parcel a caught exception, which skips only
            // that request.
            if (requestCode == 0) {
                try {
                    Objects.requireNonNull(info);
                    presenter.requestCurWorkModeParams(info.getCurMode());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            presenter.updateTFCard();
        }

        // These three calls run for every result, whatever its code. They rebind the views for the
        // current orientation and register the receivers. The registration helpers are guarded, so
        // a later onStart or onResume does not register twice.
        initView();

        registerMessageReceiver();

        registerAndUpdateWifi();
    }


    @Override
    public int setContentRes() {
        return R.layout.activity_s_s_preview;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The stream is restarted on each start, since onStop destroys it. Polling resumes only
        // once a presenter exists.
        initIjkVideoView();
        registerMessageReceiver();
        if (presenter != null) {
            presenter.startSDCardPolling();
            presenter.startBatteryPolling();
        }
    }

    /**
     * The null check on messageReceiver makes repeated calls, for example from onActivityResult
     * and then onStart, register only once. Binding with BIND_AUTO_CREATE creates SSMessageService
     * if it is not running. The connection callbacks here only log.
     */
    private void registerMessageReceiver() {
        if (messageReceiver != null) return;
        messageReceiver = new MessageReceiver();
        registerReceiver(messageReceiver, new IntentFilter("com_callario_xtugo_ralrovo_receive_action"));
        ssMessageConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "onServiceConnected: SSPreviewActivity");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "onServiceDisconnected: SSPreviewActivity");
            }
        };

        bindService(new Intent(this, SSMessageService.class), ssMessageConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Undoes both steps of registerMessageReceiver. Clearing messageReceiver reopens the guard, so
     * the next registration builds a new receiver and a new connection.
     */
    private void unRegisterMessageReceiver() {
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            unbindService(ssMessageConnection);
            messageReceiver = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        destroyVideoView();
        unRegisterMessageReceiver();
        presenter.stopSDCardPolling();
        presenter.stopBatteryPolling();
    }

    @Override
    public void initView() {
        ss_preview_video_view = findViewById(R.id.ss_preview_video_view);

        RelativeLayout ss_preview_content_port = findViewById(R.id.ss_preview_content_port);
        RelativeLayout ss_preview_content_land = findViewById(R.id.ss_preview_content_land);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ss_preview_content_port.setVisibility(View.VISIBLE);
            ss_preview_content_land.setVisibility(View.GONE);

            initPortView();
        } else {
            ss_preview_content_port.setVisibility(View.GONE);
            ss_preview_content_land.setVisibility(View.VISIBLE);

            initLandView();
        }

        FrameLayout mainView = findViewById(R.id.ss_preview_main);
        mainView.setOnClickListener(v -> showMainUI());
        showMainUI();
    }

    @Deprecated
    private void resizeVideoView() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            ss_preview_video_view.setLayoutParams(layoutParams);
        } else {
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    displayMetrics.widthPixels, displayMetrics.heightPixels, Gravity.CENTER);
            ss_preview_video_view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Each call builds a fresh presenter, so any state in the previous one is lost. Callers that
     * need continuity restore it with updateUIBySaveState.
     */
    private void initPresenter() {
        presenter = new SSPreviewPresenter(this);
        presenter.setView(this);
    }

    @Override
    public void addData() {
        initPresenter();
        // init click listener
        ss_preview_content_browse_file.setOnClickListener(v -> {
            if (presenter.workState != null && presenter.workState.getState() == SSystemWorkState.SS_STATE_WORKING) {
                showToast(R.string.ss_operate_refuse);
                return;
            }
            dumpToPlayback();
        });

        ss_preview_content_setting.setOnClickListener(v -> {
            if (presenter.workState != null && presenter.workState.getState() == SSystemWorkState.SS_STATE_WORKING) {
                showToast(R.string.ss_operate_refuse);
                return;
            }
            dumpToSetting();
        });

        ss_preview_content_capture.setOnClickListener(v -> {
            if (presenter.workState != null && presenter.workState.getState() == SSystemWorkState.SS_STATE_WORKING) {
                showToast(R.string.ss_operate_refuse);
                return;
            }
            showMainUI();
            // The fast-setting popup is anchored to the capture view. showMainUI runs first so the
            // anchor is visible.
            presenter.showFastSettingPopupWindow(SSPreviewActivity.this, ss_preview_content_capture);
        });

        ss_preview_content_command.setOnClickListener(v -> {
            // When no card info has arrived yet, a toast warns that no SD card is present, but the
            // command is still sent. Only a missing, erroring or full card blocks it.
            showMainUI();
            if (presenter.tfCardInfo == null) {
                showToast(R.string.ss_sd_out);
            } else {
                if (presenter.tfCardInfo.sdState == SSTFCardInfo.TFCardState.NONE || presenter.tfCardInfo.sdState == SSTFCardInfo.TFCardState.ERROR) {
                    showToast(R.string.ss_sd_out);
                    return;
                } else if (presenter.tfCardInfo.sdState == SSTFCardInfo.TFCardState.FULL) {
                    showToast(R.string.ss_sd_full);
                    return;
                }
            }
            presenter.commandOperation();
        });

        // After leaving quick recording, the current mode is re-read so the overlay follows
        // whatever mode the device returns to.
        ss_preview_content_exit_quick_video.setOnClickListener(v -> {
            presenter.exitQuickRec();
            presenter.getCurWorkMode();
        });

        ss_preview_content_short_video_add_time.setOnClickListener(v -> {
            // Each tap adds 5 s locally and notifies the device. The button hides once the base
            // time plus the additions reaches 30. For example, with a base of 15, three taps give
            // 15 + 15 = 30, and the button hides.
            quickStoriesAddTime += 5;
            presenter.quickStoriesAddTime();
            showAddTimeTip();
            if (quickStoriesAddTime + presenter.quickStoriesRecordTime >= 30) {
                dismissAddTimeButton();
            }
        });

        // init data by saved info
        if (savedInstanceState != null) {
            // A saved parcel restores the overlay and returns early, skipping the parameter
            // request and the polling start below. Polling then starts in onStart, since the
            // presenter now exists.
            SSPreviewSaveInfo info = savedInstanceState.getParcelable(TAG_SS_PREVIEW_SAVE);
            if (info != null) {
                Log.d(TAG, "saveInfo: " + info.toString());
                updateUIBySaveState(info);
                return;
            }
        }
        presenter.requestPreviewParams();
        presenter.startSDCardPolling();
        presenter.startBatteryPolling();
    }

    /**
     * Copies every saved value into the presenter first, because the show methods and getSaveInfo
     * read presenter fields. It then redraws. A null parcel changes nothing. The fast-setting box
     * appears only for modes that SSExchangeWorkMode says need one.
     */
    private void updateUIBySaveState(SSPreviewSaveInfo info) {
        if (info == null) return;
        presenter.curWorkMode = info.getCurMode();
        presenter.workState = info.getWorkState();
        presenter.ivCommandRes = info.getIvCommandRes();
        presenter.resolutionString = info.getResolutionString();
        presenter.modeImageRes = info.getModeImageRes();
        presenter.fastSettingValue = info.getFastSettingValue();
        presenter.quickStoriesRecordTime = info.getQuickStoriesRecordTime();
        presenter.tfCardInfo = info.getTfCardInfo();
        presenter.batteryInfo = info.getBatteryInfo();
        presenter.allWorkMode = info.getAllWorkMode();
        showResolution(info.getResolutionString());
        updateModeMenuIcon(info.getModeImageRes());
        if (SSExchangeWorkMode.isWorkModeNeedFastSetting(info.getCurMode())) {
            showFastSetting(info.getCurMode(), info.getFastSettingValue());
        } else {
            dismissFastSetting();
        }
        showResolution(info.getResolutionString());
        showSdCardState(info.getTfCardInfo());
        showBatteryState(info.getBatteryInfo());
    }

    @Override
    public void initIjkVideoView() {
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            isIjkInit = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            Log.d(TAG, "initIjkVideoView: load ijkplayer so fail");
            isIjkInit = false;
        }

        runOnUiThread(() -> {
            // set video path
            final String livePreview = SSCommandUtil.previewLiveStream();
            Log.d(TAG, "initIjkVideoView: LiveStream: " + livePreview);
            ss_preview_video_view.setVideoPath(livePreview);
            ss_preview_video_view.requestFocus();
            ss_preview_video_view.start();
        });
    }

    @Override
    public void destroyVideoView() {
        // native_profileEnd is only called after a successful native load.
        if (!isIjkInit) return;
        if (ss_preview_video_view != null) {
            ss_preview_video_view.stopPlayback();
        }
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    public void showProgress() {
        runOnUiThread(this::showProgressDialog);
    }

    @Override
    public void dismissProgress() {
        runOnUiThread(this::dismissProgressDialog);
    }

    @Override
    public void updateModeMenuIcon(int resId) {
        // Before views are bound, this returns without updating the presenter field either.
        if (ss_preview_content_mode_menu == null) return;
        presenter.modeImageRes = resId;
        runOnUiThread(() -> ss_preview_content_mode_menu.setImageResource(resId));
    }

    @Override
    public void updateWiFiLevel(int level) {
        if (ss_preview_content_wifi_signal == null) return;
        runOnUiThread(() -> ss_preview_content_wifi_signal.setImageLevel(level));
    }

    @Override
    public void showMainUI() {
        if (mainUIUpdateHandler == null) return;
        mainUIUpdateHandler.removeMessages(HANDLER_WHAT_SHOW_MAIN_UI);
        mainUIUpdateHandler.sendEmptyMessage(HANDLER_WHAT_SHOW_MAIN_UI);
    }

    @Override
    public void hideMainUI() {
        if (mainUIUpdateHandler == null) return;
        mainUIUpdateHandler.removeMessages(HANDLER_WHAT_HIDE_MAIN_UI);
        mainUIUpdateHandler.sendEmptyMessageDelayed(HANDLER_WHAT_HIDE_MAIN_UI, 10000);
    }

    @Override
    public void showSdCardState(SSTFCardInfo info) {
        // Skips the update when no card info is present, leaving the storage views as they were.
        if (ss_preview_content_storage_usage == null | ss_preview_content_storage_available == null | info == null)
            return;
        runOnUiThread(() -> {
            if (info != null) {
                ss_preview_content_storage_usage.setVisibility(View.VISIBLE);
                ss_preview_content_storage_available.setVisibility(View.VISIBLE);
            }
            // The bar's max and progress are the raw total and used values. The label divides each
            // by 1024 and prints one decimal with a G suffix, so used 3072 and total 30720 show as
            // "3.0G/30.0G". String.format uses the default locale, so the decimal separator
            // follows the device.
            int total = info.total;
            int used = info.used;
            ss_preview_content_storage_usage.setMax(total);
            ss_preview_content_storage_usage.setProgress(used);
            ss_preview_content_storage_available.setText(String.format("%.1fG/%.1fG", used / 1024f, total / 1024f));
        });
    }

    @Override
    public void hideSdCardUI() {
        if (ss_preview_content_storage_usage == null | ss_preview_content_storage_available == null)
            return;
        runOnUiThread(() -> {
            ss_preview_content_storage_usage.setVisibility(View.INVISIBLE);
            ss_preview_content_storage_available.setVisibility(View.INVISIBLE);
        });
    }

    @Override
    public void showBatteryState(SSBatteryInfo info) {
        if (ss_preview_content_battery_capacity == null || info == null) return;
        runOnUiThread(() -> {
            showMainUI();
            ss_preview_content_battery_capacity.setVisibility(View.VISIBLE);
            // Charging or on AC shows the charging animation, and the cast assumes that drawable
            // is an AnimationDrawable. Otherwise the level drawable is shown with the capacity as
            // its level.
            if (info.bCharging | info.bAC) {
                ss_preview_content_battery_capacity.setImageResource(R.drawable.animation_charging);
                AnimationDrawable drawable = (AnimationDrawable) ss_preview_content_battery_capacity.getDrawable();
                drawable.start();
            } else {
                ss_preview_content_battery_capacity.setImageResource(R.drawable.level_battery);
                ss_preview_content_battery_capacity.setImageLevel(info.capacity);
            }
        });
    }

    @Override
    public void hideBatteryUI() {
        if (ss_preview_content_battery_capacity == null) return;
        runOnUiThread(() -> ss_preview_content_battery_capacity.setVisibility(View.INVISIBLE));
    }

    @Override
    public void showResolution(String resolution) {
        if (ss_preview_content_resolution == null) return;
        if (resolution == null) {
            presenter.resolutionString = null;
            dismissResolution();
            return;
        }
        presenter.resolutionString = resolution;
        runOnUiThread(() -> {
            ss_preview_content_resolution.setVisibility(View.VISIBLE);
            ss_preview_content_resolution.setText(resolution);
        });
    }

    @Override
    public void dismissResolution() {
        if (ss_preview_content_resolution == null) return;
        runOnUiThread(() -> ss_preview_content_resolution.setVisibility(View.INVISIBLE));
    }

    private void showQuickStoriesRestTime(int restTime) {
        // A rest time of zero or below hides the label. Otherwise it shows the seconds with an "S"
        // suffix, for example 8 becomes "8S".
        if (restTime <= 0) {
            dismissQuickStoriesRestTime();
            return;
        }
        runOnUiThread(() -> {
            String restText = restTime + "S";
            ss_preview_content_short_video_time_text.setText(restText);
            ss_preview_content_short_video_time_text.setVisibility(View.VISIBLE);
        });
    }

    private void dismissQuickStoriesRestTime() {
        runOnUiThread(() -> ss_preview_content_short_video_time_text.setVisibility(View.GONE));
    }

    @Override
    public void showFastSetting(String workMode, String fastSettingValue) {
        if (ss_preview_content_capture == null || ss_preview_content_type == null)
            return;

        presenter.fastSettingValue = fastSettingValue;
        runOnUiThread(() -> {
            ss_preview_content_capture.setVisibility(View.VISIBLE);
            ss_preview_content_type.setImageResource(SSExchangeWorkMode.workModeToResId(workMode));
            ss_preview_content_info.setText(fastSettingValue);
        });
    }

    @Override
    public void dismissFastSetting() {
        if (ss_preview_content_capture == null) return;
        runOnUiThread(() -> ss_preview_content_capture.setVisibility(View.INVISIBLE));
    }

    @Override
    public void updateOperateCommandUI(SSystemWorkState state) {
        Log.e(TAG, "updateIvCommandUI: " + state.toString());

        showMainUI();
        updateCommandRes(presenter.allWorkMode, state);
        updateCommandUI(state);

        if (state.getEvent() == 10700000) {
            showToast(R.string.ss_sd_out);
            hideSdCardUI();
        } else if (state.getEvent() == 11700006) {
            showToast(R.string.ss_sd_in);
        }
    }

    /**
     * Runs on the UI thread. A mode-change event toasts the readable mode name, and
     * presenter.screenRotateOperate runs for every event. A video start counts from the device's
     * elapsed time in getPastTime, so a recording already running shows its true length. Quick
     * Video start shows the exit button, and Quick Stories start resets the added time.
     */
    private void updateCommandUI(SSystemWorkState state) {
        runOnUiThread(() -> {
            if (state.getEvent() == SSystemWorkState.SS_EVENT_MODE) {
                showCenterToast(SSFileUtils.getInstance().changeStr(state.getWorkMode()));
            }
            presenter.screenRotateOperate();

            if (state.getEvent() == SSystemWorkState.SS_EVENT_VIDEO_START) {
                // start record
                showCenterToast(R.string.ss_event_start_record);
                startRecordCountDown(state.getPastTime());

                if (state.getWorkMode().equals("Quick Video")) {
                    showExitQuickVideoOperateUI();
                } else if (state.getWorkMode().equals("Quick Stories")) {
                    quickStoriesAddTime = 0; // reset add time;
                    showQuickStoriesOperateUI();
                }
            } else if (state.getEvent() == SSystemWorkState.SS_EVENT_VIDEO_END) {
                // stop record
                showCenterToast(R.string.ss_event_save);
                // Ending a video stops the counter. For Quick Video it also re-reads the mode,
                // because the device leaves quick mode after saving.
                finishRecordCountDown();

                if (state.getWorkMode().equals("Quick Video")) {
                    dismissExitQuickVideoOperateUI();
                    presenter.getCurWorkMode();
                } else if (state.getWorkMode().equals("Quick Stories")) {
                    dismissQuickStoriesOperateUI();
                }
            } else if (state.getEvent() == SSystemWorkState.SS_EVENT_PHOTO_START) {
                // start capture
                showCenterToast(R.string.ss_event_start_photo);
                // Among photo starts, only Timing Photo gets a counter. RecordCountDownTimer
                // counts it down instead of up.
                if (state.getWorkMode().equals("Timing Photo")) {
                    startRecordCountDown(state.getPastTime());
                }
            } else if (state.getEvent() == SSystemWorkState.SS_EVENT_PHOTO_END) {
                // stop capture
                showCenterToast(R.string.ss_event_save);
                finishRecordCountDown();
            }
        });
    }

    @Override
    public void showQuickStoriesOperateUI() {
        runOnUiThread(() -> {
            if (presenter.quickStoriesRecordTime < 30) {
                ss_preview_content_short_video_add_time.setVisibility(View.VISIBLE);
            }
        });
    }

    private void dismissQuickStoriesOperateUI() {
        runOnUiThread(() -> {
            ss_preview_content_short_video_time_text.setVisibility(View.GONE);
            ss_preview_content_short_video_add_time.setVisibility(View.GONE);
        });
    }

    /**
     * Shows the tip for 1500 ms. Each call posts its own dismissal on a new main-thread Handler,
     * so after quick repeated taps the label hides 1.5 s after the first of them.
     */
    private void showAddTimeTip() {
        runOnUiThread(() -> ss_preview_content_short_video_add_time_text.setVisibility(View.VISIBLE));
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::dismissAddTimeTip, 1500);
    }

    private void dismissAddTimeTip() {
        runOnUiThread(() -> ss_preview_content_short_video_add_time_text.setVisibility(View.GONE));
    }

    public void dismissAddTimeButton() {
        runOnUiThread(() -> ss_preview_content_short_video_add_time.setVisibility(View.GONE));
    }

    @Override
    public void showExitQuickVideoOperateUI() {
        runOnUiThread(() -> ss_preview_content_exit_quick_video.setVisibility(View.VISIBLE));
    }

    private void dismissExitQuickVideoOperateUI() {
        runOnUiThread(() -> ss_preview_content_exit_quick_video.setVisibility(View.GONE));
    }

    /**
     * update output command ui
     *
     * @param allWorkMode
     * @param state
     */
    private void updateCommandRes(HashMap<String, ArrayList<String>> allWorkMode, SSystemWorkState state) {
        // Video modes show start in standby and stop while working. Burst Photo, Long Exposure and
        // Raw Photo always show the capture icon, while other photo modes switch to capture-stop
        // while working. Any other state or mode leaves the icon unchanged.
        if (state == null) return;
        runOnUiThread(() -> {
            if (SSExchangeWorkMode.isVideoMode(allWorkMode, state.getWorkMode())) {
                if (state.getState() == SSystemWorkState.SS_STATE_STANDBY) {
                    ss_preview_content_command.setImageResource(R.drawable.selector_record_start);
                } else if (state.getState() == SSystemWorkState.SS_STATE_WORKING) {
                    ss_preview_content_command.setImageResource(R.drawable.selector_record_stop);
                }
            } else if (SSExchangeWorkMode.isPhotoMode(allWorkMode, state.getWorkMode())) {
                String currentMode = state.getWorkMode();
                boolean isContinuousMode = currentMode.equals("Burst Photo") | currentMode.equals("Long Exposure");
                boolean isRawMode = currentMode.equals("Raw Photo") | isContinuousMode;
                if (isRawMode) {
                    ss_preview_content_command.setImageResource(R.drawable.selector_capture);
                } else {
                    if (state.getState() == SSystemWorkState.SS_STATE_STANDBY) {
                        ss_preview_content_command.setImageResource(R.drawable.selector_capture);
                    } else if (state.getState() == SSystemWorkState.SS_STATE_WORKING) {
                        ss_preview_content_command.setImageResource(R.drawable.selector_capture_stop);
                    }
                }
            }
        });
    }

    /**
     * Builds the parcel from the presenter's current fields. It is used for onSaveInstanceState
     * and passed to the playback and settings screens, so presenter must exist.
     */
    public SSPreviewSaveInfo getSaveInfo() {
        return new SSPreviewSaveInfo(presenter.curWorkMode, presenter.workState,
                presenter.ivCommandRes, presenter.resolutionString, presenter.modeImageRes,
                presenter.fastSettingValue, presenter.quickStoriesRecordTime, presenter.tfCardInfo,
                presenter.batteryInfo, presenter.allWorkMode);
    }

    /**
     * Maps the build's CURRENT_APP_TYPE to a top-logo drawable. -1 means no logo, both for the
     * listed types without one and for any unlisted type.
     */
    private int selectMainTopLogo() {
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU)
            return R.drawable.logo_main_xtu;
        else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YUTU)
            return R.drawable.yutupro_main_logo;
        else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YINGYAN)
            return R.drawable.yingyan_main_logo;
        else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_LAMAX)
            return R.drawable.lamax_main_logo;
        else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_X9)
            return R.drawable.logo_main_x9;
        else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_SUPERMO) {

            return -1;
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX) {

            return -1;
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_UVEX) {

            return -1;
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_KBX) {
            return -1;
        } else
            return -1;
    }

    /**
     * A -1 result hides the logo view, and any other result sets its image. Visibility is never
     * set back to VISIBLE here.
     */
    private void selectMainLogo() {
        if (ss_preview_content_main_logo == null) return;
        int resId = selectMainTopLogo();
        if (resId == -1) {
            ss_preview_content_main_logo.setVisibility(View.INVISIBLE);
        } else {
            ss_preview_content_main_logo.setImageResource(resId);
        }
    }

    /**
     * Car Looping shows the loop icon, and every other mode shows the record sign. This needs
     * presenter.curWorkMode to be non-null.
     */
    private void showRecordCountUI() {
        if (ss_preview_content_record_time_bar == null) return;
        runOnUiThread(() -> {
            ss_preview_content_record_time_bar.setVisibility(View.VISIBLE);
            if (presenter.curWorkMode.equals("Car Looping")) {
                ss_preview_content_loop_recording.setVisibility(View.VISIBLE);
            } else {
                ss_preview_content_record_sign.setVisibility(View.VISIBLE);
            }
            ss_preview_content_record_time.setVisibility(View.VISIBLE);
        });
    }

    private void dismissRecordCountUI() {
        if (ss_preview_content_record_time_bar == null) return;
        runOnUiThread(() -> {
            ss_preview_content_record_time_bar.setVisibility(View.GONE);
            ss_preview_content_loop_recording.setVisibility(View.GONE);
            ss_preview_content_record_sign.setVisibility(View.GONE);
            ss_preview_content_record_time.setVisibility(View.GONE);
        });
    }

    @Override
    public void startRecordCountDown(int second) {
        finishRecordCountDown();
        runOnUiThread(() -> {
            recordCountDownTimer = new RecordCountDownTimer(second);
            recordCountDownTimer.start();
        });
        showRecordCountUI();
    }

    private void finishRecordCountDown() {
        // The null check runs on the calling thread, while the cancel and reset run on the UI
        // thread. The record views are hidden right away.
        if (recordCountDownTimer != null) {
            runOnUiThread(() -> {
                recordCountDownTimer.cancel();
                recordCountDownTimer = null;
            });
            dismissRecordCountUI();
        }
    }

    /**
     * presenter.time2String formats the seconds for the record-time label.
     */
    private void updateCDTimeString(int second) {
        if (ss_preview_content_record_time == null) return;
        runOnUiThread(() -> ss_preview_content_record_time.setText(presenter.time2String(second)));
    }

    /**
     * Reads the "ss_data" extra and ignores null or empty payloads. The parse result overwrites
     * presenter.workState even when it is null, which lifts the "working" guards on the controls
     * until a valid state arrives.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("ss_data");
            if (message == null || message.equals("")) return;
            SSystemWorkState state = SSResponseParse.parseGetAllInfo(message);
            presenter.workState = state;
            if (state != null) updateOperateCommandUI(state);
        }
    }

    private class RecordCountDownTimer extends CountDownTimer {

        /**
         * The seconds currently shown. It counts down for Timing Photo and up for every other
         * mode.
         */
        private int currentTime;

        /**
         * Ticks once per second without a practical end.
         *
         * @param second the time in seconds to start counting from
         */
        public RecordCountDownTimer(int second) {
            // A duration of Long.MAX_VALUE makes the timer tick every 1000 ms until it is
            // cancelled, so onFinish is not reached in practice.
            super(Long.MAX_VALUE, 1000);
            currentTime = second;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The current value is shown before it changes. Timing Photo started at 3 shows 3, 2
            // and 1, then reaches 0 and finishes. In Quick Stories, the rest time is base plus
            // added minus elapsed: with base 15, added 5 and 12 s elapsed, 15 + 5 - 12 = 8 shows
            // "8S".
            updateCDTimeString(currentTime);

            if (presenter.curWorkMode.equals("Timing Photo")) {
                currentTime--;
                if (currentTime == 0) {
                    finishRecordCountDown();
                }
            } else if (presenter.curWorkMode.equals("Quick Stories")) {
                int restTime = presenter.quickStoriesRecordTime + quickStoriesAddTime - currentTime;
                Log.d(TAG, "restTime: " + restTime);
                showQuickStoriesRestTime(restTime);
                currentTime++;
            } else {
                currentTime++;
            }
        }

        @Override
        public void onFinish() {
            // Hides the record-time views if the timer ever completes.
            dismissRecordCountUI();
        }
    }

    /**
     * Binds the shared fields to the portrait views, including the main logo, which initLandView
     * does not bind. The set-mode button refuses while the device is working.
     */
    private void initPortView() {
        ss_preview_content_layout_info = findViewById(R.id.ss_preview_port_layout_info);
        ss_preview_content_main_logo = findViewById(R.id.ss_preview_port_main_logo);
        ss_preview_content_wifi_signal = findViewById(R.id.ss_preview_port_wifi_signal);
        ss_preview_content_battery_capacity = findViewById(R.id.ss_preview_port_battery_capacity);
        ss_preview_content_resolution = findViewById(R.id.ss_preview_port_resolution);
        ss_preview_content_storage_usage = findViewById(R.id.ss_preview_port_storage_usage);
        ss_preview_content_storage_available = findViewById(R.id.ss_preview_port_storage_available);

        ss_preview_content_setting_bar = findViewById(R.id.ss_preview_port_setting_bar);
        ss_preview_content_capture = findViewById(R.id.ss_preview_port_capture);
        ss_preview_content_type = findViewById(R.id.ss_preview_port_type);
        ss_preview_content_info = findViewById(R.id.ss_preview_port_info);
        ss_preview_content_setting = findViewById(R.id.ss_preview_port_setting);

        ss_preview_content_record_time_bar = findViewById(R.id.ss_preview_port_record_time_bar);
        ss_preview_content_loop_recording = findViewById(R.id.ss_preview_port_loop_recording);
        ss_preview_content_record_sign = findViewById(R.id.ss_preview_port_record_sign);
        ss_preview_content_record_time = findViewById(R.id.ss_preview_port_record_time);
        ss_preview_content_browse_file = findViewById(R.id.ss_preview_port_browse_file);

        ss_preview_port_set_mode = findViewById(R.id.ss_preview_port_set_mode);
        ss_preview_content_mode_menu = findViewById(R.id.ss_preview_port_mode_menu);
        ss_preview_content_command = findViewById(R.id.ss_preview_port_command);

        ss_preview_content_short_video_time_text = findViewById(R.id.ss_preview_port_short_video_time_text);
        ss_preview_content_short_video_add_time = findViewById(R.id.ss_preview_port_short_video_add_time);

        ss_preview_content_exit_quick_video = findViewById(R.id.ss_preview_port_exit_quick_video);
        ss_preview_content_short_video_add_time_text = findViewById(R.id.ss_preview_port_short_video_add_time_text);

        selectMainLogo();

        ss_preview_port_set_mode.setOnClickListener(v -> {
            if (presenter.workState != null && presenter.workState.getState() == SSystemWorkState.SS_STATE_WORKING) {
                showToast(R.string.ss_operate_refuse);
                return;
            }
            presenter.showModeSelectPopupWindow(ss_preview_port_set_mode);
        });
    }

    /**
     * Same bindings for the landscape container, without the main logo. Its set-mode listener uses
     * the same working-state guard.
     */
    private void initLandView() {
        ss_preview_content_layout_info = findViewById(R.id.ss_preview_land_layout_info);
        ss_preview_content_wifi_signal = findViewById(R.id.ss_preview_land_wifi_signal);
        ss_preview_content_battery_capacity = findViewById(R.id.ss_preview_land_battery_capacity);
        ss_preview_content_resolution = findViewById(R.id.ss_preview_land_resolution);
        ss_preview_content_storage_usage = findViewById(R.id.ss_preview_land_storage_usage);
        ss_preview_content_storage_available = findViewById(R.id.ss_preview_land_storage_available);

        ss_preview_content_setting_bar = findViewById(R.id.ss_preview_land_setting_bar);
        ss_preview_content_capture = findViewById(R.id.ss_preview_land_capture);
        ss_preview_content_type = findViewById(R.id.ss_preview_land_type);
        ss_preview_content_info = findViewById(R.id.ss_preview_land_info);
        ss_preview_content_setting = findViewById(R.id.ss_preview_land_setting);

        ss_preview_content_record_time_bar = findViewById(R.id.ss_preview_land_record_time_bar);
        ss_preview_content_loop_recording = findViewById(R.id.ss_preview_land_loop_recording);
        ss_preview_content_record_sign = findViewById(R.id.ss_preview_land_record_sign);
        ss_preview_content_record_time = findViewById(R.id.ss_preview_land_record_time);
        ss_preview_content_browse_file = findViewById(R.id.ss_preview_land_browse_file);

        ss_preview_land_set_mode = findViewById(R.id.ss_preview_land_set_mode);
        ss_preview_content_mode_menu = findViewById(R.id.ss_preview_land_mode_menu);
        ss_preview_content_command = findViewById(R.id.ss_preview_land_command);

        ss_preview_content_short_video_time_text = findViewById(R.id.ss_preview_land_short_video_time_text);
        ss_preview_content_short_video_add_time = findViewById(R.id.ss_preview_land_short_video_add_time);

        ss_preview_content_exit_quick_video = findViewById(R.id.ss_preview_land_exit_quick_video);
        ss_preview_content_short_video_add_time_text = findViewById(R.id.ss_preview_land_short_video_add_time_text);

        ss_preview_land_set_mode.setOnClickListener(v -> {
            if (presenter.workState != null && presenter.workState.getState() == SSystemWorkState.SS_STATE_WORKING) {
                showToast(R.string.ss_operate_refuse);
                return;
            }
            presenter.showModeSelectPopupWindow(ss_preview_land_set_mode);
        });
    }

    @Override
    protected void onResume() {
        // Pairs with onPause, so the Wi-Fi receiver is registered only while the activity is in
        // the foreground.
        super.onResume();
        registerAndUpdateWifi();
    }

    /**
     * The guard keeps one registration. After registering for RSSI and network-state broadcasts it
     * updates the icon at once, so the level is correct before the first broadcast arrives.
     */
    private void registerAndUpdateWifi() {
        if (wifiSignalReceiver != null) {
            return;
        }
        final IntentFilter intentFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiSignalReceiver = new WifiSignalReceiver();
        registerReceiver(wifiSignalReceiver, intentFilter);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        updateWiFiRssiUI(wifiManager);
    }

    private void unRegisterWifi() {
        if (wifiSignalReceiver != null) {
            unregisterReceiver(wifiSignalReceiver);
            wifiSignalReceiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterWifi();
    }

    /**
     * Network-state broadcasts are delivered here too, but only RSSI changes redraw the signal
     * icon.
     */
    private class WifiSignalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (wifiManager == null) {
                return;
            }
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                updateWiFiRssiUI(wifiManager);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a running record timer so it does not keep ticking after the activity is
        // destroyed.
        super.onDestroy();
        if (recordCountDownTimer != null) {
            finishRecordCountDown();
        }
    }

    private void updateWiFiRssiUI(WifiManager wifiManager) {
        // calculateSignalLevel sorts the RSSI into 5 buckets, giving the levels 0 to 4 passed to
        // the icon.
        int rssi = wifiManager.getConnectionInfo().getRssi();
        int wiFiLevel = WifiManager.calculateSignalLevel(rssi, 5); // max level is 4
        updateWiFiLevel(wiFiLevel);
    }

    @Override
    public void dumpToPlayback() {
        // Passes the current snapshot so playback can return it through onActivityResult.
        SSPlaybackActivity.startSSPlaybackActivity(this, getSaveInfo());
    }

    @Override
    public void dumpToSetting() {
        // Does nothing until the current work mode is known, because the settings screen is opened
        // for that mode.
        if (presenter != null && presenter.curWorkMode != null) {
            SSModeSettingActivity.startSSModeSettingActivity(this, presenter.curWorkMode, getSaveInfo());
        }
    }

    @Override
    protected void onProgressCancelListener(DialogInterface dialog) {

    }
}
