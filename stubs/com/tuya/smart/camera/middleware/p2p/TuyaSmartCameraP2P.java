/*
 * Stand-in for the Tuya smart-home SDK (account, homes, device pairing, IPC camera P2P). The Tuya
 * cloud is not reachable from this build: account and cloud requests answer onError, unless a
 * caller (a test) has signed a user in with TuyaHomeSdk.setStandInUser; homes are then kept in
 * memory for this process. Pairing and camera P2P report failure.
 */
package com.tuya.smart.camera.middleware.p2p;

import android.os.Handler;
import android.os.Looper;

import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.camera.camerasdk.typlayer.callback.OnP2PCameraListener;
import com.tuya.smart.camera.camerasdk.typlayer.callback.OperationDelegateCallBack;
import com.tuya.smart.camera.ipccamerasdk.bean.ConfigCameraBean;
import com.tuya.smart.camera.ipccamerasdk.p2p.ICameraP2P;

/** A camera that cannot be reached: every step reports failure. */
public class TuyaSmartCameraP2P implements ICameraP2P {
    public static final int ERROR_NOT_REACHABLE = -3;
    private static final String MESSAGE = "Tuya cloud not available";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final int type;
    private OnP2PCameraListener listener;
    private Object cameraView;

    public TuyaSmartCameraP2P() {
        this(2);
    }

    TuyaSmartCameraP2P(int type) {
        this.type = type;
    }

    public void requestCameraInfo(String devId, ICameraConfig config) {
        MAIN.post(() -> config.onFailure(new BusinessResponse("NETWORK_ERROR", MESSAGE), null, MESSAGE));
    }

    @Override
    public void registorOnP2PCameraListener(OnP2PCameraListener listener) {
        this.listener = listener;
    }

    private static void fail(OperationDelegateCallBack callBack) {
        if (callBack != null) {
            MAIN.post(() -> callBack.onFailure(0, 0, ERROR_NOT_REACHABLE));
        }
    }

    @Override
    public void createDevice(OperationDelegateCallBack callBack, ConfigCameraBean bean) {
        fail(callBack);
    }

    @Override
    public void connect(OperationDelegateCallBack callBack) {
        fail(callBack);
    }

    @Override
    public void startPreview(int clarity, OperationDelegateCallBack callBack) {
        fail(callBack);
    }

    @Override
    public void stopPreview(OperationDelegateCallBack callBack) {
        fail(callBack);
    }

    @Override
    public void generateCameraView(Object view) {
        cameraView = view;
    }

    @Override
    public void destroyP2P() {
        listener = null;
    }

    @Override
    public void destroyCameraView() {
        cameraView = null;
    }
}
