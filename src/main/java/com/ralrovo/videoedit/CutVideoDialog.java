/*
 * Shows a bottom sheet that offers two ways to get a video: the gallery picker or
 * CameraVideoActivity. A gallery pick first passes through MeSandboxFileEngine, which copies the
 * video into the app sandbox as an .mp4. Unless its frame folder already holds seven or more
 * files, the engine also extracts seven 200-pixel-wide JPEG frames into image/<name> under the app
 * data folder. The picker result then opens CutActivity with the video path and the name without
 * its extension. Frame extraction blocks its caller until seven decoder threads have each saved a
 * frame, while loadimage and getGapTime grab frames by time through ffmpeg.
 */
package com.ralrovo.videoedit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.luck.picture.lib.utils.SandboxTransformUtils;
import com.ralrovo.util.SSDisplayUtil;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class CutVideoDialog extends Dialog {
    /**
     * Both the dialog's context and the host from which the picker and CameraVideoActivity are
     * started.
     */
    private Activity activity;
    private TextView tv_local_iamge;
    private TextView tv_camera;
    private ImageView iv_close;

    public CutVideoDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_cut_video);
        Window window = this.getWindow();
        // Clearing the decor padding, then using full width, content height and bottom gravity,
        // makes the white sheet sit edge to edge along the bottom of the screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setBackgroundColor(Color.WHITE);
        window.setWindowAnimations(R.style.dialogAnimBottomUp);  //设置窗口弹出动画
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        tv_local_iamge = findViewById(R.id.tv_local_iamge);
        tv_camera = findViewById(R.id.tv_camera);
        iv_close = findViewById(R.id.iv_close);

        tv_local_iamge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMedia only starts the picker; the chosen video is handled later in the
                // listener passed to forResult, not here.
                getMedia();
                dismiss();

            }
        });

        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The camera screen is started from the stored Activity, not from the dialog, so
                // it outlives the dismiss that follows.
                Intent intent = new Intent(activity, CameraVideoActivity.class);
                activity.startActivity(intent);
                dismiss();

            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    // 获取本地媒体文件
    private void getMedia() {
        // The style only changes the picker's look: a black title bar, a 60 dp bottom bar with
        // white texts, and custom backgrounds for selected and unselected items.
        PictureSelectorStyle selectorStyle = new PictureSelectorStyle();

        TitleBarStyle titleBarStyle = new TitleBarStyle();
        titleBarStyle.setTitleBackgroundColor(Color.BLACK);
        selectorStyle.setTitleBarStyle(titleBarStyle);

        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        bottomNavBarStyle.setBottomNarBarHeight(SSDisplayUtil.dip2px(60f));
        bottomNavBarStyle.setBottomOriginalTextColor(Color.WHITE);
        bottomNavBarStyle.setBottomPreviewSelectTextColor(Color.WHITE);
        bottomNavBarStyle.setBottomEditorTextColor(Color.WHITE);
        bottomNavBarStyle.setBottomSelectNumTextColor(Color.WHITE);
        bottomNavBarStyle.setBottomSelectNumResources(R.drawable.ps_demo_blue_num_selected);
        selectorStyle.setBottomBarStyle(bottomNavBarStyle);

        SelectMainStyle selectMainStyle = new SelectMainStyle();
        selectMainStyle.setSelectTextColor(Color.WHITE);
        selectMainStyle.setSelectNormalTextSize(20);
        selectMainStyle.setSelectBackgroundResources(R.drawable.select_imag_bg);

        selectMainStyle.setSelectNormalBackgroundResources(R.drawable.not_select_imag_bg);
        selectorStyle.setSelectMainStyle(selectMainStyle);
        // Opens a video-only gallery limited to one pick with no capture entry;
        // MeSandboxFileEngine supplies the sandbox copy whose path onResult then reads.
        PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofVideo())
                // 设置主题样式
                .setSelectorUIStyle(selectorStyle)
                // 图片加载引擎
                .setImageEngine(GlideEngine.createGlideEngine())
                .isMaxSelectEnabledMask(true)//选满后显示蒙层
                .isDirectReturnSingle(true)// 单选时直接返回
                .setMaxSelectNum(1)
                .isDisplayCamera(false)//是否显示拍摄入口
                .setSandboxFileEngine(new MeSandboxFileEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // Only get(0) is read, since the picker allows at most one selection.
                        Log.e("info", "result=" + result);
                        Log.e("info", "result=" + result.get(0).getSandboxPath());

                        // A sandbox path exists only when the sandbox engine has reported one.
                        // Both branches cut the extension off the file name. A name without a
                        // dot is used whole.
                        if(result.get(0).getSandboxPath()!=null){
                            Intent intent = new Intent(getContext(), CutActivity.class);
                            intent.putExtra("videopath",result.get(0).getSandboxPath());
                            intent.putExtra("videoname",stripExtension(result.get(0).getFileName()));
                            getContext().startActivity(intent);
                        }else {
                            // 没有沙盒路径时使用原路径
                            String videoname = result.get(0).getFileName();
                            String fileName = stripExtension(videoname);
                            Intent intent = new Intent(getContext(), CutActivity.class);
                            intent.putExtra("videopath",result.get(0).getPath());
                            intent.putExtra("videoname",fileName);
                            getContext().startActivity(intent);
                        }

                    }

                    @Override
                    public void onCancel() {
                    }
                });

    }

    /**
     * Cuts at the last dot, so only the final extension goes: "clip.v2.mp4" becomes "clip.v2", and
     * "clip" stays "clip".
     */
    private String stripExtension(String name) {
        int dot = name.lastIndexOf(".");
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * 自定义构建沙盒目录
     */
    private class MeSandboxFileEngine implements UriToFileTransformEngine {

        @Override
        public void onUriToFileAsyncTransform(Context context, String srcPath, String mineType,
                                              OnKeyValueResultCallbackListener call) {

            // The name after the last slash, minus its extension, keys both the sandbox .mp4 and
            // the frame folder, so two videos with the same base name share them.
            String vidioPath = PictureFileUtils.getPath(context, Uri.parse(srcPath));
            String videoname = stripExtension(vidioPath.substring(vidioPath.lastIndexOf("/")+1));
            Log.e("loadimage", "视频拷贝到沙盒11111");
            String customFileName = PictureFileUtils.createFilePath(context, "", mineType, videoname+".mp4");
            // A sandbox file of that name is reused instead of being copied again; otherwise
            // copyPathToSandbox creates it and its returned path becomes the result.
            if (new File(customFileName).exists()) {
                customFileName = new File(customFileName).getPath();
            } else {
                customFileName = SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType, videoname+".mp4");
            }
            Log.e("loadimage", "视频拷贝到沙盒完成22222");
            File imageFile = new File(getLocalDataPath(context), "image/" + videoname);
            if (!imageFile.exists()) {
                imageFile.mkdirs();
            }
            File[] files = imageFile.listFiles();
            // Seven or more files in the frame folder count as already extracted, so the blocking
            // extraction runs only when fewer exist.
            if (files.length < 7) {
                loadFfmpegImage(context, customFileName, videoname);
            }
            // The callback gets the source path and the sandbox path only after any extraction has
            // finished, since loadFfmpegImage waits for all its frames before returning.
            if (call != null) {
                call.onCallback(srcPath, customFileName);
            }
        }

    }

    /**
     * Prefers the app-specific external files folder when external storage is mounted, creating it
     * if needed; otherwise falls back to internal app storage. Every frame folder and file in this
     * class lives under this root.
     */
    private File getLocalDataPath(Context context) {
        File path;
        //判断SD卡是否挂载
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            path = context.getExternalFilesDir("");
            if (!path.exists()) {
                //创建目录
                path.mkdirs();
            }
        } else {
            //不能读取外部存储,不能读取SD卡
            path = context.getFilesDir();
        }
        return path;
    }

    /**
     * Reads size, rotation and duration from the video metadata, then starts seven threads that
     * each ask one shared MediaDecoder for a 200-pixel-wide frame and save it as image_<n>.jpg.
     */
    void loadFfmpegImage(Context context, String videoPath, String videoName) {
        File file = getLocalDataPath(context);
        String saveFilePath = "image/" + videoName;
        String filename = "image";
        File saveFile = new File(file, saveFilePath);
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(videoPath);

        // 宽度
        int width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

        // 高度
        int height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        // 方向
        int rotation = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        long duration = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A rotation of 90 or 270 swaps the dimensions. The sizes then describe the
        // displayed portrait frame.
        if (rotation == 90 || rotation == 270)//竖屏视频交换宽高
        {
            // 转置高度和宽度
            int temp = height;
            height = width;
            width = temp;
        }
        // Frames are spaced a tenth of the duration apart, truncated to whole ms, so seven of them
        // cover the first 60 percent: 65000 ms gives 6500 and frames at 0, 6500, ..., 39000.
        int oneTime = (int) (duration / 10.0);
        // Integer math keeps the aspect ratio at 200 px width. For 1080x1920 portrait,
        // 1920*200/1080 = 355.
        int hight = height * 200 / width;
        MediaDecoder mediaDecoder = new MediaDecoder(videoPath);


        // One count per frame; await holds the calling thread until all seven listeners have saved
        // their files and counted down.
        CountDownLatch countDownLatch = new CountDownLatch(7);
        for (int i = 0; i < 7; i++) {
            int timeMs = i * oneTime;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mediaDecoder.decodeFrame(timeMs, 200, hight, new MediaDecoder.OnGetBitmapListener() {
                        @Override
                        public void getBitmap(Bitmap bitmap, long timestamp) {
                            // The file number comes from the reported timestamp, not from
                            // completion order: timestamp 13000 with oneTime 6500 gives index 2
                            // and image_2.jpg.
                            int index = (int) (timestamp / oneTime);
                            saveBitmapFile(bitmap, videoName, filename + "_" + index + ".jpg");
                            Log.e("getBitmap", "获取成功" + timestamp + "  bitmap  getWidth=" + bitmap.getWidth() + "getHeight=" + bitmap.getHeight());
                            countDownLatch.countDown();
                        }

                    });
                }
            };

            // Each frame gets its own thread, and only the latch joins them.
            new Thread(runnable).start();
        }
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public void saveBitmapFile(Bitmap bitmap, String videoName, String filename) {
        // Rebuilds the same image/<videoName> folder as loadFfmpegImage and writes a quality-100
        // JPEG; finally closes the stream even if compress or flush throws, and an IOException is
        // only logged.
        String saveFilePath = getLocalDataPath(getContext()) + "/image/" + videoName;
        File file = new File(saveFilePath);//将要保存图片的路径
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
            File imageFile = new File(file, filename);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Grabs frames recursively, one ffmpeg run per call, seeking to oneTime * index and writing
     * img<index>.jpg at width*height into the same frame folder. A zero result moves to the next
     * index, any other result repeats the same index, and index 7 ends the chain.
     */
    void loadimage(String vidioPath, String videoName, int oneTime, int width, int height, int index) {
        if (index >= 7) return;
        String time = getGapTime(oneTime * index);
        Log.e("loadimage", "loadimage   index=" + index);
        Log.e("loadimage", "loadimage   oneTime=" + oneTime);
        String savepath = getLocalDataPath(getContext()) + "/image/" + videoName + "/img" + index + ".jpg";
        String commands = "ffmpeg -y -ss " + time + " -i " + vidioPath + " -s " + width + "*" + height + " -f image2 -q:v 2 -preset superfast -vframes 1 " + savepath;
        // Splitting on single spaces makes each token one ffmpeg argument, so the paths must
        // contain no spaces to stay whole.
        String[] cmdLine = commands.split(" ");
        Log.e("loadimage", "loadimage   commands=" + commands);
        int resultss = RxFFmpegInvoke.getInstance().runFFmpegCmd(cmdLine);
        Log.e("loadimage", "loadimage   result=" + resultss);
        if (resultss == 0) {
            loadimage(vidioPath, videoName, oneTime, width, height, index + 1);
        } else {
            loadimage(vidioPath, videoName, oneTime, width, height, index);
        }
    }

    /**
     * Formats as two-digit hh:mm:ss and drops leftover ms; 3723000 ms gives hour 1, minute 2,
     * second 3, so "01:02:03". Hours are not wrapped at 24 and take more digits past 99.
     */
    public String getGapTime(long ms) {
        long hour = ms / 3600000;
        long minute = (ms - 3600000 * hour) / 60000;
        long second = (ms - 3600000 * hour - 60 * minute * 1000) / 1000;
        String strHour;
        if (hour < 10) {
            strHour = "0" + hour;
        } else {
            strHour = "" + hour;
        }
        if (minute < 10) {
            strHour += ":0" + minute;
        } else {
            strHour += ":" + minute;
        }
        if (second < 10) {
            strHour += ":0" + second;
        } else {
            strHour += ":" + second;
        }
        return strHour;
    }
}
