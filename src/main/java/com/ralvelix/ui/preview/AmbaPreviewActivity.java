/*
 * Runs the live preview screen for a camera reached over Wi‑Fi. It plays the camera's RTSP stream
 * in the ijk-based VideoView, shows battery, SD card, Wi‑Fi signal, resolution and mode, and turns
 * taps into requests on an AmbaPreviewPresenter. On a fresh start, addData runs the presenter's
 * requests one after another, each started from the previous success callback, and leaves the page
 * on any failure. When a saved AmbaPreviewDate snapshot is available, addData instead rebuilds the
 * views from it and starts the stream at once. The presenter flags isRecording and isTakingPhoto,
 * together with the global G.dv.Strmode, decide what the command button does and which controls
 * may show.
 */
package com.ralvelix.ui.preview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvelix.base.IjkBaseActivity;
import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.ui.LanguageUtil;
import com.ralvelix.widget.VideoView;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The public methods below are called by the presenter and may run off the main thread, so most of
 * them post their view changes with runOnUiThread, which runs at once when already on the main
 * thread.
 */
public class AmbaPreviewActivity extends IjkBaseActivity {
    /**
     * Assigned only in addData, which initView calls after every click listener is set; the
     * listeners read it only when tapped. onActivityResult calls addData again, which replaces it
     * with a new presenter.
     */
    private AmbaPreviewPresenter ambaPreviewPresenter;

    /**
     * Plays the camera stream; timeLapseVideoUI hides it while a lapse capture runs.
     */
    private VideoView ijkplayer_video;
    /**
     * Tap target that brings the hidden controls back when nothing is being captured.
     */
    public FrameLayout main_base_preview;
    /**
     * Two copies of the same control set; initView shows the one matching the orientation at
     * create time and binds the fields below to it.
     */
    private RelativeLayout layoutFragLand = null, layoutFragPort = null;


//    inner view
    private LinearLayout layoutInfoBar;
    /**
     * This field and the view fields after it are bound by findIncludeViews from whichever
     * orientation layout is visible, so they point into that copy only.
     */
    private TextView tvResolution;
    private RelativeLayout layoutSetCapture;
    private ImageView ivWifiSignal;
    public ImageView ivBatteryCapacity;
    private ProgressBar pbStorgeUsageVolume;
    private TextView tvStorageAvailable;
    private ImageView ivSettings;
    private ImageView ivBrowseFile;
    private ImageView ivCommand;
    private View layoutSetMode;
    private ImageView ivModeMenu;
    private ImageView ivRecordSign;
    private TextView tvRecordTime;
    private ImageView ivCaptureType;
    private TextView tvCaptureInfo;
    private ImageView ivLoopRecording;

    /**
     * Replaced on each showRecordCDTime; it drives tvRecordTime and counts down for timer photos
     * or up for other modes.
     */
    private RecordCountDownTimer recordCountDownTimer;
    private TextView shortVideoCountdown;
    private TextView shortVideoAddTime;
    private ImageView startSlowStartStopRec;
    /**
     * Prompt line shown by contentTips and hidden by hideContentTips.
     */
    private TextView tvPrompt;
    /**
     * These two codes only tag messages on uiUpdateHandler; each public show or hide method drops
     * a pending message of its own code before posting a new one.
     */
    private static final int SHOW_MAIN_ICON = 12101112;
    private static final int HIDE_MAIN_ICON = 12101110;
    public  ImageView main_top_logo;

    public void showMainIcon(){
        // Removing a pending SHOW first means repeated calls collapse into one; the 0 ms delay
        // still posts the message, so the views change on a later loop pass, not inside this call.
        uiUpdateHandler.removeMessages(SHOW_MAIN_ICON);
        uiUpdateHandler.sendEmptyMessageDelayed(SHOW_MAIN_ICON,0);
    }

    public void hideMainIcon(){
        // A pending SHOW is not removed here, nor a pending HIDE by showMainIcon; both run in
        // order of due time. Example: hideMainIcon at t posts HIDE for t+5, showMainIcon at t+1
        // posts SHOW for t+1, so SHOW runs first and HIDE then leaves the controls hidden.
        uiUpdateHandler.removeMessages(HIDE_MAIN_ICON);
        uiUpdateHandler.sendEmptyMessageDelayed(HIDE_MAIN_ICON,5);
    }

    /**
     * Bound to the main looper, so handleMessage can touch views whichever thread sent the
     * message.
     */
    private Handler uiUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // The command button and the recording views are left alone, so capture can still
                // be stopped while the rest is hidden.
                case HIDE_MAIN_ICON:
                    layoutInfoBar.setVisibility(View.INVISIBLE);
                    ivSettings.setVisibility(View.INVISIBLE);
                    ivBrowseFile.setVisibility(View.INVISIBLE);
                    layoutSetMode.setVisibility(View.INVISIBLE);
                    layoutSetCapture.setVisibility(View.INVISIBLE);

                    tvResolution.setVisibility(View.INVISIBLE);
                    pbStorgeUsageVolume.setVisibility(View.INVISIBLE);
                    tvStorageAvailable.setVisibility(View.INVISIBLE);

                    // Both popups are anchored to controls hidden here, so they are dismissed
                    // rather than left floating.
                    if(fastSettingWindow != null && fastSettingWindow.isShowing() ){
                        fastSettingWindow.dismiss();
                    }
                    if(ambaPreviewPresenter.allWorkModePopupWindow != null && ambaPreviewPresenter.allWorkModePopupWindow.isShowing() ){
                        ambaPreviewPresenter.allWorkModePopupWindow.dismiss();
                    }
                    break;
                case SHOW_MAIN_ICON:
                    layoutInfoBar.setVisibility(View.VISIBLE);
                    // Settings stay hidden during recording, matching showRecordCDViews, which
                    // hides them when the counter appears.
                    if(!ambaPreviewPresenter.isRecording) {
                        ivSettings.setVisibility(View.VISIBLE);
                    }
                    ivBrowseFile.setVisibility(View.VISIBLE);
                    layoutSetMode.setVisibility(View.VISIBLE);
                    // With an empty request parameter the capture-settings button is only skipped
                    // here; it is not hidden if already visible.
                    if(!ambaPreviewPresenter.currentRequestParam().equals("")){
                        layoutSetCapture.setVisibility(View.VISIBLE);
                    }
                    tvResolution.setVisibility(View.VISIBLE);
                    pbStorgeUsageVolume.setVisibility(View.VISIBLE);
                    tvStorageAvailable.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView binds the views and ends in addData, so showMainIcon runs
        // after the presenter exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amba_preview);
        initView(savedInstanceState);
        showMainIcon();
        // Registered for connectivity changes here and unregistered in onDestroy, so it lives for
        // the whole activity, unlike the Wi‑Fi RSSI receiver tied to onResume and onPause.
        scanResultReceiver = new IjkBaseActivity.ScanResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(scanResultReceiver, filter);
    }

    /**
     * Looks up the views that exist once in the activity layout, outside the two orientation
     * copies.
     */
    private void findLocalViews(){
        ijkplayer_video = (VideoView)   findViewById(R.id.ijkplayer_video);
        main_base_preview = (FrameLayout)   findViewById(R.id.main_base_preview);
        layoutFragLand = (RelativeLayout) findViewById(R.id.layoutFragLand);
        layoutFragPort = (RelativeLayout) findViewById(R.id.layoutFragPort);
        tvPrompt = (TextView)findViewById(R.id.tvPrompt);
        main_top_logo = (ImageView) findViewById(R.id.main_top_logo);

    }
    /**
     * Searches inside the given layout because both orientation copies hold views with the same
     * ids; a lookup on the activity could return the view from the hidden copy.
     */
    private void findIncludeViews(RelativeLayout layout){
        layoutInfoBar = (LinearLayout) layout.findViewById(R.id.layoutInfoBar);
        tvResolution = (TextView) layout.findViewById(R.id.tvResolution);
        layoutSetCapture = (RelativeLayout) layout.findViewById(R.id.layoutSetCapture);
        ivWifiSignal = (ImageView) layout.findViewById(R.id.ivWifiSignal);
        ivBatteryCapacity = (ImageView) layout.findViewById(R.id.ivBatteryCapacity);
        pbStorgeUsageVolume = (ProgressBar) layout.findViewById(R.id.pbStorgeUsageVolume);
        tvStorageAvailable = (TextView) layout.findViewById(R.id.tvStorageAvailable);
        ivSettings = (ImageView) layout.findViewById(R.id.ivSettings);
        ivBrowseFile = (ImageView) layout.findViewById(R.id.ivBrowseFile);
        ivCommand = (ImageView) layout.findViewById(R.id.ivCommand);
        layoutSetMode = layout.findViewById(R.id.layoutSetMode);
        ivModeMenu = (ImageView) layout.findViewById(R.id.ivModeMenu);
        ivRecordSign = (ImageView) layout.findViewById(R.id.ivRecordSign);
        tvRecordTime = (TextView) layout.findViewById(R.id.tvRecordTime);
        ivCaptureType = (ImageView) layout.findViewById(R.id.ivCaptureType);
        tvCaptureInfo = (TextView) layout.findViewById(R.id.tvCaptureInfo);
        ivLoopRecording = (ImageView) layout.findViewById(R.id.ivLoopRecording);
        shortVideoCountdown = (TextView)layout.findViewById(R.id.short_video_time_text);
        shortVideoAddTime = (TextView)layout.findViewById(R.id.short_video_add_time_text);
        startSlowStartStopRec = (ImageView)layout.findViewById(R.id.short_video_add_time);

    }
    /**
     * Returns the logo drawable for CameraParmeras.CURRENT_APP_TYPE, or -1 for no logo. App types
     * matching no branch also give -1; for example APP_SUPERMO gives -1, and initView then hides
     * main_top_logo.
     */
    private int selectMainTopLogo(){
        int resId = -1;
        if(CameraParmeras.CURRENT_APP_TYPE==CameraParmeras.APP_XTU){
            resId = R.drawable.logo_main_xtu;
        }else if(CameraParmeras.CURRENT_APP_TYPE==CameraParmeras.APP_YUTU) {
            resId =  R.drawable.yutupro_main_logo;
        }else if(CameraParmeras.CURRENT_APP_TYPE==CameraParmeras.APP_YINGYAN) {
            resId =  R.drawable.yingyan_main_logo;
        }else if(CameraParmeras.CURRENT_APP_TYPE==CameraParmeras.APP_LAMAX){
            resId = R.drawable.lamax_main_logo;
        }else if(CameraParmeras.CURRENT_APP_TYPE==CameraParmeras.APP_X9){
            resId = R.drawable.logo_main_x9;
        }else if(CameraParmeras.CURRENT_APP_TYPE==CameraParmeras.APP_SUPERMO){
            resId = -1;
        }else if(CameraParmeras.CURRENT_APP_TYPE==CameraParmeras.APP_CADDX){
            resId = -1;
        }else if(CameraParmeras.CURRENT_APP_TYPE==CameraParmeras.APP_UVEX){
            resId = R.drawable.logo_main_uvex;
        }else if(CameraParmeras.CURRENT_APP_TYPE==CameraParmeras.APP_KBX){
            resId = -1;
        }
        return resId;
    }

    /**
     * Key for the snapshot both in the saved-instance Bundle and in the result Intent read by
     * onActivityResult.
     */
    public static final String AMBA_PREVIEW_DATE  = "amba_preview_save_date";
    /**
     * Built anew by each showFastSettingPopupWindow call; the HIDE message dismisses the current
     * one.
     */
    private PopupWindow fastSettingWindow;
    /**
     * Seconds left in the quick-stories countdown; quickStoriesCountDown reads it and its Timer
     * task decrements it once a second.
     */
    public int quickStoriesCountTime = 0;

    /**
     * Binds views, picks the orientation layout, wires the listeners and finally loads data
     * through addData.
     */
    private void initView(Bundle savedInstanceState){
        findLocalViews();


        int  logoImageRes = selectMainTopLogo();

        // A -1 from selectMainTopLogo hides the logo instead of setting an image.
        if(logoImageRes!=-1) {
            main_top_logo.setImageResource(logoImageRes);
        }else {
            main_top_logo.setVisibility(View.INVISIBLE);
        }
        //   screen portrait landscape layout
        int orientation = getResources().getConfiguration().orientation;
        // Checked once at create time; a rotation that recreates the activity runs this again and
        // binds the other copy.
        if ( orientation == Configuration.ORIENTATION_LANDSCAPE){
            layoutFragPort.setVisibility(View.GONE);
            layoutFragLand.setVisibility(View.VISIBLE);
            findIncludeViews(layoutFragLand);
        }else {
            layoutFragLand.setVisibility(View.GONE);
            layoutFragPort.setVisibility(View.VISIBLE);
            findIncludeViews(layoutFragPort);
        }

        // Shown by default; updateUIForModeChange and the restore path in addData hide it again
        // when the current mode has no request parameter.
        layoutSetCapture.setVisibility(View.VISIBLE);
        // Marks the request as coming from a tap and not a resolution query before asking for the
        // mode's second-level items; showFastSettingPopupWindow clears the tap flag. The empty
        // callbacks mean nothing here reacts to the outcome.
        layoutSetCapture.setOnClickListener(v -> {
            ambaPreviewPresenter.isLayoutSetCaptureClick = true;
            ambaPreviewPresenter.isResolutionRequest = false;
            ambaPreviewPresenter.getCurrentModeSecondMenuItem(new AmbaRequestCallback() {
                @Override
                public void success() {

                }
                @Override
                public void failure() {

                }
            });
        });
        startSlowStartStopRec.setOnClickListener(v -> {
            // Asks for more quick-stories time; the result is not handled here, and the callbacks
            // are empty.
            ambaPreviewPresenter.qsAddTime(new AmbaRequestCallback() {
                @Override
                public void success() {

                }
                @Override
                public void failure() {

                }
            });
        });
        main_base_preview.setOnClickListener(v -> {
            // Controls come back only when neither recording nor a photo capture is in progress,
            // so a tap cannot uncover settings during capture.
            if (!ambaPreviewPresenter.isRecording && !ambaPreviewPresenter.isTakingPhoto) {
                showMainIcon();
            }
        });

        ivBrowseFile.setOnClickListener(v -> {
            // Browsing is refused with a toast during recording.
            if (ambaPreviewPresenter.isRecording){
                Toast.makeText(AmbaPreviewActivity.this, getString(R.string.pls_waite_finish), Toast.LENGTH_SHORT).show();
                return;
            }
            ambaPreviewPresenter.dumpToPlaybackActivity();
        });

        ivSettings.setOnClickListener(v -> {
            // No recording check here; the button is hidden while recording by the SHOW handler
            // and showRecordCDViews.
            ambaPreviewPresenter.dumpToWorkSettingActivity();
        });

        ivCommand.setOnClickListener(v -> {
            // Controls are hidden before the request, and the branch chosen by the current mode
            // decides when they return.
            hideMainIcon();

            Log.d("yunqi_debug", "ivCommand: " + String.format("current mode: %s, current status:%s/%s",G.dv.Strmode,ambaPreviewPresenter.isRecording,ambaPreviewPresenter.isTakingPhoto));

            if(ambaPreviewPresenter.isPhotoMode(G.dv.Strmode)){
                // Timer photo and photo lapse get no "taking photo" prompt; timeLapseVideoUI shows
                // its own prompt for lapse modes.
                if(!(G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto) | G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse))) {
                    contentTips(getString(R.string.operation_photo));
                }
                // Set before the request so taps on the preview do not bring the controls back
                // while the capture runs.
                ambaPreviewPresenter.isTakingPhoto = true;

                ambaPreviewPresenter.takePhoto(new AmbaRequestCallback() {
                    @Override
                    public void success() {
                        Log.d("yunqi_debug", "onSuccess: take photo");
                        // Only a timer photo still flagged as in progress is finished here: record
                        // state reset, capture icon restored, counter stopped and controls shown.
                        // For other photo modes this callback only logs.
                        if(G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto) &  ambaPreviewPresenter.isTakingPhoto){
                            ambaPreviewPresenter.isRecording = false;
                            uiForPhotoTimingState(false);
                            dismissRecordCDTime();
                            showMainIcon();
                        }
                    }

                    @Override
                    public void failure() {
                        Log.d("yunqi_debug", "onFailure: take photo");
                        hideContentTips();
                    }
                });
            }else if(ambaPreviewPresenter.isVideoMode(G.dv.Strmode)){
                // The same button toggles recording according to isRecording; stopping shows the
                // controls again whether or not the request succeeds, and starting hides them
                // either way.
                if(ambaPreviewPresenter.isRecording){
                    ambaPreviewPresenter.record_stop(new AmbaRequestCallback(){
                        @Override
                        public void success() {
                            showMainIcon();
                            Log.d("yunqi_debug", "onSuccess: stop record");
                        }

                        @Override
                        public void failure() {
                            showMainIcon();
                            Log.d("yunqi_debug", "onFailure: stop record");
                        }

                    });
                }else {
                    ambaPreviewPresenter.record_start(new AmbaRequestCallback() {
                        @Override
                        public void success() {
                            hideMainIcon();
                            Log.d("yunqi_debug", "onSuccess: start record");
                        }

                        @Override
                        public void failure() {
                            hideMainIcon();
                            Log.d("yunqi_debug", "onFailure: start record");
                        }
                    });
                }
            }else{
                // A mode that is neither photo nor video, such as an empty one, takes no capture
                // action, so the controls are shown again straight away.
                showMainIcon();
                Log.d("yunqi_debug", "ivCommand: else");
            }
        });

        layoutSetMode.setOnClickListener(v -> {
            // Switching mode is refused with a toast during recording.
            if (ambaPreviewPresenter.isRecording){
                Toast.makeText(AmbaPreviewActivity.this, getString(R.string.pls_waite_finish), Toast.LENGTH_SHORT).show();
                return;
            }
            ambaPreviewPresenter.initAllWorkModePopupWindow();
        });

        // Runs last so every listener is in place before the presenter is created and the requests
        // begin.
        addData(savedInstanceState);
    }
    ///////// quick stories shortvideo//////
    public void showQShortAddTimeTextAutoDismiss(){
        // Shows the added-time label for 2 seconds. Each call schedules its own hide, so with
        // overlapping calls the earliest pending hide ends the display.
        if (shortVideoAddTime==null){
            return;
        }
        runOnUiThread(()->{
            shortVideoAddTime.setVisibility(View.VISIBLE);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                shortVideoAddTime.setVisibility(View.INVISIBLE);
            }, 2000);
        });
    }

    public void setQSAddTimeButtonVisibility(boolean isShow){
        // Ignored until findIncludeViews has bound the button.
        if (startSlowStartStopRec ==null){
            return;
        }
        Log.d("yunqi_debug", "setQSAddTimeButtonVisibility: isShow");
        runOnUiThread(()->{
            if (isShow) {
                startSlowStartStopRec.setVisibility(View.VISIBLE);
            }else {
                startSlowStartStopRec.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * A java.util.Timer runs its task on its own background thread, so label updates inside it go
     * through runOnUiThread.
     */
    private Timer timer;
    public void quickStoriesCountDown(){
        // Nothing starts unless a positive time has been set in quickStoriesCountTime first.
        if (quickStoriesCountTime <=0){
            return;
        }

        // Derives how many 5 second steps have been used from a 30 second base. Example: 30 left
        // gives 0, 20 left gives 2, 26 left gives 4/5, which is 0 in integer division;
        // showQuickStoriesUI shows the add-time button only at 1 or more.
        ambaPreviewPresenter.QS_CLICK_COUNT = (30-quickStoriesCountTime)/5;
        showQuickStoriesUI();

        // A cancelled Timer cannot be reused, so any running one is cancelled and a new one made;
        // only one countdown ticks at a time.
        if (timer != null){
            timer.cancel();
        }
        timer = new Timer();
        // Fires at once and then every second. Example: starting at 3, the label reads 3s, 2s, 1s,
        // and after the third run the count is 0 and the countdown is cancelled.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Copied before the decrement because the label update runs later on the main
                // thread and would otherwise show the lowered value.
                final int shownTime = quickStoriesCountTime;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shortVideoCountdown.setText(shownTime + "s");
                    }
                });
                quickStoriesCountTime--;
                if (quickStoriesCountTime == 0){
                    // Called from inside the timer task; cancelling there lets the current run
                    // finish and stops all later ones.
                    cancelQSCountDown();
                    Log.d("yunqi_debug", "Quick Stories cancel");
                }
            }
        },0, 1000L);
    }
    /**
     * Stops the countdown and hides its views; also used when the count runs out.
     */
    public void cancelQSCountDown(){
        if(timer!=null){
            timer.cancel();
        }
        dismissQuickStoriesUI();
    }


    private void showQuickStoriesUI(){
        runOnUiThread(()->{
            shortVideoCountdown.setVisibility(View.VISIBLE);
            // The add-time button is shown only once at least one 5 second step is used, per
            // QS_CLICK_COUNT.
            if (ambaPreviewPresenter.QS_CLICK_COUNT >= 1 ){
                startSlowStartStopRec.setVisibility(View.VISIBLE);
            }
        });
    }

    private void dismissQuickStoriesUI(){
        runOnUiThread(()->{
            // GONE rather than INVISIBLE, so the hidden views take no layout space.
            shortVideoCountdown.setVisibility(View.GONE);
            startSlowStartStopRec.setVisibility(View.GONE);
        });
    }


    public void contentTips(String message){
        // Does nothing before the view is bound or for empty text, so an earlier prompt stays as
        // it was.
        if (tvPrompt==null){
            return;
        }
        if (TextUtils.isEmpty(message)){
            return;
        }
        // This branch only writes a log line; the prompt is shown the same way in both cases.
        if (G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto) & ambaPreviewPresenter.isTakingPhoto){
            Log.i("定时拍照提示", "定时拍照开始");
        }else {
            Log.i("定时拍照提示", "定时拍照结束");
        }
        runOnUiThread(()->{
            tvPrompt.setVisibility(View.VISIBLE);
            tvPrompt.setText(message);
        });
    }

    public void hideContentTips(){
        if (tvPrompt==null){
            return;
        }
        runOnUiThread(()->{
            tvPrompt.setVisibility(View.GONE);
        });
    }

    public void uiForRecordState(boolean isRecording) {
        // The chosen drawable is kept in ivCommandRes so a saved snapshot restores the same button
        // image.
        runOnUiThread(() -> {

            if (isRecording){
                ivCommandRes = R.drawable.selector_record_stop;
            }else {
                ivCommandRes = R.drawable.selector_record_start;
            }
            ivCommand.setImageResource(ivCommandRes);
        });
    }

    public void uiForPhotoTimingState(boolean isStart){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stop icon while a timed capture runs, plain capture icon otherwise; also cached
                // in ivCommandRes for the snapshot.
                ivCommandRes = isStart?R.drawable.selector_capture_stop:R.drawable.selector_capture;
                ivCommand.setImageResource(ivCommandRes);
            }
        });
    }

    public void updateCommandIcon(String mode, boolean isRecording) {
        // Photo modes always get the plain capture icon here; a mode that is neither photo nor
        // video leaves the icon unchanged.
        if (ambaPreviewPresenter.isPhotoMode(mode)){
            uiForPhotoTimingState(false);
        }else if (ambaPreviewPresenter.isVideoMode(mode)){
            uiForRecordState(isRecording);
        }
    }

    public void showRecordCDViews(){
        // Touches views directly, so it must run on the main thread; showRecordCDTime posts it
        // with runOnUiThread.
        Log.d("yunqi_debug", "showRecordCDViews: ");
            // Loop icon only for time-lapse video; the record dot for any video mode and for timer
            // photo.
            if (G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)){
                ivLoopRecording.setVisibility(View.VISIBLE);
            }
            if ((ambaPreviewPresenter.isVideoMode(G.dv.Strmode)) | G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)){
                ivRecordSign.setVisibility(View.VISIBLE);
            }
            tvRecordTime.setVisibility(View.VISIBLE);
            ivSettings.setVisibility(View.INVISIBLE);
    }

    public void dismissRecordCDViews(){
        Log.d("yunqi_debug", "dismissRecordCDViews: ");
            // The text is reset so the next start does not briefly show the old time.
            tvRecordTime.setText("00:00:00");
            ivRecordSign.setVisibility(View.GONE);
            tvRecordTime.setVisibility(View.GONE);
            ivLoopRecording.setVisibility(View.GONE);
            ivSettings.setVisibility(View.VISIBLE);
    }

    public void updateCDTimer(final String str) {
        Log.d("yunqi_debug", "updateCDTimer: " + str);
        // Empty text is ignored so a bad conversion does not blank the counter.
        if (TextUtils.isEmpty(str)){
            return;
        }
        tvRecordTime.setText(str);
    }

    /****************************************storage state**********************************************/
    public void hideSdStateUI(){
        // Touches views directly, so callers must be on the main thread; addData calls it inside
        // its runOnUiThread block.
        pbStorgeUsageVolume.setVisibility(View.INVISIBLE);
        tvStorageAvailable.setVisibility(View.INVISIBLE);
    }

    /**
     * Sizes must be decimal integers, since parseInt throws otherwise. The channel reports them in
     * MB (AmbaProtocol.EVENT_GET_SD_STATE), so one division by 1024 gives G. Example: total 30386,
     * free 15193 gives "14.8G/29.7G". A card with nothing used, or a total of 0, hides the storage
     * UI.
     */
    public void updateSdStateUI(String sdStatus, String sdFreeSpace, String sdTotalSpace) {
        // All three values must be present; a missing one hides the storage UI instead of parsing.
        if (sdStatus != null & sdFreeSpace != null &sdTotalSpace != null){
            int sdTotal = Integer.parseInt(sdTotalSpace);
            int sdUsedSpace = sdTotal - Integer.parseInt(sdFreeSpace);
            if (sdUsedSpace > 0 & sdTotal > 0){
                pbStorgeUsageVolume.setVisibility(View.VISIBLE);
                tvStorageAvailable.setVisibility(View.VISIBLE);
                // Max and progress are both in the reported unit, so the bar shows used over total
                // without conversion.
                pbStorgeUsageVolume.setMax(sdTotal);
                pbStorgeUsageVolume.setProgress(sdUsedSpace);
                // String.format uses the default locale here, so the decimal separator follows the
                // device setting, for example 14,8G in some locales.
                tvStorageAvailable.setText(String.format("%.1fG/%.1fG",(float)sdUsedSpace/1024,(float)sdTotal/1024));
            }else {
                hideSdStateUI();
            }
        }else {
            hideSdStateUI();
        }
    }

    /****************************************battery state**********************************************/
    public void updateBatteryStateUI(String cap, String charge, String ac){
        runOnUiThread(()->{
            // A missing charge or capacity clears the icon; addData passes three nulls when a
            // snapshot has no battery state.
            if(charge == null | cap == null){
                ivBatteryCapacity.setImageBitmap(null);
            }else if(charge.equals("1") || "1".equals(ac)){
                ivBatteryCapacity.setImageResource(R.drawable.animation_charging);
                AnimationDrawable animationDrawable = (AnimationDrawable) ivBatteryCapacity.getDrawable();
                animationDrawable.start();
            }else{
                ivBatteryCapacity.setImageResource(R.drawable.level_battery);
                // The capacity must be a decimal integer string, since parseInt throws otherwise;
                // for example "75" sets image level 75 on the battery level drawable.
                ivBatteryCapacity.setImageLevel(Integer.parseInt(cap));
            }
        });
    }

    /****************************************UI************************************************/
    public void updateCaptureInfoText(String info) {
        // Empty text is ignored, leaving the previous capture info on screen.
        if (TextUtils.isEmpty(info)){
            return;
        }
        // The text is translated through LanguageUtil and cached in fastSettingText so the
        // snapshot keeps the shown wording.
        fastSettingText = LanguageUtil.getInstance().replaceLocaleString(info);
        runOnUiThread(()-> tvCaptureInfo.setText(fastSettingText));
    }

    public void updateUIForModeChange() {
        runOnUiThread(()->{

            // Hides or shows the capture-settings button depending on whether the new mode has a
            // request parameter.
            if(ambaPreviewPresenter.currentRequestParam().equals("")){
                layoutSetCapture.setVisibility(View.INVISIBLE);
            }else{
                layoutSetCapture.setVisibility(View.VISIBLE);
            }

            // Builds the drawable name from the normalized mode. Example: "Timelapse Video"
            // becomes "VideoLapse", then "videolapse", giving ic_image_videolapse; "Quick Stories"
            // becomes "quickstories". getIdentifier returns 0 when no such drawable exists.
            String modeName = modeExchange(G.dv.Strmode).toLowerCase();
            if (modeName.contains(" ")){
                modeName = modeName.replaceAll(" ","");
            }
            // The id is cached in modeRes so a saved snapshot restores both mode icons.
            modeRes = getResources().getIdentifier("ic_image_" + modeName, "drawable", getPackageName());
            ivCaptureType.setImageResource(modeRes);
            ivModeMenu.setImageResource(modeRes);
        });
    }

    public void timeLapseVideoUI(boolean isStart){
        // Only time-lapse video and photo lapse are affected; other modes return without change.
        if (!(G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo) | G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse))){
            return;
        }
        runOnUiThread(()->{
            if (isStart){
                // The player is hidden while a lapse capture runs and the prompt takes its place;
                // stopping brings the player back and hides the prompt.
                ijkplayer_video.setVisibility(View.GONE);
                contentTips(getString(R.string.recording_timelapse));
            }else {
                ijkplayer_video.setVisibility(View.VISIBLE);
                hideContentTips();
            }
        });
    }

    /**
     * Maps each mode name, in either of its spellings, to one key for the icon name. "Long
     * Exposure" shares the night time-lapse key, and any unmatched name gives "".
     */
    private String modeExchange(String tempMode){
        String mode;
        if (tempMode.equals("NormalVideo") || tempMode.equals("Normal Video")){
            mode = "NormalVideo";
        }else if (tempMode.equals("VideoLapse") || tempMode.equals("Timelapse Video") ){
            mode = "VideoLapse";
        }else if (tempMode.equals("SlowRec") || tempMode.equals("Slow Motion")){
            mode = "SlowRec";
        }else if (tempMode.equals("CarMode") || tempMode.equals("Car Looping")){
            mode = "CarMode";
        }else if(tempMode.equals("VideoPhoto") || tempMode.equals("Video and Photo")){
            mode = "VideoPhoto";
        }else if(tempMode.equals("Quick Video") || tempMode.equals("Quick video")){
            mode = "quickvideo";
        }else if(tempMode.equals("Quick Stories")){
            mode = "Quick Stories";
        }else if(tempMode.equals("Under Water")){
            mode = "Under Water";
        }else if(tempMode.equals("Time Stretch")){
            mode = "Time Stretch";
        }else if (tempMode.equals("NormalPhoto") || tempMode.equals("Normal Photo")){
            mode = "NormalPhoto";
        }else if (tempMode.equals("PhotoLapse") || tempMode.equals("Timelapse Photo") ){
            mode = "PhotoLapse";
        }else if (tempMode.equals("TimerPhoto") || tempMode.equals("Timing Photo")){
            mode = "TimerPhoto";
        }else if (tempMode.equals("Burst") || tempMode.equals("Burst Photo")){
            mode = "Burst";
        }else if (tempMode.equals("Night Photo")){
            mode = "Night Photo";
        }else if (tempMode.equals("Night Timelapse Photo") || "Long Exposure".equals(tempMode)){
            mode = "Night Timelapse Photo";
        }else if(tempMode.equals("Raw Photo")){
            mode = "Raw Photo";
        }else if("Loop Video".equals(tempMode)){
            mode = "Loop Video";
        }else {
            mode = "";
        }
        return mode;
    }

    public void showFastSettingPopupWindow(String[] items, String quickListCurItem){
        // While recording only a toast is shown, and isLayoutSetCaptureClick is left as it was.
        if(ambaPreviewPresenter.isRecording){
            runOnUiThread(()->{
                Toast.makeText(AmbaPreviewActivity.this, getString(R.string.pls_waite_finish), Toast.LENGTH_SHORT).show();
            });
            return;
        }
        runOnUiThread(()->{
            // A new window is built on every call from the given items and current item.
            fastSettingWindow = new ModeSettingPopupWindow(AmbaPreviewActivity.this, items, quickListCurItem);
            fastSettingWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            int  orientation = getResources().getConfiguration().orientation;
            // In landscape the window is placed from the start edge, centered vertically, offset
            // by the button width plus 32 px; a 100 px wide button gives an x offset of 132. In
            // portrait it drops down directly below the button.
            if ( orientation == Configuration.ORIENTATION_LANDSCAPE) {
               int  offsetWidth = layoutSetCapture.getWidth()+32;
               fastSettingWindow.showAtLocation(layoutSetCapture, Gravity.START | Gravity.CENTER_VERTICAL, offsetWidth, 32);
            }
            else {
                fastSettingWindow.showAsDropDown(layoutSetCapture,0,0);
            }
        });
        // Reset on the calling thread right away, not inside the posted block, so it may clear
        // before the window is shown.
        ambaPreviewPresenter.isLayoutSetCaptureClick = false;
    }

///////////////////CD TIMER/////////////////////
    public void showRecordCDTime(int time){
        // The views are posted to the main thread, while the timer is made on the calling thread.
        // Any earlier timer is cancelled so only one updates tvRecordTime; time is the starting
        // value passed to RecordCountDownTimer.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRecordCDViews();
            }
        });
        if(recordCountDownTimer != null){
            recordCountDownTimer.cancel();
        }
        recordCountDownTimer = new RecordCountDownTimer(time);
        recordCountDownTimer.start();
    }

    public void dismissRecordCDTime(){
        // Without a timer there is nothing to stop and the views are left as they are.
        if (recordCountDownTimer == null){
            return;
        }
        // The field keeps the cancelled timer, so later calls cancel it again and still reset the
        // views.
        recordCountDownTimer.cancel();
        runOnUiThread(()->{
            dismissRecordCDViews();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records whether the stream was running so onResume knows to restart it after
        // destroyVideoView stops it.
        isStreamStopped = isStreamStarted;
        destroyVideoView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the record counter and the quick-stories timer so neither keeps running after the
        // activity is gone, then unregisters the receiver from onCreate.
        dismissRecordCDTime();
        if (timer!=null){
            timer.cancel();
        }
        if (scanResultReceiver!=null){
            unregisterReceiver(scanResultReceiver);
        }
    }

    //    resolution
    public String resolutionString;
    /**
     * Only sets the label and does not store resolutionString; addData assigns that field itself
     * for the snapshot.
     */
    public void setResolutionText(String resolutionString) {
        if (TextUtils.isEmpty(resolutionString)){
            return;
        }
        runOnUiThread(()->tvResolution.setText(resolutionString));
    }

    /**
     * True only when the native libraries loaded, which gates native_profileEnd in
     * destroyVideoView.
     */
    private boolean isInitIjkplayer = false;
    /**
     * Together with isStreamStopped, lets onStop and onResume restart a stream that had been
     * running.
     */
    private boolean isStreamStarted = false;
    private boolean isStreamStopped = false;
    public void initIjkVideoView(){
        Log.d("yunqi_debug", "initIjkVideoView: ");
        // Marked started before loading, so onStop treats the stream as running even when the
        // native load fails.
        isStreamStarted = true;
        isStreamStopped = false;
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            isInitIjkplayer = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            isInitIjkplayer = false;
        }
        runOnUiThread(()->{
            // Uses G.DEFAULTE_IP when set and falls back to CameraParmeras.CAMERA_HOST; port 554
            // is the standard RTSP port.
            String rtspPath = String.format("rtsp://%s:554/livestream/12",G.DEFAULTE_IP==null?CameraParmeras.CAMERA_HOST:G.DEFAULTE_IP);
            Log.d("yunqi_debug", "initIjkVideoView: rtspPath: "+rtspPath);
            ijkplayer_video.setVideoPath(rtspPath);
            ijkplayer_video.requestFocus();
            ijkplayer_video.start();
        });
    }

    public void destroyVideoView(){
        Log.d("yunqi_debug", "destroyVideoView: ");
        // Null before findLocalViews has run.
        if (ijkplayer_video!=null) {
            ijkplayer_video.stopPlayback();
        }
        if (isInitIjkplayer){
            IjkMediaPlayer.native_profileEnd();
        }
    }

    ///////////////////////////////onActivityResult//////////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returning screen hands back a snapshot; with one, addData rebuilds the UI, makes a new
        // presenter, restarts the stream, and the system state is asked for again. Any other
        // result, including a cancel or a missing snapshot, leaves the camera page through
        // exitCameraPage.
        super.onActivityResult(requestCode, resultCode, data);
        if(data!=null && resultCode==RESULT_OK){
            AmbaPreviewDate ambaPreviewDate = data.getParcelableExtra(AMBA_PREVIEW_DATE);
            if (ambaPreviewDate!=null){
                Bundle bundle = new Bundle();
                bundle.putParcelable(AMBA_PREVIEW_DATE, ambaPreviewDate);
                addData(bundle);
                ambaPreviewPresenter.getSystemWorkState(new AmbaRequestCallback() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void failure() {

                    }
                });
                return;
            }
        }
        exitCameraPage("onActivityResult saveDate is null",ambaPreviewPresenter);
    }

    /**
     * Holds the last snapshot built by getAmbaPreviewDate.
     */
    private AmbaPreviewDate ambaPreviewDate;
    /**
     * These cached values mirror what the views show, because getAmbaPreviewDate builds the
     * snapshot from them rather than from the views.
     */
    public int ivCommandRes;
    private int modeRes;
    private String fastSettingText;
    /**
     * Read only by getAmbaPreviewDate here; addData fills them from a restored snapshot.
     */
    public AmbaPreviewDate.SDState sdState;
    public AmbaPreviewDate.BatteryState batteryState;

    public AmbaPreviewDate getAmbaPreviewDate(){
        // A new snapshot is made on every call from the current global mode and the cached values.
        ambaPreviewDate = new AmbaPreviewDate(G.dv.Strmode,
                ivCommandRes, resolutionString,
                modeRes, fastSettingText, sdState,batteryState);
        return ambaPreviewDate;
    }

    public AmbaPreviewPresenter getAmbaPreviewPresenter() {
        return ambaPreviewPresenter;
    }

    public View getLayoutSetMode() {
        return layoutSetMode;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the snapshot makes a recreated activity take the restore path in addData instead
        // of running the whole request chain again.
        outState.putParcelable(AMBA_PREVIEW_DATE, getAmbaPreviewDate());
    }
    /**
     * Two paths: with a snapshot under AMBA_PREVIEW_DATE the views are restored and the stream
     * started directly; otherwise a progress dialog is shown and the presenter's requests run as a
     * chain.
     */
    private void addData(Bundle savedInstanceState){
        if (savedInstanceState!=null){
            AmbaPreviewDate ambaPreviewDate = savedInstanceState.getParcelable(AMBA_PREVIEW_DATE);
            if (ambaPreviewDate!=null){
                runOnUiThread(()->{
                    // The mode goes into the global before the presenter is created and
                    // currentRequestParam is read below.
                    G.dv.Strmode = ambaPreviewDate.getMode();

                    int ivRec = ambaPreviewDate.getIvCommandRes();
                    // The stored drawable id is applied and cached again so a later save keeps it.
                    ivCommand.setImageResource(ivRec);
                    ivCommandRes = ivRec;

                    String resolution = ambaPreviewDate.getResolutionString();
                    // setResolutionText ignores empty text, so the label keeps its previous
                    // content in that case.
                    setResolutionText(resolution);
                    resolutionString = resolution;

                    int modeResId = ambaPreviewDate.getModeRes();
                    ivCaptureType.setImageResource(modeResId);
                    ivModeMenu.setImageResource(modeResId);
                    modeRes = modeResId;

                    String fastText = ambaPreviewDate.getFastSettingText();
                    tvCaptureInfo.setText(fastText);
                    fastSettingText = fastText;

                    // A missing SD or battery state in the snapshot leaves that part of the UI
                    // empty.
                    if (ambaPreviewDate.getSdState() != null) {
                        updateSdStateUI(ambaPreviewDate.getSdState().getSdStatus(),
                                ambaPreviewDate.getSdState().getSdFreeSpace(),
                                ambaPreviewDate.getSdState().getSdTotalSpace());
                    } else {
                        hideSdStateUI();
                    }

                    // Kept even when null, so a later snapshot has no SD state either.
                    sdState = ambaPreviewDate.getSdState();

                    if (ambaPreviewDate.getBatteryState() != null) {
                        updateBatteryStateUI(ambaPreviewDate.getBatteryState().getCapacity(),
                                            ambaPreviewDate.getBatteryState().getCharge(),
                                            ambaPreviewDate.getBatteryState().getAc());
                    } else {
                        updateBatteryStateUI(null, null, null);
                    }
                    batteryState = ambaPreviewDate.getBatteryState();

                    // A new presenter is made on each restore, after the views are set.
                    ambaPreviewPresenter = new AmbaPreviewPresenter(AmbaPreviewActivity.this);
                    setWifiDisconnectListener(()->{
                        ambaPreviewPresenter.disconnect();
                    });

                    // Uses the presenter just created, so the capture-settings button matches the
                    // restored mode.
                    layoutSetCapture.setVisibility(ambaPreviewPresenter.currentRequestParam().equals("")?View.INVISIBLE:View.VISIBLE);

                    // Starts the stream directly, without any request to the camera first.
                    initIjkVideoView();

                });
                // On the main thread the posted block has already run when this logs, since
                // runOnUiThread runs it at once there.
                Log.d("yunqi_debug", "ambaPreviewDate: "+ambaPreviewDate.toString());
                return;
            }
        }
        // The dialog stays up until the last request in the chain succeeds; a failure leaves
        // through exitCameraPage.
        showProgressDialog();
        ambaPreviewPresenter = new AmbaPreviewPresenter(AmbaPreviewActivity.this);

        setWifiDisconnectListener(()->{
            Log.d("yunqi_debug", "addData: disconnect");
            ambaPreviewPresenter.disconnect();
        });

        // Each request starts only from the previous one's success: session, all modes, current
        // mode, system state, resolution, battery, SD card, then the mode's second-level items
        // when the request parameter is non-empty. Any failure leaves the page with a label naming
        // the step.
        ambaPreviewPresenter.startSession(new AmbaRequestCallback() { //启动会话
            @Override
            public void success() {
                Log.d("yunqi_debug", "success: startSession");
                ambaPreviewPresenter.getAllWorkMode(new AmbaRequestCallback() { //获取全部工作模式项目
                    @Override
                    public void success() {
                        Log.d("yunqi_debug", "success: getAllWorkMode");
                        ambaPreviewPresenter.getCurWorkMode(new AmbaRequestCallback() { //获取当前模式
                            @Override
                            public void success() {
                                Log.d("yunqi_debug", "success: getCurWorkMode");
                                ambaPreviewPresenter.getSystemWorkState(new AmbaRequestCallback() { //获取系统工作状态
                                    @Override
                                    public void success() {
                                        Log.d("yunqi_debug", "success: getSystemWorkState");
                                        ambaPreviewPresenter.getResolutionSecondMenuItem(new AmbaRequestCallback() { //获取当前分辨率
                                            @Override
                                            public void success() {
                                                Log.d("yunqi_debug", "success: getResolutionSecondMenuItem");
                                                ambaPreviewPresenter.getBatteryInfo(new AmbaRequestCallback() { //获取电池信息
                                                    @Override
                                                    public void success() {
                                                        ambaPreviewPresenter.getSdState(new AmbaRequestCallback() { //获取SD卡信息
                                                            @Override
                                                            public void success() {
                                                                // With an empty request parameter there is no
                                                                // second-level menu to fetch, so the dialog closes
                                                                // at once.
                                                                if(!ambaPreviewPresenter.currentRequestParam().equals("")){
                                                                    ambaPreviewPresenter.getCurrentModeSecondMenuItem(new AmbaRequestCallback() { //获取当前模式 第二级菜单项目
                                                                        @Override
                                                                        public void success() {
                                                                            Log.d("yunqi_debug", "success: getCurrentModeSecondMenuItem");
                                                                            dismissProgressDialog();
                                                                        }

                                                                        @Override
                                                                        public void failure() {
                                                                            exitCameraPage("getResolutionSecondMenuItem error",ambaPreviewPresenter);
                                                                        }
                                                                    });
                                                                }else {
                                                                    dismissProgressDialog();
                                                                }
                                                                // Started right after the SD-state success without
                                                                // waiting for the menu request; its outcome is
                                                                // ignored.
                                                                ambaPreviewPresenter.syncSystemTime(new AmbaRequestCallback() { //同步系统时间
                                                                    @Override
                                                                    public void success() {

                                                                    }

                                                                    @Override
                                                                    public void failure() {

                                                                    }
                                                                });

                                                            }

                                                            @Override
                                                            public void failure() {
                                                                exitCameraPage("getSdState",ambaPreviewPresenter);
                                                            }
                                                        });

                                                    }

                                                    @Override
                                                    public void failure() {
                                                        exitCameraPage("getBatteryInfo",ambaPreviewPresenter);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void failure() {
                                                exitCameraPage("getResolutionSecondMenuItem error",ambaPreviewPresenter);
                                            }
                                        });
                                    }

                                    @Override
                                    public void failure() {
                                        exitCameraPage("getSystemWorkState error",ambaPreviewPresenter);
                                    }
                                });
                            }

                            @Override
                            public void failure() {
                                exitCameraPage("getCurWorkMode error",ambaPreviewPresenter);
                            }
                        });
                    }

                    @Override
                    public void failure() {
                        exitCameraPage("getAllWorkMode error",ambaPreviewPresenter);
                    }
                });
            }

            @Override
            public void failure() {
                exitCameraPage("startSession error",ambaPreviewPresenter);
            }
        });

    }

    ///////////////////WIFI SIGNAL/////////////////
    private WifiManager wifiManager;
    /**
     * Registered in onResume and unregistered and cleared in onPause, so it only listens while the
     * screen is in front.
     */
    private WifiSignalReceiver wifiSignalReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for signal strength and network state changes; only signal changes redraw the
        // icon.
        IntentFilter filter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiSignalReceiver = new WifiSignalReceiver();
        registerReceiver(wifiSignalReceiver,filter);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Draws the current signal at once instead of waiting for the first broadcast.
        updateWifiRssiUI(wifiManager);
        // A stream stopped in onStop starts again here, unless onActivityResult (which runs
        // before onResume) has already restarted it.
        if (isStreamStopped){
            initIjkVideoView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check and the clearing keep a second onPause from unregistering twice.
        if (wifiSignalReceiver!=null){
            unregisterReceiver(wifiSignalReceiver);
            wifiSignalReceiver = null;
        }
    }

    /**
     * Runs with Long.MAX_VALUE as its length and a 1 second tick, so in practice it runs until
     * cancelled. Each tick shows the current value and then changes it: timer photo counts down
     * and stops itself, other modes count up from the start value.
     */
    class RecordCountDownTimer extends CountDownTimer {
        int time;
        public RecordCountDownTimer(int count) {
            super(Long.MAX_VALUE, 1000);
            Log.d("yunqi_debug", "RecordCountDownTimer: init record count down time");
            time = count;
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // The value is shown before it changes. Example: a timer photo starting at 3 shows 3,
            // 2, 1; after the tick showing 1 the value reaches 0 and the counter is dismissed.
            updateCDTimer(ambaPreviewPresenter.time2String(time));
            Log.d("yunqi_debug", "onTick: "+time);
            if(G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)) {
                time--;
                if(time <= 0) {
                    Log.d("yunqi_debug", "onTick: 定时拍照结束");
                    dismissRecordCDTime();
                }
            } else {
                time++;
            }
        }
        @Override
        public void onFinish() {
            Log.d("yunqi_debug", "onFinish: finish");
            // Clears the field if the timer ever ends on its own; cancelling does not call
            // onFinish.
            recordCountDownTimer = null;
        }
    }

    private class WifiSignalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Does nothing until onResume has fetched the Wi‑Fi manager.
            if (wifiManager!=null){
                if (action.equals(WifiManager.RSSI_CHANGED_ACTION)){
                    updateWifiRssiUI(wifiManager);
                }
            }
        }
    }

    public void updateWifiRssiUI(WifiManager wifiManager){
        if (wifiManager == null){
            return;
        }
        // calculateSignalLevel maps the RSSI onto levels 0 to 4, and that level picks the frame of
        // the signal drawable through setImageLevel.
        int rssi = wifiManager.getConnectionInfo().getRssi();
        int level = WifiManager.calculateSignalLevel(rssi, 5);
        runOnUiThread(()->ivWifiSignal.setImageLevel(level));
    }

}
