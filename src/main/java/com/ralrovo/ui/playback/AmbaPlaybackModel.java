/*
 * Loads a camera's remote file list, thumbnails, file details and deletions through AmbaCmdModel
 * and AmbaDataModel, passing itself to both. Results arrive as events in onChannelEvent and are
 * posted through mHandler to an ISSPlaybackModelCallback. loadData asks for the file count, and
 * the count event starts chunked list requests. Each list event is filtered by requestType and
 * posted to updateData until the loaded count reaches the total. loadThumb records the target
 * ImageView, then serves a cached file or requests a thumbnail, whose event starts a download.
 * loadFileInfo and delFile store their argument for the matching event.
 */
package com.ralrovo.ui.playback;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.ralvelix.model.AmbaCmdModel;
import com.ralvelix.model.AmbaDataModel;
import com.ralvelix.socket.AmbaProtocol;
import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.socket.IChannelListener;
import com.ralvelix.ui.playback.AmbaPlaybackUtil;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.filebrowser.obj.MediaModel;
import com.selnelor.dv.imagelookover.StorageValue;
import com.selnelor.dv.live.SyncStateMessageStr;
import com.ralrovo.Interface.ISSPlaybackModel;
import com.ralrovo.Interface.ISSPlaybackModelCallback;
import com.ralrovo.SSConstant;
import com.ralrovo.bean.SSFileInfoBean;
import com.ralrovo.bean.SSRemoteFileInfo;
import com.ralrovo.util.SSFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmbaPlaybackModel implements ISSPlaybackModel , IChannelListener {

    private static final int PAGECOUNT = 100;
    private ISSPlaybackModelCallback playbackModelCallback;
    private int curIndex = 0;
    private Handler mHandler;
    /**
     * Set by loadData; "Video" keeps mp4 entries and "Photo" keeps jpg and dng. It must be set
     * before any list event arrives, since equals is called on it.
     */
    private String requestType;
    /**
     * Number of entries asked for per list request.
     */
    private final int fileInfoLoopSize = 25;
    private int pathId = 0;
    /**
     * Set true when a count event arrives. It is cleared when the range is exhausted, when a chunk
     * fails, or when the count is zero.
     */
    public boolean isFileListLoading = false;
    /**
     * Both maps are keyed by the short name of the remote path. A later loadThumb for the same
     * name replaces the earlier ImageView. remotePathHashMap maps that short name to the full remote
     * path.
     */
    private HashMap<String, ImageView> imageViewHashMap = new HashMap();
    private HashMap<String, String> remotePathHashMap = new HashMap();
    /**
     * mFileCount is the total from the last count event, and mCurLoadFileCount sums the entries
     * received since then; loadDataFinish fires when they become equal.
     */
    private int mFileCount = 0;
    private int mCurLoadFileCount = 0;

    /**
     * The connect result is only logged. mHandler uses the looper of the constructing thread, so
     * construction must happen on a thread that has one, and all callbacks run there.
     */
    public AmbaPlaybackModel(ISSPlaybackModelCallback  callback) {
        this.playbackModelCallback = callback;
        AmbaDataModel.getInstance(this).connect(new AmbaRequestCallback() {
            @Override
            public void success() {
                Log.e("ambaDataModel", "connect succ");
            }

            @Override
            public void failure() {
                Log.e("ambaDataModel", "connect failure");
            }
        });
        mHandler = new Handler();
    }

    private void getFileInfoList(int start, int end, AmbaRequestCallback callback) {
        // An inverted range sends no request and reports failure straight away.
        if (start <= end) {
            AmbaCmdModel.getInstance(this).getFileInfoList(start, end, callback);
        } else {
            callback.failure();
        }
    }


    /**
     * Fetches [start, end] one chunk at a time, asking for the next chunk only after the previous
     * one succeeds. 0..59 becomes 0..24, 25..49, 50..59. After a failure no further chunk is
     * requested, isFileListLoading is cleared and loadDataError is posted.
     */
    private void selfGetFileInfoList(final int start, final int end) {
        // Reached once the last chunk's success pushes start past end, which ends a non-empty load
        // normally.
        if (end - start < 0) {
            isFileListLoading = false;
            return;
        }
        boolean isContinue = false;
        int reqStart = start;
        int reqEnd = end;
        // Only a range of more than 25 entries is cut: start 50, end 59 has a difference of 9 and
        // is requested whole.
        if ((end - start) > (fileInfoLoopSize - 1)) {
            isContinue = true;
        }
        if (isContinue) {
            reqEnd = reqStart + fileInfoLoopSize - 1;
        }
        Log.e("ambaPlayback", "\u83b7\u53d6\u6587\u4ef6\u5217\u8868selfGetFileInfoList start=" + reqStart + "  1111111111");
        getFileInfoList(reqStart, reqEnd, new AmbaRequestCallback() {
            @Override
            public void failure() {
                Log.d("yunqi_debug", "onFailure: getFileInfoList");
                isFileListLoading = false;
                // Posted so the error callback runs on mHandler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playbackModelCallback.loadDataError(new Exception());
                    }
                });

            }

            @Override
            public void success() {
                Log.d("yunqi_debug", "onSuccess: getFileInfoList");
                // The chunk's entries arrive separately as EVENT_GET_FILE_INFO_LIST; this callback
                // only moves the window forward by 25.
                selfGetFileInfoList(start + fileInfoLoopSize, end);
            }


        });

    }

    //预览时候获取文件缩略图，缩略图的数量
    private void getFileCount(AmbaRequestCallback callback) {
        Log.e("ambaPlayback", "\u83b7\u53d6\u6587\u4ef6\u4e2a\u6570getFileCount000000");
        // The count arrives as EVENT_GET_FILE_COUNT, which starts the list requests.
        AmbaCmdModel.getInstance(this).getFileCount(callback);
    }

    public void pullRemoteList(AmbaRequestCallback callback) {
        getFileCount(callback);
    }

    @Override
    public void loadData(String requestType) {
        this.requestType = requestType;
        // Only failure is handled here; the rest of the load is driven by the count event in
        // onChannelEvent.
        curIndex = 0;
        playbackModelCallback.startLoadData();//列表加载之前的操作

        pullRemoteList(new AmbaRequestCallback() {
            @Override
            public void failure() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playbackModelCallback.loadDataError(new Exception());
                    }
                });
            }

            @Override
            public void success() {
            }
        });
    }

    @Override
    public void loadThumb(String fileListPath, String localPath, int position, ImageView imageView) {

        // An empty path is ignored and not recorded in the maps.
        if (TextUtils.isEmpty(fileListPath)) {
            return;
        }
        // Recorded before the suffix check, so even a file type with no thumbnail replaces the
        // entry for its short name.
        imageViewHashMap.put(SSFileUtil.pathShortName(fileListPath), imageView);
        remotePathHashMap.put(SSFileUtil.pathShortName(fileListPath), fileListPath);
        String param = "";
        // The suffix test ignores case: "clip.MP4" asks for "idr" and "a.JPG" for "thumb", while
        // any other suffix stops after recording.
        if (fileListPath.toLowerCase().endsWith("mp4")) {
            param = "idr";
        } else if (fileListPath.toLowerCase().endsWith("jpg")) {
            param = "thumb";
        } else {
            param = "";
        }
        if (TextUtils.isEmpty(param)) {
            return;
        }
        final String currentDownloadFileLocalPath;//获取图片的本地路径
        currentDownloadFileLocalPath = AmbaPlaybackUtil.remotePathExchangeLocalCache_dcf(fileListPath);
        // A cached local copy is delivered at once through the handler, and no request is sent.
        if (new File(currentDownloadFileLocalPath).exists()) {
            Log.e("ambaPlayback", "\u6587\u4ef6\u5b58\u5728111");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The lookup uses the short name of the local cache path, so it succeeds only
                    // when that matches the recorded remote short name.
                    if (remotePathHashMap.get(SSFileUtil.pathShortName(currentDownloadFileLocalPath)) != null) {
                        playbackModelCallback.loadThumbSucc(currentDownloadFileLocalPath, imageViewHashMap.get(SSFileUtil.pathShortName(currentDownloadFileLocalPath)), remotePathHashMap.get(SSFileUtil.pathShortName(currentDownloadFileLocalPath)));
                    }
                }
            });


        } else {
            // The thumbnail comes back later as EVENT_GET_THUMB, followed by
            // DATA_EVENT_GET_FINISH; this callback only logs.
            AmbaCmdModel.getInstance(this).getThumb(fileListPath, param, new AmbaRequestCallback() {
                @Override
                public void success() {
                    Log.e("AmabaPalybackMode", "getThumb:success");
                }

                @Override
                public void failure() {
                    Log.e("AmabaPalybackMode", "getThumb:failure");
                }
            });
        }
    }

    /**
     * Holds the last bean passed to loadFileInfo and is echoed back with the EVENT_GET_FILE_INFO
     * reply; a second call before the reply replaces it.
     */
    private SSFileInfoBean originfileInfo;

    @Override
    public void loadFileInfo(SSFileInfoBean fileInfo1) {
        originfileInfo = fileInfo1;
        AmbaCmdModel.getInstance(this).getFileInfo(fileInfo1.getOriginPath(), new AmbaRequestCallback() {
            @Override
            public void success() {

            }

            @Override
            public void failure() {

            }
        });

    }

    /**
     * fileInfo and ssFileInfoBeans hold the last delFile arguments and are handed back by the
     * EVENT_DELETE_FILE event.
     */
    SSFileInfoBean fileInfo;
    ArrayList<SSFileInfoBean> ssFileInfoBeans;

    @Override
    public void delFile(SSFileInfoBean ssFileInfoBean, ArrayList<SSFileInfoBean> mList) {
        fileInfo = ssFileInfoBean;
        ssFileInfoBeans = mList;
        // The callback only ends the request; success is reported solely through
        // EVENT_DELETE_FILE.
        AmbaCmdModel.getInstance(this).deleteFile(ssFileInfoBean.getOriginPath(), new AmbaRequestCallback() {
            @Override
            public void success() {

            }

            @Override
            public void failure() {

            }
        });
    }

    private void getFileAsync(String local, long length, AmbaRequestCallback callback) {
        // An empty local path or a length of zero or less fails at once. Otherwise the download
        // starts and the callback is not called again; completion comes as DATA_EVENT_GET_FINISH.
        if (TextUtils.isEmpty(local)|length <= 0) {
            callback.failure();
            return;
        }
        AmbaDataModel.getInstance(this).getFileAsync(local, length);
    }

    @Override
    public void onChannelEvent(int type, Object param, String... array) {
        // This can run on a thread other than mHandler's, so every callback to the UI side is
        // posted.
        Log.e("AmabaPalybackMode", "onChannelEvent-----type=" + type + " param=" + param);
        switch (type) {
            case AmbaProtocol.EVENT_GET_FILE_COUNT://请求媒体文件数量
                // array[0] holds the count as a decimal string, and parseInt throws on anything
                // else. A negative count sets the loading flag but starts no request and posts
                // nothing.
                if (!TextUtils.isEmpty(array[0])) {
                    isFileListLoading = true;
                    int fileCount = Integer.parseInt(array[0]);
                    mFileCount = fileCount;
                    // Reset for each count event, so a new load starts counting from zero.
                    mCurLoadFileCount = 0;
                    if (fileCount > 0) {
                        selfGetFileInfoList(0, fileCount - 1);
                    } else if (fileCount == 0) {
                        isFileListLoading = false;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                playbackModelCallback.loadDataFinish();//列表加载完成之后的操作
                            }
                        });
                    }
                }
                break;
            case AmbaProtocol.EVENT_GET_FILE_INFO_LIST://获取图片列表
                JSONArray fileList = (JSONArray) param;
                // Counts every entry received, including those filtered out below, so completion
                // matches the device total whatever requestType is: a total of 60 fetched as 25,
                // 25 and 10 reaches 60 on the third event.
                mCurLoadFileCount += fileList.length();
                final ArrayList<SSFileInfoBean> mlist = new ArrayList<SSFileInfoBean>();
                if (fileList != null) {
                    for (int i = 0; i < fileList.length(); i++) {
                        try {
                            // Each element is re-parsed from its string form; a missing key throws
                            // JSONException, and that entry is skipped.
                            JSONObject jsonobj = new JSONObject(fileList.get(i).toString());
                            String path = jsonobj.getString("fileName");
                            if (null != path && !path.trim().equals("")) {
                                if (requestType.equals("Video")) {
                                    if (SSFileUtil.getPathSuffix(path).toLowerCase().equals(SSConstant.SSFileFormat.mp4.name())) {
                                        SSFileInfoBean ssFileInfoBean = new SSFileInfoBean(path);
                                        ssFileInfoBean.setVideoTime(jsonobj.getString("fileTimeLong"));
                                        ssFileInfoBean.setCreateTime(jsonobj.getString("fileCreateTime"));
                                        ssFileInfoBean.setFileSize(jsonobj.getString("fileSize"));
                                        // A video counts as downloaded if either its local file or
                                        // its LRV copy exists.
                                        ssFileInfoBean.setDownloaded(SSFileUtil.isFileLocalExists(ssFileInfoBean.getLocalPath())||SSFileUtil.isFileLocalExists(ssFileInfoBean.getLocalPathLRV()));
                                        mlist.add(ssFileInfoBean);
                                    }

                                }
                                if (requestType.equals("Photo")) {
                                    if (SSFileUtil.getPathSuffix(path).toLowerCase().equals(SSConstant.SSFileFormat.jpg.name()) | SSFileUtil.getPathSuffix(path).toLowerCase().equals(SSConstant.SSFileFormat.dng.name())) {
                                        SSFileInfoBean  ssFileInfoBean = new SSFileInfoBean(path);
                                        // Photos carry only their path and downloaded flag, with
                                        // no time or size.
                                        ssFileInfoBean.setDownloaded(SSFileUtil.isFileLocalExists(ssFileInfoBean.getLocalPath()));
                                        mlist.add(ssFileInfoBean);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // Each chunk is posted even when its filtered list is empty, and
                    // loadDataFinish follows the update of the chunk that brings the count level
                    // with the total.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playbackModelCallback.updateData(mlist);
                            if(mCurLoadFileCount == mFileCount){
                                playbackModelCallback.loadDataFinish();//列表加载完成之后的操作
                            }
                        }
                    });
                }

                break;
            case AmbaProtocol.DATA_EVENT_GET_FINISH://文件获取完成
                // param is the local path of the finished download; the recorded ImageView for its
                // short name receives the thumbnail.
                final String path = (String) param;
                Log.e("AmbaPlaybackModel", "DATA_CHANNEL_EVENT_GET_FINISH:path=" + path);
                Log.d("yunqi_debug", "onChannelEvent: DATA_CHANNEL_EVENT_GET_FINISH:" + path);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (remotePathHashMap.get(SSFileUtil.pathShortName(path)) != null) {
                            playbackModelCallback.loadThumbSucc(path, imageViewHashMap.get(SSFileUtil.pathShortName(path)), remotePathHashMap.get(SSFileUtil.pathShortName(path)));
                        }
                    }
                });

                break;
            case AmbaProtocol.EVENT_GET_FILE_INFO://请求媒体文件信息
                final String fileInfoStr = (String) param;
                // param has the form "path;createTime;time;size"; fewer than four fields throws
                // ArrayIndexOutOfBoundsException.
                String[] bufferStr = fileInfoStr.split(";");

                final SSRemoteFileInfo ssRemoteFileInfo = new SSRemoteFileInfo();
                ssRemoteFileInfo.setPath(bufferStr[0]);
                ssRemoteFileInfo.setCreateTime(bufferStr[1]);
                ssRemoteFileInfo.setTime(bufferStr[2]);
                ssRemoteFileInfo.setSize(bufferStr[3]);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playbackModelCallback.loadFileInfoSucc(originfileInfo,ssRemoteFileInfo);
                    }
                });
                Log.d("yunqi_debug", "onChannelEvent: GetFileInfo: " + fileInfoStr);
                break;
            case AmbaProtocol.EVENT_SYSTEM_WORK_STATE://预览状态信息的改变或其他操作
                SyncStateMessageStr syncStateMessageStr = (SyncStateMessageStr) param;
                break;
            case AmbaProtocol.EVENT_DELETE_FILE://删除回调
                Log.d("yunqi_debug", "onChannelEvent: delete a file");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playbackModelCallback.delFileSucc(fileInfo,ssFileInfoBeans);
                    }
                });
                break;
            case AmbaProtocol.EVENT_DELETE_ALL_TYPE_FILE://删除所有
                Log.d("yunqi_debug", "onChannelEvent: delete all type file");
                break;
            case AmbaProtocol.EVENT_GET_FILE_PATH_LIST://获取图片MediaModel列表
                // Each event appends to StorageValue.pathConnectionArrayList, which is not cleared
                // here.
                ArrayList<String> mediaList = (ArrayList<String>) param;
                if (mediaList != null) {
                    for (int i = 0; i < mediaList.size(); i++) {
                        MediaModel mediaModel = new MediaModel();
                        mediaModel.setPath(mediaList.get(i));
                        HiDefine.PathConnection mPathConnection = new HiDefine.PathConnection();
                        mPathConnection.strPath = mediaList.get(i);
                        mPathConnection.mediaModel = mediaModel;
                        StorageValue.pathConnectionArrayList.add(mPathConnection);
                    }
                }
                break;
            case AmbaProtocol.EVENT_GET_THUMB://获取缩略图
                // array[0] is the remote thumbnail path and array[1] its size as a decimal string.
                String thumbpath = array[0];
                int fileSize = Integer.parseInt(array[1]);
                final String currentDownloadFileLocalPath = AmbaPlaybackUtil.remotePathExchangeLocalCache_dcf(thumbpath);
                // The cache is checked again because the file may have arrived since loadThumb
                // asked for it.
                if (new File(currentDownloadFileLocalPath).exists()) {
                    Log.e("ambaPlayback", "\u6587\u4ef6\u5b58\u5728333");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (remotePathHashMap.get(SSFileUtil.pathShortName(currentDownloadFileLocalPath)) != null) {
                                playbackModelCallback.loadThumbSucc(currentDownloadFileLocalPath, imageViewHashMap.get(SSFileUtil.pathShortName(currentDownloadFileLocalPath)), remotePathHashMap.get(SSFileUtil.pathShortName(currentDownloadFileLocalPath)));
                            }
                        }
                    });
                } else {
                    Log.e("ambaPlayback", "\u6587\u4ef6\u4e0d\u5b58\u5728222");
                    // A size of zero or less fails without a download, and the failure is only
                    // logged.
                    getFileAsync(currentDownloadFileLocalPath, fileSize, new AmbaRequestCallback() {
                        @Override
                        public void success() {
                            Log.e("AmbaPlaybackModel", "get thumb:Success=");
                        }

                        @Override
                        public void failure() {
                            Log.d("AmbaPlaybackModel", "failure: get thumb failure");
                        }
                    });
                }

                break;
            default:
                break;
        }
    }
}
