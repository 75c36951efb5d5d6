/*
 * Loads a camera's file list over HTTP in pages and feeds it to an ISSPlaybackModelCallback; it
 * also fetches thumbnails and single-file info, and deletes files. loadData first asks for the
 * total file count. loadFilePageData then requests pages of at most 50 entries, parses the JSON
 * into SSFileInfoBean objects filtered by the requested type, and calls itself again until a short
 * page arrives. curIndex is the shared paging cursor: loadData resets it, and each full page
 * advances it. Results and errors go back through the callback passed to the constructor.
 */
package com.ralrovo.ui.playback;

import android.util.Log;
import android.widget.ImageView;

import com.selnelor.dv.net.StringParser;
import com.ralrovo.HaisiCommandUtil;
import com.ralrovo.Interface.ISSPlaybackModel;
import com.ralrovo.Interface.ISSPlaybackModelCallback;
import com.ralrovo.SSConstant;
import com.ralrovo.bean.SSFileInfoBean;
import com.ralrovo.bean.SSRemoteFileInfo;
import com.ralrovo.data.SSResponseParse;
import com.ralrovo.util.HttpRequestUtils;
import com.ralrovo.util.SSDownloadUtil;
import com.ralrovo.util.SSFileUtil;
import com.ralrovo.util.SSHttpClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HisiPlaybackModel implements ISSPlaybackModel {
    private ISSPlaybackModelCallback playbackModelCallback;
    /**
     * Page size for list requests; a page that returns at least this many entries is taken to mean
     * more may follow.
     */
    private final static int PAGECOUNT = 50;
    private int curIndex = 1;

    public HisiPlaybackModel(ISSPlaybackModelCallback callback) {
        this.playbackModelCallback = callback;
    }

    @Override
    public void loadData(String type) {
        // Resets the cursor so that a reload starts from the first file rather than from where the
        // last load stopped.
        curIndex = 0;
        String url = HaisiCommandUtil.getFileCount();
        HttpRequestUtils.getInstance().doRequest(url, new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.d("info", "parseGetFileCount: " + response);
                    TreeMap<String, String> treeMap = new TreeMap<>();
                    // The count reply is parsed into key/value pairs. If the count is missing,
                    // parseInt receives null and throws NumberFormatException, which is caught
                    // below and ends the load as empty.
                    StringParser.getKeyValueMap(response, treeMap);
                    int fileCount = Integer.parseInt(treeMap.get("count"));
                    // With zero files, no page is requested and the load ends at once.
                    if (fileCount == 0) {
                        playbackModelCallback.loadDataFinish();
                        return;
                    }
                    Log.e("info---", "获取数据总数" + fileCount);
                    loadFilePageData(fileCount, type);
                } catch (NullPointerException | NumberFormatException e) {
                    e.printStackTrace();
                    playbackModelCallback.loadDataFinish();
                }
            }

            @Override
            public void onError(Exception e) {
                playbackModelCallback.loadDataError(e);
            }

            @Override
            public void onBefore() {
                super.onBefore();
                playbackModelCallback.startLoadData();
            }
        });
    }

    @Override
    public void loadThumb(final String url, String localImageUrl, final int position, final ImageView imageView) {
        // Only a completed download reaches the callback, with the local path, the view and the
        // remote url, so the caller can match the image to its view; progress and failure events
        // report nothing.
        SSDownloadUtil.getInstance().singleSyncDownload(url, localImageUrl, new SSHttpClientUtil.DownloadCallback() {

            @Override
            public void downloadFinish(String path) {
                playbackModelCallback.loadThumbSucc(path, imageView, url);
            }

            @Override
            public void allTaskFinish() {
            }

            @Override
            public void downloadTaskFailure(String path, String errMsg) {

            }

            @Override
            public void updateProgress(String path, float rate) {
            }

            @Override
            public void notEnoughSpace() {
            }

            @Override
            public void startDownload(String path) {
            }
        });
    }

    @Override
    public void loadFileInfo(SSFileInfoBean param) {
        String url = HaisiCommandUtil.getFileInfo(param.getOriginPath());
        HttpRequestUtils.getInstance().doRequest(url, new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                SSRemoteFileInfo fileInfo = SSResponseParse.parseGetFileInfo(response);
                playbackModelCallback.loadFileInfoSucc(param, fileInfo);
            }

            // Errors are only logged here; the callback receives no failure event for file info.
            @Override
            public void onError(Exception e) {
                Log.e("info", e.getMessage());
            }
        });
    }

    @Override
    public void delFile(final SSFileInfoBean param, final ArrayList<SSFileInfoBean> beans) {
        // Success and failure are both reported with the same param and list, so the caller can
        // update its list either way.
        String deleteFile = HaisiCommandUtil.deleteFile(param.getOriginPath());
        HttpRequestUtils.getInstance().doRequest(deleteFile, new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                playbackModelCallback.delFileSucc(param, beans);
            }

            @Override
            public void onError(Exception e) {
                playbackModelCallback.delFileError(param, beans);
            }
        });
    }

    /**
     * Parses a semicolon-separated list of paths. count holds the number of segments, empty ones
     * included, while data holds only files matching the type: mp4 for Video, jpg or dng for
     * Photo. Any other type yields an empty list.
     */
    private HashMap<String, Object> parseGetFileList(String content, String type) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        ArrayList<SSFileInfoBean> fileList = new ArrayList<SSFileInfoBean>();
        try {
            String[] files = content.split(";");
            map.put("count", files.length);
            for (String cur : files) {
                if (cur ==null || cur.trim().equals("")){
                    continue;
                }
                if (type.equals("Video") && SSFileUtil.getPathSuffix(cur).toLowerCase().equals(SSConstant.SSFileFormat.mp4.name())) {
                    SSFileInfoBean fileInfoBean =new SSFileInfoBean(cur);
                    // A video counts as downloaded if either the full file or its LRV copy exists
                    // locally.
                    fileInfoBean.setDownloaded(SSFileUtil.isFileLocalExists(fileInfoBean.getLocalPath())
                            ||SSFileUtil.isFileLocalExists(fileInfoBean.getLocalPathLRV()));
                    fileList.add(fileInfoBean);
                }
                else if (type.equals("Photo") && (SSFileUtil.getPathSuffix(cur).toLowerCase().equals(SSConstant.SSFileFormat.jpg.name()) | SSFileUtil.getPathSuffix(cur).toLowerCase().equals(SSConstant.SSFileFormat.dng.name()))) {
                    SSFileInfoBean fileInfoBean =new SSFileInfoBean(cur);
                    fileInfoBean.setDownloaded(SSFileUtil.isFileLocalExists(fileInfoBean.getLocalPath()));
                    fileList.add(fileInfoBean);
                }
            }
            map.put("data", fileList);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * JSON form of the parser. Each array element must have path, create, time and size; otherwise
     * a JSONException stops the loop, count is never set, and data keeps the files parsed so far.
     */
    private HashMap<String, Object> parseGetFileListAndInfo(String content, String type) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        ArrayList<SSFileInfoBean> fileList = new ArrayList<SSFileInfoBean>();
        try {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(content);
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(index);
                    String path = jsonObject.getString("path");
                    String cre = jsonObject.getString("create");
                    int time = jsonObject.getInt("time");
                    long size = jsonObject.getLong("size");
                    if (jsonObject != null) {
                        if (type.equals("Video") && SSFileUtil.getPathSuffix(path).toLowerCase().equals(SSConstant.SSFileFormat.mp4.name())) {
                            SSFileInfoBean fileInfoBean = new SSFileInfoBean(path);
                            fileInfoBean.setDownloaded(SSFileUtil.isFileLocalExists(fileInfoBean.getLocalPath())
                                    || SSFileUtil.isFileLocalExists(fileInfoBean.getLocalPathLRV()));
                            fileInfoBean.setCreateTime(cre);
                            fileInfoBean.setVideoTime(time + "");
                            fileInfoBean.setFileSize(size + "");
                            fileList.add(fileInfoBean);
                        } else if (type.equals("Photo") && (SSFileUtil.getPathSuffix(path).toLowerCase().equals(SSConstant.SSFileFormat.jpg.name()) | SSFileUtil.getPathSuffix(path).toLowerCase().equals(SSConstant.SSFileFormat.dng.name()))) {
                            SSFileInfoBean fileInfoBean = new SSFileInfoBean(path);
                            fileInfoBean.setDownloaded(SSFileUtil.isFileLocalExists(fileInfoBean.getLocalPath()));
                            fileInfoBean.setCreateTime(cre);
                            fileInfoBean.setVideoTime(time + "");
                            fileInfoBean.setFileSize(size + "");
                            fileList.add(fileInfoBean);
                        }
                    }
                }
                // count is the raw array length, not the size of the filtered list, so paging
                // advances by what the camera returned even when few entries match the type.
                map.put("count", jsonArray.length());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            map.put("data", fileList);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return map;
    }

    private void loadFilePageData(final int fileCount, String type) {
        // endIndex is curIndex + 50, clipped to fileCount; with 120 files the requests cover 0-50,
        // 50-100 and 100-120.
        int endIndex = curIndex + PAGECOUNT > fileCount ? fileCount : curIndex + PAGECOUNT;
        String filesListUrl = HaisiCommandUtil.getFileListAndInfo(curIndex, endIndex);
        HttpRequestUtils.getInstance().doRequest(filesListUrl, new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                HashMap<String, Object> resultMap = parseGetFileListAndInfo(response, type);
                ArrayList<SSFileInfoBean> fileList = (ArrayList<SSFileInfoBean>) resultMap.get("data");
                Object countValue = resultMap.get("count");
                // A missing count, as after a JSON error, reads as 0 and so ends paging.
                int currentCount = countValue == null ? 0 : (int) countValue;
                // Each page is delivered as soon as it is parsed, so the caller receives pages one
                // by one rather than a single final list.
                playbackModelCallback.updateData(fileList);
                Log.e("info---", "加载列表数据成功" + fileList.size() + "fileCount=" + currentCount);
                // Paging continues only after a full page. If the camera returns 50, 50 and then
                // 20 entries, ccurIndex goes 0, 50, 100, and the short page ends the load with
                // loadDataFinish.
                if (currentCount >= PAGECOUNT) {
                    curIndex = curIndex + currentCount;
                    loadFilePageData(fileCount, type);
                } else {
                    playbackModelCallback.loadDataFinish();
                }
            }

            @Override
            public void onError(Exception e) {
                playbackModelCallback.loadDataError(e);
            }

            @Override
            public void onBefore() {
                super.onBefore();
                playbackModelCallback.startLoadData();
            }
        });
    }


}
