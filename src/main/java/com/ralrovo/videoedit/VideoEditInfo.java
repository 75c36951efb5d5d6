package com.ralrovo.videoedit;

/**
 * One entry of the editor's lists: a thumbnail of the video strip, or a collected audio file
 * (path, name, length in ms, and whether its row is expanded).
 */
public class VideoEditInfo {
    public String path; //文件路径（缩略图可带 file:// 前缀）
    public String name; //名字
    public long time; //时长，毫秒
    public boolean isSelect; //是否选中

    @Override
    public String toString() {
        return "VideoEditInfo{" +
                "path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", time=" + time +
                ", isSelect=" + isSelect +
                '}';
    }
}
