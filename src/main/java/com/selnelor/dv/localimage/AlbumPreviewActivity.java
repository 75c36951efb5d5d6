/*
 * Full-screen pager for browsing album items, opened through open() with a list, a start index and
 * a type. The list arrives as Parcelable extras and is kept in mDatas. The pager adapter, the
 * title, and the delete, edit, share and item-tap handlers all look up items in mDatas by the
 * pager's current index. Deleting an item removes it from the list, deletes the file, refreshes
 * the media store and posts an event for other screens. The toolbar shows the position as
 * "n/total" and offers a share menu item.
 */
package com.selnelor.dv.localimage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.localimage.ImageEditLib.ImageEditActivity;
import com.selnelor.dv.localimage.adapter.AlbumPreviewPagerAdapter;
import com.selnelor.dv.localimage.obj.MessageFileEvent;
import com.selnelor.dv.refesh.AlbumItemModel;
import com.selnelor.dv.refesh.FileUtils;
import com.selnelor.dv.refesh.MediaScanTask;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AlbumPreviewActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener, AlbumPreviewPagerAdapter.OnAlbumPreviewItemClickListener{
    private static final String ARG_DATA = "data";
    private static final String ARG_POSITION = "position";
    private static final String ARG_TYPE = "TYPE";
    private String TAG = getClass().getSimpleName();

    // Bound by AlbumPreviewActivity$$ViewBinder
    Toolbar mToolbar;
    ViewPager mVpager;
    ImageView mIvDelete;
    ImageView mIvEdit;

    private List<AlbumItemModel> mDatas;
    private int currentPosition;
    private int TYPE = 0;
    private AlbumPreviewPagerAdapter mAdapter;

    /**
     * The cast requires data to be an ArrayList with Parcelable elements. The type is passed on to
     * file deletion and to the rule that decides whether the edit button shows.
     */
    public static void open(Context context, List<AlbumItemModel> data, int position, int type) {
        Intent intent = new Intent(context, AlbumPreviewActivity.class);
        intent.putParcelableArrayListExtra(ARG_DATA, (ArrayList<? extends Parcelable>) data);
        intent.putExtra(ARG_POSITION, position);
        intent.putExtra(ARG_TYPE, type);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_preview);
        // Must run before the toolbar and views are used, since it fills mToolbar, mVpager,
        // mIvDelete and mIvEdit.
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

        Intent intent = getIntent();
        if (null == intent){
            Log.e(TAG, "Intent is empty!!!");
            finish();
            return;
        }

        // A missing position and a missing type both fall back to 0.
        int position = intent.getIntExtra(ARG_POSITION, 0);
        TYPE = intent.getIntExtra(ARG_TYPE, 0);
        currentPosition = position;
        mDatas = intent.getParcelableArrayListExtra(ARG_DATA);

        if (null != mDatas){
            if (mDatas.size() > 0){
                // Only the first item decides for the whole list: edit is hidden when it is a
                // video or HD video and shown otherwise.
                if (mDatas.get(0).isVideo()|mDatas.get(0).isHDVideo()) {
                    mIvEdit.setVisibility(View.GONE);
                } else{
                    mIvEdit.setVisibility(View.VISIBLE);
                }
                // The title counts from 1, so start index 2 in a list of 5 items gives "3/5".
                syncTitle(position + 1);
            }
        }

        mAdapter = new AlbumPreviewPagerAdapter(mDatas, this);
        mVpager.setAdapter(mAdapter);
        mVpager.setCurrentItem(position);
        mVpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentPosition follows swipes so that the title set after a deletion uses the
                // page now on screen.
                currentPosition = position;
                syncTitle(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // For type 1 this replaces the first-item rule above: edit shows only when the app type is
        // APP_XTU.
        if (TYPE == 1){
            mIvEdit.setVisibility(CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU ? View.VISIBLE : View.GONE);
        }
    }

    private void syncTitle(int position) {
        setTitle(position + "/" + mDatas.size());
    }

    /**
     * Asks for confirmation first; only the OK button deletes, and cancel just closes the dialog.
     */
    public void onViewClicked() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.delete_file_tips)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCurrentItem();
                    }
                })
                .show();

    }

    public void onImageEditClick() {
        int currentItem = mVpager.getCurrentItem();
        ImageEditActivity.open(this, mDatas.get(currentItem).getPath());
    }

    private void deleteCurrentItem() {
        int i = mVpager.getCurrentItem();
        // The path is read before the removal, because afterwards the index points to another item
        // or past the end of the list.
        String currentPath = mDatas.get(i).getPath();
        mDatas.remove(i);
        mAdapter.notifyDataSetChanged();
        FileUtils.delete(currentPath, this, TYPE);
        // Lets the media store drop or update its entry for the deleted path before
        // MediaScanTask.refresh runs.
        MediaScannerConnection.scanFile(this,new String[]{currentPath}, null, null);
        MediaScanTask.refresh();
        // With nothing left the activity finishes, but the remaining steps in this call still run.
        if (mDatas.size() == 0) {
            finish();
        }
        syncTitle(currentPosition + 1);

        MessageFileEvent messageFileEvent = new MessageFileEvent();
        // Posts event code 6 on the default EventBus so subscribers elsewhere can react to the
        // deletion.
        messageFileEvent.setMESSAGE_EVENT(6);
        EventBus.getDefault().post(messageFileEvent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_album_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true in every case, so any tapped menu item counts as handled.
        if (item.getItemId() == R.id.menu_share) {
            AlbumItemModel model = mDatas.get(mVpager.getCurrentItem());
            shareContent(model.isImage(), model.getPath());
        }
        return true;
    }

    private void shareContent(final boolean isImage, String path) {
        final File file = new File(path);
        String authority = null;
        String mimeType = isImage ? "image" : "video";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType + "/*");


        // 适配 7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            authority = AlbumPreviewActivity.getAuthority(ActionCamApp.getContext());
            Uri contentUri = FileProvider.getUriForFile(this, authority, file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);

        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        }

        startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * Returns the package name plus ".FileProvider". FileProvider.getUriForFile throws
     * IllegalArgumentException unless a provider with exactly this authority is declared.
     */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".FileProvider";
    }

    @Override
    public void onAlbumPreviewItemClick(int position) {
        // Items without a path are ignored; otherwise the path is passed to TrackActivity under
        // the extra key "LocalVideoPath".
        String currentPath = mDatas.get(position).getPath();
        if (currentPath == null) {
            return;
        }

        Log.d("yunqi_debug", "onAlbumPreviewItemClick: path: " + currentPath);
        Intent intent = new Intent(this, TrackActivity.class);
        intent.putExtra("LocalVideoPath", currentPath);
        startActivity(intent);
    }
}
