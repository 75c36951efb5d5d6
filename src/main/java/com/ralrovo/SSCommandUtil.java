package com.ralrovo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * <海思相机平台精简命令集>
 */
public class SSCommandUtil {

    private static final String SS_PROTOCOL_HTTP = "http://";
    private static final String SS_LIVE_STREAM_PATH = "/livestream/12";
    private static final String SS_PROTOCOL_RTSP = "rtsp://";
    private static final int SS_LIVE_STREAM_PORT = 554;
    private static final String SS_BASE_PATH = "/cgi-bin/hi3510/";//cgi指令前半段
    private static final String SS_CGI = ".cgi";//cgi指令后半段 (http://ipAddr/cgi-bin/hi3510/${action_name}.cgi)

    //File listREMOTE FILE LIST COMMANDS
    private static final String SS_GET_DEVICE_ATTR = "getdeviceattr";
    private static final String SS_GET_FILE_COUNT = "getfiletypecount";
    private static final String SS_GET_DIRNAME = "getdirname";
    private static final String SS_GET_FILE_LIST = "getfilelist";
    private static final String SS_GET_FILE_LIST_IOS = "getfilelistinfoios";
    private static final String SS_GET_FILE_INFO = "getfileinfo";
    private static final String SS_DELETE_FILE = "deletefile";

    //WORKMODE CONFIG COMMANDS
    private static final String SS_GET_ALL_WORK_MODE = "getallworkmode";
    private static final String SS_GET_CUR_WORK_MODE = "getcurworkmode";
    private static final String SS_SET_CUR_WORK_MODE = "setcurworkmode";

    //CAMERA STATUS COMMANDS
    private static final String SS_GET_BATTERY_INFO = "getbatterycapacity";
    private static final String SS_GET_SD_STATUS = "getsdstate";

    //MMENU LIST COMMANDS
    private static final String SS_GET_PRIMARY_MENU_ITEM = "getprimarymenuitem";
    private static final String SS_GET_SECOND_MENU_ITEM = "getsecondmenuitem";

    //PARAMETER SETTING AND READING
    private static final String SS_GET_CUR_PARAM = "getcurparameter";
    private static final String SS_SET_CUR_PARAM = "setcurparameter";

    //GET/SET WIRELESS NETWORK
    private static final String SS_GET_WIFI = "getwifi";
    private static final String SS_SET_WIFI = "setwifi";

    //FORMAT SD CARD
    private static final String SS_FORMAT_SD = "sdcommand";

    //恢复出厂设置
    private static final String SS_REST = "reset";

    //设置camera的系统时间
    private static final String SS_SET_SYSTEM_TIME = "setsystime";

    //start/stop recording
    private static final String SS_RECORD = "record";

    //开始/停止拍照命令
    private static final String SS_PHOTO = "photo";

    //退出Quick Stories和Loop Recording
    private static final String SS_EXIT_QUICK_REC = "exitquickrec";

    //查询camera状态
    private static final String SS_GET_CAMERA_STATUS = "getcamerastatus";

    //设置camera的状态
    private static final String SS_SET_CAMERA_STATUS = "setcamerastatus";

    //获取camera的当前所有信息
    private static final String SS_GET_CUR_ALL_INFO = "getcurallinfo";

    //Quick Stories 时延添加时间
    private static final String SS_QUICK_STORIES_ADD_TIME = "record";


    private static synchronized String UNIVERSAL_PART(String action) {
        return SS_PROTOCOL_HTTP + SSConstant.SS_IP + SS_BASE_PATH + action + SS_CGI;
    }

    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @Title:
     * @Description: 拼接预览直播流url
     * @return:
     */
    public static synchronized String previewLiveStream() {
        return SS_PROTOCOL_RTSP + SSConstant.SS_IP + ":" + SS_LIVE_STREAM_PORT + SS_LIVE_STREAM_PATH;
    }

    /**
     * @Title:
     * @Description: 获取摄像机属性
     * @return:
     */
    public static synchronized String getDeviceAttr() {
        return UNIVERSAL_PART(SS_GET_DEVICE_ATTR);
    }

    /**
     * @Title:
     * @Description: 获取文件数(json格式返回，包含所有目录的文件数)
     * @return:
     */
    public static synchronized String getFileCount() {
        return UNIVERSAL_PART(SS_GET_FILE_COUNT);
    }

    /**
     * @Title:
     * @Description: 获取所有目录名(json格式返回，包含所有的目录)
     * @return:
     */
    public static synchronized String getDirname() {
        return UNIVERSAL_PART(SS_GET_DIRNAME);
    }

    /**
     * @Title:
     * @Description: 获取摄像机对应目录下全部文件，type为0时取Photo，否则取Video
     * @return:
     */
    public static synchronized String getFileList(int start, int end, int type) {
        // Only 0 selects Photo. Any other value, negative included, selects Video.
        String retType = type == 0 ? "Photo" : "Video";
        // Query names carry a leading dash, as in every query in this class. getFileList(0, 9, 0)
        // appends ?-start=0&-end=9&-type=Photo.
        return UNIVERSAL_PART(SS_GET_FILE_LIST) + "?-start=" + start + "&-end=" + end + "&-" + "type=" + retType;
    }

    /**
     * @param start
     * @param end
     * @param type
     * @Title:
     * @Description: 获取摄像机对应目录下全部文件，文件夹路径可由dir命令获取
     * @return:
     */
    public static synchronized String getFileList(int start, int end, String type) {
        // type is inserted verbatim, so it must already be a folder name the camera reports (see
        // getDirname).
        return UNIVERSAL_PART(SS_GET_FILE_LIST) + "?-start=" + start + "&-end=" + end + "&-" + "type=" + type;
    }


    /**
     * @param start 起始点
     * @param end   结束点
     * @return url
     * @throws
     * @Title:
     * @Description: 获取文件列表和个数
     */
    public static synchronized String getFileListAndInfo(int start, int end) {
        // No range check is done here; start and end are passed through as given, even when start
        // > end.
        return UNIVERSAL_PART(SS_GET_FILE_LIST_IOS) + "?-start=" + start + "&-end=" + end;
    }

    /**
     * @param fileName
     * @Title:
     * @Description: 删除指定文件
     * @return:
     */
    public static synchronized String deleteFile(String fileName) {
        // fileName is appended unencoded, so callers must pass a name that needs no URL encoding.
        return UNIVERSAL_PART(SS_DELETE_FILE) + "?-name=" + fileName;
    }

    /**
     * @param filePath 文件路径 (从dir和file接口获取dir/file)
     * @Title:
     * @Description: 获取单个文件属性，eg: -name=Normal/0057.JPG
     * @return:
     */
    public static synchronized String getFileInfo(String filePath) {
        // filePath includes its folder, e.g. Normal/0057.JPG, and like deleteFile it is appended
        // unencoded.
        return UNIVERSAL_PART(SS_GET_FILE_INFO) + "?-name=" + filePath;
    }

    /**
     * @Description: 获取所有的工作模式
     * @return:
     */
    public static synchronized String getAllWorkMode() {
        return UNIVERSAL_PART(SS_GET_ALL_WORK_MODE);
    }

    /**
     * @Description: 获取当前工作模式
     * @return:
     */
    public static synchronized String getCurWorkMode() {
        return UNIVERSAL_PART(SS_GET_CUR_WORK_MODE);
    }

    /**
     * @param mode 工作模式
     * @Description: 设置当前工作模式
     * @return:
     */
    public static synchronized String setCurWorkMode(String mode) {
        // -workmode is the same key that the menu and parameter builders below send.
        return UNIVERSAL_PART(SS_SET_CUR_WORK_MODE) + "?-workmode=" + mode;
    }

    /**
     * @Description: 查询电池状态
     * @return:
     */
    public static synchronized String getBatteryInfo() {
        return UNIVERSAL_PART(SS_GET_BATTERY_INFO);
    }

    /**
     * @Description: 获取SD卡状态
     * @return:
     */
    public static synchronized String getSDStatus() {
        return UNIVERSAL_PART(SS_GET_SD_STATUS);
    }

    /**
     * @param mode
     * @Description: 获取指定Mode下的主菜单
     * @return:
     */
    public static synchronized String getPrimaryMenuItem(String mode) {
        return UNIVERSAL_PART(SS_GET_PRIMARY_MENU_ITEM) + "?-workmode=" + mode;
    }

    /**
     * @param mode
     * @param param
     * @Description: 获取指定Mode下主菜单对应的副菜单
     * @return:
     */
    public static synchronized String getSecondMenuItem(String mode, String param) {
        // Same query shape as getCurParam; only the action name differs.
        return UNIVERSAL_PART(SS_GET_SECOND_MENU_ITEM) + "?-workmode=" + mode + "&-name=" + param;
    }

    /**
     * @param mode
     * @param param
     * @Description: 获取指定Mode下的指定参数的值
     * @return:
     */
    public static synchronized String getCurParam(String mode, String param) {
        return UNIVERSAL_PART(SS_GET_CUR_PARAM) + "?-workmode=" + mode + "&-name=" + param;
    }

    /**
     * @param mode
     * @param param
     * @param value
     * @Description: 设置指定Mode下的指定参数的值
     * @return:
     */
    public static synchronized String setCurParam(String mode, String param, String value) {
        // mode, param and value all go in verbatim and in this order.
        return UNIVERSAL_PART(SS_SET_CUR_PARAM) + "?-workmode=" + mode + "&-name=" + param + "&-value=" + value;
    }

    /**
     * @Description: 获取当前无线网络名称
     * @return:
     */
    public static synchronized String getWiFi() {
        return UNIVERSAL_PART(SS_GET_WIFI);
    }

    /**
     * @param ssid
     * @param psk
     * @Description: 设置无线网络名称和密码
     * @return:
     */
    public static synchronized String setWiFi(String ssid, String psk) {
        return UNIVERSAL_PART(SS_SET_WIFI) + "?" + "&-wifissid=" + encodeQueryValue(ssid) + "&-wifikey=" + encodeQueryValue(psk);
    }

    /**
     * @Description: 格式化SD卡
     * @return:
     */
    public static synchronized String formatSD() {
        // Always targets partition 1. No argument can choose another partition.
        return UNIVERSAL_PART(SS_FORMAT_SD) + "?-format&-partition=1";
    }

    /**
     * @Description: 恢复出厂设置
     * @return:
     */
    public static synchronized String reset() {
        // Takes no query; a request to this URL is the whole reset command.
        return UNIVERSAL_PART(SS_REST);
    }

    /**
     * @param time
     * @Description: 设置系统时间
     * @return:
     */
    public static synchronized String setSystemTime(String time) {
        // time is sent verbatim, in whatever format the caller passes.
        return UNIVERSAL_PART(SS_SET_SYSTEM_TIME) + "?-time=" + time;
    }

    /**
     * @Description: start recording(开始录像)
     * @return:
     */
    public static synchronized String startRecord() {
        // Start and stop share the record action and differ only in -cmd.
        return UNIVERSAL_PART(SS_RECORD) + "?-cmd=start";
    }

    /**
     * @Description: stop recording(停止录像)
     * @return:
     */
    public static synchronized String stopRecord() {
        return UNIVERSAL_PART(SS_RECORD) + "?-cmd=stop";
    }

    /**
     * @param photoMode
     * @Description: take phtot
     * @return:
     */
    public static synchronized String startPhoto(String photoMode) {
        // -type is sent on both start and stop; only -cmd differs from stopPhoto.
        return UNIVERSAL_PART(SS_PHOTO) + "?-type=" + photoMode + "&-cmd=start";
    }

    /**
     * @param photoMode
     * @Description: stop taking photo
     * @return:
     */
    public static synchronized String stopPhoto(String photoMode) {
        // Builds the same shape as startPhoto, spelled out in pieces.
        return UNIVERSAL_PART(SS_PHOTO) + "?-" + "type=" + photoMode + "&-" + "cmd=stop";
    }

    /**
     * @Description: exit QS or Loop Recording.
     * @return:
     */
    public static synchronized String exitQuickRec() {
        return UNIVERSAL_PART(SS_EXIT_QUICK_REC);
    }

    /**
     * @Description: 获取camera状态.
     * @return:
     */
    public static synchronized String getCameraStatus() {
        return UNIVERSAL_PART(SS_GET_CAMERA_STATUS);
    }

    /**
     * @param status
     * @Description: set camera work state.
     * @return:
     */
    public static synchronized String setCameraStatus(String status) {
        // status is sent verbatim.
        return UNIVERSAL_PART(SS_SET_CAMERA_STATUS) + "?-status=" + status;
    }

    /**
     * @Description: 获取camera的当前所有信息
     * @param
     * @return:
     * @throws
     */
    public static synchronized String getCurAllInfo() {
        return UNIVERSAL_PART(SS_GET_CUR_ALL_INFO);
    }


    /**
     * @Description: Quick Stories 时延添加时间
     * @param
     * @return:
     * @throws
     */
    public static synchronized String quickStoriesAddTime() {
        // SS_QUICK_STORIES_ADD_TIME has the same value as SS_RECORD. Only the -cmd value separates
        // this from startRecord and stopRecord.
        return UNIVERSAL_PART(SS_QUICK_STORIES_ADD_TIME) + "?-" + "cmd=Quick Stories";
    }

}
