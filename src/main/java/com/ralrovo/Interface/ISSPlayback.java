/*
 * Declares what a playback screen offers its presenter. It switches among delete select, download
 * select and normal modes, shows a new file list or a single deletion, and drives refresh and the
 * empty-list tip. It also receives download status and thumbnails. updateThumbList and
 * loadThumbSucc take the same types as ISSPlaybackModelCallback's updateData and loadThumbSucc.
 */
package com.ralrovo.Interface;

import android.widget.ImageView;

import com.ralrovo.bean.SSFileInfoBean;

import java.util.ArrayList;

public interface ISSPlayback {


    /**
     * 切换Select模式下一些字符文本
     */
    void openDeleteSelectMode();

    void openDownloadSelectMode();

    void closeSelectMode();

    /**
     * 删除单个文件
     */
    void delOneFileSucc(SSFileInfoBean fileInfoBean);

    /**
     * 更新文件列表
     */
    void updateThumbList(ArrayList<SSFileInfoBean> data);

    /**
     * 是否需要显示TAP TO REFRESH
     */
    void noDataTip();


    /**
     * MainThread 刷新
     */
    void notifyAllDataInMainThread();

    void startBackgroundDownloadTask(ArrayList<SSFileInfoBean> data);

    /**
     * 刷新完成
     */
    void finishRefresh();

    /**
     * 刷新文件列表
     */
    void refreshFileList();

    /**
     * 自动刷新
     */
    void autoRefresh();

    /**
     * 更新下载状态
     */
    void updateDownloadState(String status);

    void loadThumbSucc(String localThumbPath, ImageView imageView, String remoteThumbPath);

    /**
     * 获取当前页面的mode
     */
    String getType();

}
