package com.selnelor.dv.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The phone's Wi-Fi as the camera screens use it (scan, join, leave, forget), plus the store of
 * the camera networks the user has joined and their passwords.
 */
@SuppressWarnings("deprecation")
public class HiWifiManager {

    private static final String TAG = "HiWifiManager";
    private static final String PREF_DEVICES = "hi_wifi_devices";
    private static final String PREF_LAST = "hi_wifi_last_device";
    private static final String KEY_LAST_SSID = "last_ssid";
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    private final WifiManager mWifiManager;
    private final SharedPreferences mDevices;
    private final SharedPreferences mLast;

    public HiWifiManager(Context context) {
        this(context, false);
    }

    /**
     * @param openWifi when true, Wi-Fi is switched on if it is off
     */
    public HiWifiManager(Context context, boolean openWifi) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mWifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        mDevices = app.getSharedPreferences(PREF_DEVICES, Context.MODE_PRIVATE);
        mLast = app.getSharedPreferences(PREF_LAST, Context.MODE_PRIVATE);
        if (openWifi && mWifiManager != null && !mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public boolean isWifiEnabled() {
        return mWifiManager != null && mWifiManager.isWifiEnabled();
    }

    public WifiInfo getConnectWifiInfo() {
        return mWifiManager == null ? null : mWifiManager.getConnectionInfo();
    }

    /**
     * The SSID of the joined network without quotes; "" when none is joined, null when Wi-Fi cannot
     * be read.
     */
    public String getConnectWifiName() {
        WifiInfo info = getConnectWifiInfo();
        if (info == null) {
            return null;
        }
        String ssid = info.getSSID();
        if (ssid == null || UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        return Utility.removeDoubleQuote(ssid);
    }

    public void disconnectWifi() {
        if (mWifiManager != null) {
            mWifiManager.disconnect();
        }
    }

    /**
     * Leaves the network netId and keeps the phone from rejoining it on its own.
     */
    public void disconnectCurWifi(int netId) {
        if (mWifiManager == null) {
            return;
        }
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }

    /**
     * Forgets every saved configuration of the network ssid (quoted or not).
     */
    public void clearConfigure(String ssid) {
        if (mWifiManager == null || ssid == null) {
            return;
        }
        String quoted = Utility.doubleQuote(ssid);
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        for (WifiConfiguration config : configs) {
            if (quoted.equals(config.SSID)) {
                mWifiManager.removeNetwork(config.networkId);
            }
        }
        mWifiManager.saveConfiguration();
    }

    /**
     * Rejoins the first saved network that is no camera and is in range (any saved non-camera
     * network when the scan has none), so the phone gets back to the Internet.
     */
    public void connectStartInternet() {
        if (mWifiManager == null) {
            return;
        }
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        WifiConfiguration fallback = null;
        for (WifiConfiguration config : configs) {
            if (config.SSID == null || Utility.isCameraWifi(config.SSID)) {
                continue;
            }
            if (findScanResult(Utility.removeDoubleQuote(config.SSID)) >= 0) {
                mWifiManager.enableNetwork(config.networkId, true);
                mWifiManager.reconnect();
                return;
            }
            if (fallback == null) {
                fallback = config;
            }
        }
        if (fallback != null) {
            mWifiManager.enableNetwork(fallback.networkId, true);
            mWifiManager.reconnect();
        }
    }

    public void startScan() {
        if (mWifiManager != null) {
            mWifiManager.startScan();
        }
    }

    public List<ScanResult> getWifiScanResult() {
        List<ScanResult> results = mWifiManager == null ? null : mWifiManager.getScanResults();
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    /**
     * The index of ssid (without quotes) in the last scan result; -1 when it is not there.
     */
    public int findScanResult(String ssid) {
        if (ssid == null) {
            return -1;
        }
        String bare = Utility.removeDoubleQuote(ssid);
        List<ScanResult> results = getWifiScanResult();
        for (int i = 0; i < results.size(); i++) {
            if (bare.equals(results.get(i).SSID)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Joins the network. Both arguments are in double quotes; a password of "" ("\"\"") means an
     * open network. Answers the network id, negative on failure.
     */
    public int connectNetwork(String quotedSsid, String quotedPwd) {
        if (mWifiManager == null || quotedSsid == null) {
            return -1;
        }
        clearConfigure(quotedSsid);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = Utility.doubleQuote(quotedSsid);
        String password = Utility.removeDoubleQuote(quotedPwd);
        if (password == null || password.length() == 0) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = Utility.doubleQuote(password);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int netId = mWifiManager.addNetwork(config);
        Log.d(TAG, "connectNetwork " + quotedSsid + " netId=" + netId);
        if (netId < 0) {
            return netId;
        }
        mWifiManager.enableNetwork(netId, true);
        mWifiManager.reconnect();
        return netId;
    }

    /**
     * The saved password of the camera network ssid; null when none is saved.
     */
    public String getDevicePassword(String ssid) {
        if (ssid == null) {
            return null;
        }
        return mDevices.getString(Utility.removeDoubleQuote(ssid), null);
    }

    /**
     * Saves the password of the camera network ssid and remembers it as the last joined camera.
     */
    public void saveDeviceInfo(String ssid, String password) {
        if (ssid == null) {
            return;
        }
        String bare = Utility.removeDoubleQuote(ssid);
        mDevices.edit().putString(bare, password == null ? "" : Utility.removeDoubleQuote(password)).apply();
        mLast.edit().putString(KEY_LAST_SSID, bare).apply();
    }

    public void removeDeviceInfo(String ssid) {
        if (ssid == null) {
            return;
        }
        String bare = Utility.removeDoubleQuote(ssid);
        mDevices.edit().remove(bare).apply();
        if (bare.equals(mLast.getString(KEY_LAST_SSID, null))) {
            mLast.edit().remove(KEY_LAST_SSID).apply();
        }
    }

    /**
     * The SSIDs of every saved camera network.
     */
    public String[] getAllSSID() {
        Map<String, ?> all = mDevices.getAll();
        return all.keySet().toArray(new String[0]);
    }

    /**
     * The SSID of the camera network saved last; null when there is none.
     */
    public String getLastConnectDeviceInfo() {
        return mLast.getString(KEY_LAST_SSID, null);
    }
}
