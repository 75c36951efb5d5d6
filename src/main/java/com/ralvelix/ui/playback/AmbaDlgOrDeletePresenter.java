/*
 * Performs the remote side of the dialog: commands go over a command-channel model and file bytes
 * over a data-channel model, both got as shared instances for the same host, and their events
 * arrive in onChannelEvent. Downloads and multi-file deletes are head-first queues: a request goes
 * out for element 0, and the matching finish or delete event removes that element and requests the
 * next. When a queue empties, the result goes back through setResultForOperate. The queues are the
 * activity's own list objects, and local file naming reads the activity's isHigh and
 * isNeedRenameFile flags. UI updates from events are posted with runOnUiThread.
 */
package com.ralvelix.ui.playback;

import android.text.TextUtils;
import android.util.Log;

import com.ralvelix.model.AmbaCmdModel;
import com.ralvelix.model.AmbaDataModel;
import com.ralvelix.socket.AmbaProtocol;
import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.socket.IChannelListener;
import com.selnelor.dv.biz.G;

import java.io.File;
import java.util.ArrayList;

/**
 * The type Amba dlg or delete presenter.
 */
@Deprecated
public class AmbaDlgOrDeletePresenter implements IChannelListener {
    private AmbaDlgOrDeleteActivity ambaDlgOrDeleteActivity;
    private AmbaCmdModel ambaCmdModel;
    private AmbaDataModel ambaDataModel;
    /**
     * Set for each file the device offers and cleared when the queue empties; deleteUndoneFile
     * uses it to remove a partial file on cancel.
     */
    private String currentDownloadFileLocalPath = null; // 存储当前下载路径
    /**
     * Element 0 is the file being transferred; it is removed when its finish event arrives.
     */
    private ArrayList<String> downloadArray = new ArrayList<>();
    private ArrayList<String> deleteArray = new ArrayList<>();
    /**
     * The constant AMBA_DELETE_TYPE_PHOTO.
     */
    public static final int AMBA_DELETE_TYPE_PHOTO = 0;
    /**
     * The constant AMBA_DELETE_TYPE_VOICE.
     */
    public static final int AMBA_DELETE_TYPE_VOICE = 1;
    /**
     * The constant AMBA_DELETE_TYPE_VIDEO.
     */
    public static final int AMBA_DELETE_TYPE_VIDEO = 2;

    /**
     * Instantiates a new Amba dlg or delete presenter.
     *
     * @param ambaDlgOrDeleteActivity the amba dlg or delete activity
     */
    public AmbaDlgOrDeletePresenter(AmbaDlgOrDeleteActivity ambaDlgOrDeleteActivity) {
        this.ambaDlgOrDeleteActivity = ambaDlgOrDeleteActivity;
        // Both models take this presenter as listener; the data model also has it set again
        // explicitly on the next line.
        ambaCmdModel = AmbaCmdModel.getInstance(G.DEFAULTE_IP, AmbaProtocol.CMD_PORT, this);
        ambaDataModel = AmbaDataModel.getInstance(G.DEFAULTE_IP, AmbaProtocol.DATA_PORT, this);
        ambaDataModel.setChannelListener(this);
        // The connect outcome is ignored; later data transfers rely on the connection being made.
        ambaDataModel.connect(new AmbaRequestCallback() {
            @Override
            public void success() {

            }

            @Override
            public void failure() {

            }
        });
    }

    @Override
    public void onChannelEvent(int event, Object param, String... params) {
        switch (event) {
            // 远端返回待下载文件
            case AmbaProtocol.EVENT_GET_FILE:
                // 获取远端需要下载的文件的路径
                String remotePath = params[0];
                // params[1] must be a decimal number; any other text throws NumberFormatException
                // here.
                long fileSize = Long.parseLong(params[1]);

                // 找到视频文件名
                String currentFileName = remotePath.substring(remotePath.lastIndexOf("/") + 1);

                // Low-resolution .LRV files are saved locally under an .MP4 name, for example
                // "/x/A.LRV" becomes "A.MP4".
                if (currentFileName.endsWith(".LRV")) {
                    currentFileName = currentFileName.replace(".LRV", ".MP4");
                }

                // 高清文件的本地文件名加 s 后缀
                if (ambaDlgOrDeleteActivity.isHigh) {
                    // For HD, "A.MP4" becomes "As.MP4", so both qualities of a clip can sit side
                    // by side.
                    currentFileName = currentFileName.replace(".MP4", "s.MP4");
                }
                Log.d("yunqi_debug", "file name: " + currentFileName);
                // 获取远端文件到本地的文件路径
                currentDownloadFileLocalPath = AmbaPlaybackUtil.remotePathExchangeLocal(currentFileName);

                if (ambaDlgOrDeleteActivity.isNeedRenameFile) {
                    currentDownloadFileLocalPath = renameFile(currentDownloadFileLocalPath);
                }
                // 异步下载
                getFileAsync(currentDownloadFileLocalPath, fileSize, new AmbaRequestCallback() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void failure() {
                        // Skips this file the same way a finished one is handled.
                        onChannelEvent(AmbaProtocol.DATA_EVENT_GET_FINISH, null);
                    }
                });

                ambaDlgOrDeleteActivity.runOnUiThread(() -> {
                    // The queue size still includes the current file, which setMessageText relies
                    // on to number it.
                    ambaDlgOrDeleteActivity.setMessageText(downloadArray.size());
                });
                break;

            // DATA_CHANNEL_EVENT_GET_START
            case AmbaProtocol.DATA_EVENT_GET_START:
                ambaDlgOrDeleteActivity.isWorking = true;
                Log.d("yunqi_debug", "onChannelEvent: DATA_CHANNEL_EVENT_GET_START");
                break;

            // 下载进度
            case AmbaProtocol.DATA_EVENT_GET_PROGRESS:
                // 更新进度条到页面

                ambaDlgOrDeleteActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // param must be an Integer for this cast; otherwise ClassCastException is
                        // thrown.
                        ambaDlgOrDeleteActivity.updateProgressText((Integer) param);
                    }
                });
                Log.d("yunqi_debug", "onChannelEvent: progress:" + (Integer) param);
                break;

            // DATA_CHANNEL_EVENT_GET_FINISH
            case AmbaProtocol.DATA_EVENT_GET_FINISH:
                Log.d("yunqi_debug", "onChannelEvent: DATA_CHANNEL_EVENT_GET_FINISH:" + (String) param);
                // Remove the head, then decide by what is left; [A, B] becomes [B] when A
                // finishes, and B is requested next.
                downloadArray.remove(0);
                if (downloadArray != null && downloadArray.size() > 0) {
                    downloadArrayTopFile(downloadArray, new AmbaRequestCallback() {
                        @Override
                        public void success() {
                        }

                        @Override
                        public void failure() {
                            // A failed request is skipped by treating it as finished, which
                            // advances to the next file.
                            onChannelEvent(AmbaProtocol.DATA_EVENT_GET_FINISH, null);
                        }
                    });
                } else {
                    ambaDlgOrDeleteActivity.isWorking = false;
                    currentDownloadFileLocalPath = null;
                    // Result 0 is sent once every queued file has been handled.
                    ambaDlgOrDeleteActivity.setResultForOperate(0);
                }
                break;

            // CMD_CHANNEL_EVENT_DELETE_FILE
            case AmbaProtocol.EVENT_DELETE_FILE:
                Log.d("yunqi_debug", "onChannelEvent: CMD_CHANNEL_EVENT_DELETE_FILE");

                // Delete events advance the queue the same way: drop the head, then delete the new
                // head or report 0 when empty.
                deleteArray.remove(0);
                if (deleteArray != null && deleteArray.size() > 0) {
                    deleteFile(deleteArray.get(0), new AmbaRequestCallback() {
                        @Override
                        public void success() {
                        }

                        @Override
                        public void failure() {
                        }
                    });
                } else {
                    Log.d("yunqi_debug", "onChannelEvent: 多选删除完成");
                    ambaDlgOrDeleteActivity.isWorking = false;
                    ambaDlgOrDeleteActivity.setResultForOperate(0);
                }
                break;

            // 按类型删除全部文件的结果
            case AmbaProtocol.EVENT_DELETE_ALL_TYPE_FILE:
                // The device's return value is passed on unchanged as the operation result.
                int rval = (Integer) param;
                ambaDlgOrDeleteActivity.setResultForOperate(rval);
                break;

        }
    }

    /**
     * Rename file string.
     *
     * @param currentDownloadFileLocalPath the current download file local path
     * @return the string
     */
    public String renameFile(String currentDownloadFileLocalPath) {
        // Tries the name as given, then "1_name", "2_name" and so on, returning the first that
        // does not exist; if /d/A.MP4 and /d/1_A.MP4 exist, it returns /d/2_A.MP4.
        int i = 1;
        String path = currentDownloadFileLocalPath.substring(0, currentDownloadFileLocalPath.lastIndexOf("/") + 1);
        String fileName = currentDownloadFileLocalPath.substring(currentDownloadFileLocalPath.lastIndexOf("/") + 1);
        for (; i < Integer.MAX_VALUE; i++) {
            File file = new File(currentDownloadFileLocalPath);
            if (file.exists()) {
                // The number always prefixes the original file name, so prefixes do not pile up.
                currentDownloadFileLocalPath = path + String.format("%s_", i) + fileName;
            } else {
                break;
            }
        }
        return currentDownloadFileLocalPath;
    }

    /**
     * Delete undone file.
     */
    public void deleteUndoneFile() {
        // 删除取消的本地路径
        if (ambaDlgOrDeleteActivity.isWorking && currentDownloadFileLocalPath != null) {
            AmbaPlaybackUtil.deleteLocalFile(currentDownloadFileLocalPath);
        }
    }

    private void downloadArrayTopFile(ArrayList<String> fileList, AmbaRequestCallback callback) {
        // 判断文件集合是否合法
        if (fileList == null) {
            callback.failure();
            return;
        }
        // Callers pass a non-empty list; an empty one throws IndexOutOfBoundsException here.
        String topFile = fileList.get(0);
        if (topFile == null) {
            return;
        }
        // Only the head is requested; the rest follow through finish events in onChannelEvent.
        prepareDownload(topFile, callback);
    }

    /**
     * Clear download array.
     */
    public void clearDownloadArray() {
        // A new list is assigned, so the activity's own list is left unchanged.
        downloadArray = new ArrayList<>();
    }

    /**
     * Download file.
     *
     * @param downloadFileList the download file list
     * @param callback         the callback
     */
    public void downloadFile(ArrayList<String> downloadFileList, AmbaRequestCallback callback) {
        // Client info goes first; the queue is stored and the first file requested only after it
        // succeeds.
        setClientInfo(new AmbaRequestCallback() {
            @Override
            public void success() {
                // Stores the caller's list object itself, so later removals also shrink the
                // activity's list.
                downloadArray = downloadFileList;
                downloadArrayTopFile(downloadFileList, callback);
            }

            @Override
            public void failure() {
                callback.failure();
            }
        });
    }

    /**
     * Replace file.
     *
     * @param fileList the file list
     * @param isHigh   the is high
     */
    public void replaceFile(ArrayList<String> fileList, boolean isHigh) {
        // Non-HD downloads rewrite entries in place, for example "/x/A.MP4" becomes "/x/A.LRV".
        if (!isHigh) {
            for (int i = 0; i < fileList.size(); i++) {
                fileList.set(i, fileList.get(i).replace(".MP4", ".LRV"));
            }
        }
    }

    private void prepareDownload(String topFile, AmbaRequestCallback callback) {
        // The device's reply arrives as EVENT_GET_FILE with the remote path and size, which starts
        // the data transfer.
        ambaCmdModel.getFile(topFile, callback);
    }

    private void setClientInfo(AmbaRequestCallback callback) {
        // Sends this phone's Wi-Fi IP address to the device as the client information.
        ambaCmdModel.setClientInfo(AmbaPlaybackUtil.getWiFiIpAddress(), callback);
    }

    private void getFileAsync(String mCurrentDownloadFileLocalPath, long fileSize, AmbaRequestCallback callback) {
        // 判断本地路径和文件大小是否合法
        if (TextUtils.isEmpty(mCurrentDownloadFileLocalPath) | fileSize <= 0) {
            callback.failure();
            return;
        }

        // Start, progress and finish of the transfer are reported back through onChannelEvent.
        ambaDataModel.getFileAsync(mCurrentDownloadFileLocalPath, fileSize);
    }

    /**
     * Cancel get file.
     */
    public void cancelGetFile() {
        ambaDataModel.cancelGetFile();
    }

    /**
     * Delete one remote file.
     */
    private void deleteFile(String topFile, AmbaRequestCallback callback) {
        ambaCmdModel.deleteFile(topFile, callback);
    }

    /**
     * Clear delete array.
     */
    public void clearDeleteArray() {
        deleteArray = new ArrayList<>();
    }


    /**
     * Delete array top file.
     *
     * @param deleteArray the delete array
     * @param callback    the callback
     */
    public void deleteArrayTopFile(ArrayList<String> deleteArray, AmbaRequestCallback callback) {
        // A null or empty list returns without any callback or result, so the dialog keeps
        // waiting.
        if (deleteArray == null || deleteArray.size() == 0) {
            return;
        }
        // Kept so that EVENT_DELETE_FILE can advance through the same list.
        this.deleteArray = deleteArray;
        deleteFile(deleteArray.get(0), callback);
    }

    /**
     * Delete all type file.
     *
     * @param type     the type
     * @param callback the callback
     */
    public void deleteAllTypeFile(int type, AmbaRequestCallback callback) {
        // Only types 0 to 2 are accepted; type 3 or -1 reports failure without sending a command.
        if (type < 0 | type > AMBA_DELETE_TYPE_VIDEO) {
            callback.failure();
            return;
        }

        ambaCmdModel.deleteAllTypeFile(type, callback);
    }
}
