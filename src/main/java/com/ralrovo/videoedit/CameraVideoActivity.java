/*
 * Lists the videos found by a media scan in a two-column grid, newest first, and opens CutActivity
 * for the one tapped, passing its path and a name taken from its file name. Before opening, it
 * checks a per-video folder under app storage for preview frames. When that folder holds fewer
 * than eight files, ffmpeg extracts the frames on a worker thread while a progress dialog shows.
 * The editor starts only after that work returns. Both the cache check and the frame output build
 * their folder from getLocalDataPath, so they look at the same place.
 */
package com.ralrovo.videoedit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.R;
import com.selnelor.dv.localimage.adapter.AlbumSubAdapter;
import com.selnelor.dv.localimage.adapter.CommonAdapter;
import com.selnelor.dv.refesh.AlbumItemModel;
import com.selnelor.dv.refesh.MediaScanTask;
import com.ralrovo.base.BaseSSActivity;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CameraVideoActivity extends BaseSSActivity implements MediaScanTask.CallBack, CommonAdapter.CommonClickListener {
    private RecyclerView mRecyclerView;
    /**
     * Scan results in display order. The adapter is built over this same list, so
     * onScanResultCallback refills it in place and then only notifies the adapter.
     */
    private List<AlbumItemModel> mDatas = new ArrayList<>();
    private AlbumSubAdapter mAdapter;
    private TextView tv_cancal;
    private TextView tv_no_file;

    @Override
    public void addData() {

    }

    @Override
    public void onCommonClick(int position) {
        // Converts the clicked grid position into an index in mDatas through the adapter's own
        // mapping.
        int i = mAdapter.getIndexForPosition(position);
        final String videoPath = mDatas.get(i).getPath();
        // The name is the text between the last slash and the last dot: /sdcard/DCIM/trip.mp4
        // gives trip. It names both the frame folder and the extra sent to CutActivity, so the
        // file name is expected to carry an extension.
        final String videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.lastIndexOf("."));
        File f = new File(getLocalDataPath(CameraVideoActivity.this), "image/" + videoName);
        if (!f.exists()) {
            f.mkdirs();
        }
        // loadimage writes img0.jpg to img7.jpg into this folder, so a count of eight means the
        // frames were already extracted on an earlier tap.
        File[] files = f.listFiles();
        // Extract the preview frames first when they are not cached yet
        if (files.length < 8) {
            showProgressDialog();
            // Extraction runs off the main thread. The result is posted back through the
            // RecyclerView so that dismissing the dialog and starting the next activity happen on
            // the main thread, after every frame attempt has returned.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadFfmpegImage(CameraVideoActivity.this, videoPath, videoName);
                    mRecyclerView.post(new Runnable() {

                        @Override
                        public void run() {
                            dismissProgressDialog();
                            Intent mIntent = new Intent(CameraVideoActivity.this, CutActivity.class);
                            mIntent.putExtra("videopath", videoPath);
                            mIntent.putExtra("videoname", videoName);
                            startActivity(mIntent);
                            // finish removes this picker, so backing out of CutActivity does not
                            // land here again.
                            finish();
                        }
                    });
                }
            }).start();
        } else {
            Intent mIntent = new Intent(CameraVideoActivity.this, CutActivity.class);
            mIntent.putExtra("videopath", videoPath);
            mIntent.putExtra("videoname", videoName);
            startActivity(mIntent);
            finish();
        }
    }

    @Override
    public int setContentRes() {
        return R.layout.activity_camera_video;
    }

    @Override
    public void initView() {
        mRecyclerView = findViewById(R.id.rv_list);
        tv_cancal = findViewById(R.id.tv_cancal);
        tv_no_file = findViewById(R.id.tv_no_file);
        // Called before mAdapter exists. refreshAlbum posts the scan with a delay, so its
        // callback, which notifies mAdapter, runs only after initView has finished.
        refreshAlbum();
        tv_cancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, int itemPosition, @NonNull RecyclerView parent) {

                super.getItemOffsets(outRect, itemPosition, parent);
                // Bottom stays at zero, so the space between rows comes from the top offset alone.
                int offset = getResources().getDimensionPixelSize(R.dimen.album_margin);

                outRect.top = offset;
                outRect.right = offset;
                outRect.left = offset;
            }
        });
        mAdapter = new AlbumSubAdapter(this, mDatas);
        mAdapter.addCommonClickListener(this);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void refreshAlbum() {
        Log.d("456464132", "onMessageEvent:  ------开始刷新数据，重新去获取");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MediaScanTask mediaScanTask = new MediaScanTask(CameraVideoActivity.this, com.selnelor.dv.refesh.FileUtils.getMediaPath(), 3);
                Log.d("456464132", "run:  --------------   " + com.selnelor.dv.refesh.FileUtils.getMediaPath());
                // The callback is registered before execute, so results reach
                // onScanResultCallback.
                mediaScanTask.setResultCallback(CameraVideoActivity.this);
                mediaScanTask.execute();
            }
        }, 500);
    }

    @Override
    protected void onProgressCancelListener(DialogInterface dialog) {

    }

    @Override
    public void onScanResultCallback(List<AlbumItemModel> albumItems) {
        mDatas.clear();
        mDatas.addAll(albumItems);
        Log.d("456464132", "onScanResultCallback:  --------------------       这里的数据长度是  " + mDatas.size());
        // Newest first
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // Sorting happens only on Android N and above, where List.sort exists; older devices
            // keep the scan order.
            mDatas.sort((o1, o2) -> (int) (o2.getAddedDate() - o1.getAddedDate()));
        }
        mAdapter.notifyDataSetChanged();
        // The empty message appears only when the scan returns no items.
        if (mDatas.size() == 0) {
            tv_no_file.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Prefers the app's external files directory when shared storage is mounted, creating it if
     * needed, and falls back to internal files otherwise. The frame cache lives under image/ in
     * whichever root is returned.
     */
    private File getLocalDataPath(Context mCtx) {
        File dir;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            //SD
            dir = mCtx.getExternalFilesDir("");
            if (!dir.exists())
                dir.mkdirs();
        } else {
            //internal memory
            dir = mCtx.getFilesDir();
        }
        return dir;
    }

    /**
     * Reads size, rotation and duration from the video, then starts the frame chain at index 0. It
     * runs on the worker thread started in onCommonClick.
     */
    void loadFfmpegImage(Context mCtx, final String videoPath, String videoName) {
        File f = new File(getLocalDataPath(mCtx), "image/" + videoName);
        if (!f.exists()) {
            f.mkdirs();
        }
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(videoPath);
        int mWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int mHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int rotation = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        long duration = Long.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // A rotation of 90 or 270 means the picture is shown on its side, so width and height
        // swap: a 1920x1080 clip rotated 90 becomes 1080x1920, giving h = 1920 * 300 / 1080 = 533.
        if (rotation == 90 || rotation == 270) {
            int w = mWidth;
            mWidth = mHeight;
            mHeight = w;
        }
        // Gaps are a tenth of the duration and only indices 0 to 7 are used. A 20000 ms video
        // therefore gets frames at 0, 2000 and so on up to 14000 ms, with the last one at 70% of
        // the length.
        int oneTime = (int) (duration / 10.0);
        final int w = 300;
        // The height keeps the aspect ratio: 1920x1080 gives h = 1080 * 300 / 1920 = 168.
        final int h = mHeight * w / mWidth;
        loadimage(videoPath, videoName, oneTime, w, h, 0);
    }

    // Extracts 8 frames, one every oneTime ms, skipping a frame that ffmpeg fails on
    void loadimage(final String videoPath, final String videoName, final int oneTime, final int w, final int h, int index) {
        // Each call handles one frame and calls itself with the next index, so at most nine calls
        // are made, for indices 0 to 8.
        if (index >= 8)
            return;
        // Index 3 with 2000 ms gaps seeks to 6000 ms, "00:00:06.000".
        String curtime = getGapTime(oneTime * index) + String.format(Locale.US, ".%03d", (oneTime * index) % 1000);
        Log.e("loadimage", "loadimage   index=" + index);
        Log.e("loadimage", "loadimage   oneTime=" + oneTime);
        Log.e("loadimage", "loadimage   curtime=" + curtime);
        // Same folder onCommonClick counts, with one file per index.
        String savePath = getLocalDataPath(CameraVideoActivity.this) + "/image/" + videoName + "/img" + index + ".jpg";
        // Each argument is passed separately, so the video path and storage path may contain spaces;
        // -y lets a frame overwrite an older one.
        String cmd = "ffmpeg -y -ss " + curtime + " -i " + videoPath + " -s " + w + "*" + h + " -f image2 -q:v 2 -preset superfast -vframes 1 " + savePath;
        String[] commands = new String[]{"ffmpeg", "-y", "-ss", curtime, "-i", videoPath, "-s", w + "*" + h,
                "-f", "image2", "-q:v", "2", "-preset", "superfast", "-vframes", "1", savePath};

        // If a failure leaves fewer than eight files, the next tap on this video runs the whole
        // extraction again.
        int result = RxFFmpegInvoke.getInstance().runFFmpegCmd(commands);
        Log.e("loadimage", "loadimage   result=" + result);
        if (result == 0) {
            loadimage(videoPath, videoName, oneTime, w, h, index + 1);
        } else {
            loadimage(videoPath, videoName, oneTime, w, h, index + 1);
        }

    }


    /*
     * 毫秒转化为 时:分:秒
     */
    public String getGapTime(long ms) {
        // Milliseconds below a second are dropped, and hours are zero-padded only below ten:
        // 3725000 ms gives 01:02:05. loadimage appends the millisecond part itself.
        long hour = ms / 3600000L;
        long minute = (ms - 3600000L * hour) / 60000L;
        long second = (ms - 3600000L * hour - 60000L * minute) / 1000L;
        String hourh;
        if (hour < 10L) {
            hourh = "0" + hour;
        } else {
            hourh = "" + hour;
        }
        String minuteh;
        if (minute < 10L) {
            minuteh = hourh + ":0" + minute;
        } else {
            minuteh = hourh + ":" + minute;
        }
        return second < 10L ? minuteh + ":0" + second : minuteh + ":" + second;
    }
}
