package com.ralvelix.socket.bean;

/**
 * One entry of the camera's language pack (/tmp/FL0/language.json): an English text and its
 * translations.
 */
public class LanguageBean {
    private String en;
    private String zh;
    private String zh_HK;
    private String ja;

    public String getEn() {
        return en;
    }

    public String getZh() {
        return zh;
    }

    public String getZh_HK() {
        return zh_HK;
    }

    public String getJa() {
        return ja;
    }
}
