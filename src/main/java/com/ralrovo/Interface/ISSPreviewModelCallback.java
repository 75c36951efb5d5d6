/*
 * Declares the results of ISSPreviewModel requests. httpRequestError is the only failure method,
 * and it carries a dataPath string beside the exception. Several values match request parameters:
 * loadCameraInfoSucc takes a callId like loadCameraInfo, and getSecondMenuItemSucc takes a View
 * like getSecondMenuItem. The map given to getAllWorkModeSucc has the same type as the workModeMap
 * taken by commandOperation.
 */
package com.ralrovo.Interface;

import android.view.View;

import com.ralrovo.bean.SSBatteryInfo;
import com.ralrovo.bean.SSTFCardInfo;
import com.ralrovo.bean.SSecondItemBean;
import com.ralrovo.bean.SSystemWorkState;

import java.util.ArrayList;
import java.util.HashMap;

public interface ISSPreviewModelCallback {

    /**
     * 查询成功
     */
    void getTFCardSucc(SSTFCardInfo ssTFCardInfo);

    /**
     * 查询失败
     */
    void httpRequestError(Exception exception, String dataPath);

    /**
     * 查询成功
     */
    void getBatterySucc(SSBatteryInfo ssBatteryInfo);

    /**
     * 获取工作状态成功
     */
    void getSysWorkstateSucc(SSystemWorkState ssSystemWorkState);

    /**
     * 返回支持的模式（'Recorder', 'Photo','TimeLapse'等）
     */
    void getAllWorkModeSucc(HashMap<String, ArrayList<String>> stringArrayListHashMap);

    /**
     * 获取当前工作模式
     */
    void getCurWorkModeSucc(String name, String value);

    /**
     * 设置模式参数
     */
    void setCurModeParamSucc(String name, String value);

    /**
     * 获取当前工作模式的参数列表
     */
    void getCurModeParamSucc(String name, String value);

    /**
     * 加载相机信息成功
     */
    void loadCameraInfoSucc(String callId);

    /**
     * 获取二级菜单列表成功
     */
    void getSecondMenuItemSucc(SSecondItemBean ssecondItemBean, View parentView);

    /**
     * 设置相机系统时间成功
     */
    void setSystemTimeSucc();
}
