package com.selnelor.dv.imagelookover;

import com.selnelor.dv.biz.HiDefine;

import java.util.ArrayList;

/**
 * 数据过传递
 */

public class StorageValue {
    //需要删除的文件或者下载的文件列表
      public static ArrayList<String> choiceDeleteOrDownloadPathList;
    //视频或者图片的连接
      public static ArrayList<HiDefine.PathConnection> pathConnectionArrayList;
}
