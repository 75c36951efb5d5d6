/*
 * Shows one photo from the camera's remote storage on a full screen. The photo arrives as a
 * HiDefine.PathConnection intent extra, and addData shows a loading dialog, then decodes a local
 * copy if one exists or asks AmbaRemotePhotoPresenter to download it. Each decoded bitmap, from
 * the cache or from the presenter's finish event, goes through showHDImage to the updateUI
 * handler, which puts it in the SwitchImageView and closes the dialog. A single tap on the image
 * toggles a toolbar popup, whose menu button opens a second popup with download, delete and
 * file-info actions that pass the photo's remote path to AmbaPlaybackUtil.
 */
package com.ralvelix.ui.playback.remote.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvelix.base.IjkBaseActivity;
import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.ui.playback.AmbaDlgOrDeleteActivity;
import com.ralvelix.ui.playback.AmbaPlaybackUtil;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.imagelookover.SwitchImageView;

import java.io.File;
import java.util.ArrayList;

public class AmbaRemotePhotoActivity extends IjkBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key whose value must be a HiDefine.PathConnection; addData closes the activity
     * if it is absent.
     */
    public static final String AMBA_CONTROL_PHOTO_PARAM = "amba_control_photo_param";//对应路径
    private AmbaRemotePhotoPresenter ambaRemotePhotoPresenter;


    private PopupWindow preViewMenuWin;
    private PopupWindow toolbarWindow;
    private TextView ibprogress;//进度
    private View vTopView;
    private ImageView ivModeMenu;
    private LinearLayout lineDownload;
    private LinearLayout lineShare;
    private LinearLayout lineDelete;
    private LinearLayout lineFileInfo;
    /**
     * Photo being shown; its strPath is the remote path used for the cache lookup, the download,
     * delete and file info.
     */
    private HiDefine.PathConnection pathConnection;
    /**
     * Passed to setPageChange; it handles nothing beyond the base class.
     */
    private static Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private SwitchImageView amba_remote_photo_image;
    private final int WHAT_UPDATE_HD_IMAGE = 1170;
    private View ivBack = null; //返回按钮

    /**
     * Created on the activity's thread, so bitmaps posted from channel callbacks reach the views
     * on the UI thread; a null bitmap is ignored and the loading dialog stays open.
     */
    private Handler updateUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_UPDATE_HD_IMAGE) {
                Bitmap bmpLive = (Bitmap) msg.obj;
                if (bmpLive != null) {
                    amba_remote_photo_image.setImageBitmap(bmpLive, null, null, false, false);
                    amba_remote_photo_image.updateImageBitmap(bmpLive);

                    dismissProgressDialog();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amba_remote_photo);
        initView();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Builds a fresh presenter on restart and points the WiFi-disconnect listener at it, so a
        // lost connection disconnects through the current presenter.
        ambaRemotePhotoPresenter = new AmbaRemotePhotoPresenter(this);
        setWifiDisconnectListener(() -> ambaRemotePhotoPresenter.disconnect());
    }


    /**
     * The presenter calls this from channel events, so the change is posted with runOnUiThread;
     * the null check covers calls before initView has found the view.
     */
    public void isShowProgressText(boolean show){
        if (ibprogress == null) {
            return;
        }
        runOnUiThread(() -> ibprogress.setVisibility(show?View.VISIBLE:View.GONE));
    }

    public void setProgressText(int progress) {
        if (ibprogress == null) {
            return;
        }
        // For example, a progress of 42 shows "42%".
        runOnUiThread(() -> ibprogress.setText(progress + "%"));
    }

    private Handler onClickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message with what 1 from the image view is treated as a single tap.
            switch (msg.what) {
                case 1: //单击
                    showOrDismissToolbar();
                    break;
            }
        }
    };

    /**
     * 显示或者隐藏工具栏
     */
    public void showOrDismissToolbar() {
        // The toolbar is anchored below vTopView, so both are shown or hidden together; before
        // initView has built the popup, nothing happens.
        if (toolbarWindow != null) {
            if (!toolbarWindow.isShowing()) {
                vTopView.setVisibility(View.VISIBLE);
                toolbarWindow.showAsDropDown(vTopView);
            } else {
                vTopView.setVisibility(View.INVISIBLE);
                toolbarWindow.dismiss();
            }
        }
    }







    private void initView() {
        amba_remote_photo_image = findViewById(R.id.switch_image_view);

        amba_remote_photo_image.setPageChange(pageHandler, onClickHandler);
        ibprogress = this.findViewById(R.id.ibprogress);
        amba_remote_photo_image.setPlayBtn((ImageView) findViewById(R.id.playVideo));//播放按钮
        vTopView = findViewById(R.id.topView);

        View toolbarView = View.inflate(getApplicationContext(), R.layout.image_toolbar, null);
        // Not focusable, unlike the menu popup, so the image below keeps receiving taps while the
        // toolbar is shown.
        toolbarWindow = new PopupWindow(toolbarView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);

        //创建空白PopuWinwod
        toolbarWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ivBack = toolbarView.findViewById(R.id.ibback);
        ivModeMenu = toolbarView.findViewById(R.id.ibPreviewMenu);
        ivBack.setOnClickListener((v)-> finish());
        ivModeMenu.setOnClickListener((p)->showMenu());
        //创建菜单PopuWinwod
        View menuView = View.inflate(this.getApplicationContext(), R.layout.menu_file, null);
        // Focusable, so the menu takes input while it is open.
        preViewMenuWin = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        preViewMenuWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        lineDownload = menuView.findViewById(R.id.ibdownload);
        lineDelete = menuView.findViewById(R.id.ibdelete);
        lineFileInfo = menuView.findViewById(R.id.ibfileInfo);
        lineShare = menuView.findViewById(R.id.ibshare);
        // Share is hidden and gets no click listener.
        lineShare.setVisibility(View.GONE);

        lineDelete.setOnClickListener(this);
        lineDownload.setOnClickListener(this);
        lineFileInfo.setOnClickListener(this);
        // Loading starts only after both popups and their listeners exist.
        addData();

    }

    @Override
    public void onClick(View v) {
        // Each menu choice first toggles the toolbar and closes the menu, then runs its action.
        showOrDismissToolbar();
        dismissMenu();
        switch (v.getId()) {
            case R.id.ibdelete://删除
                ArrayList<String> urlStrings = new ArrayList<>();
                // Delete and download both take a one-element list holding the current photo's
                // remote path.
                urlStrings.add(pathConnection.strPath);
                AmbaPlaybackUtil.dumpToDelete(this, urlStrings, AmbaDlgOrDeleteActivity.DIALOG_DELETE_TYPE_NORMAL); //删除
                break;

            case R.id.ibdownload://下载
                ArrayList<String> urlStrings1 = new ArrayList<>();
                urlStrings1.add(pathConnection.strPath);
                AmbaPlaybackUtil.dumpToDownload(this, urlStrings1, true);
                break;
            case R.id.ibfileInfo:
                AmbaPlaybackUtil.showFileInfoDialogPrepare(this, pathConnection);
                break;
        }

    }

    @Override
    protected void onActivityResult(int RequestCode, int ResultCode, Intent data) {
        super.onActivityResult(RequestCode, ResultCode, data);

        // Any of the three delete dialog types counts as a delete result, and then data is read
        // without a null check.
        boolean isDelete = ResultCode == AmbaDlgOrDeleteActivity.DIALOG_DELETE_TYPE_NORMAL
                | ResultCode == AmbaDlgOrDeleteActivity.DIALOG_DELETE_TYPE_VIDEO
                | ResultCode == AmbaDlgOrDeleteActivity.DIALOG_DELETE_TYPE_PHOTO;
        if (isDelete) {
            // An amba_result of 0 means the photo was deleted, so the page closes; a missing extra
            // gives -1 and is logged as a failure.
            int result = data.getIntExtra("amba_result",-1);
            if(result ==0){
                Log.d("yunqi_debug", "onActivityResult: delete success");
                finish();
            }else{
                Log.d("yunqi_debug", "onActivityResult: delete failure");
            }
            return;
        }
        // Download results are only logged and the page stays open.
        boolean isDownload = ResultCode == AmbaDlgOrDeleteActivity.DIALOG_DOWNLOAD_TYPE_NORMAL
                |ResultCode == AmbaDlgOrDeleteActivity.DIALOG_DOWNLOAD_TYPE_HD;
        if (isDownload) {
            Log.d("yunqi_debug", "onActivityResult: download task finish");
        }
    }
    /**
     * 显示窗口设置窗口位置
     */
    public void showMenu() {
        if (preViewMenuWin != null) {
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            // The menu is placed from the right screen edge in density-independent units: at
            // density 2.0 on a 1080-pixel-wide screen, px is 80 and px2 is 226, so the menu opens
            // 854 pixels right of and 80 pixels below vTopView's lower-left corner.
            int px = (int) (40 * dm.density);
            int px2 = (int) (113 * dm.density);
            int x = dm.widthPixels - px2;
            int y = px;
            preViewMenuWin.showAsDropDown(vTopView, x, y);
        }
    }
    public void dismissMenu() {
        if (preViewMenuWin != null) {
            preViewMenuWin.dismiss();
        }
    }

    private void addData() {
        // The presenter's constructor also starts connecting the data channel, so this runs before
        // any download is requested.
        ambaRemotePhotoPresenter = new AmbaRemotePhotoPresenter(this);
        setWifiDisconnectListener(() -> ambaRemotePhotoPresenter.disconnect());

        pathConnection = getIntent().getParcelableExtra(AMBA_CONTROL_PHOTO_PARAM);

        // Without a path there is nothing to show, so the activity closes before any dialog is
        // created.
        if (pathConnection == null) {
            finish();
            return;
        }
        loadingDialog = this.initUniversalProgressDialog();
        // Back cancels the dialog and the cancel listener then closes the activity; touches
        // outside do not cancel.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        loadingDialog.setOnCancelListener(dialog -> {
            finish();
        });
        loadingDialog.show();
        String strIdr = AmbaPlaybackUtil.remotePathExchangeLocal(pathConnection.strPath);

        // A local copy found through remotePathExchangeLocal is decoded and shown without
        // contacting the camera.
        if (strIdr != null && new File(strIdr).exists()) {
            showHDImage(AmbaPlaybackUtil.decodeSampledBitmapFromResource(this, strIdr));
        } else {
            // The success callback is empty because the image arrives later through the
            // presenter's finish event; a failure leaves the page through exitCameraPage.
            ambaRemotePhotoPresenter.downloadFile(pathConnection.strPath, new AmbaRequestCallback() {
                @Override
                public void success() {

                }

                @Override
                public void failure() {
                    exitCameraPage("download image error", ambaRemotePhotoPresenter);
                }
            });
        }
    }

    public void showHDImage(Bitmap bmpLive) {
        // Safe to call from any thread, since the bitmap is handed to updateUI rather than set
        // here.
        Message msg = Message.obtain();
        msg.obj = bmpLive;
        msg.what = WHAT_UPDATE_HD_IMAGE;
        updateUI.sendMessage(msg);
    }


}
