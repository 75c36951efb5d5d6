/*
 * Downloads files over HTTP, either one at a time or as a queue processed one file after another.
 * multipleSyncDownload takes the head of a list, checks free external storage against that file's
 * size and saves the whole list to SharedPreferences. It then downloads the head through
 * DownLoadFileUtils for non-.LRV files of 2 GiB or more, or through a synchronous SSHttpClientUtil
 * call otherwise. Each completion or failure removes the head and calls multipleSyncDownload again
 * with the shorter list, until the list is empty or the cancel flag is set. currentDownloadCall
 * and that flag are the state these calls share.
 */
package com.ralrovo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.localimage.utils.ToastUtils;
import com.selnelor.dv.ui.data.connect.DownLoadFileUtils;
import com.ralrovo.bean.SSFileInfoBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SSDownloadUtil {
    private static SSDownloadUtil instance;
    private static final String TAG = "SSDownloadUtil";
    private Call currentDownloadCall;//当前的下载任务call
    /**
     * Set by cancelHTTPSyncMultipleDownload and checked before each recursive call. It is reset to
     * false only when a new step of multipleSyncDownload passes the space check.
     */
    private boolean isSyncMultipleDownloadTaskCancel = false;

    public static SSDownloadUtil getInstance() {
        if(instance == null) {
            synchronized (SSDownloadUtil.class) {
                if(instance == null) {
                    instance = new SSDownloadUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the request through SSHttpClientUtil.ASYNC. A network failure goes to
     * downloadTaskFailure with the save path, and a response is handed to HTTP_DOWNLOAD, which
     * writes it to savePath and reports through the same callback.
     */
    public void singleDownload(final String url, final String savePath, final SSHttpClientUtil.DownloadCallback callback) {
        SSHttpClientUtil.ASYNC(SSHttpClientUtil.GET(url), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.downloadTaskFailure(savePath, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                SSHttpClientUtil.HTTP_DOWNLOAD(response, savePath, callback);
            }
        });
    }

    /**
     * Same flow as singleDownload, but through SSHttpClientUtil.SYNC, whose OkHttpCallback reports
     * either onSuccess or onFailure.
     */
    public void singleSyncDownload(final String url, final String savePath, final SSHttpClientUtil.DownloadCallback callback) {
        SSHttpClientUtil.SYNC(SSHttpClientUtil.GET(url), new SSHttpClientUtil.OkHttpCallback() {
            @Override
            public void onSuccess(Response response) {
                SSHttpClientUtil.HTTP_DOWNLOAD(response, savePath, callback);
            }

            @Override
            public void onFailure(Exception e) {
                callback.downloadTaskFailure(savePath, e.getMessage());
            }
        });
    }

    /**
     * Acts only when a stored call has already been executed. The flag is set before cancelling so
     * that the cancelled call's callbacks do not start the next file. The DownLoadFileUtils branch
     * never assigns currentDownloadCall.
     */
    public void cancelHTTPSyncMultipleDownload() {
        if (currentDownloadCall != null && currentDownloadCall.isExecuted()) {
            isSyncMultipleDownloadTaskCancel = true;
            currentDownloadCall.cancel();
            currentDownloadCall = null;
        }
    }

    /**
     * Works on ssFileInfoBeans in place and downloads only element 0 per call; the callbacks below
     * shrink the same list and recurse with it.
     */
    public void multipleSyncDownload(final ArrayList<SSFileInfoBean> ssFileInfoBeans, final SSHttpClientUtil.DownloadCallback downloadCallback) {
        Log.e("55555", "multipleSyncDownload 开始下载 ssFileInfoBeans.size=" + ssFileInfoBeans.size());
        if (ssFileInfoBeans != null && ssFileInfoBeans.size() > 0) {

            // Only the head file's size is checked, parsed from a string. A missing size counts as
            // "0" and so passes the space check, while non-numeric text makes parseLong throw
            // NumberFormatException.
            String fileSize = ssFileInfoBeans.get(0).getFileSize();
            if (fileSize == null) {
                fileSize = "0";
            }
            long fileSizeLong = Long.parseLong(fileSize);
            // Example: with 3,000,000,000 bytes free and a head file of 4,000,000,000 bytes,
            // notEnoughSpace is called and the whole queue stops, without touching the flag or the
            // cache.
            long phoneSize = getphonesize();
            if(phoneSize < fileSizeLong){
                downloadCallback.notEnoughSpace();
                return;
            }
            // Clearing the flag here means a cancel only stops the chain until the next time this
            // method is called.
            isSyncMultipleDownloadTaskCancel = false;
            // The list is written with its head included on every step that passes the space
            // check, so the cache holds the remaining queue from the current file onward.
            setFileListToCache(ssFileInfoBeans);
            // 2L * 1024 * 1024 * 1024 is 2,147,483,648 bytes; the L suffixes keep the product in
            // long, because in int arithmetic it would overflow. A head of exactly that size whose
            // remote path has no ".LRV" goes to DownLoadFileUtils, and every other file uses the
            // OkHttp branch below.
            if (fileSizeLong >= (2L * 1024L * 1024L * 1024L) && !ssFileInfoBeans.get(0).getRemotePath().contains(".LRV")) {
                DownLoadFileUtils downLoadFileUtils = DownLoadFileUtils.getInstance(ActionCamApp.getContext());
                downLoadFileUtils.createConnection(ssFileInfoBeans.get(0).getRemotePath(), ssFileInfoBeans.get(0).getLocalPath());

                // On this branch startDownload is called directly with the local path, right after
                // the connection is created and before the listener is attached.
                downloadCallback.startDownload(ssFileInfoBeans.get(0).getLocalPath());

                // The listener treats percent 100 as a finished file and -1 as a failure. Any
                // other value with a file is only passed on as progress.
                downLoadFileUtils.setDownloadProgressListener(new DownLoadFileUtils.OnDownloadProgressListener() {
                    @Override
                    public void onProgress(float percent, File file) {
                        // A failure comes as (-1, null), so only progress without a file is skipped.
                        if (file == null && percent != -1) {
                            return;
                        }
                        if (downloadCallback != null && file != null){
                            downloadCallback.updateProgress(file.getPath(), percent);
                        }

                        if (percent == 100) { //当前文件下载完成
                            if (downloadCallback != null) {
                                downloadCallback.downloadFinish(ssFileInfoBeans.get(0).getLocalPath());
                            }

                            if (ssFileInfoBeans.size() > 0) {
                                ssFileInfoBeans.remove(0);//将当前下载成功的路径从数组中删除
                            }

                            // The cache was written with the head included at the start of this
                            // step. So if the in-memory list has been emptied while the cache
                            // holds [A, B], the list is rebuilt as [B] and the chain continues. A
                            // cache of one entry ends the run with allTaskFinish.
                            if (ssFileInfoBeans.size() == 0) {
                                //1.如果此时ssFileInfoBeans的大小是0，在查询一下文件列表看看是不是已经有未下载的文件，有的话继续下载，
                                //2.不是的话就算宣告全部下载完毕
                                ArrayList<SSFileInfoBean> fileListFromCache = getFileListFromCache();
                                if(fileListFromCache.size() > 1) {
                                    Log.e("55555", "onItemClick 出现了list被清空的情况11111111");
                                    ssFileInfoBeans.addAll(fileListFromCache);
                                    ssFileInfoBeans.remove(0);
                                } else {
                                    if(downloadCallback != null) {
                                        downloadCallback.allTaskFinish();
                                    }
                                }

                            }
                            Log.e("55555", "onItemClick onSuccess2222 isSyncMultipleDownloadTaskCancel=" + isSyncMultipleDownloadTaskCancel);
                            // Recursion goes on with whatever remains; on an empty list the next
                            // call passes its size check and does nothing more.
                            if (!isSyncMultipleDownloadTaskCancel) {
                                multipleSyncDownload(ssFileInfoBeans, downloadCallback);
                            }
                        } else if (percent == -1) {//大文件下载失败了
                            ToastUtils.show(ActionCamApp.getContext(), ssFileInfoBeans.get(0).getFileName() + "文件下载失败了");
                            if (downloadCallback != null) {
                                downloadCallback.downloadTaskFailure(ssFileInfoBeans.get(0).getLocalPath(), "大文件下载失败了");
                            }
                            File deleteFile = new File(ssFileInfoBeans.get(0).getLocalPath());
                            if (deleteFile.exists() && deleteFile.delete()) {
                                Log.d("yunqi_debug", "onItemClick: delete fault file");
                            }
                            ssFileInfoBeans.remove(0);//将当前下载失败的路径从数组中删除---不下载失败的文件了
                            currentDownloadCall = null;
                            Log.e("55555","onItemClick onFailure222 ssFileInfoBeans.size=" + ssFileInfoBeans.size());
                            // allTaskFinish is reported when the failed file was the last one; the
                            // cached list is not checked on this path.
                            if (ssFileInfoBeans.size() == 0) {
                                if(downloadCallback != null) {
                                    downloadCallback.allTaskFinish();
                                }
                            }

                            if (!isSyncMultipleDownloadTaskCancel) {
                                multipleSyncDownload(ssFileInfoBeans, downloadCallback);
                            }
                        }
                    }
                });
            } else {
                // The call is stored in currentDownloadCall in the same expression that passes it
                // to SYNC, so cancelHTTPSyncMultipleDownload can reach it while the download runs.
                SSHttpClientUtil.SYNC(currentDownloadCall = SSHttpClientUtil.GET(ssFileInfoBeans.get(0).getRemotePath()), new SSHttpClientUtil.OkHttpCallback() {
                    @Override
                    public void onSuccess(Response response) {
                        Log.e("55555", "multipleSyncDownload onSuccess ssFileInfoBeans.size=" + ssFileInfoBeans.size());
                        // HTTP_DOWNLOAD writes the body to the head's local path and reports
                        // through downloadCallback. The head is removed only after it returns, so
                        // get(0) still points at this file here.
                        SSHttpClientUtil.HTTP_DOWNLOAD(response, ssFileInfoBeans.get(0).getLocalPath(), downloadCallback);
                        if (ssFileInfoBeans.size() > 0) {
                            ssFileInfoBeans.remove(0);//将当前下载成功的路径从数组中删除
                        }
                        currentDownloadCall = null;
                        Log.e("55555", "multipleSyncDownload onSuccess111 ssFileInfoBeans.size=" + ssFileInfoBeans.size());
                        // Same cache check as the large-file branch: more than one cached entry
                        // reloads the cache minus its first entry, and otherwise the run ends.
                        if (ssFileInfoBeans.size() == 0) {
                            //1.如果此时ssFileInfoBeans的大小是0，在查询一下文件列表看看是不是已经有未下载的文件，有的话继续下载，
                            //2.不是的话就算宣告全部下载完毕
                            ArrayList<SSFileInfoBean> fileListFromCache = getFileListFromCache();
                            if(fileListFromCache.size() > 1) {
                                Log.e("55555", "multipleSyncDownload 出现了list被清空的情况11111111");
                                ssFileInfoBeans.addAll(fileListFromCache);
                                ssFileInfoBeans.remove(0);

                            } else {
                                downloadCallback.allTaskFinish();
                            }
                        }
                        Log.e("55555", "multipleSyncDownload onSuccess2222 isSyncMultipleDownloadTaskCancel=" + isSyncMultipleDownloadTaskCancel);
                        if (!isSyncMultipleDownloadTaskCancel) {
                            multipleSyncDownload(ssFileInfoBeans, downloadCallback);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // With no head in the list there is nothing to report or remove, so the
                        // failure is ignored.
                        if (ssFileInfoBeans == null || ssFileInfoBeans.size() == 0) {
                            return;
                        }
                        ToastUtils.show(ActionCamApp.getContext(), ssFileInfoBeans.get(0).getFileName() + "文件下载失败了");
                        Log.e("55555", "multipleSyncDownload onFailure111 exception=" + e.getMessage());
                        Log.e("55555", "multipleSyncDownload onFailure111 ssFileInfoBeans.size=" + ssFileInfoBeans.size());
                        // The failed file is dropped, not retried, and the chain moves on to the
                        // next file. If the failure comes from a cancelled call, the flag is
                        // already set and the chain stops.
                        ssFileInfoBeans.remove(0);//将当前下载失败的路径从数组中删除---不下载失败的文件了
                        currentDownloadCall = null;
                        Log.e("55555", "multipleSyncDownload onFailure222 ssFileInfoBeans.size=" + ssFileInfoBeans.size());
                        if (ssFileInfoBeans.size() == 0) {
                            downloadCallback.allTaskFinish();
                        }
                        Log.e("55555", "multipleSyncDownload onFailure2222 isSyncMultipleDownloadTaskCancel=" + isSyncMultipleDownloadTaskCancel);
                        if (!isSyncMultipleDownloadTaskCancel) {
                            multipleSyncDownload(ssFileInfoBeans, downloadCallback);
                        }
                    }
                });
            }
        }
    }

    /**
     * 外部存储的可用空间，单位byte
     */
    private long getphonesize() {
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getAbsolutePath());
        // Free space is the available block count times the block size. For example, 1,000,000
        // blocks of 4,096 bytes give 4,096,000,000 bytes, which is why the long getters are used.
        long count = sf.getAvailableBlocksLong();
        long size = sf.getBlockSizeLong();
        return count * size;
    }

    /**
     * Reads the list saved by setFileListToCache. The TypeToken makes Gson build an ArrayList of
     * SSFileInfoBean rather than a list of generic maps, and the method returns null when nothing
     * has been saved.
     */
    public ArrayList<SSFileInfoBean> getFileListFromCache() {
        String json = ActionCamApp.getContext().getSharedPreferences("download_file_list", Context.MODE_PRIVATE).getString("file_list", null);
        if (json != null) {
            return new Gson().fromJson(json, new TypeToken<ArrayList<SSFileInfoBean>>() {
            }.getType());
        }
        return null;
    }

    /**
     * A null list is skipped and the earlier cache stays in place; otherwise commit writes the
     * JSON synchronously.
     */
    public void setFileListToCache(ArrayList<SSFileInfoBean> fileListToCache) {
        SharedPreferences.Editor editor = ActionCamApp.getContext().getSharedPreferences("download_file_list", Context.MODE_PRIVATE).edit();
        if (fileListToCache != null) {
            String json = new Gson().toJson(fileListToCache);
            editor.putString("file_list", json).commit();
        }
    }

}
