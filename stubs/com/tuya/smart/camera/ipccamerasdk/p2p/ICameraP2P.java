/*
 * Stand-in for the Tuya smart-home SDK (account, homes, device pairing, IPC camera P2P). The Tuya
 * cloud is not reachable from this build: account and cloud requests answer onError, unless a
 * caller (a test) has signed a user in with TuyaHomeSdk.setStandInUser; homes are then kept in
 * memory for this process, with the devices paired into them by QR code. A paired camera's P2P
 * channel connects and its preview starts, without video frames.
 */
package com.tuya.smart.camera.ipccamerasdk.p2p;

import com.tuya.smart.camera.camerasdk.typlayer.callback.OnP2PCameraListener;
import com.tuya.smart.camera.camerasdk.typlayer.callback.OperationDelegateCallBack;
import com.tuya.smart.camera.ipccamerasdk.bean.ConfigCameraBean;

public interface ICameraP2P {
    void registorOnP2PCameraListener(OnP2PCameraListener listener);

    void createDevice(OperationDelegateCallBack callBack, ConfigCameraBean bean);

    void connect(OperationDelegateCallBack callBack);

    void startPreview(int clarity, OperationDelegateCallBack callBack);

    void stopPreview(OperationDelegateCallBack callBack);

    void generateCameraView(Object view);

    void destroyP2P();

    void destroyCameraView();
}
