package com.ralrovo.Interface;

import android.view.View;

import com.ralrovo.bean.SSystemWorkState;
import com.ralrovo.util.HttpRequestUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every method is void, so results come back through ISSPreviewModelCallback. The exception is
 * setCurMode, which reports to its own StringCallBack.
 */
public interface ISSPreviewModel {

    /**
     * 获取sd卡状态
     */
    void getTFCard();

    /**
     * 获取电池电量
     */
    void getBattery();

    /**
     * 切换模式
     */
    void setCurMode(String workMode, HttpRequestUtils.StringCallBack stringCallBack);


    /**
     * 获取工作状态
     */
    void getSysWorkstate();

    /**
     * 拍照操作
     */
    void takePhoto();

    /**
     * 停止拍照
     */
    void stopPhoto();

    /**
     * 罗列所有工作模式
     */
    void getAllWorkMode();

    /**
     * 获取当前模式
     */
    void getCurWorkMode();

    /**
     * 设置当前模式的参数
     *
     * @param mode 模式 settings
     * @param type 选项 menu
     * @param value  选项值 Value
     */
    void setCurModeParam(String mode, String type, String value);

    /**
     * 获取当前工作模式的参数列表
     */
    void getCurModeParam(String mode, String type);

    /**
     * 加载相机信息
     */
    void loadCameraInfo(String callId);

    /**
     * 获取二级菜单参数列表
     */
    void getSecondMenuItem(String workMode, String itemName, View view);

    /**
     * 退出Loop Recording或QuickStories
     */
    void exitQuickRec();

    /**
     * 查询请求参数列表
     */
    void requestPreviewParams();

    /**
     * 触发开始录像
     */
    void startRecord();

    /**
     * 触发结束录像
     */
    void stopRecord();

    /**
     * 设置系统时间
     */
    void setSystemTime();

    /**
     * Quick Stories添加延时时间
     */
    void quickStoriesAddTime();

    /**
     * 根据工作模式和当前工作状态执行操作指令
     */
    void commandOperation(HashMap<String, ArrayList<String>> workModeMap, String workMode, SSystemWorkState ssSystemWorkState);

}
