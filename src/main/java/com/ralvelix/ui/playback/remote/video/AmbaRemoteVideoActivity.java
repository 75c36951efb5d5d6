/*
 * Plays one video from the device at G.DEFAULTE_IP over HTTP and offers download, delete and
 * file-info actions for it. onCreate inflates the layout and calls initView. initView first reads
 * the path object from the launching intent and points the video view at a derived URL. It then
 * builds two popups: a toolbar with back and menu buttons, and a file menu placed under vTopView.
 * Menu taps pass a one-item path list to AmbaPlaybackUtil, and delete and download results come
 * back through onActivityResult. A presenter holds the command channel, and the Wi-Fi disconnect
 * listener disconnects it; the native profile begun during setup is ended in onDestroy.
 */
package com.ralvelix.ui.playback.remote.video;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ralvelix.base.IjkBaseActivity;
import com.ralvelix.ui.playback.AmbaDlgOrDeleteActivity;
import com.ralvelix.ui.playback.AmbaPlaybackUtil;
import com.ralvelix.widget.VideoView;
import com.ralvelix.widget.controller.YunqiPlayerControlView;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 远程控制界面的播放视频
 * Note: IMediaPlayer.OnPreparedListener
 * 视频是否准备完毕
 */
public class AmbaRemoteVideoActivity extends IjkBaseActivity implements IMediaPlayer.OnPreparedListener, View.OnClickListener {
    private ImageView ivModeMenu;                        //菜单按钮
    private View ivBack = null;                        //返回按钮
    /**
     * Non-focusable, full-width strip; showOrDismissToolbar shows it below vTopView and switches
     * vTopView's visibility along with it.
     */
    private PopupWindow toolbarWindow;                 //工具条菜单
    /**
     * Focusable file menu holding the download, delete, file-info and share rows; the share row is
     * hidden.
     */
    private PopupWindow preViewMenuWin;
    private View vTopView;
    /**
     * Replaced by a new instance in addData and again on every onRestart.
     */
    private AmbaRemoteVideoPresenter ambaRemoteVideoPresenter;

    /**
     * Intent extra key under which callers pass the HiDefine.PathConnection of the video to play.
     */
    public static final String AMBA_CONTROL_VIDEO_PARAM = "amba_control_video_param";
    private LinearLayout lineDownload;
    private LinearLayout lineDelete;
    private LinearLayout lineFileInfo;
    private LinearLayout lineShare;
    /**
     * Set once in initIjkVideo from the intent. Its strPath is both the source of the play URL and
     * the path handed to the download, delete and info actions.
     */
    private HiDefine.PathConnection pathConnection;
    private VideoView amba_control_video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amba_remote_video);
        //初始化view
        initView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //进入时开启端口
        ambaRemoteVideoPresenter = new AmbaRemoteVideoPresenter(AmbaRemoteVideoActivity.this);
        setWifiDisconnectListener(() -> {
            ambaRemoteVideoPresenter.disconnect();
        });
    }

    //显示或隐藏工具条
    public void showOrDismissToolbar() {
        if (null != toolbarWindow) {
            if (!toolbarWindow.isShowing()) {
                vTopView.setVisibility(View.VISIBLE);
                toolbarWindow.showAsDropDown(vTopView);
            } else {
                vTopView.setVisibility(View.INVISIBLE);
                toolbarWindow.dismiss();
            }
        }
    }

    public void showMenu() {
        if (null != preViewMenuWin) {
            // Puts the menu near the right edge: x is the screen width minus 113 dp, and y is 40
            // dp below vTopView. With density 3 and a width of 1080 px, offset = 1080 - 339 = 741
            // and padding = 120.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int padding = (int) (metrics.density * 40);
            int offset = metrics.widthPixels - (int) (metrics.density * 113);
            preViewMenuWin.showAsDropDown(vTopView, offset, padding);
        }

    }

    public void dismissMenu() {
        if (null != preViewMenuWin) {
            preViewMenuWin.dismiss();
        }
    }

    private void initView() {
        // Runs first because it loads pathConnection and finishes the activity when the extra is
        // missing.
        initIjkVideo();
        vTopView = findViewById(R.id.topView);
        //工具条
        View contentView = View.inflate(getApplicationContext(), R.layout.image_toolbar, null);
        toolbarWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        toolbarWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ivBack = contentView.findViewById(R.id.ibback);
        ivModeMenu = contentView.findViewById(R.id.ibPreviewMenu);

        ivBack.setOnClickListener(view -> finish());
        ivModeMenu.setOnClickListener(view -> showMenu());

        View preViewMenu = View.inflate(getApplicationContext(), R.layout.menu_file, null);
        preViewMenuWin = new PopupWindow(preViewMenu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        preViewMenuWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lineDownload = preViewMenu.findViewById(R.id.ibdownload);
        lineDelete = preViewMenu.findViewById(R.id.ibdelete);
        lineFileInfo = preViewMenu.findViewById(R.id.ibfileInfo);
        lineShare = preViewMenu.findViewById(R.id.ibshare);
        lineShare.setVisibility(View.GONE);

        // Only these three rows get this activity as click listener, so onClick sees only their
        // ids.
        lineDelete.setOnClickListener(this);
        lineDownload.setOnClickListener(this);
        lineFileInfo.setOnClickListener(this);

        addData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any of the three delete result types means a delete dialog finished. The amba_result
        // extra is 0 on success and defaults to -1 when absent, and only success closes this
        // screen.
        boolean isDelete = (resultCode == AmbaDlgOrDeleteActivity.DIALOG_DELETE_TYPE_NORMAL) |
                (resultCode == AmbaDlgOrDeleteActivity.DIALOG_DELETE_TYPE_VIDEO) |
                (resultCode == AmbaDlgOrDeleteActivity.DIALOG_DELETE_TYPE_PHOTO);
        if (isDelete) {
            int intExtra = data.getIntExtra("amba_result", -1);
            if (intExtra == 0) {
                Log.d("yunqi_debug", "onActivityResult: delete success");
                finish();
            } else {
                Log.d("yunqi_debug", "onActivityResult: delete failure");
            }
            return;
        }

        // Download results are only logged, and playback stays open.
        boolean isDownload = (resultCode == AmbaDlgOrDeleteActivity.DIALOG_DOWNLOAD_TYPE_NORMAL) |
                (resultCode == AmbaDlgOrDeleteActivity.DIALOG_DOWNLOAD_TYPE_HD);
        if (isDownload) {
            Log.d("yunqi_debug", "onActivityResult: download task finish");
        }
    }

    @Override
    public void onClick(View view) {
        // The menu closes on every tap, whichever row was chosen.
        dismissMenu();
        // The helpers take a list, and here it always holds exactly one entry, the current video's
        // path.
        ArrayList<String> filePathList = new ArrayList<>();
        filePathList.add(pathConnection.strPath);
        switch (view.getId()) {
            // 下载
            case R.id.ibdownload:
                AmbaPlaybackUtil.selectDownloadType(AmbaRemoteVideoActivity.this, filePathList);
                break;
            // 删除
            case R.id.ibdelete:
                AmbaPlaybackUtil.dumpToDelete(AmbaRemoteVideoActivity.this, filePathList,
                        AmbaDlgOrDeleteActivity.DIALOG_DELETE_TYPE_NORMAL);

                break;
            // 视频详情
            case R.id.ibfileInfo:
                AmbaPlaybackUtil.showFileInfoDialogPrepare(this, pathConnection);
                break;
        }
    }

    private String formatPath(String pathWithPrefix) {
        return pathWithPrefix.replace("/tmp/SD0", "").replace(".MP4", ".LRV");
    }

    private void initIjkVideo() {
        pathConnection = getIntent().getParcelableExtra(AMBA_CONTROL_VIDEO_PARAM);
        // With no extra there is nothing to play. finish() is called, and the rest of initView
        // still runs after this return.
        if (pathConnection == null) {
            finish();
            return;
        }

        String formatPlayPath = String.format("http://%s%s", G.DEFAULTE_IP, formatPath(pathConnection.strPath));
// 必须
        IjkMediaPlayer.loadLibrariesOnce(null);
        // This native call needs the libraries loaded just above, and the profile begun here is
        // ended in onDestroy.
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        Log.d("yunqi_debug", "initIjkVideo: remote video: " + formatPlayPath);
        amba_control_video = findViewById(R.id.amba_control_video);

        amba_control_video.setVideoPath(formatPlayPath);
        amba_control_video.setOnPreparedListener(this);
        // The control view supplies the controller wrapper that the video view uses for its
        // playback controls.
        YunqiPlayerControlView playerControlView = new YunqiPlayerControlView(this);
        amba_control_video.setMediaController(playerControlView.getYunqiMediaControlWrapper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * Creates the presenter while the view is first built and registers the Wi-Fi disconnect
     * listener that closes its command connection.
     */
    private void addData() {
        //进入时开启端口
        ambaRemoteVideoPresenter = new AmbaRemoteVideoPresenter(AmbaRemoteVideoActivity.this);
        setWifiDisconnectListener(() -> {
            ambaRemoteVideoPresenter.disconnect();
        });
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // Playback starts as soon as the stream is prepared, with no user action; the logs record
        // the duration and whether seeking is possible.
        iMediaPlayer.start();
        Log.d("yunqi_debug", "onPrepared: " + amba_control_video.getDuration());
        Log.d("yunqi_debug", "canSeekForward: " + amba_control_video.canSeekForward());
        Log.d("yunqi_debug", "canSeekBackward: " + amba_control_video.canSeekBackward());
    }
}
