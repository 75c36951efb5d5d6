package com.ralrovo.Interface;

import com.ralrovo.bean.SSWiFiInfo;
import com.ralrovo.bean.SSecondItemBean;
import com.ralrovo.bean.SSettingItemBean;

import java.util.ArrayList;

/**
 * getDataError is the one failure path for every request, and dataPath separates them. The String
 * passed to formatSDSucc and resetSucc is named sid here but dataPath in ISSetting.
 */
public interface ISSettingModelCallBack {

    /**
     * 查询二级菜单列表
     */
    void getSecondMenuItemSucc(SSecondItemBean secondItemBean, String workMode);

    /**
     * 设置选项值成功
     */
    void setCurParamSucc(String type, String name, String settingValue);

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
    void getWifiSucc(SSWiFiInfo wiFiInfo, String SID_KEY);

    /**
     * 设置WIFI成功
     */
    void setWiFiSucc(String SID_KEY);

    /**
     * Format SD卡成功
     */
    void formatSDSucc(String sid);

    /**
     * 恢复出厂设置成功
     */
    void resetSucc(String sid);

    /**
     * 加载相机信息成功
     */
    void loadCameraInfoSucc();
}
