package com.selnelor.dv.wifi;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi helpers for finding the camera on the joined network.
 */
public class WifiUtils {

    /**
     * The gateway of the joined Wi-Fi network as dotted text (the camera, when the phone is on the
     * camera's access point); "0.0.0.0" when the joined network has no gateway, null without a Wi-Fi manager.
     */
    @SuppressWarnings("deprecation")
    public static String getWifiRemoteIp(Context context) {
        if (context == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null) {
            return null;
        }
        return intToIp(dhcpInfo.gateway);
    }

    /**
     * DhcpInfo keeps addresses in network order read as a little-endian int: the lowest byte is the
     * first number.
     */
    private static String intToIp(int address) {
        return (address & 0xFF) + "." + ((address >> 8) & 0xFF) + "."
                + ((address >> 16) & 0xFF) + "." + ((address >> 24) & 0xFF);
    }
}
