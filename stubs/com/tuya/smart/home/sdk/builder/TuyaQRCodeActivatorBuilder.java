/*
 * Stand-in for the Tuya smart-home SDK (account, homes, device pairing, IPC camera P2P). The Tuya
 * cloud is not reachable from this build: account and cloud requests answer onError, unless a
 * caller (a test) has signed a user in with TuyaHomeSdk.setStandInUser; homes are then kept in
 * memory for this process, with the devices paired into them by QR code. A paired camera's P2P
 * channel connects and its preview starts, without video frames.
 */
package com.tuya.smart.home.sdk.builder;

import android.content.Context;

import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;

public class TuyaQRCodeActivatorBuilder {
    private String uuid;
    private long homeId;
    private Context context;
    private long timeOut;
    private ITuyaSmartActivatorListener listener;

    public TuyaQRCodeActivatorBuilder setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public TuyaQRCodeActivatorBuilder setHomeId(long homeId) {
        this.homeId = homeId;
        return this;
    }

    public TuyaQRCodeActivatorBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public TuyaQRCodeActivatorBuilder setTimeOut(long timeOut) {
        this.timeOut = timeOut;
        return this;
    }

    public TuyaQRCodeActivatorBuilder setListener(ITuyaSmartActivatorListener listener) {
        this.listener = listener;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public long getHomeId() {
        return homeId;
    }

    public Context getContext() {
        return context;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public ITuyaSmartActivatorListener getListener() {
        return listener;
    }
}
