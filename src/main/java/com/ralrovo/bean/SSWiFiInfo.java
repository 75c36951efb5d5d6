/*
 * Immutable pair of a Wi-Fi network name and password, set once in the constructor and exposed
 * only through getters.
 */
package com.ralrovo.bean;

/**
 * @Description: Wi-Fi信息
 */
public class SSWiFiInfo {

    private String SSID;

    private String password;

    public SSWiFiInfo(String SSID, String password) {
        this.SSID = SSID;
        this.password = password;
    }

    public String getSSID() {
        return SSID;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return "SSWiFiInfo{" +
                "SSID='" + SSID + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
