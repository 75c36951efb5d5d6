/*
 * Applies one adjustable GPUImage filter to an image file and writes the filtered result back over
 * that same file. open passes a path and an effect code. init maps the code to a filter and a
 * toolbar title, wraps the filter in a FilterAdjuster, and loads the file into the GPUImageView.
 * Moving the seek bar feeds its progress into the adjuster and re-renders. Tapping done runs
 * saveImage on an AsyncTask behind a non-cancelable dialog: a failure shows a toast, and success
 * sets the static refreshImage flag and finishes.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.callario.xtugo.R;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * 图片特效的编辑
 */
public class ImageEditEffectActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    private static final String ARG_PATH = "path";
    private static final String ARG_EFFECT_TYPE = "effect_type";
    /**
     * Set to true when a save task ends after a successful write, and never reset in
     * this class.
     */
    public static  boolean refreshImage=false;
    Toolbar mToolbar;
    GPUImageView mIvCover;
    SeekBar mSbSeekbar;
    ImageView mIvCancel;
    ImageView mIvDone;
    private String mSourceImagePath;
    /**
     * Null until init builds it; onProgressChanged checks for null, so early seek events are
     * skipped.
     */
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster = null;
    /**
     * Volatile because saveImage writes it on the AsyncTask worker thread and onPostExecute reads
     * it on the main thread.
     */
    private volatile boolean mSaveFailed = false;

    /**
     * effecType must be one of the codes handled in getFilterEffectForType for a filter type and
     * title to be chosen.
     */
    public static void open(Context context, String path, int effecType) {
        Intent intent = new Intent(context, ImageEditEffectActivity.class);
        intent.putExtra(ARG_PATH, path);
        intent.putExtra(ARG_EFFECT_TYPE, effecType);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit_effect);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();
    }

    private void init() {
        Intent intent = getIntent();
        // Returning here also skips setting the seek bar listener, so the bar has no effect.
        if (intent == null) {
            return;
        }
        mSbSeekbar.setOnSeekBarChangeListener(this);
        mSourceImagePath = intent.getStringExtra(ARG_PATH);
        int effecType = intent.getIntExtra(ARG_EFFECT_TYPE, 0);
        // The filter is set before the image is loaded, so the first render is already filtered.
        setGPUImageFilterAdjust(effecType);
        mIvCover.setImage(Uri.fromFile(new File(mSourceImagePath)));
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                finish();
                break;
            case R.id.iv_done:
                 saveImageForBackground();
                break;
        }
    }

    /**
     * Overwrites the source file with the filtered render at JPEG quality 80. All failures,
     * including OutOfMemoryError, are caught and recorded in mSaveFailed. The captured bitmap is
     * recycled on every path.
     */
    private void saveImage(String path) {
        Bitmap bitmap = null;
        try {
            // Called from doInBackground, so capture renders the filtered image off the main
            // thread and returns it as a bitmap.
            bitmap = mIvCover.capture();

            // The stream is opened on the source path, so the original file is overwritten;
            // try-with-resources closes it even if compress throws.
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mSaveFailed = true;
        } catch (OutOfMemoryError e) {
            mSaveFailed = true;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    private void saveImageForBackground() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // A non-cancelable dialog stays up until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Reset before each save so that an earlier failure does not mark a later successful save
        // as failed.
        mSaveFailed = false;
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                saveImage(mSourceImagePath);
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (mSaveFailed) {
                    // When the activity is already finishing, the dismiss and toast are skipped.
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        Toast.makeText(ImageEditEffectActivity.this, R.string.fail, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // Set before the finishing check, so a successful write is recorded even if the
                // activity is closing.
                refreshImage=true;
                if (!isFinishing()) {
                    progressDialog.dismiss();
                    finish();
                }
            }
        };
        task.execute();
    }


    private void setGPUImageFilterAdjust(int type) {

        GPUImageFilter filter = getFilterEffectForType(type);
        // The adjuster and the view share one filter instance, so later adjust calls change what
        // the view renders.
        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(filter);
        mIvCover.setFilter(filter);
    }

    /**
     * Maps an effect code to a filter type and toolbar title; for example, 5 selects CONTRAST with
     * the contrast title. Any other code leaves both null, so the title is not changed and null is
     * passed to createFilterForType.
     */
    private GPUImageFilter getFilterEffectForType(int type) {
        String title = null;
        GPUImageFilterTools.FilterType filterType = null;
        switch (type) {
            case 4:
                title = getResources().getString(R.string.editor_tools_brightness);
                filterType = GPUImageFilterTools.FilterType.BRIGHTNESS;
                break;
            case 5:
                title = getResources().getString(R.string.editor_tools_contrast);
                filterType = GPUImageFilterTools.FilterType.CONTRAST;
                break;
            case 6:
                title = getResources().getString(R.string.editor_tools_saturation);
                filterType = GPUImageFilterTools.FilterType.SATURATION;
                break;
            case 9:
                title = getResources().getString(R.string.editor_tools_hue);
                filterType = GPUImageFilterTools.FilterType.HUE;
                break;
            case 7:
                title = getResources().getString(R.string.editor_tools_sharpness);
                filterType = GPUImageFilterTools.FilterType.SHARPEN;
                break;
            case 8:
                title = getResources().getString(R.string.editor_tools_exposure);
                filterType = GPUImageFilterTools.FilterType.EXPOSURE;
                break;
            case 18:
                title = getResources().getString(R.string.spec_effect_blur);
                filterType = GPUImageFilterTools.FilterType.GAUSSIAN_BLUR;
                break;
            case 20:
                title = getResources().getString(R.string.spec_effect_emboss);
                filterType = GPUImageFilterTools.FilterType.EMBOSS;
                break;
            case 19:
                title = getResources().getString(R.string.spec_effect_toon);
                filterType = GPUImageFilterTools.FilterType.TOON;
                break;
            case 21:
                title = getResources().getString(R.string.spec_effect_white_balance);
                filterType = GPUImageFilterTools.FilterType.WHITE_BALANCE;
                break;
            case 22:
                title = getResources().getString(R.string.spec_effect_sketch);
                filterType = GPUImageFilterTools.FilterType.SKETCH;
                break;
        }
        // isEmpty covers a null title, so an unmatched code keeps the existing toolbar title.
        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
        }
        return GPUImageFilterTools.createFilterForType(this, filterType);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d("7894654", "onProgressChanged:  -------------------   " + progress);
        if (mFilterAdjuster != null) {
            mFilterAdjuster.adjust(progress);
        }
        mIvCover.requestRender();
    }

    /**
     * Empty because the interface requires it; all handling happens in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
