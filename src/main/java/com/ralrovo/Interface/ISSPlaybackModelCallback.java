/*
 * Declares how a playback model reports back. List loading goes through start, data, finish,
 * cancel or error, and file info arrives paired with an SSRemoteFileInfo. Delete results, success
 * or failure, carry both the file and the selection list given to ISSPlaybackModel.delFile.
 * Thumbnail results name the target ImageView and both the local and remote paths.
 */
package com.ralrovo.Interface;

import android.widget.ImageView;

import com.ralrovo.bean.SSFileInfoBean;
import com.ralrovo.bean.SSRemoteFileInfo;

import java.util.ArrayList;

public interface ISSPlaybackModelCallback {

    /**
     * 开始加载数据
     */
    void startLoadData();

    /**
     * 获取文件列表成功
     */
    void updateData(ArrayList<SSFileInfoBean> data);

    /**
     * 获取文件列表完成
     */
    void loadDataFinish();

    /**
     * 获取文件列表取消
     */
    void loadDataCancel();

    /**
     * 获取文件信息成功
     */
    void loadFileInfoSucc(SSFileInfoBean fileInfoBean, SSRemoteFileInfo ssRemoteFileInfo);

    /**
     * 删除文件成功
     */
    void delFileSucc(SSFileInfoBean fileInfoBean, ArrayList<SSFileInfoBean> mSelectDelArray);

    /**
     * 删除文件失败
     */
    void delFileError(SSFileInfoBean fileInfoBean, ArrayList<SSFileInfoBean> mSelectDelArray);

    /**
     * 加载文件列表异常
     */
    void loadDataError(Exception e);

    /**
     * 加载缩略图成功
     */
    void loadThumbSucc(String localThumbPath, ImageView imageView, String remoteThumbPath);
}
