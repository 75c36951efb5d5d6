/*
 * Holds a network name, password and URL, and renders them as one bracketed line of text that
 * QRShowActivity encodes into a QR image.
 */
package com.selnelor.dv.remote_live;

public class QRContentBean {
    private String ssid;
    private String pwd;
    private String url;

    public QRContentBean(String ssid, String pwd, String url){
        this.ssid = ssid;
        this.pwd = pwd;
        this.url = url;
    }

    @Override
    public String toString() {
       return "[SSID:"+ this.ssid + ",PWD:" + this.pwd + ",URL:" + this.url + "]";
    }

}
