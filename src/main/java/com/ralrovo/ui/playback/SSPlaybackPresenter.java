/*
 * Lists a remote device's files and runs delete, download and file-info actions on them, reporting
 * each result back to an ISSPlayback view. Listing asks for the file count first and then for
 * entries 0 to that count. Deletes go to a 10-thread pool while a dialog shows progress. A
 * download asks for video quality (videos only), then asks rename-or-overwrite when a local file
 * already exists, then runs a multi-file download behind a progress dialog. The dialog fields and
 * the cancel flag are shared between callbacks, and setView must be called before any of this,
 * since every path calls the view without a null check.
 */
package com.ralrovo.ui.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.callario.xtugo.R;
import com.ralrovo.Interface.ISSPlayback;
import com.ralrovo.SSCommandUtil;
import com.ralrovo.bean.SSFileInfoBean;
import com.ralrovo.bean.SSRemoteFileInfo;
import com.ralrovo.data.SSResponseParse;
import com.ralrovo.util.SSDownloadUtil;
import com.ralrovo.util.SSFileUtil;
import com.ralrovo.util.SSHttpClientUtil;
import com.ralrovo.util.SSRequest;
import com.ralrovo.widget.SSDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

public class SSPlaybackPresenter {
    public static final String TAG = SSPlaybackPresenter.class.getSimpleName();
    private Context context;
    private ISSPlayback playback;
    private AlertDialog deleteDialog;
    private AlertDialog downloadDialog;
    /**
     * Background threads and request callbacks post all dialog and text-view changes through this
     * handler so they run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context supplies string resources, layout inflation and every dialog this presenter
     * shows.
     */
    public SSPlaybackPresenter(Context context) {
        this.context = context;
    }

    public void setView(ISSPlayback playback) {
        this.playback = playback;
    }


    /**
     * Makes two blocking requests on a new thread, so the view's autoRefresh, noDataTip,
     * updateThumbList and finishRefresh are all called off the main thread. For example, a count
     * of 5 leads to getFileList(0, 5). Both a count of 0 and an unparsable list end in noDataTip,
     * and finishRefresh follows in either case.
     */
    public void syncLoadFileList() {
        new Thread(() -> {
            playback.autoRefresh();
            int fileCount = SSResponseParse.parseGetFileCount(new SSRequest().syncRequest(SSCommandUtil.getFileCount()));
            if (fileCount == 0) {
                playback.noDataTip();
            } else {
                ArrayList<SSFileInfoBean> list = SSResponseParse.parseGetFileList(new SSRequest().syncRequest(SSCommandUtil.getFileList(0, fileCount)), playback.getType());
                if (list != null) {
                    playback.updateThumbList(list);
                } else {
                    playback.noDataTip();
                }
            }
            playback.finishRefresh();
        }).start();
    }

    /**
     * Chains two async requests: the count request's success starts the list request. Only the
     * outer request calls autoRefresh, and every ending (cancel, failure, zero count or list
     * received) calls finishRefresh once.
     */
    public void loadFileList() {
        new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
            @Override
            public void startRequest() {
                playback.autoRefresh();
            }

            @Override
            public void onCancel() {
                playback.finishRefresh();
            }

            @Override
            public void onSuccess(Response resp) {
                int fileCount = SSResponseParse.parseGetFileCount(resp);
                if (fileCount == 0) {
                    playback.noDataTip();
                    playback.finishRefresh();
                    return;
                }
                new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
                    @Override
                    public void onCancel() {
                        playback.finishRefresh();
                    }

                    @Override
                    public void onSuccess(Response resp) {
                        ArrayList<SSFileInfoBean> list = SSResponseParse.parseGetFileList(resp, playback.getType());
                        playback.updateThumbList(list);
                        playback.finishRefresh();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        playback.noDataTip();
                        playback.finishRefresh();
                    }
                }).requestAsync(SSCommandUtil.getFileList(0, fileCount));
            }

            @Override
            public void onFailure(Exception e) {
                playback.noDataTip();
                playback.finishRefresh();
            }
        }).requestAsync(SSCommandUtil.getFileCount());
    }

    /**
     * Same chain as loadFileList, except the second request and its parser fetch each file's
     * details along with the list.
     */
    @Deprecated
    public void loadFileListAndInfo() {
        new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
            @Override
            public void startRequest() {
                playback.autoRefresh();
            }

            @Override
            public void onCancel() {
                playback.finishRefresh();
            }

            @Override
            public void onSuccess(Response resp) {
                int fileCount = SSResponseParse.parseGetFileCount(resp);
                if (fileCount == 0) {
                    playback.noDataTip();
                    playback.finishRefresh();
                    return;
                }
                new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
                    @Override
                    public void onCancel() {
                        playback.finishRefresh();
                    }

                    @Override
                    public void onSuccess(Response resp) {
                        ArrayList<SSFileInfoBean> list = SSResponseParse.parseGetFileListAndInfo(resp, playback.getType());
                        playback.updateThumbList(list);
                        playback.finishRefresh();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        playback.noDataTip();
                        playback.finishRefresh();
                    }
                }).requestAsync(SSCommandUtil.getFileListAndInfo(0, fileCount));
            }

            @Override
            public void onFailure(Exception e) {
                playback.noDataTip();
                playback.finishRefresh();
            }
        }).requestAsync(SSCommandUtil.getFileCount());
    }

    /**
     * Set by the dialog's cancel or dismiss callbacks; it is only read before each task is handed
     * to the pool, so tasks already queued still run.
     */
    boolean isCancelDelete = false;

    public void deleteFile(SSFileInfoBean fileInfo) {
        ArrayList<SSFileInfoBean> list = new ArrayList<>();
        list.add(fileInfo);
        deleteFileList(list);
    }

    /**
     * Runs at most 10 deletes at the same time; any further tasks wait in the pool's queue.
     */
    private final ExecutorService DELETE_THREAD_POOL = Executors.newFixedThreadPool(10);

    /**
     * Shows the progress dialog and then queues one GET per file. A null or empty list returns
     * before any dialog appears.
     */
    public void deleteFileList(ArrayList<SSFileInfoBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        String deletTitle = context.getString(R.string.ss_delete);
        // The count is appended to the resource text, so three files give that text followed by
        // "3".
        String deletTip = String.format(context.getString(R.string.ss_delete_file_count) + list.size());
        // Only one delete dialog is tracked, so a still-showing one from an earlier batch is
        // closed before the field is replaced.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        isCancelDelete = false;
        deleteDialog = SSDialog.showTipDialog(context, deletTitle, deletTip, dialog -> {
            isCancelDelete = true;
        });
        // Any dismissal, including the one finishDeleteTask triggers, runs finishDeleteTask again,
        // and that second pass does the list refresh.
        deleteDialog.setOnDismissListener(dialogInterface -> {
            isCancelDelete = true;
            finishDeleteTask();
        });
        deleteDialog.show();
        // The message view only exists after show(), so the lookup has to follow it.
        TextView message = deleteDialog.findViewById(R.id.ss_dialog_tip_message);
        // Every task decrements this counter once, on success or on IOException. Whichever task
        // brings it to 0 closes the dialog.
        AtomicInteger remaining = new AtomicInteger(list.size());
        for (SSFileInfoBean fileInfoBean : list) {
            if (isCancelDelete) {
                break;
            }
            String deleteUrl = SSCommandUtil.deleteFile(fileInfoBean.getOriginPath());
            DELETE_THREAD_POOL.execute(() -> {
                try {
                    // Tasks run in parallel, so the label shows the name from whichever task
                    // posted last.
                    mainHandler.post(() -> message.setText(context.getString(R.string.ss_deleting) + " " + fileInfoBean.getFileName()));
                    // Only an IOException counts as a failure. Any response that arrives, whatever
                    // its status, is closed unread and counted as done.
                    SSHttpClientUtil.GET(deleteUrl).execute().close();
                    Log.d(TAG, "run: success delete: " + fileInfoBean.getOriginPath());
                    // The dialog is closed by whichever task finishes last, whatever its
                    // position in the list.
                    if (remaining.decrementAndGet() == 0) {
                        finishDeleteTask();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    //最后有错误退出
                    if (remaining.decrementAndGet() == 0) {
                        finishDeleteTask();
                    }
                }
            });
        }
    }

    private void finishDeleteTask() {
        // Null until a delete batch has been started, and then there is nothing to close or
        // refresh.
        if (deleteDialog == null) {
            return;
        }
        // Dismissal and the list refresh run on the main thread, since this is called from pool
        // threads. A showing dialog is only dismissed; its dismiss listener calls back in here.
        mainHandler.post(() -> {
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
                return;
            }
            // Reached on the pass after the dialog is gone, so selection mode is closed and the
            // list is reloaded from the device.
            playback.closeSelectMode();
            playback.refreshFileList();
        });
    }

    /**
     * Wraps a single file in a one-item list for the shared download path.
     */
    private void downloadFile(SSFileInfoBean fileInfo) {
        ArrayList<SSFileInfoBean> list = new ArrayList<>(1);
        list.add(fileInfo);
        downloadFileListSync(list);
    }


    /**
     * Does nothing for a null or empty list. Otherwise it replaces any showing download dialog,
     * wires its cancel button and starts one multi-file download whose callbacks update the
     * dialog.
     */
    private void downloadFileListSync(ArrayList<SSFileInfoBean> downloadList) {
        if (downloadList == null || downloadList.size() == 0) {
            return;
        }
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_ss_download, null, false);
        downloadDialog = SSDialog.createSSDialog(context, dialogView, false, dialogInterface -> {

        });
        // After any dismissal the dialog is no longer showing, so this call returns at once from
        // finishDownloadTask's guard.
        downloadDialog.setOnDismissListener(dialogInterface -> {
            finishDownloadTask();
        });
        downloadDialog.show();
        TextView ss_dialog_title = downloadDialog.findViewById(R.id.ss_dialog_title);
        TextView ss_dialog_download_text = downloadDialog.findViewById(R.id.ss_dialog_download_text);
        ProgressBar ss_dialog_download_progress = downloadDialog.findViewById(R.id.ss_dialog_download_progress);
        Button ss_dialog_download_cancel = downloadDialog.findViewById(R.id.ss_dialog_download_cancel);
        ss_dialog_title.setText(context.getString(R.string.ss_download));
        ss_dialog_download_cancel.setOnClickListener(view -> {
            // Stops the download utility's transfers before closing the dialog, so no more
            // progress callbacks are applied to a closed dialog.
            SSDownloadUtil.getInstance().cancelHTTPSyncMultipleDownload();
            finishDownloadTask();
        });
        SSDownloadUtil.getInstance().multipleSyncDownload(downloadList, new SSHttpClientUtil.DownloadCallback() {
            @Override
            public void startDownload(String filePath) {
                // Download callbacks may come off the main thread, so every view update is posted.
                // For example, 45 for a file gives "<downloading text> <short name>(45%)" and puts
                // the bar at 45.
                mainHandler.post(() -> {
                    ss_dialog_download_text.setText(context.getString(R.string.ss_downloading) + " " + SSFileUtil.pathShortName(filePath));
                });
            }

            @Override
            public void updateProgress(String filePath, int progress) {
                mainHandler.post(() -> {
                    ss_dialog_download_text.setText(context.getString(R.string.ss_downloading) + " " + SSFileUtil.pathShortName(filePath) + "(" + progress + "%)");
                    ss_dialog_download_progress.setProgress(progress);
                });
            }

            @Override
            public void downloadFinish(String filePath) {
                // Called straight from the download callback; unlike the progress updates, it is
                // not posted to the main handler.
                playback.updateDownloadState(filePath);
                playback.notifyAllDataInMainThread();
            }

            @Override
            public void allTaskFinish() {
                finishDownloadTask();
            }

            @Override
            public void downloadTaskFailure(String filePath, String errorMessage) {
                Log.d(TAG, "downloadTaskFailure: " + errorMessage);
                // Deletes the partly written file so it does not stay at its local path, where the
                // same-name check would later find it.
                File noCompleteFile = new File(filePath);
                if (noCompleteFile.exists()) {
                    noCompleteFile.delete();
                }
            }
        });
    }

    private void finishDownloadTask() {
        // Does nothing when no download dialog exists or it is already closed; otherwise it closes
        // it and leaves selection mode on the main thread.
        if (downloadDialog == null || !downloadDialog.isShowing()) {
            return;
        }
        mainHandler.post(() -> {
            downloadDialog.dismiss();
            playback.closeSelectMode();
        });
    }

    /**
     * Requests the file's details by origin path and shows them in a dialog on the main thread.
     * The file name is passed twice, and the size is formatted by SSRemoteFileInfo. A failure is
     * only logged, so no dialog appears.
     */
    public void showFileInfoDialog(SSFileInfoBean fileInfo) {
        new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
            @Override
            public void onSuccess(Response response) {
                SSRemoteFileInfo remoteFileInfo = SSResponseParse.parseGetFileInfo(response);
                String fileName = fileInfo.getFileName();
                String size = SSRemoteFileInfo.formatSize(remoteFileInfo.getSize());
                String createTime = remoteFileInfo.getCreateTime();
                String path = fileInfo.getRemotePath();
                mainHandler.post(() -> {
                    SSDialog.showFileInfoDialog(context, fileName, fileName, size, createTime, path, dialog -> {
                    });
                });
            }

            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "onFailure: " + e.getMessage());
            }
        }).requestAsync(SSCommandUtil.getFileInfo(fileInfo.getOriginPath()));
    }

    private boolean hasRepeatFile(SSFileInfoBean fileInfo) {
        // A file conflicts when something already exists at its planned local path.
        return SSFileUtil.isFileLocalExists(fileInfo.getLocalPath());
    }


    private boolean hasRepeatFile(ArrayList<SSFileInfoBean> downloadList) {
        // Stops at the first file whose local path already exists; an empty list gives false.
        boolean hasRepeat = false;
        for (SSFileInfoBean item : downloadList) {
            if (hasRepeatFile(item)) {
                hasRepeat = true;
                break;
            }
        }
        return hasRepeat;
    }

    //为目标文件夹中已存在的同名文件生成新的本地路径
    private String renameRepeatFile(String localPath) {
        //xxx/xxx/xxx.txt->xxx/xxx/1_xxx.txt
        int folderIndex = localPath.lastIndexOf("/");
        // With no "/" the index is -1, so the folder is empty and the whole path is the file name.
        // "/d/a.txt" splits into "/d/" and "a.txt".
        String folderPath = localPath.substring(0, folderIndex + 1);
        String fileName = localPath.substring(folderIndex + 1);
        String newFileNamePath = localPath;
        // Tries numbers 1, 2, 3 and so on until a path does not exist. A path that is already free
        // comes back unchanged.
        for (int repeat = 1; repeat < Integer.MAX_VALUE; repeat++) {
            File repeatFile = new File(newFileNamePath);
            if (repeatFile.exists()) {
                // For a name that already holds an underscore, only the part after its first
                // underscore is kept, so IMG_0001.JPG becomes 1_0001.JPG.
                String[] names = fileName.split("_", 2);
                // Each try strips one more underscore part from the name: "/d/a_b_c.jpg" first
                // becomes "/d/1_b_c.jpg", then "/d/2_c.jpg". Without underscores, "a.txt" gives
                // "1_a.txt" and then "2_a.txt".
                if (names.length > 1) {
                    fileName = names[1];
                }
                newFileNamePath = folderPath + String.format("%s_", repeat) + fileName;
            } else {
                break;
            }
        }
        return newFileNamePath;

    }

    /**
     * Wraps a single file in a one-item list for the list version.
     */
    private void showRenameDialog(SSFileInfoBean fileInfo) {
        ArrayList<SSFileInfoBean> downloadList = new ArrayList<>(1);
        downloadList.add(fileInfo);
        showRenameDialog(downloadList);
    }

    /**
     * Downloads at once when no local file conflicts. Otherwise it asks the user, with overwrite
     * preselected. Cancel only closes the dialog, so nothing is downloaded.
     */
    private void showRenameDialog(ArrayList<SSFileInfoBean> downloadList) {
        if (!hasRepeatFile(downloadList)) {
            downloadFileListSync(downloadList);
            return;
        }
        View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_ss_rename_group, null, false);
        AlertDialog renameDialog = SSDialog.createSSDialog(context, dialogView, true, dialogInterface -> {

        });
        renameDialog.setOnDismissListener(dialogInterface -> {

        });
        renameDialog.show();
        TextView ss_dialog_title = renameDialog.findViewById(R.id.ss_dialog_title);
        RadioGroup ss_dialog_rename_group = renameDialog.findViewById(R.id.ss_dialog_rename_group);
        Button ss_dialog_rename_group_cancel = renameDialog.findViewById(R.id.ss_dialog_rename_group_cancel);
        Button ss_dialog_rename_group_ok = renameDialog.findViewById(R.id.ss_dialog_rename_group_ok);
        ss_dialog_title.setText(context.getString(R.string.ss_local_exists_the_same_name));
        ss_dialog_rename_group.check(R.id.ss_dialog_rename_group_overload);
        ss_dialog_rename_group_cancel.setOnClickListener(v -> {
            renameDialog.dismiss();
        });
        ss_dialog_rename_group_ok.setOnClickListener(v -> {
            // The radio group can still be read after dismissal, since the view objects remain in
            // memory.
            renameDialog.dismiss();
            int checkId = ss_dialog_rename_group.getCheckedRadioButtonId();
            // Rename is applied to every file in the list, but files with no conflict keep their
            // path, because renameRepeatFile returns a free path unchanged.
            if (checkId == R.id.ss_dialog_rename_group_rename) {
                for (SSFileInfoBean fileInfoBean : downloadList) {
                    String newPath = renameRepeatFile(fileInfoBean.getLocalPath());
                    fileInfoBean.setLocalPath(newPath);
                }
            }
            //未选重命名时覆盖同名文件
            downloadFileListSync(downloadList);
        });
    }

    /**
     * Wraps a single file in a one-item list for the list version.
     */
    private void showVideoQualityDialog(SSFileInfoBean fileInfo) {
        ArrayList<SSFileInfoBean> downloadList = new ArrayList<>(1);
        downloadList.add(fileInfo);
        showVideoQualityDialog(downloadList);
    }

    /**
     * Asks for video quality with HD preselected. Cancel ends the flow, while OK always continues
     * to the same-name check, which uses any path changed here.
     */
    private void showVideoQualityDialog(ArrayList<SSFileInfoBean> downloadList) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_ss_video_quelity_group, null, false);
        AlertDialog qualityDialog = SSDialog.createSSDialog(context, dialogView, true, dialogInterface -> {

        });
        qualityDialog.setOnDismissListener(dialogInterface -> {

        });
        qualityDialog.show();
        TextView ss_dialog_title = qualityDialog.findViewById(R.id.ss_dialog_title);
        RadioGroup ss_dialog_video_quality_group = qualityDialog.findViewById(R.id.ss_dialog_video_quality_group);
        Button ss_dialog_video_quality_group_cancel = qualityDialog.findViewById(R.id.ss_dialog_video_quality_group_cancel);
        Button ss_dialog_video_quality_group_ok = qualityDialog.findViewById(R.id.ss_dialog_video_quality_group_ok);
        ss_dialog_title.setText(context.getString(R.string.ss_download_video));
        ss_dialog_video_quality_group.check(R.id.ss_dialog_video_quality_group_hd);
        ss_dialog_video_quality_group_cancel.setOnClickListener(v -> {
            qualityDialog.dismiss();
        });
        ss_dialog_video_quality_group_ok.setOnClickListener(v -> {
            qualityDialog.dismiss();
            //标清
            int checkId = ss_dialog_video_quality_group.getCheckedRadioButtonId();

            // Choosing normal quality changes each local path before the same-name check, so
            // conflicts are checked against the new names.
            if (checkId == R.id.ss_dialog_video_quality_group_normal) {
                for (SSFileInfoBean fileInfoBean : downloadList) {
                    String newPath = renameToNormalVideoName(fileInfoBean.getLocalPath());
                    fileInfoBean.setLocalPath(newPath);
                }
            }
            showRenameDialog(downloadList);
        });
    }


    private String renameToNormalVideoName(String localPath) {
        // Replaces every case-sensitive ".MP4", so "/d/V1.MP4" becomes "/d/V1s.MP4" and a
        // lowercase ".mp4" is left as it is.
        String fileName = localPath.replace(".MP4", "s.MP4");
        return fileName;
    }

    //单次下载
    public void startDownloadProcess(SSFileInfoBean downloadFile) {
        // Wraps a single file in a one-item list for the list version.
        ArrayList<SSFileInfoBean> downloadList = new ArrayList<>(1);
        downloadList.add(downloadFile);
        startDownloadProcess(downloadList);
    }

    //下载文件
    public void startDownloadProcess(ArrayList<SSFileInfoBean> downloadList) {
        // Clears each file's local path before any dialog reads it.
        for (SSFileInfoBean fileInfoBean : downloadList) {
            fileInfoBean.setLocalPath(null);
        }
        // Videos go through the quality dialog first, photos go straight to the same-name check,
        // and any other view type starts nothing.
        if (playback.getType() == SSRemoteSSFragment.TYPE_REMOTE_FRAGMENT.REMOTE_VIDEO) {
            showVideoQualityDialog(downloadList);
        } else if (playback.getType() == SSRemoteSSFragment.TYPE_REMOTE_FRAGMENT.REMOTE_PHOTO) {
            showRenameDialog(downloadList);
        }
    }


}
