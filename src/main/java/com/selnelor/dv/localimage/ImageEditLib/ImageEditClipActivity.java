/*
 * Lets the user crop an image file with a free-form frame and saves the result as a JPEG. open
 * starts the screen with a path. onCreate binds the views and calls iniView, which loads the file
 * into the crop view with a cache output path and keeps a width/height label in step with the
 * frame. Tapping done shows a progress dialog and calls saveCropPhoto. On success, setResultUri
 * sets the activity result, asks the media scanner to rescan the file, posts a MesageEvent with
 * the new path over EventBus and finishes.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.callario.xtugo.R;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.refesh.FileUtils;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.callback.OverlayViewChangeListener;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ImageEditClipActivity extends AppCompatActivity {
    private static final String ARG_PATH = "path";
    private static final String ARG_ROTATION = "rotation";
    /**
     * Result extra key; its value is mCropAspectRatio.
     */
    public static final String CROP_RESULT_ASPECT_RATIO = "cropResultAspectRatio";
    Toolbar mToolbar;
    UCropView mUcvCover;
    TextView mTvSize;
    ImageView mIvCancel;
    ImageView mIvDone;
    GestureCropImageView mGestureCropImageview;
    OverlayView mOverlayView;
    private ProgressDialog mProgressDialog;
    private String mSourceImagePath;
    /**
     * Never reassigned in this class, so the result extra carries 0.
     */
    private float mCropAspectRatio = 0;
    /**
     * Suffix for the cache file name; iniView runs once per instance, so the name ends in _0.
     */
    int mCacheIndex=0;
    public static void open(Context ctx, String path, float rotation) {
        Intent intent = new Intent(ctx, ImageEditClipActivity.class);
        intent.putExtra(ARG_PATH, path);
        intent.putExtra(ARG_ROTATION, rotation);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit_clip);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iniView();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                finish();
                break;
            case R.id.iv_done:
                // A dialog that is still showing means a crop is in progress, so a second done tap
                // is ignored rather than starting another save.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    break;
                }
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.show();
                saveCropPhoto();
                break;
        }
    }

    private void saveCropPhoto() {
        // Crops the current frame and writes it as a JPEG at quality 100 to the output Uri passed
        // to setImageUri in iniView, then reports through the callback.
        mGestureCropImageview.cropAndSaveImage(Bitmap.CompressFormat.JPEG, 100, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(Uri resultUri, int offsetX, int offsetY) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // setResultUri ends with finish, so the screen closes only after a successful
                // crop; on failure the dialog is dismissed and the screen stays open.
                setResultUri(resultUri);
                Log.d("785453", "onBitmapCropped:  -------resultUri.getPath()----------   " + resultUri.getPath());
            }

            @Override
            public void onCropFailure(Throwable t) {
                Log.d("785453", "onCropFailure:  ----------------  " + t.toString());
                mProgressDialog.dismiss();
            }
        });
    }


    private void setResultUri(Uri uri) {
        Log.d("785453", "setResultUri:  ----------------  " + uri.toString());
        setResult(RESULT_OK, new Intent().setData(uri).putExtra(CROP_RESULT_ASPECT_RATIO, mCropAspectRatio));
        //刷新媒体信息
        Log.d("8526521116666", "setResultUri:  -----------   " + uri.toString());
        // Asks the media scanner to index the new file so it shows up for other apps.
        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

        MesageEvent event = new MesageEvent();
        event.setUpdateImageEditActivity(true);
        event.setPath(uri.getPath());
        // Posts the cropped file's path to EventBus subscribers, with the update flag set to true.
        EventBus.getDefault().post(event);
        finish();
    }


    private void iniView() {
        Intent intent = getIntent();
        if (intent != null) {
            mSourceImagePath = intent.getStringExtra(ARG_PATH);
            intent.getFloatExtra(ARG_ROTATION, 0);
        }
        mOverlayView = mUcvCover.getOverlayView();
        mGestureCropImageview = mUcvCover.getCropImageView();

        try {
            Log.d("785453", "iniView:  -------22222-----------   " + mSourceImagePath);
            // Builds the output name from the file name without its extension:
            // "/sdcard/DCIM/a.b.jpg" gives "a.b.jpg", then "a", so the output is media path +
            // "/cache/a_0.JPG". A null path throws here, and the catch leaves the view without an
            // image.
            String[] arr = mSourceImagePath.split("/");
            String cacheName = arr[arr.length - 1].split("\\.")[0];
            String Path = FileUtils.getMediaPath() + "/cache/" + cacheName + "_" + mCacheIndex + ".JPG";
            mCacheIndex++;
            mGestureCropImageview.setImageUri(Uri.fromFile(new File(mSourceImagePath)), Uri.parse(Path));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The frame and grid are shown and free-style resizing is on, while rotation and scaling
        // of the image are off, so only the frame moves over a fixed image.
        mOverlayView.setShowCropFrame(true);
        mOverlayView.setShowCropGrid(true);
        mOverlayView.setupCropBounds();
        mOverlayView.setFreestyleCropEnabled(true);
        mGestureCropImageview.setRotateEnabled(false);
        mGestureCropImageview.setScaleEnabled(false);
        mGestureCropImageview.setTargetAspectRatio(0);
        mGestureCropImageview.setImageToWrapCropBounds();

        mOverlayView.setOverlayViewChangeListener(new OverlayViewChangeListener() {
            @Override
            public void onCropRectUpdated(RectF cropRect) {
                // Dividing by the current scale turns the on-screen frame size into image pixels:
                // a 540 by 300 frame over an image shown at scale 0.5 reads "w:1080  h:600".
                mGestureCropImageview.setCropRect(cropRect);
                float width = cropRect.width();
                float height = cropRect.height();
                float currentScale = mGestureCropImageview.getCurrentScale();
                mTvSize.setText(String.format("w:%s  h:%s",
                        Math.round(width / currentScale),
                        Math.round(height / currentScale)));
            }
        });

    }

}
