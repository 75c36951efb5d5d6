/*
 * Declares a revised preview screen contract that repeats most of ISSPreview. hideMainUI takes a
 * flag for the main content, initIjkVideoView takes a rotation, and the countdown becomes
 * updateCDTimeString. Recording time gains its own show and dismiss pair. Results also arrive here
 * directly: loadCameraInfoSucc takes a callId and requestDataError takes only the exception.
 * updateWiFiRssiUI receives a WifiManager instead of a ready level.
 */
package com.ralrovo.Interface;

import android.net.wifi.WifiManager;

import com.ralrovo.bean.SSBatteryInfo;
import com.ralrovo.bean.SSTFCardInfo;
import com.ralrovo.bean.SSystemWorkState;

/**
 * showQuickStoriesOperateUI and showExitQuickVideoOperateUI cover Quick Stories and Loop
 * Recording, the two modes that ISSPreviewModel.exitQuickRec leaves; showQuickStoriesRestTime and
 * updateCDTimeString take an int named stringId rather than text.
 */
public interface ISSPreviewNew {


    /**
     * 显示SD卡状态UI
     */
    void showSdCardState(SSTFCardInfo ssTFCardInfo);

    /**
     * 隐藏SD卡UI
     */
    void hideSdCardUI();

    /**
     * 显示电池电量
     */
    void showBatteryState(SSBatteryInfo ssBatteryInfo);

    /**
     * 隐藏电池UI
     */
    void hideBatteryUI();

    /**
     * 隐藏MainUI
     */
    void hideMainUI(boolean hideMainContent);

    /**
     * 显示MainUI
     */
    void showMainUI();

    /**
     * 显示进度条
     */
    void showProgress();

    /**
     * 隐藏进度条
     */
    void dismissProgress();

    /**
     * 进入setting界面
     */
    void dumpToSetting();

    /**
     * 进入playback界面
     */
    void dumpToPlayback();

    /**
     * 刷新分辨率
     */
    void showResolution(String currentResolution);

    /**
     * 刷新wifi状态
     */
    void updateWiFiLevel(int wifiLevel);

    /**
     * 初始化视频播放控件
     */
    void initIjkVideoView(int rotation);

    /**
     * 销毁视频播放控件
     */
    void destroyVideoView();

    /**
     * 当工作模式切换时，仅显示或隐藏操作指令栏
     */
    void updateOperateCommandUI(SSystemWorkState ssSystemWorkState);

    /**
     * 显示时延摄影中倒计时文本
     */
    void updateCDTimeString(int stringId);

    /**
     * 切换录像模式按钮效果
     */
    void updateModeMenuIcon(int index);

    /**
     * 隐藏录像计时UI
     */
    void dismissRecordCountUI();

    /**
     * 停止录像时隐藏分辨率
     */
    void dismissResolution();

    /**
     * 显示QuickStories的UI
     */
    void showQuickStoriesOperateUI();

    /**
     * 显示LoopRecording相关的UI
     */
    void showExitQuickVideoOperateUI();

    /**
     * 显示快捷设置
     */
    void showFastSetting(String name, String value);

    /**
     * 隐藏快捷设置
     */
    void dismissFastSetting();

    /**
     * 更新wifi的RSSI信号值
     *
     * @param wifiManager
     */
    void updateWiFiRssiUI(WifiManager wifiManager);

    /**
     * 加载相机信息成功
     */
    void loadCameraInfoSucc(String callId);

    /**
     * 查询失败
     */
    void requestDataError(Exception exception);

    /**
     * 显示录像计时UI
     */
    void showRecordCountUI();

    /**
     * 显示延时摄影录像时间
     *
     * @param stringId
     */
    void showQuickStoriesRestTime(int stringId);
}
