/*
 * Declares the playback model's requests: a file list from a URL, deleting a file together with
 * the current delete selection, and loading file info or a thumbnail into an ImageView.
 */
package com.ralrovo.Interface;

import android.widget.ImageView;

import com.ralrovo.bean.SSFileInfoBean;

import java.util.ArrayList;

public interface ISSPlaybackModel {

    void loadData(String url);

    void delFile(SSFileInfoBean fileInfoBean, ArrayList<SSFileInfoBean> selectDelArray);

    void loadFileInfo(SSFileInfoBean fileInfoBean);

    void loadThumb(String thumbTag, String thumbPath, int position, ImageView imageView);
}
