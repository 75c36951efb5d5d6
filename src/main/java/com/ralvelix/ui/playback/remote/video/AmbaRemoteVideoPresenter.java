/*
 * Listens on the command channel to the device at G.DEFAULTE_IP and sends the playing activity
 * back to preview when the device reports one particular work-state event. The activity creates it
 * and calls disconnect from its Wi-Fi disconnect listener.
 */
package com.ralvelix.ui.playback.remote.video;

import com.ralvelix.model.AmbaCmdModel;
import com.ralvelix.socket.AmbaProtocol;
import com.ralvelix.socket.IChannelListener;
import com.ralvelix.ui.playback.AmbaPlaybackUtil;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.SyncStateMessageStr;

/*
 * 远程控制-播放回放视频
 */
public class AmbaRemoteVideoPresenter implements IChannelListener {
    private AmbaRemoteVideoActivity ambaRemoteVideoActivity;
    private AmbaCmdModel ambaCmdModel;

    public AmbaRemoteVideoPresenter(AmbaRemoteVideoActivity ambaRemoteVideoActivity) {
        this.ambaRemoteVideoActivity = ambaRemoteVideoActivity;
        // Obtains the command model for the command port and passes this presenter as its channel
        // listener.
        ambaCmdModel = AmbaCmdModel.getInstance(G.DEFAULTE_IP, AmbaProtocol.CMD_PORT, this);
    }

    @Override
    public void onChannelEvent(int type, Object data, String... args) {
        // Only EVENT_SYSTEM_WORK_STATE is handled; other event types and a null payload are
        // ignored.
        switch (type) {
            case AmbaProtocol.EVENT_SYSTEM_WORK_STATE:
                SyncStateMessageStr messageObject = (SyncStateMessageStr) data;
                if (messageObject != null) {
                    // 同一事件码 0xF0010101 的有符号与无符号形式
                    boolean isSignedEvent = messageObject.event == -268369663L;
                    boolean isUnsignedEvent = messageObject.event == 4026597633L;
                    if (isSignedEvent | isUnsignedEvent) {
                        AmbaPlaybackUtil.backPreviewActivity(ambaRemoteVideoActivity);
                    }
                }
                break;
        }
    }


    public void disconnect() {
        ambaCmdModel.disConnect();
    }
}
