/*
 * Stand-in for the Tuya smart-home SDK (account, homes, device pairing, IPC camera P2P). The Tuya
 * cloud is not reachable from this build: account and cloud requests answer onError, unless a
 * caller (a test) has signed a user in with TuyaHomeSdk.setStandInUser; homes are then kept in
 * memory for this process, with the devices paired into them by QR code. A paired camera's P2P
 * channel connects and its preview starts, without video frames.
 */
package com.tuya.smart.camera.middleware.p2p;

import android.os.Handler;
import android.os.Looper;

import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.camera.camerasdk.typlayer.callback.OnP2PCameraListener;
import com.tuya.smart.camera.camerasdk.typlayer.callback.OperationDelegateCallBack;
import com.tuya.smart.camera.ipccamerasdk.bean.ConfigCameraBean;
import com.tuya.smart.camera.ipccamerasdk.p2p.ICameraP2P;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * A camera paired into one of the signed-in user's homes: its config comes from the cloud, the P2P
 * channel connects and the preview starts, but no video frames arrive.
 */
public class TuyaSmartCameraP2P implements ICameraP2P {
    public static final int ERROR_NOT_REACHABLE = -3;
    public static final String STATE_CONNECTED = "connected";
    public static final String STATE_PREVIEWING = "previewing";
    private static final String MESSAGE = "Tuya cloud not available";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, String> STATES = new HashMap<>();
    private static int nextSession = 1;

    private final int type;
    private OnP2PCameraListener listener;
    private Object cameraView;
    private String devId;
    private int sessionId = -1;

    public TuyaSmartCameraP2P() {
        this(2);
    }

    TuyaSmartCameraP2P(int type) {
        this.type = type;
    }

    /** The P2P state of a device's camera (connected or previewing), null when none is connected. */
    public static synchronized String standInState(String devId) {
        return STATES.get(devId);
    }

    private static synchronized void setState(String devId, String state) {
        if (state == null) {
            STATES.remove(devId);
        } else {
            STATES.put(devId, state);
        }
    }

    public void requestCameraInfo(String devId, ICameraConfig config) {
        if (devId == null || TuyaHomeSdk.standInDevice(devId) == null) {
            MAIN.post(() -> config.onFailure(new BusinessResponse("DEVICE_NOT_FOUND", MESSAGE), null, MESSAGE));
            return;
        }
        ConfigCameraBean bean = new ConfigCameraBean();
        bean.devId = devId;
        bean.p2pId = "p2p-" + devId;
        MAIN.post(() -> config.onSuccess(null, bean, devId));
    }

    @Override
    public void registorOnP2PCameraListener(OnP2PCameraListener listener) {
        this.listener = listener;
    }

    private void answer(OperationDelegateCallBack callBack, boolean done) {
        if (callBack != null) {
            int session = sessionId;
            MAIN.post(() -> {
                if (done) {
                    callBack.onSuccess(session, 0, devId);
                } else {
                    callBack.onFailure(session, 0, ERROR_NOT_REACHABLE);
                }
            });
        }
    }

    @Override
    public void createDevice(OperationDelegateCallBack callBack, ConfigCameraBean bean) {
        if (bean != null && bean.devId != null) {
            devId = bean.devId;
        }
        answer(callBack, devId != null);
    }

    @Override
    public void connect(OperationDelegateCallBack callBack) {
        boolean reachable = devId != null && TuyaHomeSdk.standInDevice(devId) != null;
        if (reachable && sessionId < 0) {
            synchronized (TuyaSmartCameraP2P.class) {
                sessionId = nextSession++;
            }
            setState(devId, STATE_CONNECTED);
        }
        answer(callBack, reachable);
    }

    @Override
    public void startPreview(int clarity, OperationDelegateCallBack callBack) {
        if (sessionId >= 0) {
            setState(devId, STATE_PREVIEWING);
        }
        answer(callBack, sessionId >= 0);
    }

    @Override
    public void stopPreview(OperationDelegateCallBack callBack) {
        if (sessionId >= 0) {
            setState(devId, STATE_CONNECTED);
        }
        answer(callBack, sessionId >= 0);
    }

    @Override
    public void generateCameraView(Object view) {
        cameraView = view;
    }

    @Override
    public void destroyP2P() {
        if (sessionId >= 0) {
            setState(devId, null);
        }
        sessionId = -1;
        listener = null;
    }

    @Override
    public void destroyCameraView() {
        cameraView = null;
    }
}
