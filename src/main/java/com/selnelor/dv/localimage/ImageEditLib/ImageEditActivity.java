/*
 * Screen for editing one image. It replaces the given path with the one
 * ImageEditFactory.copyToCachePath returns, shows that image in a zoomable view, and lists edit
 * actions in a horizontal strip grouped under three tabs. Picking an action either rotates or
 * filters the image through an ImageEdit helper, or opens a separate clip or effect screen; each
 * finished edit reloads the cover and records its path. Four paths are kept: the source, the last
 * rotation output, the last filter output and the image now shown. Saving moves the shown file to
 * the media folder, asks the media scanner to index it and posts an event before closing.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.callario.xtugo.R;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.localimage.utils.ToastUtils;
import com.selnelor.dv.localimage.weight.SimpleTabLinearLayout;
import com.selnelor.dv.refesh.FileUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.senab.photoview.PhotoView;

public class ImageEditActivity extends AppCompatActivity implements
        SimpleTabLinearLayout.TabSelectListener,
        ImageEditObjAdapter.OnEditObjSelectListener,
        ColorFilterPreviewTask.Callback, ImageEdit.ImageEditProgressListener,
        Toolbar.OnMenuItemClickListener {


    /**
     * Intent extra key that carries the image path from open to init.
     */
    private static final String ARG_PATH = "imagepath";

    Toolbar mToolbar;
    SimpleTabLinearLayout mTab;
    PhotoView mPvCover;
    RecyclerView mRlvAction;

    private ImageEdit mImageEdit;
    private ImageEditObjAdapter mEditObjAdapter;
    /**
     * When set, this is one of the three per-tab lists, so comparing it by identity with
     * mFilterObjs tells whether the filter tab is showing.
     */
    private List<ImageEditObj> mCurrentEffectObjs;

    /**
     * Each list is built lazily by checkNullDatas and kept, so preview paths stored on filter
     * entries survive tab switches.
     */
    private List<ImageEditObj> mToolsObjs;
    private List<ImageEditObj> mFilterObjs;
    private List<ImageEditObj> mEffectObjs;

    private ProgressDialog mProgressDialog;

    /**
     * Path of the image last shown on the cover; when empty, getResultPath falls back to the
     * source.
     */
    private String mImageResultPath;
    private String mImageSourcePath;

    /**
     * Output of the last rotation. Filters start from this file, or from the source when there is
     * none, not from the last filter output.
     */
    private String mImageRotationPath;
    /**
     * Output of the last filter, or null when the filter handed back the source itself.
     */
    private String mImageColorFilterPath;

    //--------------------------------------------------------------------
    // Construction
    //--------------------------------------------------------------------

    public static void open(Context context, String imagePath) {
        Intent intent = new Intent(context, ImageEditActivity.class);
        intent.putExtra(ARG_PATH, imagePath);
        context.startActivity(intent);
    }

    //--------------------------------------------------------------------
    // Lifecycle
    //--------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.setOnMenuItemClickListener(this);
        init();
        // The listener is attached after init has created the adapter that onTabSelect passes data
        // to.
        mTab.setTabSelectListener(this);
        mTab.setSelectTabForIndex(1);
        // Registration lets onMessageEvent receive path updates; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    //--------------------------------------------------------------------
    // Implementation
    //--------------------------------------------------------------------

    private void init() {
        Intent intent = getIntent();
        if (intent == null) return;
        mImageSourcePath = intent.getStringExtra(ARG_PATH);
        // Without a path the method stops before loading the cover or building the action list.
        if (TextUtils.isEmpty(mImageSourcePath)) return;
        mImageSourcePath = ImageEditFactory.copyToCachePath(this, mImageSourcePath);
        // Disk caching is off, so the file is read fresh from its path.
        Glide.with(this).load(mImageSourcePath).dontAnimate().dontTransform().diskCacheStrategy(DiskCacheStrategy.NONE).into(mPvCover);
        setUpActionRecycleView();
    }

    private void refreshCover(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) return;
        // Every displayed edit becomes the input for the next rotation, effect or save.
        mImageResultPath = imagePath;
        // Memory and disk caches are bypassed because edits reuse fixed output file names, and a
        // cached bitmap for the same path would show the old content.
        Glide.with(this).load(imagePath).dontAnimate().dontTransform().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(mPvCover);
    }

    private void setUpActionRecycleView() {
        mEditObjAdapter = new ImageEditObjAdapter(this, this);
        mRlvAction.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                int margin1 = getResources().getDimensionPixelSize(R.dimen.image_edit_action_item_margin);
                int margin2 = getResources().getDimensionPixelSize(R.dimen.image_edit_action_item_margin2);
                RecyclerView.Adapter adapter = parent.getAdapter();
                int lastIndex = adapter != null ? adapter.getItemCount() - 1 : -1;
                // The first item gets margin2 on its left and the last gets it on its right; the
                // others get margin1 on both sides. With 3 items, item 0 is (margin2, margin1) and
                // item 2 is (margin1, margin2); a single item has margin2 on both sides.
                outRect.left = (itemPosition == 0) ? margin2 : margin1;
                outRect.right = (itemPosition == lastIndex) ? margin2 : margin1;
            }
        });
        mRlvAction.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRlvAction.setAdapter(mEditObjAdapter);
        mFilterObjs = checkNullDatas(mFilterObjs, 2);
        // Filter previews are made up front from the rotated image, or from the source if there is
        // none, before the filter tab is opened.
        new ColorFilterPreviewTask(this, getRotationImagePath(), this).execute(mFilterObjs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onTabSelect(View v) {
        switch (v.getId()) {
            case R.id.ll_tab_1:
                // Each tab's list is built once and reused afterwards.
                mCurrentEffectObjs = mToolsObjs = checkNullDatas(mToolsObjs, 1);
                break;
            case R.id.ll_tab_2:
                mCurrentEffectObjs = mFilterObjs = checkNullDatas(mFilterObjs, 2);
                // Each rotation sets isRotation, so after one or more turns this rebuilds the
                // previews once and clears the flag.
                if (isRotation) {
                    // 刷新过滤器、旋转后需要重新生成对应的预览图
                    isRotation = false;
                    new ColorFilterPreviewTask(this, getRotationImagePath(), this).execute(mFilterObjs);
                }
                break;
            case R.id.ll_tab_3:
                mCurrentEffectObjs = mEffectObjs = checkNullDatas(mEffectObjs, 3);
                break;
            default:
        }
        mEditObjAdapter.switchDatas(mCurrentEffectObjs);
    }

    private List<ImageEditObj> checkNullDatas(List<ImageEditObj> edits, int type) {
        // A non-null list is returned as it is; otherwise the factory builds the list for that
        // type.
        return edits != null ? edits : ImageEditFactory.buildImageEditObjs(this, type);
    }

    private void resetImageCover() {
        float coverScale = mPvCover.getScale();
        // Zooms the cover back to its minimum scale only when its scale differs from it.
        if (coverScale != mPvCover.getMinimumScale()) {
            mPvCover.setScale(mPvCover.getMinimumScale());
        }
    }

    private ImageEdit getImageEdit() {
        // Created once and reused, so both edit kinds share the same output files and listener.
        if (mImageEdit == null) {
            mImageEdit = new ImageEdit(this, this);
        }
        return mImageEdit;
    }

    private String getColorFilterImagePath() {
        // Falls back to the source when no filter output is recorded.
        return TextUtils.isEmpty(mImageColorFilterPath) ? mImageSourcePath : mImageColorFilterPath;
    }

    private String getRotationImagePath() {
        return TextUtils.isEmpty(mImageRotationPath) ? mImageSourcePath : mImageRotationPath;
    }

    //--------------------------------------------------------------------
    // API
    //--------------------------------------------------------------------


    private float mCoverRotation;
    /**
     * Set by each rotation and cleared when the filter tab rebuilds its previews.
     */
    private boolean isRotation;

    /**
     * The callback stores the new file both as the shown image and as the rotation base, so later
     * filters start from it.
     */
    private void rotationImage(float angle) {
        isRotation = true;
        // The step is applied to the image on screen, which already carries the earlier turns and
        // filter.
        getImageEdit().rotationImage(getResultPath(), angle,
                new ImageEdit.CallBack() {
                    @Override
                    public void imageEditResult(String outPath) {
                        refreshCover(outPath);
                        mImageRotationPath = outPath;
                    }
                });

    }

    @Override
    public void onEditObjSelect(int position) {
        // position indexes the list the adapter is currently showing.
        ImageEditObj editObj = mCurrentEffectObjs.get(position);
        boolean isEffectPage = true;
        switch (editObj.getEffect()) {
            // rotate left
            case 1:
                // mCoverRotation adds up the turns: left twice gives -180, and left then right
                // gives 0. The total is handed to the clip screen.
                mCoverRotation -= 90;
                rotationImage(-90);
                isEffectPage = false;
                break;
            // rotate right
            case 2:
                mCoverRotation += 90;
                rotationImage(90);
                isEffectPage = false;
                break;
            // clip
            case 3:
                // The clip screen gets the source path and the summed angle, not the rotated or
                // filtered file.
                ImageEditClipActivity.open(ImageEditActivity.this, mImageSourcePath, mCoverRotation);
                isEffectPage = false;
                break;
            // color filter
            case 273:
                // The filter is applied to the rotation base, so a newly picked filter is not laid
                // over the previous filter output; a null or empty filter returns that base path
                // at once.
                getImageEdit().setColorFilter(getRotationImagePath(), editObj.getFilter(), new ImageEdit.CallBack() {
                    @Override
                    public void imageEditResult(String resultImagePath) {
                        refreshCover(resultImagePath);
                        // When the filter hands back the source path, nothing is recorded as
                        // filter output.
                        mImageColorFilterPath = TextUtils.equals(mImageSourcePath, resultImagePath) ?
                                null : resultImagePath;
                    }
                });
                isEffectPage = false;
                break;
            // effects edited on their own page
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                break;
            default:
                isEffectPage = false;
                break;
        }
        if (isEffectPage) {
            // Effect screens work on the image now shown and receive the effect code that was
            // picked.
            ImageEditEffectActivity.open(ImageEditActivity.this, getResultPath(), editObj.getEffect());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag on the effect screen is read and cleared here, so the cover reloads only once
        // after returning.
        if (ImageEditEffectActivity.refreshImage) {
            ImageEditEffectActivity.refreshImage = false;
            refreshCover(getResultPath());
        }
    }

    private String getResultPath() {
        return TextUtils.isEmpty(mImageResultPath) ? mImageSourcePath : mImageResultPath;
    }

    @Override
    public void onPreviewImageCallback(int position, String previewPath) {
        // position equals the filter's index, because the task publishes one path per entry in
        // order; a failed preview stores null.
        mFilterObjs.get(position).setPreviewImagePath(previewPath);
        // The strip is redrawn only while the filter list is on screen.
        if (mCurrentEffectObjs != null && mCurrentEffectObjs == mFilterObjs) {
            mEditObjAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStartEdit() {
        // One non-cancelable dialog is reused for all edits and blocks input until onFinishEdit
        // dismisses it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    @Override
    public void onFinishEdit() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {

            // The saved name joins the media folder, hei_, the current time in milliseconds and
            // the suffix taken from the shown file.
            String path=FileUtils.getMediaPath() + File.separator+"hei_" + System.currentTimeMillis()
                    + ImageEditFactory.getFileSuff(getResultPath());
           Log.d("8526521116666","onMenuItemClick:  ----------------------    "+path);
            // renameTo moves the shown file, so the edited file is no longer at its cache path
            // after saving.
            new File(getResultPath()).renameTo(new File(path));
            Uri outPath=Uri.parse("file://"+path);
            // The scan broadcast asks the media store to index the new file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outPath));
            Log.d("8526521116666","setResultUri:  -----111------   "+outPath.toString());
            MesageEvent messageEvent =new MesageEvent();
            // The posted event with the clip flag tells other subscribers that an image was saved.
            messageEvent.setClip(true);
            EventBus.getDefault().post(messageEvent);
            ToastUtils.show(this, path);
            finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImageEdit != null) {
            // Release clears the edit cache and drops results from tasks still running.
            mImageEdit.release(this);
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MesageEvent messageEvent) {
        // Delivered on the main thread. A flagged event replaces the source path, so later filters
        // use the new image when no rotation output exists, and the cover shows it at once.
        if (messageEvent.isUpdateImageEditActivity()) {
            mImageSourcePath = messageEvent.getPath();
            refreshCover(messageEvent.getPath());
        }
    }
}
