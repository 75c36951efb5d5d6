/*
 * Plays one remote video, described by a Parcelable SSFileInfoBean from the launching intent, in
 * an SSVideoView backed by the ijk player. addData reads the bean, shows a progress dialog,
 * creates the presenter and builds the stream path. The video starts in onPrepared, which also
 * dismisses the dialog. Menu items go to SSPlaybackNewPresenter. Its delete and download callbacks
 * set resultCode, and onBackPressed returns that code with the file info.
 */
package com.ralrovo.ui.playback.play;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.callario.xtugo.R;
import com.ralrovo.Interface.ISSPlayback;
import com.ralrovo.SSConstant;
import com.ralrovo.base.BaseSSActivity;
import com.ralrovo.bean.SSFileInfoBean;
import com.ralrovo.ui.playback.DownloadIntentService;
import com.ralrovo.ui.playback.SSDownloadStateDialogActivity;
import com.ralrovo.ui.playback.SSPlaybackNewPresenter;
import com.ralrovo.ui.playback.SSRemoteSSFragment;
import com.ralrovo.util.CameraInforLocalDataUtils;
import com.ralrovo.util.SSFileUtil;
import com.ralrovo.util.SystemBarTintManager;
import com.ralrovo.widget.SSVideoView;
import com.ralrovo.widget.controller.SSPlayerControlView;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class SSVideoRemotePlayActivity extends BaseSSActivity implements ISSPlayback, IMediaPlayer.OnPreparedListener {

    /**
     * Intent extra key holding the file bean that addData reads.
     */
    public static final String TAG_DATA_VIDEO_REMOTE_PLAY = "video_remote_play";  //Parcelable 类型

    private SSVideoView ss_video_remote_play_video;

    private ActionBar actionBar;
    private SSFileInfoBean fileInfo;
    private SSPlaybackNewPresenter presenter;

    /**
     * Result returned in onBackPressed, 0 unless a delete or download callback changed it; the
     * last callback wins.
     */
    private int resultCode = 0;

    @Override
    public int setContentRes() {
        return R.layout.activity_s_s_video_remote_play;
    }

    @Override
    public void initView() {
        SystemBarTintManager.initWindowBar(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.ss_video_remote_play_tool);
        setSupportActionBar(toolbar);

        ss_video_remote_play_video = (SSVideoView) findViewById(R.id.ss_video_remote_play_video);
        // The surface is made transparent and placed above the window; onPrepared later moves it
        // to the media-overlay layer.
        ss_video_remote_play_video.getHolder().setFormat(PixelFormat.TRANSPARENT);
        ss_video_remote_play_video.setZOrderOnTop(true);

    }

    @Override
    public void addData() {
        fileInfo = getIntent().getParcelableExtra(TAG_DATA_VIDEO_REMOTE_PLAY);
        // Unlike the photo screen, a missing extra closes this screen immediately, so later code
        // can rely on fileInfo being set.
        if (fileInfo == null) {
            finish();
            return;
        }
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(fileInfo.getFileName());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // This dialog is dismissed only in onPrepared; cancelling it does nothing, because
        // onProgressCancelListener is empty.
        showProgressDialog();

        presenter = new SSPlaybackNewPresenter(this);
        presenter.setView(this);


        initIjkVideo();
    }

    private void initIjkVideo() {
        // Native libraries are loaded before any player work; profileBegin here is paired with
        // profileEnd in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        String path;
        if (CameraInforLocalDataUtils.getInstance().getCameraInfors().getModel() == 1) {
            // model 1: build the HTTP URL from the card path on the device
            String originPath = fileInfo.getOriginPath();
            String replace = originPath.replace("/tmp/SD0", "");
            path = "http://" + SSConstant.SS_IP + "/" + replace;
        } else {
            path = fileInfo.getPlayPath();
        }

        Log.d(TAG, "initIjkVideo: path: " + path);
        ss_video_remote_play_video.setVideoPath(path);

        // The prepared listener (this activity) starts playback; the control view begins hidden
        // and acts as the controller through its wrapper.
        ss_video_remote_play_video.setOnPreparedListener(this);
        SSPlayerControlView controlView = new SSPlayerControlView(this);
        controlView.hide();
        ss_video_remote_play_video.setMediaController(controlView.getSSMediaControlWrapper());

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_ss_playback_delete) {
            // Playback is stopped before the delete request goes to the presenter, and is not
            // restarted here if the delete does not finish the screen.
            ss_video_remote_play_video.stopPlayback();
            presenter.deleteFile (fileInfo);
        } else if (item.getItemId() == R.id.menu_ss_playback_download) {
            presenter.startDownloadProcess(fileInfo);
        } else if (item.getItemId() == R.id.menu_ss_playback_info) {
            presenter.showFileInfoDialog(fileInfo);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ss_playback, menu);
        // Shows the fourth item of the shared playback menu, which requires at least four items.
        menu.getItem(3).setVisible(true);
        return true;
    }

    @Override
    public String getType() {
        return "Video";
    }

    /////////////////////////////////////////////////////////////IMediaPlayer.OnPreparedListener

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // Runs once the stream is ready: it dismisses the dialog from addData, starts the player,
        // and switches the surface to the media-overlay layer.
        dismissProgressDialog();
        iMediaPlayer.start();
        ss_video_remote_play_video.setZOrderMediaOverlay(true);
    }



    @Override
    public void autoRefresh() {
    }

    @Override
    public void refreshFileList() {
        Log.e("refreshFileList1111", "我执行了删除操作");
        // After a successful delete the screen records the delete code and leaves, so the caller
        // can reload its list.
        resultCode = SSRemoteSSFragment.RESULT_CODE_DELETE_REFRESH_LIST;
        this.onBackPressed();
    }

    @Override
    public void updateThumbList(ArrayList<SSFileInfoBean> files) {

    }

    @Override
    public void noDataTip() {

    }

    @Override
    public void notifyAllDataInMainThread() {

    }

    @Override
    protected void onProgressCancelListener(DialogInterface dialog) {

    }

    @Override
    public void openDownloadSelectMode() {

    }

    @Override
    public void openDeleteSelectMode() {

    }

    @Override
    public void closeSelectMode() {

    }

    @Override
    public void finishRefresh() {

    }

    @Override
    public void updateDownloadState(String fileName) {
        // Records the download code only; the result is sent when the user leaves.
        resultCode = SSRemoteSSFragment.RESULT_CODE_DOWN_REFRESH_LIST;
    }

    @Override
    public void delOneFileSucc(SSFileInfoBean fileInfoBean) {

    }

    @Override
    public void startBackgroundDownloadTask(ArrayList<SSFileInfoBean> downLoadFileList) {
        // Starts the background download service, then opens the state dialog with request code 0
        // and shows a toast.
        DownloadIntentService.startDownloadTask(this, downLoadFileList);
        startActivityForResult(new Intent(this, SSDownloadStateDialogActivity.class), 0);
        showToast(getString(R.string.ss_bg_download_start));
    }

    @Override
    public void loadThumbSucc(String fileName, ImageView imageView, String remoteFilePath) {
        SSFileUtil.loadImageIntoImageView(this, fileName, imageView);
    }

    @Override
    public void onBackPressed() {
        // Does not call super; it returns fileInfo under "fileinfo" with resultCode, then
        // finishes.
        Intent intent = new Intent();
        intent.putExtra("fileinfo", fileInfo);
        setResult(resultCode, intent);
        this.finish();
    }
}
