package com.selnelor.dv.ui._interface;

import java.util.TreeMap;

/**
 * Receives the parsed reply of getwifi.cgi (keys such as "wifissid" and "wifikey").
 */
public interface GetWifiInforListener {
    void getWifiIsFinish(TreeMap<String, String> tempMap);
}
