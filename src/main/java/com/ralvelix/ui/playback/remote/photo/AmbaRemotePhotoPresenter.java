/*
 * Connects the photo page to the camera's command and data channels and turns their events into
 * page updates. The constructor takes the shared command and data models for the default IP,
 * registers itself as their listener and starts the data connection. A download first sends the
 * phone's WiFi address with setClientInfo and then requests the file on the command channel. The
 * camera's get-file event starts an asynchronous transfer into a local cache path, progress events
 * update the percentage text, and the finish event decodes the cached file and passes the bitmap
 * to the activity.
 */
package com.ralvelix.ui.playback.remote.photo;

import android.util.Log;

import com.ralvelix.model.AmbaCmdModel;
import com.ralvelix.model.AmbaDataModel;
import com.ralvelix.socket.AmbaProtocol;
import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.socket.IChannelListener;
import com.ralvelix.ui.playback.AmbaPlaybackUtil;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.SyncStateMessageStr;

public class AmbaRemotePhotoPresenter implements IChannelListener {
    private AmbaRemotePhotoActivity ambaRemotePhotoActivity;
    private AmbaCmdModel ambaCmdModel;
    private AmbaDataModel ambaDataModel;

    public AmbaRemotePhotoPresenter(AmbaRemotePhotoActivity ambaRemotePhotoActivity) {
        this.ambaRemotePhotoActivity = ambaRemotePhotoActivity;
        // Both models use the same default IP, on the command and data ports.
        this.ambaCmdModel = AmbaCmdModel.getInstance(G.DEFAULTE_IP, AmbaProtocol.CMD_PORT, this);
        this.ambaDataModel = AmbaDataModel.getInstance(G.DEFAULTE_IP,AmbaProtocol.DATA_PORT,this);
        ambaDataModel.setChannelListener(this);
        // Both callbacks are empty, so the connect result is ignored and later downloads rely only
        // on channel events.
        ambaDataModel.connect(new AmbaRequestCallback() {
            @Override
            public void success() {
            }

            @Override
            public void failure() {
            }
        });
    }


    public void downloadFile(final String filePath, AmbaRequestCallback ambaRequestCallback) {
        // The client address is sent before each request; if that fails, the caller's failure runs
        // and no file is requested.
        ambaCmdModel.setClientInfo(AmbaPlaybackUtil.getWiFiIpAddress(), new AmbaRequestCallback() {
            @Override
            public void success() {
                // The caller's callback goes on to getFile, so it reports only the command's
                // outcome; the image itself arrives through onChannelEvent.
                prepareDownloadFile(filePath, ambaRequestCallback);
            }

            @Override
            public void failure() {
                ambaRequestCallback.failure();
            }
        });
    }

    public void disconnect() {
        // Only the command channel is disconnected.
        ambaCmdModel.disConnect();
    }


    public void downloadThumb(String path, AmbaRequestCallback ambaRequestCallback) {
        ambaCmdModel.setClientInfo(AmbaPlaybackUtil.getWiFiIpAddress(), new AmbaRequestCallback() {
            @Override
            public void success() {
                // Compared in lower case: "a.JPG" requests "thumb", and "a.MP4" requests "idr".
                String type = path.toLowerCase().endsWith(".jpg") ? "thumb" : "idr";
                prepareDownloadThumb(path, type, ambaRequestCallback);
            }

            @Override
            public void failure() {
                ambaRequestCallback.failure();
            }
        });
    }

    @Override
    public void onChannelEvent(int what, Object data, String... args) {
        switch (what) {
            case AmbaProtocol.EVENT_SYSTEM_WORK_STATE:
                SyncStateMessageStr syncStateMessageStr = (SyncStateMessageStr) data;
                // Because | binds tighter than &&, the null check guards both event comparisons;
                // either code returns the user to the preview page.
                if (syncStateMessageStr != null && syncStateMessageStr.event == -268369663L | syncStateMessageStr.event == 4026597633L) {
                    AmbaPlaybackUtil.backPreviewActivity(ambaRemotePhotoActivity);
                }
                break;
            case AmbaProtocol.DATA_EVENT_GET_START:
                Log.d("yunqi_debug", "onChannelEvent: get file start");
                ambaRemotePhotoActivity.isShowProgressText(true);
                break;
            case AmbaProtocol.DATA_EVENT_GET_PROGRESS:
                Log.d("yunqi_debug", "onChannelEvent: get file progress");
                // data is a boxed percentage here and is unboxed by the cast.
                int progress = (int) data;
                ambaRemotePhotoActivity.setProgressText(progress);
                break;
            case AmbaProtocol.DATA_EVENT_GET_FINISH:
                Log.d("yunqi_debug", "onChannelEvent: get file finish");
                ambaRemotePhotoActivity.isShowProgressText(false);
                // data is the remote path; it is mapped to its local cache path before decoding.
                String pathPhotoLocal = (String) data;
                // The decoded bitmap goes to showHDImage, which closes the loading dialog once it
                // is shown.
                ambaRemotePhotoActivity.showHDImage(AmbaPlaybackUtil.decodeSampledBitmapFromResource(ambaRemotePhotoActivity, AmbaPlaybackUtil.remotePathExchangeLocalCache_dcf(pathPhotoLocal)));
                break;
            case AmbaProtocol.EVENT_GET_FILE:
                // args[0] is the remote path and args[1] the size as decimal text; a non-numeric
                // size throws NumberFormatException.
                String file1 = args[0];
                long size = Long.parseLong(args[1]);
                // The match is case-sensitive, so only names ending in upper-case ".JPG" start a
                // transfer.
                if (file1.endsWith(".JPG")) {
                    getFileAsync(AmbaPlaybackUtil.remotePathExchangeLocalCache_dcf(file1), size);
                }
                break;
            case AmbaProtocol.EVENT_GET_THUMB:
                String file2 = args[0];
                // Thumbnail events start a transfer for any file name, with the size parsed as an
                // int.
                int size2 = Integer.parseInt(args[1]);
                getFileAsync(AmbaPlaybackUtil.remotePathExchangeLocalCache_dcf(file2), size2);
                break;
        }
    }


    private void prepareDownloadFile(String filePath, AmbaRequestCallback ambaRequestCallback) {
        ambaCmdModel.getFile(filePath, ambaRequestCallback);
    }

    /**
     * 获取缩略图/idr
     */
    private void prepareDownloadThumb(String filePath, String type, AmbaRequestCallback ambaRequestCallback) {
        ambaCmdModel.getThumb(filePath, type, ambaRequestCallback);
    }

    private void getFileAsync(String remotePathExchangeLocal, long size) {
        ambaDataModel.getFileAsync(remotePathExchangeLocal, size);
    }

}
