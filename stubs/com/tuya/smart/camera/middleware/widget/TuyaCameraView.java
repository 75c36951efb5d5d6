/*
 * Stand-in for the Tuya smart-home SDK (account, homes, device pairing, IPC camera P2P). The Tuya
 * cloud is not reachable from this build: account and cloud requests answer onError, unless a
 * caller (a test) has signed a user in with TuyaHomeSdk.setStandInUser; homes are then kept in
 * memory for this process, with the devices paired into them by QR code. A paired camera's P2P
 * channel connects and its preview starts, without video frames.
 */
package com.tuya.smart.camera.middleware.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tuyasmart.camera.devicecontrol.model.PTZDirection;

/** The video surface of a Tuya camera; here an empty frame that reports its creation and clicks. */
public class TuyaCameraView extends FrameLayout {
    public interface CreateVideoViewCallback {
        void onCreated(Object view);

        void videoViewClick();

        void startCameraMove(PTZDirection direction);

        void onActionUP();
    }

    private CreateVideoViewCallback callback;
    private Object createdView;

    public TuyaCameraView(Context context) {
        super(context);
    }

    public TuyaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraViewCallback(CreateVideoViewCallback callback) {
        this.callback = callback;
        setOnClickListener(v -> {
            if (this.callback != null) {
                this.callback.videoViewClick();
            }
        });
    }

    public void createVideoView(int type) {
        createdView = this;
        if (callback != null) {
            callback.onCreated(createdView);
        }
    }

    public Object createdView() {
        return createdView;
    }
}
