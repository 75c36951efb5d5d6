/*
 * Lists collected audio clips kept in a collect_audio folder under FilePathUtils.getBaseLocalPath
 * and lets the user add one more with PictureSelector. On start, addData lists every file already
 * in that folder. The two text views open a single-item picker, one for videos and one for audio
 * files. A picked video has its audio extracted to an .mp3 by FFmpeg on a worker thread; a picked
 * audio file is copied in under an .mp3 name. Each new clip becomes a VideoEditInfo with path,
 * name and duration that the adapter appends. Each picker also gets a sandbox engine that runs
 * FFmpeg itself, and onResult branches on whether the picked item has a sandbox path.
 */
package com.ralrovo.videoedit;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.luck.picture.lib.utils.ToastUtils;
import com.ralrovo.base.BaseSSActivity;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioCollectActivity extends BaseSSActivity {
    private TextView tv_collect;
    private TextView tv_local;
    private ImageView iv_close;
    private RecyclerView rv_list;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Holds every listed clip; it is also told when the activity pauses or is destroyed.
     */
    private AudioCollectAdapter mAdapter;
    @Override
    public void initView() {
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_local = (TextView) findViewById(R.id.tv_local);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        // Opens the single-video picker; see loadLocalVideoAudio.
        tv_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //更新收藏界面
                loadLocalVideoAudio();
            }
        });
        // Opens the single-audio picker; see loadLocalAudio.
        tv_local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //更新本地音乐
                loadLocalAudio();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        rv_list.setLayoutManager(linearLayoutManager);
        mAdapter = new AudioCollectAdapter(this);
        rv_list.setAdapter(mAdapter);
    }

    @Override
    public void addData() {
        //添加收藏的音频
        loadAudioData();
    }

    @Override
    public int setContentRes() {
        return R.layout.activity_audio_collect;
    }

    /**
     * Called once from addData; if the folder does not exist, nothing is listed.
     */
    private void loadAudioData(){
        //检测收藏目录是否存在，若存在则列表显示其中的音频
        File path = new File(FilePathUtils.getBaseLocalPath(this), "collect_audio/");
        if (path.exists()){
            // Every entry in the folder is listed, in listFiles order, with no filter on
            // extension.
            File[] files = path.listFiles();//要遍历的文件内容
            // One retriever is reused for all files and released once after the loop.
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            List<VideoEditInfo> datas = new ArrayList<>();
            for (File file:files){
                VideoEditInfo info = new VideoEditInfo();
                info.path = file.getPath();
                info.name = file.getName();
                mediaMetadataRetriever.setDataSource(file.getPath());
                // METADATA_KEY_DURATION is in milliseconds, e.g. "183000" becomes 183000L, three
                // minutes three seconds.
                info.time =Long.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                datas.add(info);
            }
            releaseRetriever(mediaMetadataRetriever);
            // The whole list goes to the adapter at once, after all durations are read.
            mAdapter.addAllData(datas);
        }
    }

    /**
     * Opens a single-select video picker with a black title bar and white texts, then turns the
     * chosen video into a collected .mp3.
     */
    private void loadLocalVideoAudio(){
        // 自定义样式
        PictureSelectorStyle selectorStyle = new PictureSelectorStyle();
        // 标题栏背景色
        TitleBarStyle titleBarStyle = new TitleBarStyle();
        titleBarStyle.setTitleBackgroundColor(Color.BLACK);
        selectorStyle.setTitleBarStyle(titleBarStyle);

        // 已选数量圆点背景样式
        // 底部预览文字色
        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        bottomNavBarStyle.setBottomOriginalTextColor(Color.WHITE);
        bottomNavBarStyle.setBottomPreviewSelectTextColor(Color.WHITE);
        bottomNavBarStyle.setBottomEditorTextColor(Color.WHITE);
        bottomNavBarStyle.setBottomSelectNumTextColor(Color.WHITE);
        bottomNavBarStyle.setBottomSelectNumResources(R.drawable.ps_demo_blue_num_selected);
        selectorStyle.setBottomBarStyle(bottomNavBarStyle);
        // 选择栏位按钮色值
        SelectMainStyle selectMainStyle = new SelectMainStyle();
        selectMainStyle.setSelectTextColor(Color.WHITE);
        selectorStyle.setSelectMainStyle(selectMainStyle);

        //启动相册
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofVideo())
                .setSelectorUIStyle(selectorStyle)
                .setImageEngine(GlideEngine.createGlideEngine())           // 外部传入图片加载引擎，必传项
                .isMaxSelectEnabledMask(true)    // 选择数到了时，是否开启蒙层
                .isDirectReturnSingle(true)      // 单选模式下是否开启选择后直接返回
                .setMaxSelectNum(1) // 可选择最大数量
                .isDisplayCamera(false)     // 是否显示相机入口
                .setSandboxFileEngine(new MeSandboxFileEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        Log.e("info","result="+result);
                        Log.e("info","result="+result.get(0).getSandboxPath());
                        // A sandbox path marks an item the sandbox engine already handled, so this
                        // branch only looks for the finished .mp3; if that file is missing,
                        // nothing is added and no message is shown.
                        if (result.get(0).getSandboxPath()!=null){
                            //存在说明之前进行过截取音频的操作
                            String audioName = result.get(0).getFileName().substring(0,result.get(0).getFileName().lastIndexOf("."));
                            // audioName is the picked file name without its last extension, e.g.
                            // clip.mp4 gives clip, so the file sought is collect_audio/clip.mp3.
                            File audioFile = new File(FilePathUtils.getBaseLocalPath(AudioCollectActivity.this), "collect_audio/"+audioName+".mp3");
                            if (audioFile.exists()){
                                VideoEditInfo info = new VideoEditInfo();
                                info.path = audioFile.getPath();
                                info.name = audioName;
                                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                mediaMetadataRetriever.setDataSource(audioFile.getPath());
                                info.time =Long.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                releaseRetriever(mediaMetadataRetriever);
                                mAdapter.addData(info);
                            }
                        }
                        else{
                            //不存在说明之前没有进行过截取音频的操作，需要对音频进行截取
                            File path = new File(FilePathUtils.getBaseLocalPath(AudioCollectActivity.this), "collect_audio/");
                            // Creates the folder on first use so FFmpeg has somewhere to write.
                            if (!path.exists()){
                                path.mkdirs();
                            }
                            String audioName = result.get(0).getFileName().substring(0,result.get(0).getFileName().lastIndexOf("."));
                            // -y overwrites an existing output and -vn drops the video stream, so
                            // only audio goes to the .mp3 path.
                            String[] commands = new String[]{"ffmpeg", "-y", "-i", result.get(0).getPath(), "-vn", path.getPath()+"/"+audioName+".mp3"};
                            // Both the success and the failure path below dismiss this dialog on
                            // the UI thread through rv_list.post.
                            showProgressDialog();
                            // The extraction runs on its own thread so the UI thread is not held
                            // while runFFmpegCmd works; its result code is only logged.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //提取音频
                                    int ret = RxFFmpegInvoke.getInstance().runFFmpegCmd(commands);
                                    VideoEditInfo info = new VideoEditInfo();
                                    info.path = path.getPath()+"/"+audioName+".mp3";
                                    info.name = audioName;
                                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                    // Success is judged by reading a duration from the output, not
                                    // by ret: a missing or unreadable file, or a null duration
                                    // passed to Long.valueOf, throws a RuntimeException and ends
                                    // here without adding anything.
                                    try {
                                        mediaMetadataRetriever.setDataSource(path.getPath()+"/"+audioName+".mp3");
                                        info.time =Long.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                    } catch (RuntimeException e) {
                                        Log.e("AsyncTransform", "截取音频结果" + ret, e);
                                        rv_list.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgressDialog();
                                            }
                                        });
                                        return;
                                    } finally {
                                        // Runs on both paths, the early return included, so the
                                        // retriever is released either way.
                                        releaseRetriever(mediaMetadataRetriever);
                                    }
                                    int finalRet = ret;
                                    // The adapter is changed only inside the posted Runnable, on
                                    // the UI thread.
                                    rv_list.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.e("AsyncTransform", "截取音频结果" + finalRet);
                                            mAdapter.addData(info);
                                            dismissProgressDialog();
                                        }
                                    });
                                }
                            }).start();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Same picker setup as loadLocalVideoAudio but for audio files; the chosen file is copied
     * rather than converted.
     */
    private void loadLocalAudio(){
        // 自定义样式
        PictureSelectorStyle selectorStyle = new PictureSelectorStyle();
        // 标题栏背景色
        TitleBarStyle titleBarStyle = new TitleBarStyle();
        titleBarStyle.setTitleBackgroundColor(Color.BLACK);
        selectorStyle.setTitleBarStyle(titleBarStyle);

        // 已选数量圆点背景样式
        // 底部预览文字色
        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        bottomNavBarStyle.setBottomOriginalTextColor(Color.WHITE);
        bottomNavBarStyle.setBottomPreviewSelectTextColor(Color.WHITE);
        bottomNavBarStyle.setBottomEditorTextColor(Color.WHITE);
        bottomNavBarStyle.setBottomSelectNumTextColor(Color.WHITE);
        bottomNavBarStyle.setBottomSelectNumResources(R.drawable.ps_demo_blue_num_selected);
        selectorStyle.setBottomBarStyle(bottomNavBarStyle);
        // 选择栏位按钮色值
        SelectMainStyle selectMainStyle = new SelectMainStyle();
        selectMainStyle.setSelectTextColor(Color.WHITE);
        selectorStyle.setSelectMainStyle(selectMainStyle);

        //启动相册
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofAudio())
                .setSelectorUIStyle(selectorStyle)
                .setImageEngine(GlideEngine.createGlideEngine())           // 外部传入图片加载引擎，必传项
                .isMaxSelectEnabledMask(true)    // 选择数到了时，是否开启蒙层
                .isDirectReturnSingle(true)      // 单选模式下是否开启选择后直接返回
                .setMaxSelectNum(1) // 可选择最大数量
                .isDisplayCamera(false)     // 是否显示相机入口
                .setSandboxFileEngine(new MeSandboxFileEngine2())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        Log.e("info","result="+result);
                        Log.e("info","result="+result.get(0).getSandboxPath());
                        // Same lookup as the video branch: an item with a sandbox path is taken as
                        // already handled by MeSandboxFileEngine2.
                        if (result.get(0).getSandboxPath()!=null){
                            //存在说明之前进行过截取音频的操作
                            String audioName = result.get(0).getFileName().substring(0,result.get(0).getFileName().lastIndexOf("."));
                            File audioFile = new File(FilePathUtils.getBaseLocalPath(AudioCollectActivity.this), "collect_audio/"+audioName+".mp3");
                            if (audioFile.exists()){
                                VideoEditInfo info = new VideoEditInfo();
                                info.path = audioFile.getPath();
                                info.name = audioName;
                                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                mediaMetadataRetriever.setDataSource(audioFile.getPath());
                                info.time =Long.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                releaseRetriever(mediaMetadataRetriever);
                                mAdapter.addData(info);
                            }
                        }
                        else{
                            //不存在说明之前没有进行过截取音频的操作,
                            if (result.get(0).getPath().contains("flac")) {
                                ToastUtils.showToast(getBaseContext(), "暂不支持flac");
                                return;
                            }
                            //复制音频进入到指定路径
                            File path = new File(FilePathUtils.getBaseLocalPath(AudioCollectActivity.this), "collect_audio/");
                            if (!path.exists()){
                                path.mkdirs();
                            }
                            String audioName = result.get(0).getFileName().substring(0,result.get(0).getFileName().lastIndexOf("."));
                            // Only the name gets .mp3 and no FFmpeg step runs, so e.g. song.m4a is
                            // stored as song.mp3 holding whatever copySdcardFile writes from the
                            // source.
                            FileUtils.copySdcardFile(result.get(0).getPath(),path.getPath()+"/"+audioName+".mp3");
                            VideoEditInfo info = new VideoEditInfo();
                            info.path = path.getPath()+"/"+audioName+".mp3";
                            info.name = audioName;
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            // The duration is read the same way as elsewhere, here directly on the
                            // UI thread.
                            mediaMetadataRetriever.setDataSource(info.path);
                            info.time =Long.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            releaseRetriever(mediaMetadataRetriever);
                            mAdapter.addData(info);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause before initView has built the adapter.
        if (mAdapter!=null){
            mAdapter.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same null guard as onPause, for a destroy before initView.
        if (mAdapter!=null){
            mAdapter.onDestory();
        }
    }

    /**
     * Catches any Exception from release and only logs it, so callers, including the worker's
     * finally block, need no try of their own.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            Log.e("info", "release failed", e);
        }
    }

    /**
     * Nothing is done here, so cancelling the dialog does not stop an extraction thread already
     * started.
     */
    @Override
    protected void onProgressCancelListener(DialogInterface di) {

    }


    /**
     * Sandbox engine for the video picker: it copies the picked item into the sandbox, extracts
     * its audio to an .mp3 in a collect_audio folder under getLocalDataPath, and hands the sandbox
     * copy back to the picker.
     */
    private static class MeSandboxFileEngine implements UriToFileTransformEngine {

        // 自己目录下的文件如果不想被替换掉可以自定义输出目录，这样生成的路径不会和uri查询到的相册路径同进同出
        private File getLocalDataPath(Context context) {
            File filesDir;
            // Uses the app's external files root when external storage is mounted, otherwise the
            // internal files dir.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                filesDir = context.getExternalFilesDir("");
                if (!filesDir.exists()) {
                    filesDir.mkdirs();
                }
            } else {
                filesDir = context.getFilesDir();
            }
            return filesDir;
        }

        @Override
        public void onUriToFileAsyncTransform(Context context, String srcPath, String mineType, OnKeyValueResultCallbackListener call) {
            // With no listener nothing happens, not even the sandbox copy.
            if (call != null) {
                //先提取音频
                String path = PictureFileUtils.getPath(context, Uri.parse(srcPath));
                // audioName is the text between the last slash and the last dot, e.g.
                // /storage/x/clip.mp4 gives clip.
                String audioName = path.substring(path.lastIndexOf("/")+1,path.lastIndexOf("."));
                // The sandbox copy is always named with .mp4, whatever the source type.
                String cutFile = SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType,audioName+".mp4");
                File audioDir = new File(getLocalDataPath(context), "collect_audio/");
                if (!audioDir.exists()){
                    audioDir.mkdirs();
                }
                String [] commands = new String[]{"ffmpeg", "-y", "-i", cutFile, "-vn", audioDir.getPath()+"/"+audioName+".mp3"};

                // ret is only logged; onCallback below follows whatever FFmpeg returned.
                int ret = RxFFmpegInvoke.getInstance().runFFmpegCmd(commands);
                Log.e("AsyncTransform", "音频提取结果" + ret);
                // Pairs the original srcPath with the sandbox copy's path for the picker.
                call.onCallback(srcPath, cutFile);
            }
        }
    }


    /**
     * Same steps as MeSandboxFileEngine, used by the audio picker, so a picked audio file is also
     * copied into the sandbox and run through FFmpeg here.
     */
    private static class MeSandboxFileEngine2 implements UriToFileTransformEngine {

        // 自己目录下的文件如果不想被替换掉可以自定义输出目录，这样生成的路径不会和uri查询到的相册路径同进同出
        private File getLocalDataPath(Context context) {
            File filesDir;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                filesDir = context.getExternalFilesDir("");
                if (!filesDir.exists()) {
                    filesDir.mkdirs();
                }
            } else {
                filesDir = context.getFilesDir();
            }
            return filesDir;
        }

        @Override
        public void onUriToFileAsyncTransform(Context context, String srcPath, String mineType, OnKeyValueResultCallbackListener call) {
            if (call != null) {
                //再提取音频模拟显示
                String path = PictureFileUtils.getPath(context, Uri.parse(srcPath));
                String audioName = path.substring(path.lastIndexOf("/")+1,path.lastIndexOf("."));
                String cutFile = SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType,audioName+".mp4");
                File audioDir = new File(getLocalDataPath(context), "collect_audio/");
                if (!audioDir.exists()){
                    audioDir.mkdirs();
                }
                String [] cmd = new String[]{"ffmpeg", "-y", "-i", cutFile, "-vn", audioDir.getPath()+"/"+audioName+".mp3"};
                // As in MeSandboxFileEngine, ret is only logged and the callback is sent
                // regardless.
                int ret = RxFFmpegInvoke.getInstance().runFFmpegCmd(cmd);
                Log.e("AsyncTransform", "截取音频结果" + ret);
                call.onCallback(srcPath, cutFile);
            }
        }
    }
}
