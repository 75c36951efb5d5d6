/*
 * Declares the UI operations a live preview screen offers its presenter. These cover SD card and
 * battery indicators, main UI and progress visibility, and moving to settings or playback. They
 * also cover resolution and WiFi level, video view setup and teardown, the record countdown, the
 * mode icon, Quick Stories controls and a fast setting overlay. ISSPreviewNew declares most of the
 * same methods, but its hideMainUI takes a flag and its initIjkVideoView takes a rotation.
 */
package com.ralrovo.Interface;

import com.ralrovo.bean.SSBatteryInfo;
import com.ralrovo.bean.SSTFCardInfo;
import com.ralrovo.bean.SSystemWorkState;

public interface ISSPreview {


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
    void hideMainUI();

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
    void initIjkVideoView();

    /**
     * 销毁视频播放控件
     */
    void destroyVideoView();

    /**
     * 当工作模式切换时，仅显示或隐藏操作指令栏
     */
    void updateOperateCommandUI(SSystemWorkState ssSystemWorkState);

    /**
     * 显示拍照或录像倒计时
     *
     * @param stringId
     */
    void startRecordCountDown(int stringId);

    /**
     * 切换录像模式按钮效果
     *
     * @param index
     */
    void updateModeMenuIcon(int index);

    /**
     * 停止录像时隐藏分辨率
     */
    void dismissResolution();

    /**
     * 显示QuickStories的OperateUI
     */
    void showQuickStoriesOperateUI();

    void showExitQuickVideoOperateUI();

    /**
     * Takes a name and value pair, the same shape ISSPreviewModelCallback uses to report the
     * current mode and its parameters; dismissFastSetting hides it again.
     */
    void showFastSetting(String name, String value);

    void dismissFastSetting();
}
