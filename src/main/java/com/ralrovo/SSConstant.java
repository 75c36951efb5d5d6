/*
 * Holds shared camera constants: chipset names, the camera host, local download and thumbnail
 * cache directories, and the file format enum. SS_IP alone is not final. SSCommandUtil reads it on
 * every URL it builds, so assigning it redirects all later commands.
 */
package com.ralrovo;

public class SSConstant {

    public static final boolean SSEnable = true;//是否开启精简指令集，开启编译精简指令集，关闭则编译正常指令集
    public static final String CHIP = "SSC8838";//海思平台精简指令集Chipset名称
    public static final String CHIP_38c = "SSC8838C";//海思平台精简指令集 Chipset 38C名称
    public static final String CHIP_26 = "SSC8826";//海思平台精简指令集Chipset 26名称
    public static final String HAISI = "Hi";
    public static final String AMBA = "H75N";
    /**
     * 摄像机IP地址
     */
    public static String SS_IP = com.selnelor.dv.ui.config.CameraParmeras.CAMERA_HOST;
    /**
     * 摄像机文件下载路径
     */
    public static final String LOCAL_DOWNLOAD_DIR = "/mnt/sdcard/DCIM/ActionCam/"; //下载文件本地路径
    public static final String LOCAL_THUMB_CACHE_DIR = "/mnt/sdcard/Android/data/com.callario.xtugo/cache/"; //下载缩略图本地路径

    public enum SSFileFormat {
        mp4, jpg, dng
    }


}
