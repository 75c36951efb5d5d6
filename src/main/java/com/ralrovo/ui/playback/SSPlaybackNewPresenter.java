/*
 * Presents a playback file list and drives its delete and download flows, turning the model's
 * callback events into view updates and dialogs. Loading, thumbnails and file info are passed to
 * the model from PlaybackModelManage, and the results come back through the inner
 * SSPlaybackModelBack, which forwards them to the view given to setView. Deletion runs one file at
 * a time over a shared list: the model deletes the head, and each success or error callback
 * removes it and requests the next, until the list is empty or the delete dialog is dismissed. A
 * download goes from a video quality dialog to a same-name dialog to a progress dialog while
 * SSDownloadUtil fetches the files, and each finished file is copied into the shared DCIM media
 * folders. setView must be called before the delete or download flows start, because those use the
 * view directly.
 */
package com.ralrovo.ui.playback;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.callario.xtugo.R;
import com.selnelor.dv.refesh.FileUtils;
import com.selnelor.dv.ui.data.connect.DownLoadFileUtils;
import com.selnelor.dv.ui.model.CameraInfors;
import com.ralrovo.Interface.ISSPlayback;
import com.ralrovo.Interface.ISSPlaybackModelCallback;
import com.ralrovo.bean.SSFileInfoBean;
import com.ralrovo.bean.SSRemoteFileInfo;
import com.ralrovo.util.CameraInforLocalDataUtils;
import com.ralrovo.util.DataCleanManager;
import com.ralrovo.util.SSDownloadUtil;
import com.ralrovo.util.SSFileUtil;
import com.ralrovo.util.SSHttpClientUtil;
import com.ralrovo.widget.SSDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SSPlaybackNewPresenter {
    public static final String TAG = "SSPlaybackNewPresenter";
    /**
     * Each model call goes through getModel() on this manager rather than a cached model
     * reference.
     */
    private PlaybackModelManage mPlaybackMode;
    private Context context;
    /**
     * The view; it stays null until setView, and the model callbacks return early while it is
     * null.
     */
    private ISSPlayback playback;

    /**
     * Dialog for the current delete run; its message shows the file being deleted, and dismissing
     * it ends the run.
     */
    private AlertDialog deleteDialog;
    /**
     * Progress dialog for the current download batch; a new one replaces it each time
     * downloadFileListSync starts.
     */
    private AlertDialog downloadDialog;

    /**
     * Runs view and dialog updates on the main looper from callbacks whose thread is not fixed in
     * this class.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Hands the inner callback to the model manager, so every model event comes back to this
     * presenter and on to its view.
     */
    public SSPlaybackNewPresenter(Context context) {
        this.context = context;
        SSPlaybackModelBack playbackModelBack=new SSPlaybackModelBack();
        mPlaybackMode=new PlaybackModelManage(playbackModelBack);
    }

    public void setView(ISSPlayback playback) {
        this.playback = playback;
    }

    /**
     * Results arrive through startLoadData, then updateData, then one of loadDataFinish,
     * loadDataError or loadDataCancel.
     */
    public void loadFileList(String type) {
        mPlaybackMode.getModel().loadData(type);
    }

    public void deleteFile(SSFileInfoBean ssFileInfoBean) {
        ArrayList<SSFileInfoBean> ssFileInfoBeans = new ArrayList<>();
        ssFileInfoBeans.add(ssFileInfoBean);
        deleteFileList(ssFileInfoBeans);
    }


    private final ExecutorService DELETE_THREAD_POOL = Executors.newFixedThreadPool(10);

    /**
     * Set when the delete dialog is cancelled or dismissed; both delete callbacks check it and
     * stop requesting the next file once it is true.
     */
    boolean isCancelDelete = false;
    /**
     * The model is given only the head of the list, and the callbacks remove items from this same
     * list as they chain, so the caller's list is emptied as deletion goes on.
     */
    public void deleteFileList(ArrayList<SSFileInfoBean> ssFileInfoBeans) {
        if(ssFileInfoBeans == null || ssFileInfoBeans.size() ==0) return;
        // The message is the resource text with the file count appended, so three files give that
        // text followed by "3".
        String msg = String.format(context.getString(R.string.ss_delete_file_count) +ssFileInfoBeans.size());
        // The flag is reset only after this dismiss, because the old dialog's dismiss listener
        // sets it to true.
        if (deleteDialog != null && deleteDialog.isShowing())
            deleteDialog.dismiss();
        isCancelDelete =false;
        this.deleteDialog = SSDialog.showTipDialog(context,
                context.getString(R.string.ss_delete),
                msg,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isCancelDelete =true;
                    }
                }
        );
        // Every dismissal, whether by Cancel or by finishDeleteTask after the last file, stops
        // further chaining and then refreshes the view through finishDeleteTask.
        this.deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isCancelDelete=true;
                finishDeleteTask();
            }
        });
        deleteDialog.show();
        Log.e("presenter","开始执行删除");
        // The whole list goes along with its first bean so that the delete callbacks can carry on
        // with the rest.
        mPlaybackMode.getModel().delFile(ssFileInfoBeans.get(0),ssFileInfoBeans);

    }

    private void finishDeleteTask() {
        if (deleteDialog == null)
            return;
        mainHandler.post(()->{
            // A showing dialog is only dismissed; its dismiss listener calls back in here, so
            // close and refresh run once, after the last file and after Cancel alike.
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
                return;
            }
            playback.closeSelectMode();
            playback.refreshFileList();
        });
    }

    /**
     * Shows the progress dialog and starts SSDownloadUtil's multiple download over the list; the
     * callbacks update the count, text and bar on the main thread and copy each finished file into
     * shared media.
     */
    private void downloadFileListSync(ArrayList<SSFileInfoBean> ssFileInfoBeans){
        if(ssFileInfoBeans == null || ssFileInfoBeans.size() ==0) return;
        // The counter shows allFileCount minus the list's current size, so it advances only if the
        // list shrinks during the download; with 5 files and 3 left it reads (2/5).
        int allFileCount = ssFileInfoBeans.size();
        if (downloadDialog!=null&&downloadDialog.isShowing()){
            downloadDialog.dismiss();
        }
        View downView =
                LayoutInflater.from(context).inflate(R.layout.layout_dialog_ss_download, null, false);
        downloadDialog = SSDialog.createSSDialog(context, downView, false,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
        // Back and outside taps can't close it, so the dialog ends only through the Cancel button
        // or finishDownloadTask.
        downloadDialog.setCancelable(false);
        // finishDownloadTask posts its own dismiss and closeSelectMode, so a dismissal leads to a
        // second pass through it.
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finishDownloadTask();
            }
        });
        downloadDialog.show();

        // The views are looked up after show(), because an AlertDialog installs its content when
        // it is first shown.
        TextView titleView = downloadDialog.findViewById(R.id.ss_dialog_title);
        TextView ss_dialog_download_text = downloadDialog.findViewById(R.id.ss_dialog_download_text);
        TextView ss_dialog_download_count = downloadDialog.findViewById(R.id.ss_dialog_download_count);
        ProgressBar ss_dialog_download_progress = downloadDialog.findViewById(R.id.ss_dialog_download_progress);
        Button btnCancel = downloadDialog.findViewById(R.id.ss_dialog_download_cancel);
        titleView.setText(context.getString(R.string.ss_download));
        //下载中间询问框
        btnCancel.setOnClickListener(v -> {
            SSDownloadUtil.getInstance().cancelHTTPSyncMultipleDownload();
            finishDownloadTask();
            DownLoadFileUtils.getInstance(context).disConnect();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The try block swallows every exception here, including one from a null
                        // local path.
                        File file = new File(ssFileInfoBeans.get(0).getLocalPath());
                        Log.d(TAG, "ss_dialog_download_cancel: "+ssFileInfoBeans.get(0).getLocalPath());
                        if (file.exists()) {
                            Log.d(TAG, "ss_dialog_download_cancel: 111");
                            file.delete();
                        }
                    }catch (Exception e){

                    }

                }
            });

        });
        SSDownloadUtil.getInstance().multipleSyncDownload(ssFileInfoBeans, new SSHttpClientUtil.DownloadCallback() {

            @Override
            public void startDownload(String filePath) {
                // Each callback posts its view work through mainHandler rather than setting the
                // text on its own thread.
                mainHandler.post(() -> {
                    ss_dialog_download_count.setText("(" + (allFileCount-ssFileInfoBeans.size()) + "/" + allFileCount + ")");
                    ss_dialog_download_text.setText(context.getString(R.string.ss_downloading) + " " + SSFileUtil.pathShortName(filePath));
                });
            }

            @Override
            public void updateProgress(String filePath, float progress) {
                mainHandler.post(()->{
                    // The text shows the progress with three decimals in the default locale, while
                    // the bar takes the integer part; for example 42.5678 shows as 42.568% with
                    // the bar at 42.
                    ss_dialog_download_text.setText(context.getString(R.string.ss_downloading) + " " +SSFileUtil.pathShortName(filePath)+"("+String.format("%.3f", progress)+"%)");
                    ss_dialog_download_progress.setProgress((int)progress);
                });
            }

            @Override
            public void downloadFinish(String localPach) {
                Log.d(TAG,"downloadFinish: "+localPach);

                //判断手机空间是否足够
                File locaFile = new File(localPach);
                // The file has already been downloaded at this point; the check compares the free
                // external bytes with its size, so 50 MB free and an 80 MB file cancel the rest of
                // the batch and report that the album has no room.
                if (getphonesize() < locaFile.length()) {
                    //取消所有下载任务，并且通知ui层
                    SSDownloadUtil.getInstance().cancelHTTPSyncMultipleDownload();
                    finishDownloadTask();
                    // The tip dialog is created and shown on the main thread through a post.
                    mainHandler.post(() -> SSDialog.showTipDialog(context, context.getString(R.string.phone_no_space), context.getString(R.string.no_space_to_downlocal_album), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    }).show());

                } else {
                    // The view marks this item as downloaded and redraws before the file is copied
                    // into shared media.
                    playback.updateDownloadState(localPach);
                    playback.notifyAllDataInMainThread();
                    // On API 29 and up the file is copied through MediaStore into DCIM/ActionCam;
                    // on older versions FileUtils saves it to the DCIM camera folder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        copyPrivateToDownload2(context, localPach);
                    } else {
                        FileUtils.saveFileToDCIMCamera(context, new File(localPach));
                    }
                }
            }

            // Cancels the batch like the branch above, but shows its dialog from the callback's
            // own thread without posting.
            @Override
            public void notEnoughSpace() {
                SSDownloadUtil.getInstance().cancelHTTPSyncMultipleDownload();
                finishDownloadTask();
                SSDialog.showTipDialog(context, context.getString(R.string.phone_no_space), context.getString(R.string.no_space_to_downlocal), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                }).show();
            }

            @Override
            public void allTaskFinish() {
                // After the last file, the dialog is closed and select mode ends through
                // finishDownloadTask.
                finishDownloadTask();
            }

            @Override
            public void downloadTaskFailure(String localPach,String e) {
                Log.d(TAG,"downloadTaskFailure: "+e);
                File file = new File(localPach);
                if (file.exists()){
                    file.delete();
                }

            }
        });


    }

    /**
     * Free space is the number of available blocks times the block size on the external storage
     * root; for example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes.
     */
    private long getphonesize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        //获取可用block的个数
        long totalblock =statFs.getAvailableBlocksLong() ;
        return totalblock*statFs.getBlockSizeLong(); //有多少byte
    }
    /**
     * Inserts a MediaStore row under DCIM/Camera and streams the file into it in 4096-byte chunks;
     * if an IOException is thrown, the row is deleted again.
     */
    public static void copyPrivateToDownload(Context context, String path) {
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        Uri uri = null;
        ContentResolver contentResolver = context.getContentResolver();
        // The test looks for ".mp4" or ".MP4" anywhere in the path; all other paths go to the
        // images collection with empty values, so no name, type or folder is set there.
        if (path.contains(".mp4") || path.contains(".MP4")) {
            uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        }
        FileInputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(new File(path));
            // If the insert returned null, no output stream is opened and nothing is copied, but
            // the source is still opened and then closed.
            if (uri != null) {
                os = contentResolver.openOutputStream(uri);
            }
            if (os != null) {
                byte[] buffer = new byte[4096];
                int len = -1;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            // This also covers a missing source file, because FileInputStream throws
            // FileNotFoundException, which is an IOException, so no empty row is left behind.
            if (uri != null) {
                contentResolver.delete(uri, null, null);
            }
        } finally {
            // Exceptions thrown while closing either stream are ignored.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
            }
        }

    }
    /**
     * Same as copyPrivateToDownload, except that DATE_TAKEN is set to now, the folder is
     * DCIM/ActionCam, other paths go to the images collection with the same name, date and folder
     * and a type taken from the name, and a media scan broadcast is sent for the new URI afterwards.
     */
    public static void copyPrivateToDownload2(Context context, String path) {
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/ActionCam");
        Uri uri ;
        ContentResolver contentResolver = context.getContentResolver();
        if (path.contains(".mp4") || path.contains(".MP4")) {
            uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            // For the images branch only the MIME type is dropped, so the name, title, date taken
            // and folder still apply.
            values.remove(MediaStore.MediaColumns.MIME_TYPE);
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        FileInputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(new File(path));
            if (uri != null) {
                os = contentResolver.openOutputStream(uri);
            }
            if (os != null) {
                byte[] buffer = new byte[4096];
                int len = -1;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            if (uri != null) {
                contentResolver.delete(uri, null, null);
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
            }
        }
        // Media scanners are asked to pick up the new entry at the inserted content URI.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }
    /**
     * Called from the Cancel button, both no-space paths, allTaskFinish and the dismiss listener;
     * each call posts a dismiss and closeSelectMode, so one ended batch runs closeSelectMode at
     * least twice.
     */
    private void finishDownloadTask() {
        if (downloadDialog == null && downloadDialog.isShowing())
            return;
        mainHandler.post(() -> {
            downloadDialog.dismiss();
            playback.closeSelectMode();
        });
    }

    /**
     * The result comes back in loadFileInfoSucc, which opens the info dialog.
     */
    public void showFileInfoDialog(SSFileInfoBean ssFileInfoBean) {
        mPlaybackMode.getModel().loadFileInfo(ssFileInfoBean);
    }
    //是否存在同名文件
    private boolean hasRepeatFile(SSFileInfoBean ssFileInfoBean){
        return SSFileUtil.isFileLocalExists(ssFileInfoBean.getLocalPath())||SSFileUtil.isFileLocalExists(ssFileInfoBean.getLocalPathLRV());
    }

    /**
     * The result returns through loadThumbSucc, which posts it to the view on the main thread.
     */
    public void loadThumb(String urlPath, String cachePath, int position, ImageView imageView) {
       mPlaybackMode.getModel().loadThumb(urlPath,cachePath,position,imageView);
    }
    //是否存在同名文件
    private boolean hasRepeatFile(ArrayList<SSFileInfoBean> ssFileInfoBeans){
        boolean result = false;
        for (SSFileInfoBean ssFileInfoBean : ssFileInfoBeans){
            if (hasRepeatFile(ssFileInfoBean)){
                result=true;
                break;
            }
        }
        return result;
    }
    /**
     * Adds a number prefix "i_" until the path is free. For example, if /d/a.mp4 exists it tries
     * /d/1_a.mp4, then /d/2_a.mp4. The original name is kept whole, so x_y.mp4 becomes 1_x_y.mp4.
     */
    private String renameRepeatFile(String localPath){
        int i =1;
        String nameTmp = localPath;
        // The directory keeps its trailing slash; with no slash at all lastIndexOf gives -1, so
        // the directory is empty and "a.mp4" becomes "1_a.mp4".
        String pahtDirTmp = localPath.substring(0,localPath.lastIndexOf("/")+1);
        String fileName = nameTmp.substring(nameTmp.lastIndexOf("/")+1);
        // The loop ends at the first free path, so a path that does not exist is returned
        // unchanged.
        while(i< Integer.MAX_VALUE &&new File(nameTmp).exists()){
            nameTmp=pahtDirTmp+String.format("%s_",i)+fileName;
            i++;
        }
        return nameTmp;
    }
    private void showRenameDialog(SSFileInfoBean ssFileInfoBean) {
        ArrayList<SSFileInfoBean> ssFileInfoBeans = new ArrayList<>();
        ssFileInfoBeans.add(ssFileInfoBean);
        showRenameDialog(ssFileInfoBeans);
    }

    /**
     * With no conflict the download starts at once; otherwise the user chooses between overwriting
     * and renaming before it starts.
     */
    private void showRenameDialog(ArrayList<SSFileInfoBean> ssFileInfoBeans) {
        if(!hasRepeatFile(ssFileInfoBeans)){
            downloadFileListSync(ssFileInfoBeans);
            return;
        }
        View renameView =
                LayoutInflater.from(context).inflate(R.layout.layout_dialog_ss_rename_group, null, false);
        AlertDialog renameDialog = SSDialog.createSSDialog(context, renameView, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                }
        );
        renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        renameDialog.show();
        TextView titleView = renameDialog.findViewById(R.id.ss_dialog_title);
        RadioGroup rgRename = renameDialog.findViewById(R.id.ss_dialog_rename_group);
        Button btnCancel = renameDialog.findViewById(R.id.ss_dialog_rename_group_cancel);
        Button btnOk = renameDialog.findViewById(R.id.ss_dialog_rename_group_ok);
        titleView.setText(context.getString(R.string.ss_local_exists_the_same_name));
        // Overwrite is preselected, so pressing OK without a change keeps every path as it is.
        rgRename.check(R.id.ss_dialog_rename_group_overload);
        btnCancel.setOnClickListener(v -> {
            // Cancel only closes the dialog, and no download starts.
            renameDialog.dismiss();
        });
        btnOk.setOnClickListener(v -> {
            renameDialog.dismiss();
            // Renaming runs over every bean; beans whose main path is free keep it, since
            // renameRepeatFile returns a free path unchanged.
            if (rgRename.getCheckedRadioButtonId()==R.id.ss_dialog_rename_group_rename){
                for (SSFileInfoBean ssFileInfoBean :ssFileInfoBeans){
                    ssFileInfoBean.setLocalPath(renameRepeatFile(ssFileInfoBean.getLocalPath()));
                }
            }
            downloadFileListSync(ssFileInfoBeans);
        });
    }

    private void showVideoQualityDialog(SSFileInfoBean ssFileInfoBean) {
        ArrayList<SSFileInfoBean> ssFileInfoBeans = new ArrayList<>();
        ssFileInfoBeans.add(ssFileInfoBean);
        showVideoQualityDialog(ssFileInfoBeans);
    }
    /**
     * HD is preselected; when the stored camera info reports model 1, the normal option and its
     * divider are hidden, leaving HD as the only choice.
     */
    private void showVideoQualityDialog(ArrayList<SSFileInfoBean> ssFileInfoBeans) {
        View downView =
                LayoutInflater.from(context).inflate(R.layout.layout_dialog_ss_video_quelity_group, null, false);
        AlertDialog qualityDialog = SSDialog.createSSDialog(context, downView, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                }
        );
        qualityDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        qualityDialog.show();
        TextView titleView = qualityDialog.findViewById(R.id.ss_dialog_title);
        RadioGroup rgVideoQuality = qualityDialog.findViewById(R.id.ss_dialog_video_quality_group);
        Button btnCancel = qualityDialog.findViewById(R.id.ss_dialog_video_quality_group_cancel);
        Button btnOk = qualityDialog.findViewById(R.id.ss_dialog_video_quality_group_ok);
        View vLine = qualityDialog.findViewById(R.id.v_line);
        RadioButton normalVideo = qualityDialog.findViewById(R.id.ss_dialog_video_quality_group_normal);
        CameraInfors cameraInfors = CameraInforLocalDataUtils.getInstance().getCameraInfors();
        if (cameraInfors!=null && cameraInfors.getModel()==1){
            vLine.setVisibility(View.GONE);
            normalVideo.setVisibility(View.GONE);
        }
        titleView.setText(context.getString(R.string.ss_download_video));
        rgVideoQuality.check(R.id.ss_dialog_video_quality_group_hd);
        btnCancel.setOnClickListener(v -> {
            qualityDialog.dismiss();
        });
        btnOk.setOnClickListener(v -> {
            qualityDialog.dismiss();
            // Choosing normal changes the paths before the rename dialog runs, so the same-name
            // check looks at the changed names.
            if (rgVideoQuality.getCheckedRadioButtonId()==R.id.ss_dialog_video_quality_group_normal){
                for (SSFileInfoBean ssFileInfoBean :ssFileInfoBeans){
                    ssFileInfoBean.setLocalPath(renameToNormalVideoName(ssFileInfoBean.getLocalPath()));
                }
            }
            // Both choices go on to the same-name check, and Cancel ends the flow without
            // downloading.
            showRenameDialog(ssFileInfoBeans);
        });
    }

    /**
     * Puts "s" in front of the extension, checking upper case first, so "/d/A.MP4" becomes
     * "/d/As.MP4"; every match is replaced, and a path with neither extension comes back
     * unchanged.
     */
    private String renameToNormalVideoName(String fileNameLocal){
        if (fileNameLocal.contains(".MP4")){
            return fileNameLocal.replace(".MP4","s.MP4");
        }
        return fileNameLocal.replace(".mp4","s.mp4");
    }
    public void startDownloadProcess(SSFileInfoBean ssFileInfoBean) {
        ArrayList<SSFileInfoBean> ssFileInfoBeans = new ArrayList<>();
        ssFileInfoBeans.add(ssFileInfoBean);
        startDownloadProcess(ssFileInfoBeans);
    }

    /**
     * Paths are cleared first, so a rename or quality suffix set by an earlier run does not carry
     * over through setLocalPath.
     */
    public void startDownloadProcess(ArrayList<SSFileInfoBean> ssFileInfoBeans) {
        for (SSFileInfoBean ssFileInfoBean : ssFileInfoBeans ){
            ssFileInfoBean.setLocalPath(null);
        }
        // Video, Normal and Emr go through the quality dialog, Photo goes straight to the
        // same-name check, and any other type starts nothing.
        if (playback.getType().equals("Video")||playback.getType().equals("Normal")||playback.getType().equals("Emr")){
          showVideoQualityDialog(ssFileInfoBeans);
        }else if (playback.getType().equals("Photo")){
            showRenameDialog(ssFileInfoBeans);
        }
    }

    /**
     * Each callback returns at once while no view is set, so events from a load started before
     * setView are dropped.
     */
    class SSPlaybackModelBack implements ISSPlaybackModelCallback {

        @Override
        public void updateData(ArrayList<SSFileInfoBean> ssFileInfoBeans) {
            if(playback==null) return;
            playback.updateThumbList(ssFileInfoBeans);
        }

        @Override
        public void loadDataError(Exception error) {
            if(playback==null) return;
            playback.finishRefresh();
        }

        @Override
        public void loadDataCancel() {
            if(playback==null) return;
            playback.finishRefresh();
        }

        @Override
        public void loadDataFinish() {
            if(playback==null) return;
            playback.finishRefresh();
        }

        @Override
        public void startLoadData() {
            // The view's refresh indicator starts when the model reports that loading has begun.
            if(playback==null) return;
            playback.autoRefresh();
        }
        @Override
        public void loadThumbSucc(String localThumbPath, ImageView imageView, String remoteThumbPath) {
            if(playback==null) return;
            // The result is posted because it is applied to an ImageView, which must happen on the
            // main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    playback.loadThumbSucc(localThumbPath,imageView,remoteThumbPath);
                }
            });

        }

        @Override
        public void loadFileInfoSucc(SSFileInfoBean ssFileInfoBean, SSRemoteFileInfo ssRemoteFileInfo) {
            if(playback==null) return;
            String fileName = ssFileInfoBean.getFileName();
            // The size is formatted by SSRemoteFileInfo.formatSize, and the file name fills two
            // arguments of the dialog.
            String size = SSRemoteFileInfo.formatSize(ssRemoteFileInfo.getSize());
            String createTime = ssRemoteFileInfo.getCreateTime();
            String filePath = ssFileInfoBean.getRemotePath();
            SSDialog.showFileInfoDialog(
                    context,
                    fileName,
                    fileName,
                    size,
                    createTime,
                    filePath,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });

        }

        @Override
        public void delFileSucc(SSFileInfoBean ssFileInfoBean, ArrayList<SSFileInfoBean> ssFileInfoBeans) {
            Log.e("presenter","000收到了删除回调");
            if(playback==null) return;
            // After a cancel, chaining stops and the remaining beans stay in the list without
            // being deleted.
            if(isCancelDelete) return;
            SSFileInfoBean delFileInfo =  ssFileInfoBeans.remove(0);
            DataCleanManager.deleteFolderFile(delFileInfo.getLocalThumbPath(), true);
            playback.delOneFileSucc(delFileInfo);
            if (ssFileInfoBeans.size()==0){
                finishDeleteTask();
                return;
            }
            // The message view is looked up from the delete dialog, so this needs the dialog that
            // deleteFileList created.
            TextView messageView = deleteDialog.findViewById(R.id.ss_dialog_tip_message);
            messageView.setText(context.getString(R.string.ss_deleting) + " " + ssFileInfoBeans.get(0).getFileName());
            mPlaybackMode.getModel().delFile(ssFileInfoBeans.get(0), ssFileInfoBeans);
        }

        @Override
        public void delFileError(SSFileInfoBean ssFileInfoBean, ArrayList<SSFileInfoBean> ssFileInfoBeans) {
            if(playback==null) return;
            if(isCancelDelete) return;
            ssFileInfoBeans.remove(0);
            if (ssFileInfoBeans.size()==0){
                finishDeleteTask();
                return;
            }
            TextView messageView = deleteDialog.findViewById(R.id.ss_dialog_tip_message);
            messageView.setText(context.getString(R.string.ss_deleting) + " " + ssFileInfoBeans.get(0).getFileName());
            mPlaybackMode.getModel().delFile(ssFileInfoBeans.get(0), ssFileInfoBeans);
        }

    }
}
