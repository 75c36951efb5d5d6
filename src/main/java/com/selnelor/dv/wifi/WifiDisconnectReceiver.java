package com.selnelor.dv.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.selnelor.dv.biz.HiWifiManager;

/**
 * Tells its listener about the phone's Wi-Fi connection: the state of each
 * NETWORK_STATE_CHANGED broadcast, and DISCONNECTED when KeepAliveService reports the camera lost
 * ("com.callario.xtugo.DV_ISALIVE_ACTION"). The screens register it for those two actions.
 */
public class WifiDisconnectReceiver extends BroadcastReceiver {

    public static final String DV_ISALIVE_ACTION = "com.callario.xtugo.DV_ISALIVE_ACTION";

    /**
     * Called on the main thread with the new Wi-Fi state.
     */
    public interface setNetworkListener {
        void onWifiStateChanged(NetworkInfo.DetailedState state);
    }

    public HiWifiManager mHiWifiManager;
    private setNetworkListener mListener;

    public WifiDisconnectReceiver(Context context) {
        mHiWifiManager = new HiWifiManager(context);
    }

    public void setOnWifilistener(setNetworkListener listener) {
        mListener = listener;
    }

    /**
     * Stops reporting; the owner unregisters the receiver itself.
     */
    public void release() {
        mListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        setNetworkListener listener = mListener;
        if (action == null || listener == null) {
            return;
        }
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                listener.onWifiStateChanged(info.getDetailedState());
            }
        } else if (DV_ISALIVE_ACTION.equals(action)) {
            listener.onWifiStateChanged(NetworkInfo.DetailedState.DISCONNECTED);
        }
    }
}
