/*
 * Shows one remote photo that arrives as a Parcelable SSFileInfoBean in the launching intent.
 * Glide fetches the file's remote path as a bitmap into a SwitchImageView while a progress dialog
 * is shown. The toolbar menu passes delete, download and info requests to SSPlaybackNewPresenter,
 * which reports back through the ISSPlayback callbacks implemented here. The delete and download
 * callbacks set resultCode, and onBackPressed returns that code with the file info to the caller.
 * Tapping the image toggles the action bar through onClickHandler.
 */
package com.ralrovo.ui.playback.play;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.callario.xtugo.R;
import com.selnelor.dv.imagelookover.SwitchImageView;
import com.ralrovo.Interface.ISSPlayback;
import com.ralrovo.base.BaseSSActivity;
import com.ralrovo.bean.SSFileInfoBean;
import com.ralrovo.ui.playback.DownloadIntentService;
import com.ralrovo.ui.playback.SSDownloadStateDialogActivity;
import com.ralrovo.ui.playback.SSPlaybackNewPresenter;
import com.ralrovo.ui.playback.SSRemoteSSFragment;
import com.ralrovo.util.SSFileUtil;
import com.ralrovo.util.SystemBarTintManager;

import java.util.ArrayList;

public class SSPhotoRemotePlayActivity extends BaseSSActivity implements ISSPlayback {

    /**
     * Intent extra key under which the file bean is stored by the starter method and read back in
     * addData.
     */
    public static final String TAG_DATA_PHOTO_REMOTE_PLAY = "photo_remote_play";  //Parcelable 类型

    private SwitchImageView ss_remote_photo_scale_image;
    private ActionBar actionBar;
    private SSFileInfoBean fileInfo;
    private SSPlaybackNewPresenter presenter;

    /**
     * Result returned to the caller, 0 unless a delete or download callback overwrote it; the last
     * write wins, so download followed by delete returns the delete code.
     */
    private int resultCode = 0;

    /**
     * Given to the image view in initView as its page-state handler; both cases do nothing, so
     * these messages are consumed without effect.
     */
    private static Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    break;
            }
        }
    }; //页面加载状态变化事件

    /**
     * A message with what == 1 from the image view toggles the action bar; other values are
     * ignored, and when actionBar is null (no file info was passed) taps change nothing.
     */
    private Handler onClickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (actionBar != null) {
                        if (actionBar.isShowing()) {
                            actionBar.hide();
                        } else {
                            actionBar.show();
                        }
                    }
                    break;
            }
        }
    }; //页面单击事件


    /**
     * Stores the bean under the extra key and starts this screen with a shared-element transition
     * from the given imageView, using the transition name "SSPlaybackItem".
     */
    @Deprecated
    public static void startSSPhotoRemotePlayActivityWithAnimation(Activity activity, Context context, ImageView imageView,SSFileInfoBean fileInfoBean) {
        Intent intent = new Intent(context, SSPhotoRemotePlayActivity.class);
        intent.putExtra(TAG_DATA_PHOTO_REMOTE_PLAY, fileInfoBean);
        ActivityCompat.startActivity(context, intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView, "SSPlaybackItem")
                        .toBundle());
    }


    @Override
    public void autoRefresh() {
    }

    @Override
    public void refreshFileList() {

        // Reached after the presenter deletes the file; the activity records the delete code and
        // leaves at once, because the shown file no longer exists.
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
        // Only records the download code; the activity stays open, and the code is delivered when
        // the user leaves.
        resultCode = SSRemoteSSFragment.RESULT_CODE_DOWN_REFRESH_LIST;
    }

    @Override
    public void delOneFileSucc(SSFileInfoBean fileInfoBean) {

    }

    @Override
    public void startBackgroundDownloadTask(ArrayList<SSFileInfoBean> downLoadFileList) {
        // Downloading runs in the background service; the state dialog activity is opened with
        // request code 0, and a toast confirms the start.
        DownloadIntentService.startDownloadTask(this, downLoadFileList);
        startActivityForResult(new Intent(this, SSDownloadStateDialogActivity.class), 0);
        showToast(getString(R.string.ss_bg_download_start));
    }

    @Override
    public void loadThumbSucc(String fileName, ImageView imageView, String remoteFilePath) {
        SSFileUtil.loadImageIntoImageView(SSPhotoRemotePlayActivity.this, fileName, imageView);
    }

    @Override
    public String getType() {
        return "Photo";
    }

    @Override
    public void initView() {
        SystemBarTintManager.initWindowBar(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.ss_remote_photo_toolbar);
        setSupportActionBar(toolbar);

        ss_remote_photo_scale_image = (SwitchImageView) findViewById(R.id.ss_remote_photo_scale_image);
        // Play button and both handlers are handed to the image view, which later posts tap and
        // page-state messages to them.
        ss_remote_photo_scale_image.setPlayBtn((ImageView) findViewById(R.id.playVideo));
        ss_remote_photo_scale_image.setPageChange(pageHandler, onClickHandler);
    }

    @Override
    public void addData() {
        // Without the extra, this returns early, leaving actionBar and presenter null and loading
        // no image; onOptionsItemSelected checks presenter for this reason.
        fileInfo = getIntent().getParcelableExtra(TAG_DATA_PHOTO_REMOTE_PLAY);
        if (fileInfo == null) {
            return;
        }
        // Returns the toolbar installed by setSupportActionBar in initView, and is null if that
        // call has not happened.
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(fileInfo.getFileName());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        presenter = new SSPlaybackNewPresenter(this);
        presenter.setView(this);


        // Both Glide outcomes dismiss this dialog, on success after the bitmap is shown and on
        // failure directly; onLoadCleared does nothing.
        showProgressDialog();
        Glide.with(this)
                .asBitmap()
                .load(fileInfo.getRemotePath())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        ss_remote_photo_scale_image.setImageBitmap(bitmap, null, null, false, false);
                        ss_remote_photo_scale_image.updateImageBitmap(bitmap);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        dismissProgressDialog();
                    }
                });

    }

    @Override
    public int setContentRes() {
        return R.layout.activity_s_s_photo_remote_play;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home always leaves through onBackPressed; the other items act only when a presenter
        // exists, and every item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (presenter == null) {
            // No file was passed in, so there is nothing to act on.
        } else if (item.getItemId() == R.id.menu_ss_playback_delete) {
            presenter.deleteFile(fileInfo);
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
        // Makes the fourth item of the inflated menu visible, so the menu resource must hold at
        // least four items in this order.
        menu.getItem(3).setVisible(true);
        return true;
    }

    @Override
    protected void onProgressCancelListener(DialogInterface dialog) {
        // Cancelling the progress dialog finishes without calling setResult, so the caller
        // receives no file info.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Does not call super; it sends fileInfo, which may be null, under "fileinfo" together
        // with resultCode, then finishes.
        Intent intent = new Intent();
        intent.putExtra("fileinfo", fileInfo);
        setResult(resultCode, intent);
        this.finish();
    }
}
