/*
 * Holds one remote file's path, size, creation time and recording length as strings. Static
 * helpers turn a raw byte count into a readable size and a seconds count into a minutes:seconds
 * label.
 */
package com.ralrovo.bean;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 备注：远程文件的实体类
 */
public class SSRemoteFileInfo {
    private String path;//路径
    private String size; //大小
    private String createTime;// 创建时间
    private String time;// 录制时长

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * 更新格式化大小
     *
     * @param sizeStr
     */
    public static String formatSize(String sizeStr) {
        // Long.parseLong throws NumberFormatException for null, empty or non-numeric input, and no
        // fallback is applied here.
        return formatShowSize(Long.parseLong(sizeStr));
    }

    /**
     * 更新格式化时间
     *
     * @param timeStr
     */
    public static String formatTime(String timeStr) {
        // Minutes are not folded into hours: 3725 seconds gives 3725/60 = 62 and 3725%60 = 5,
        // which prints as 62:05. The "00" pattern pads each part to at least two digits.
        int time = Integer.parseInt(timeStr);//单位秒
        DecimalFormat df = new DecimalFormat();
        df.applyPattern("00");
        return df.format(time / 60) + ":" + df.format(time % 60);
    }

    /**
     * 分区文件大小计算
     *
     * @param len
     */
    private static String formatShowSize(long len) {
        // kilobyte is a float, so each division below keeps a fraction. For example, 1536000 bytes
        // is at least 1048576 and below 1073741824, so it takes the MB branch: 1536000/1024/1024 ≈
        // 1.46, printed as 1.5 MB.
        float kilobyte = 1024.0f;
        long megabyte = 1024L * 1024L;
        long gigabyte = megabyte * 1024L;
        String fileSize;
        // Negative lengths print as 0.0 with no unit.
        if (len < 0) {
            // Locale.CHINA fixes the decimal separator as a dot whatever the device locale.
            fileSize = String.format(Locale.CHINA, "%.1f", 0.0);
        } else if (len < 1024L) {
            fileSize = String.format(Locale.CHINA, "%.1f", Float.valueOf(len)) + " B";
        } else if (len < megabyte) {
            fileSize = String.format(Locale.CHINA, "%.1f", len / kilobyte) + " KB";
        } else if (len < gigabyte) {
            fileSize = String.format(Locale.CHINA, "%.1f", len / kilobyte / kilobyte) + " MB";
        } else {
            fileSize = String.format(Locale.CHINA, "%.1f", len / kilobyte / kilobyte / kilobyte) + " GB";
        }
        return fileSize;
    }

    @Override
    public String toString() {
        return "SSRemoteFileInfo{" +
                "path='" + path + '\'' +
                ", size='" + size + '\'' +
                ", createTime='" + createTime + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
