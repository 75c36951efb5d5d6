/*
 * Loads a camera's remote file list over HTTP and reports each stage through
 * ISSPlaybackModelCallback. loadData first asks for the file count, then loadFilePageData requests
 * pages of up to 50 entries. Each page chains the next request from its success callback until the
 * list is done. curIndex is the paging state these two methods share. Thumbnail download, file
 * detail lookup and deletion are separate one-shot requests reported through the same callback.
 */
package com.ralrovo.ui.playback;

import android.util.Log;
import android.widget.ImageView;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.luck.picture.lib.utils.ToastUtils;
import com.ralrovo.Interface.ISSPlaybackModel;
import com.ralrovo.Interface.ISSPlaybackModelCallback;
import com.ralrovo.SSCommandUtil;
import com.ralrovo.bean.SSFileInfoBean;
import com.ralrovo.bean.SSRemoteFileInfo;
import com.ralrovo.data.SSResponseParse;
import com.ralrovo.util.HttpRequestUtils;
import com.ralrovo.util.SSDownloadUtil;
import com.ralrovo.util.SSHttpClientUtil;

import java.util.ArrayList;

public class SigmastartPlaybackModel implements ISSPlaybackModel {

    private static final int PAGECOUNT = 50;
    /**
     * Start index of the next page; loadData resets it to 0 and each full page advances it by the
     * number of entries received.
     */
    private int curIndex = 0;

    private ISSPlaybackModelCallback playbackModelCallback;

    public SigmastartPlaybackModel(ISSPlaybackModelCallback playbackModelCallback) {
        this.playbackModelCallback = playbackModelCallback;
    }

    /**
     * A count of 0 ends loading without any list request. startLoadData fires before the count
     * request and again before each page request.
     */
    @Override
    public void loadData(final String type) {
        curIndex = 0;
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.getFileCount(), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                int count = SSResponseParse.parseGetFileCount(response, type);
                if (count == 0) {
                    playbackModelCallback.loadDataFinish();
                    return;
                }
                Log.e("info---", "获取数据总数" + count);
                loadFilePageData(count, type);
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

    /**
     * Only a finished download is reported, with the saved path, the target view and the remote
     * path. Start, progress, failure, all-finished and out-of-space events do nothing here.
     */
    @Override
    public void loadThumb(String imagePath, String finalPath, int position, ImageView ivImg) {
        SSDownloadUtil.getInstance().singleSyncDownload(imagePath, finalPath, new SSHttpClientUtil.DownloadCallback() {
            @Override
            public void startDownload(String path) {

            }

            @Override
            public void updateProgress(String path, float progress) {

            }

            @Override
            public void downloadFinish(String path) {
                playbackModelCallback.loadThumbSucc(path, ivImg, imagePath);
            }

            @Override
            public void allTaskFinish() {

            }

            @Override
            public void downloadTaskFailure(String path, String errorMsg) {

            }

            @Override
            public void notEnoughSpace() {

            }

        });
    }

    /**
     * On success the parsed details go to the callback with the original bean. On error the
     * callback is not called; the message is logged and a failure toast is shown instead.
     */
    @Override
    public void loadFileInfo(final SSFileInfoBean fileInfoBean) {
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.getFileInfo(fileInfoBean.getOriginPath()), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                SSRemoteFileInfo fileInfo = SSResponseParse.parseGetFileInfo(response);
                playbackModelCallback.loadFileInfoSucc(fileInfoBean, fileInfo);
            }

            @Override
            public void onError(Exception e) {
                Log.e("info", e.getMessage());
                ToastUtils.showToast(ActionCamApp.getContext(), ActionCamApp.getContext().getString(R.string.operation_failed));
            }
        });
    }

    /**
     * The bean and the selection list are handed back unchanged on both outcomes, so the callback
     * knows which delete finished.
     */
    @Override
    public void delFile(SSFileInfoBean fileInfoBean, ArrayList<SSFileInfoBean> bSelectList) {
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.deleteFile(fileInfoBean.getOriginPath()), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                playbackModelCallback.delFileSucc(fileInfoBean, bSelectList);
            }

            @Override
            public void onError(Exception e) {
                playbackModelCallback.delFileError(fileInfoBean, bSelectList);
            }

        });
    }

    private void loadFilePageData(int count, String type) {
        // Requests an inclusive index range ending at the smaller of curIndex + 49 and count - 1.
        // For count 120 this gives 0–49, 50–99, then 100–119. For count 100, the load ends
        // after 50–99.
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.getFileList(curIndex, curIndex + PAGECOUNT > count ? count - 1 : curIndex + PAGECOUNT - 1, type), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                ArrayList<SSFileInfoBean> list = SSResponseParse.parseGetFileList(response, type);
                // Each page reaches the callback before the next request is sent, so the list
                // fills in page by page.
                playbackModelCallback.updateData(list);
                Log.e("info---", "加载列表数据成功" + list.size());
                // Paging continues only after a full page of 50 when the next index is still below
                // count. With count 120, pages 0–49 and 50–99 each move curIndex up by 50. The
                // 20-entry page from 100 is short and ends loading. A short page also ends loading
                // even when fewer than count entries have arrived.
                if (list.size() >= PAGECOUNT && curIndex + list.size() < count) {
                    curIndex += list.size();
                    loadFilePageData(count, type);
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
