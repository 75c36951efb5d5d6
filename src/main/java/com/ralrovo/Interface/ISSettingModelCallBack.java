package com.ralrovo.Interface;

import com.ralrovo.bean.SSWiFiInfo;
import com.ralrovo.bean.SSecondItemBean;
import com.ralrovo.bean.SSettingItemBean;

import java.util.ArrayList;

/**
 * getDataError is the one failure path for every request, and dataPath separates them. The String
 * passed to formatSDSucc and resetSucc is named response here and in ISSetting.
 */
public interface ISSettingModelCallBack {

    /**
     * 查询二级菜单列表
     */
    void getSecondMenuItemSucc(SSecondItemBean secondItemBean, String itemName);

    /**
     * 设置选项值成功
     */
    void setCurParamSucc(String response, String name, String settingValue);

    /**
     * 获取数据失败
     */
    void getDataError(Exception exception, String dataPath);

    /**
     * 查询一级菜单指定菜单项
     */
    void getPrimaryMenuItemSucc(ArrayList<SSettingItemBean> settingItemBeans);

    /**
     * 获取WIFI信息成功
     */
    void getWifiSucc(SSWiFiInfo wiFiInfo, String itemName);

    /**
     * 设置WIFI成功
     */
    void setWiFiSucc(String response);

    /**
     * Format SD卡成功
     */
    void formatSDSucc(String response);

    /**
     * 恢复出厂设置成功
     */
    void resetSucc(String response);

    /**
     * 加载相机信息成功
     */
    void loadCameraInfoSucc();
}
