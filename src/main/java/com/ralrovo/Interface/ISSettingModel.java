/*
 * Declares the settings requests. Each has a same-named success method in ISSettingModelCallBack,
 * and getWifi and getSecondMenuItem take the item name that their success methods also receive.
 */
package com.ralrovo.Interface;

public interface ISSettingModel {

    /**
     * 查询一级菜单列表
     */
    void getPrimaryMenuItem(String workMode, String itemName);

    /**
     * 查询二级菜单列表
     */
    void getSecondMenuItem(String workMode, String name);

    /**
     * 设置选项值
     */
    void setCurParam(String mode, String itemName, String settingValue);

    /**
     * 查询WIFI信息
     */
    void getWifi(String itemName);

    /**
     * 设置WIFI
     */
    void setWiFi(String ssid, String psk);

    /**
     * Format SD卡
     */
    void formatSD();

    /**
     * 恢复出厂设置
     */
    void reset();

    /**
     * 加载相机信息
     */
    void loadCameraInfo();


}
