/*
 * Loads a camera's remote media listing and its thumbnails through two socket channels, a command
 * channel and a data channel, and pushes the results into the playback activity and the shared
 * StorageValue list. Listing starts with pullRemoteList, which clears lists and caches and asks
 * for a file count. The count reply drives chunked file-info requests whose entries are appended
 * to both lists until a handler message reverses them and refreshes the screen. Thumbnails run as
 * a queue: one thumb request per head path, then a data-channel fetch, then decode into the LRU
 * cache and pop the head before requesting the next.
 */
package com.ralvelix.ui.playback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.Toast;

import com.ralvelix.model.AmbaCmdModel;
import com.ralvelix.model.AmbaDataModel;
import com.ralvelix.socket.AmbaProtocol;
import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.socket.IChannelListener;
import com.ralvelix.ui.playback.remote.photo.AmbaRemotePhotoActivity;
import com.ralvelix.ui.playback.remote.video.AmbaRemoteVideoActivity;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.filebrowser.obj.MediaModel;
import com.selnelor.dv.imagelookover.StorageValue;
import com.selnelor.dv.live.SyncStateMessageStr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmbaPlaybackPresenter implements IChannelListener {
    private AmbaPlaybackActivity ambaPlaybackActivity;

    private AmbaCmdModel ambaCmdModel;
    private AmbaDataModel ambaDataModel;

    /**
     * Set only by the SD-mounted branch of sdStateListen; nothing in this class reads or clears
     * it.
     */
    public boolean isDetectSDMount = false;
    /**
     * Queue of remote paths still needing thumbnails; index 0 is always the one in flight, and
     * each finished thumbnail removes it before the next request.
     */
    private ArrayList<String> downloadArray = new ArrayList<>();
    /**
     * Mirrors downloadArray.size() after every assignment or removal, so it reads as the number of
     * thumbnails still pending.
     */
    private int downloadCount = 0;

    /**
     * Null until initBitmapCache runs; every cache helper returns early on null, so adds before
     * that call are dropped.
     */
    private LruCache<String, Bitmap> bitmapLruCache;

    /**
     * Incremented once per parsed info-list entry and never reset here, so nPathID values stay
     * distinct across pages and across reloads.
     */
    private int pathId = 0;

    public static final int GET_FILE_INFO_LIST_START_HANDLER_WHAT = 10210;
    public static final int GET_FILE_INFO_LIST_END_HANDLER_WHAT = 10211;
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates the
     * presenter, so the end-of-list UI calls run there even though the chunk callbacks may arrive
     * on socket threads.
     */
    public Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case GET_FILE_INFO_LIST_START_HANDLER_WHAT:
                    Log.d("yunqi_debug", "get file info list start");
                    break;
                case GET_FILE_INFO_LIST_END_HANDLER_WHAT:
                    try {
                        // Entries are appended in ascending index order, so reversing puts the
                        // highest index first; both lists received the same appends, so reversing
                        // both keeps them aligned.
                        Collections.reverse(ambaPlaybackActivity.pathConnectionArrayList);
                        Collections.reverse(StorageValue.pathConnectionArrayList);
                    }catch (ConcurrentModificationException e){
                        e.printStackTrace();
                    }

                    Log.d("yunqi_debug", "get file info list end");
                    ambaPlaybackActivity.dismissProgressDialog();
                    // Refresh the list first, then begin thumbnail loading, which feeds paths back
                    // through downloadThumb.
                    ambaPlaybackActivity.updateAllInfoList(false);
                    ambaPlaybackActivity.startLoadThumb();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each chunk requests startIndex through startIndex + 25 inclusive, that is 26 entries.
     */
    private final int fileInfoLoopSize = 25;

    /**
     * True from a non-empty count reply until the chunk chain ends, fails, or the count is zero.
     */
    public boolean isFileListLoading = false;

    @Deprecated
    private final int fileListLoopSize = 20;

    public AmbaPlaybackPresenter(AmbaPlaybackActivity ambaPlaybackActivity) {
        this.ambaPlaybackActivity = ambaPlaybackActivity;

        // Both models share one host but use separate command and data ports; this presenter is
        // the listener for both, so every reply lands in onChannelEvent.
        ambaCmdModel = AmbaCmdModel.getInstance(G.DEFAULTE_IP, AmbaProtocol.CMD_PORT, this);
        ambaDataModel = AmbaDataModel.getInstance(G.DEFAULTE_IP, AmbaProtocol.DATA_PORT, this);
        ambaDataModel.setChannelListener(this);
        // The data channel is opened at construction with empty callbacks, so a failed connect is
        // not reported to the activity.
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
    public void onChannelEvent(int eventCode, Object data, String... params) {
        switch (eventCode) {
            // a thumbnail file has been fully received on the data channel
            case AmbaProtocol.DATA_EVENT_GET_FINISH: {
                final String filePath = (String) data;

                Log.d("yunqi_debug", "onChannelEvent: DATA_CHANNEL_EVENT_GET_FINISH:" + filePath);


                // The data event carries the local cache path, which is used as the cache key and
                // passed to the activity.
                Bitmap bitmap = AmbaPlaybackUtil.decodeLocalFileToBitmap(filePath);

                addBitmapCache(filePath, bitmap);
                ambaPlaybackActivity.updateThumbInfo(filePath);

                // Pop the finished head so the next index 0 is the next pending path; the chain
                // continues only while paths remain.
                downloadArray.remove(0);
                downloadCount = downloadArray.size();
                if (downloadCount > 0) {
                    downloadArrayTopFile(downloadArray, new AmbaRequestCallback() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void failure() {

                        }
                    });
                }

                break;
            }
            // file count reply, params[0] holds the number of files
            case AmbaProtocol.EVENT_GET_FILE_COUNT: {
                if (!TextUtils.isEmpty(params[0])) {
                    isFileListLoading = true;

                    // A reply of "60" gives selfGetFileInfoList(0, 59), which requests 0–25, 26–51
                    // and 52–59.
                    int count = Integer.parseInt(params[0]);

                    Log.d("yunqi_debug", "onChannelEvent: count: " + count);

                    if (count > 0) {
                        selfGetFileInfoList(0, count - 1);
                    } else if (count == 0) {

                        // no files on the card
                        ambaPlaybackActivity.runOnUiThread(() -> {
                            ambaPlaybackActivity.dismissProgressDialog();
                        });

                        isFileListLoading = false;
                    }
                }
                break;
            }
            case AmbaProtocol.EVENT_DELETE_FILE:
                Log.d("yunqi_debug", "onChannelEvent: delete a file");
                // falls through
            case AmbaProtocol.EVENT_DELETE_ALL_TYPE_FILE:
                Log.d("yunqi_debug", "onChannelEvent: delete all type file");
                break;
            case AmbaProtocol.EVENT_GET_FILE_INFO:
                Log.d("yunqi_debug", "onChannelEvent: GetFileInfo: " + (String) data);
                break;
            // plain list of remote file paths
            case AmbaProtocol.EVENT_GET_FILE_PATH_LIST: {
                // Path-only entries get no nPathID or size data, unlike the info-list branch
                // below.
                ArrayList<?> fileList = (ArrayList<?>) data;
                if (fileList != null) {
                    for (int i = 0; i < fileList.size(); i++) {
                        MediaModel mediaModel = new MediaModel();
                        mediaModel.setPath((String) fileList.get(i));

                        HiDefine.PathConnection pathConnection = new HiDefine.PathConnection();
                        pathConnection.strPath = (String) fileList.get(i);
                        pathConnection.mediaModel = mediaModel;

                        ambaPlaybackActivity.pathConnectionArrayList.add(pathConnection);
                        StorageValue.pathConnectionArrayList.add(pathConnection);
                    }
                }
                break;
            }
            // list of file infos as JSON objects
            case AmbaProtocol.EVENT_GET_FILE_INFO_LIST: {
                JSONArray jsonArray = (JSONArray) data;
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {

                        try {
                            // Each element is reparsed from its string form; a missing key throws
                            // JSONException, which skips only that entry.
                            JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                            String fileName = jsonObject.getString("fileName");
                            String fileCreateTime = jsonObject.getString("fileCreateTime");
                            String fileTimeLong = jsonObject.getString("fileTimeLong");
                            String fileSize = jsonObject.getString("fileSize");

                            MediaModel mediaModel = new MediaModel();
                            mediaModel.setPath(fileName);
                            mediaModel.setCreate(fileCreateTime);
                            mediaModel.setSize(Long.parseLong(fileSize));
                            mediaModel.setTime(Integer.parseInt(fileTimeLong));

                            HiDefine.PathConnection pathConnection = new HiDefine.PathConnection();
                            pathConnection.strPath = fileName;
                            pathConnection.nPathID = pathId++;
                            pathConnection.bSelect = false;
                            pathConnection.mediaModel = mediaModel;

                            // Appended to both lists in the same order so the reversal in
                            // updateHandler keeps them matched.
                            ambaPlaybackActivity.pathConnectionArrayList.add(pathConnection);
                            StorageValue.pathConnectionArrayList.add(pathConnection);

                            Log.d("yunqi_debug", "onChannelEvent: " + String.format("index:%s, fileName:%s, fileCreateTime:%s, fileSize:%s",
                                    i, fileName, fileCreateTime, fileSize));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                break;
            }
            // thumbnail of the head of the download queue is ready
            case 136: {
                if (downloadArray.size()!=0) {
                    // Unlike the finish event, this branch takes no path from the event and
                    // rebuilds the local cache path from the queue head.
                    String filePath = AmbaPlaybackUtil.remotePathExchangeLocalCache_dcf(downloadArray.get(0));

                    Bitmap bitmap = AmbaPlaybackUtil.decodeLocalFileToBitmap(filePath);

                    addBitmapCache(filePath, bitmap);
                    // The activity is told the remote path here, while the cache key is the local
                    // path.
                    ambaPlaybackActivity.updateThumbInfo(downloadArray.get(0));

                    downloadArray.remove(0);
                    downloadCount = downloadArray.size();
                    if (downloadCount > 0) {
                        downloadArrayTopFile(downloadArray, new AmbaRequestCallback() {
                            @Override
                            public void success() {

                            }

                            @Override
                            public void failure() {

                            }
                        });
                    }
                }
                break;
            }
            // SD card state change notification
            case AmbaProtocol.EVENT_SYSTEM_WORK_STATE: {
                // sdStateListen shows toasts and touches views, so it is posted to the activity's
                // UI thread.
                SyncStateMessageStr mSyncStateMessageStr = (SyncStateMessageStr) data;
                ambaPlaybackActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sdStateListen(mSyncStateMessageStr);
                    }
                });
                break;
            }
            // thumb request answered, params are remote path and file length
            case AmbaProtocol.EVENT_GET_THUMB: {
                // params[0] is the remote path and params[1] the byte length, which must parse as
                // an int.
                String path = params[0];
                int fileLen = Integer.parseInt(params[1]);

                String filePath = AmbaPlaybackUtil.remotePathExchangeLocalCache_dcf(path);

                // The fetch writes to the local cache path derived from the remote one, so the
                // finish event later carries that local path.
                getFileAsync(filePath, fileLen, new AmbaRequestCallback() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void failure() {
                        Log.d("yunqi_debug", "failure: get thumb failure");
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    private void sdStateListen(SyncStateMessageStr synchMessage) {

        if (null == synchMessage)
            return;

        // The first two event codes select the removal branch and the third selects the mount
        // branch; any other code does nothing.
        boolean event_0 = synchMessage.event == -268369663L;
        boolean event_2 = synchMessage.event == 4026597633L;

        if (event_0 | event_2){
            Toast.makeText(ambaPlaybackActivity, ambaPlaybackActivity.getString(R.string.event_sdcard_remove), Toast.LENGTH_SHORT).show();
            // On removal the activity list is cleared in place, but StorageValue gets a new list,
            // so any other holder of the old list keeps stale entries.
            ambaPlaybackActivity.pathConnectionArrayList.clear();
            StorageValue.pathConnectionArrayList = new ArrayList<>();
            initBitmapCache();
            AmbaPlaybackUtil.cleanCacheFile();
            ambaPlaybackActivity.updateAllInfoList(true);
        } else if (synchMessage.event == 939589634L) {
            Toast.makeText(ambaPlaybackActivity, ambaPlaybackActivity.getString(R.string.event_sdcard_mounted), Toast.LENGTH_SHORT).show();
            isDetectSDMount = true;

            // On mount the whole listing is reloaded from the count request onward.
            pullRemoteList(new AmbaRequestCallback() {
                @Override
                public void success() {

                }

                @Override
                public void failure() {

                }
            });
        }
    }

    private void downloadArrayTopFile(ArrayList<String> downloadArrayList, AmbaRequestCallback ambaRequestCallback) {
        if (null == downloadArrayList) {
            ambaRequestCallback.failure();
            return;
        }

        // Only the head is requested; later heads are requested from onChannelEvent after each
        // thumbnail finishes.
        String remoteVideoPath = downloadArrayList.get(0);

        if (null == remoteVideoPath)
            return;

        prepareDownloadThumb(remoteVideoPath, ambaRequestCallback);
    }

    @Deprecated
    public void clearDownloadArray() {
        // Replaces the queue with a fresh list rather than clearing it, so the list the caller
        // handed to downloadThumb is left intact.
        downloadArray = new ArrayList<>();
        ambaPlaybackActivity.isLoadingThumb = false;
    }

    public void downloadThumb(final ArrayList<String> downloadArrayList, AmbaRequestCallback ambaRequestCallback) {
        if (null == downloadArrayList || downloadArrayList.size() < 1)
            return;

        // The queue is installed only after setClientInfo succeeds, sending
        // AmbaPlaybackUtil.getWiFiIpAddress() to the camera first.
        setClientInfo(new AmbaRequestCallback() {
            @Override
            public void success() {
                // The caller's list object becomes the queue itself, so each finished thumbnail
                // also removes that path from the caller's list.
                downloadArray = downloadArrayList;
                downloadCount = downloadArray.size();

                downloadArrayTopFile(downloadArrayList, ambaRequestCallback);
            }

            @Override
            public void failure() {
                ambaRequestCallback.failure();
            }
        });
    }

    private void getFileAsync(String fileName, long fileLen, AmbaRequestCallback ambaRequestCallback) {
        // Rejects an empty name or a length of zero or less by calling failure; otherwise the
        // callback is not passed on, so success is never called from here.
        if (TextUtils.isEmpty(fileName) | fileLen <= 0) {
            ambaRequestCallback.failure();
            return;
        }

        ambaDataModel.getFileAsync(fileName, fileLen);
    }

    public void disconnect() {
        // Only the command channel is disconnected; the data channel opened in the constructor is
        // left as is.
        ambaCmdModel.disConnect();
    }

    public boolean isStorageEnough(long fileLength) {
        // The check result is returned at once, while the toast is posted to the UI thread so this
        // may be called from a worker thread.
        final boolean isEnough = AmbaPlaybackUtil.isEnoughStorage(fileLength);

        ambaPlaybackActivity.runOnUiThread(
                () -> {
                    if (!isEnough) {
                        Toast.makeText(ambaPlaybackActivity, ambaPlaybackActivity.getString(R.string.not_enough_phone_storage), Toast.LENGTH_SHORT).show();
                    }
                }
        );

        return isEnough;
    }

    private void selfGetFileInfoList(int startIndex, int endIndex) {
        // Indexes are inclusive, so a difference of 0 still means one entry; a negative difference
        // ends the chain.
        int diffValue = endIndex - startIndex;

        if (diffValue < 0) {
            updateHandler.sendEmptyMessage(GET_FILE_INFO_LIST_END_HANDLER_WHAT);
            isFileListLoading = false;
            return;
        }

        updateHandler.sendEmptyMessage(GET_FILE_INFO_LIST_START_HANDLER_WHAT);

        // Example with 0 to 59: the difference is 59, larger than 25, so it requests 0–25 and
        // continues at 26; 26 to 59 gives 26–51 and continues at 52; 52 to 59 gives 52–59 and
        // continues at 60, which ends the chain.
        final boolean isLoopRequest = diffValue > fileInfoLoopSize;
        getFileInfoList(startIndex, isLoopRequest ? startIndex + fileInfoLoopSize : endIndex, new AmbaRequestCallback() {
            @Override
            public void success() {
                Log.d("yunqi_debug", "onSuccess: getFileInfoList");
                // The next chunk is requested only after this one succeeds, so chunks never
                // overlap. On failure the chain stops here and the end message is sent.
                selfGetFileInfoList(isLoopRequest ? startIndex + fileInfoLoopSize + 1 : endIndex + 1, endIndex);
            }

            @Override
            public void failure() {
                Log.d("yunqi_debug", "onFailure: getFileInfoList");
                updateHandler.sendEmptyMessage(GET_FILE_INFO_LIST_END_HANDLER_WHAT);
                isFileListLoading = false;
            }
        });
    }

    @Deprecated
    private void selfGetFileList(int startIndex, int endIndex) {
        int diffValue = endIndex - startIndex;

        if (diffValue < 0) {
            updateHandler.sendEmptyMessage(GET_FILE_INFO_LIST_END_HANDLER_WHAT);
            return;
        }

        updateHandler.sendEmptyMessage(GET_FILE_INFO_LIST_START_HANDLER_WHAT);

        // Same chaining as selfGetFileInfoList with 21-entry chunks, but a failure only logs and
        // sends no end message.
        final boolean isLoopRequest = diffValue > fileListLoopSize;
        getFileList(startIndex, isLoopRequest ? startIndex + fileListLoopSize : endIndex, new AmbaRequestCallback() {
            @Override
            public void success() {
                Log.d("yunqi_debug", "onSuccess: getFileList");
                selfGetFileList(isLoopRequest ? startIndex + fileListLoopSize + 1 : endIndex + 1, endIndex);
            }

            @Override
            public void failure() {
                Log.d("yunqi_debug", "onFailure: getFileList");
            }
        });
    }

    public void pullRemoteList(AmbaRequestCallback ambaRequestCallback) {
        // The lists and caches are reset before the count request goes out, so the entries from
        // the later info pages fill them from empty.
        ambaPlaybackActivity.pathConnectionArrayList.clear();
        StorageValue.pathConnectionArrayList = new ArrayList<>();
        initBitmapCache();
        AmbaPlaybackUtil.cleanCacheFile();

        getFileCount(ambaRequestCallback);
    }

    private void getFileCount(AmbaRequestCallback ambaRequestCallback) {
        // The count reply returns through onChannelEvent as EVENT_GET_FILE_COUNT, which starts the
        // chunked info requests.
        ambaCmdModel.getFileCount(ambaRequestCallback);
    }

    private void prepareDownloadThumb(String remoteVideoPath, AmbaRequestCallback ambaRequestCallback) {
        if (TextUtils.isEmpty(remoteVideoPath))
            return;

        String type = "";

        // The extension check ignores case: "clip.mp4" asks for type "idr" and "a.JPG" for
        // "thumb"; any other path sends no request and does not call the callback.
        if (remoteVideoPath.toLowerCase().endsWith("mp4")) {
            type = "idr";
        } else if (remoteVideoPath.toLowerCase().endsWith("jpg")) {
            type = "thumb";
        }

        if (TextUtils.isEmpty(type))
            return;

        ambaCmdModel.getThumb(remoteVideoPath, type, ambaRequestCallback);
    }

    private void setClientInfo(AmbaRequestCallback ambaRequestCallback) {
        ambaCmdModel.setClientInfo(AmbaPlaybackUtil.getWiFiIpAddress(), ambaRequestCallback);
    }

    private void getFileInfoList(int nStartID, int nEndID, AmbaRequestCallback ambaRequestCallback) {
        // A reversed range fails at once without contacting the camera.
        if (nStartID > nEndID) {
            ambaRequestCallback.failure();
            return;
        }

        ambaCmdModel.getFileInfoList(nStartID, nEndID, ambaRequestCallback);
    }

    private void getFileList(int nStartID, int nEndID, AmbaRequestCallback ambaRequestCallback) {
        if (nStartID > nEndID) {
            ambaRequestCallback.failure();
            return;
        }

        ambaCmdModel.getFileList(nStartID, nEndID, ambaRequestCallback);
    }

    public void getFileInfo(String path, AmbaRequestCallback ambaRequestCallback) {
        if (TextUtils.isEmpty(path)) {
            ambaRequestCallback.failure();
            return;
        }

        ambaCmdModel.getFileInfo(path, ambaRequestCallback);
    }

    public void dumpToShow(int fileType, HiDefine.PathConnection pathConnection) {
        // 0 opens the video page and 1 the photo page; any other type is ignored.
        if (fileType == 0) {
            remoteVideoPage(pathConnection);
        } else if (fileType == 1) {
            remoteImagePage(pathConnection);
        }
    }

    private void remoteVideoPage(HiDefine.PathConnection pathConnection) {
        // This check is case-sensitive, so a path ending in lowercase "mp4" opens nothing.
        if (!pathConnection.strPath.endsWith("MP4"))
            return;

        Intent intent = new Intent(ambaPlaybackActivity, AmbaRemoteVideoActivity.class);
        intent.putExtra("amba_control_video_param", pathConnection);
        ambaPlaybackActivity.startActivity(intent);
    }

    private void remoteImagePage(HiDefine.PathConnection pathConnection) {
        // Case-sensitive as well: only paths ending in uppercase "JPG" open the photo page.
        if (!pathConnection.strPath.endsWith("JPG"))
            return;

        Intent intent = new Intent(ambaPlaybackActivity, AmbaRemotePhotoActivity.class);
        intent.putExtra("amba_control_photo_param", pathConnection);
        ambaPlaybackActivity.startActivity(intent);
    }

    /////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////缓存模块//////////////////////////////////////

    public void initBitmapCache() {
        if (null != bitmapLruCache) {
            bitmapLruCache.evictAll();
        } else {
            // The budget is in kilobytes: one eighth of the heap limit, so a 256 MB limit gives
            // 262144 KB and a cap of 32768 KB.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int maxRatio = maxMemory / 8;
            bitmapLruCache = new LruCache<String, Bitmap>(maxRatio) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Measured in kilobytes to match the cap, rounded down: a 160×90 ARGB_8888
                    // bitmap has 640 bytes per row, so 57600 bytes counts as 56.
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }
            };
        }
    }

    public void addBitmapCache(String key, Bitmap bitmap) {
        if (null == bitmapLruCache | TextUtils.isEmpty(key) | bitmap == null)
            return;

        // A key already present keeps its first bitmap; a new decode under the same key is
        // dropped.
        if (null == bitmapLruCache.get(key)) {
            bitmapLruCache.put(key, bitmap);
            Log.d("yunqi_debug", "addBitmapCache: " + key);
        }
    }

    public void removeBitmapCache(String key) {
        if (null == bitmapLruCache | TextUtils.isEmpty(key))
            return;

        // Removes only an existing entry; the lookup also marks that entry as recently used just
        // before it goes.
        if (null != bitmapLruCache.get(key)) {
            bitmapLruCache.remove(key);
            Log.d("yunqi_debug", "removeBitmapCache: " + key);
        }
    }

    public Bitmap getBitmapFromCache(String key) {
        if (null == bitmapLruCache | TextUtils.isEmpty(key))
            return null;

        Log.d("yunqi_debug", "getBitmapFromCache: " + key);
        // Returns null when the key was never cached or has been evicted, and also when the cache
        // has not been created yet.
        return bitmapLruCache.get(key);
    }
}
