/*
 * Builds the HTTP and RTSP request URLs sent to the camera. Every CGI URL is assembled by
 * UNIVERSAL_PART from SSConstant.SS_IP, the fixed /cgi-bin/hi3510/ path and a command name, and
 * the public methods then append their query parameters. No state is kept between calls: each
 * method reads SSConstant.SS_IP when it runs, so changing that value redirects every later URL.
 * Numeric commands from the Command class go through toCgiCommandIndex before they are looked up
 * in Command.cgiFilesParams. Parameter values are appended as given, except in setWiFi, which
 * URL-encodes them, and getCurParam, which escapes spaces.
 */
package com.ralrovo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.selnelor.dv.biz.Command;
import com.selnelor.dv.ui.config.CameraParmeras;

public class HaisiCommandUtil
{
    /**
     * The camera's RTSP port, used only by previewLiveStream.
     */
    private static final int SS_LIVE_STREAM_PORT = 554;

    private static final String SS_LIVE_STREAM_PATH = "/livestream/12";

    private static final String SS_PROTOCOL_HTTP = "http://";

    private static final String SS_PROTOCOL_RTSP = "rtsp://";

    /**
     * Path prefix shared by every URL from UNIVERSAL_PART; getexecuteCommand uses the same prefix
     * without the trailing slash.
     */
    private static final String SS_BASE_PATH = "/cgi-bin/hi3510/";

    private static final String SS_CGI = ".cgi";

    private static final String SS_GET_DEVICE_ATTR = "getdeviceattr";            //获取设备属性

    private static final String SS_GET_FILE_COUNT = "getfilecount";              //获取文件数量

    private static final String SS_GET_FILE_LIST = "getfilelist";                //获取文件列表

    private static final String SS_GET_FILE_LIST_IOS = "getfilelistinfoios";     //IOS获取文件列表

    private static final String SS_DELETE_FILE = "deletefile";                   //删除文件

    private static final String SS_GET_FILE_INFO = "getfileinfo";                //获取文件信息

    private static final String SS_GET_ALL_WORK_MODE = "getallworkmode";         //获取所有工作模式

    private static final String SS_GET_CUR_WORK_MODE = "getcurworkmode";         //获取当前工作模式

    private static final String SS_SET_CUR_WORK_MODE = "setcurworkmode";         //设置当前工作模式

    private static final String SS_GET_BATTERY_INFO = "getbatterycapacity";      //获取电池信息

    private static final String SS_GET_SD_STATUS = "getsdstate";                 //获取SD卡状态

    private static final String SS_GET_PRIMARY_MENU_ITEM = "getprimarymenuitem"; //获取一级目录项

    private static final String SS_GET_SECOND_MENU_ITEM = "getsecondmenuitem";   //获取二级目录项

    private static final String SS_GET_CUR_PARAM = "getsecondmenuitem";          //获取当前参数

    private static final String SS_SET_CUR_PARAM = "setcurparameter";            //设置当前参数

    private static final String SS_GET_WIFI = "getwifi";                         //获取WiFi参数

    private static final String SS_SET_WIFI = "setwifi";                         //设置WiFi参数

    private static final String SS_FORMAT_SD = "sdcommand";                      //格式化SD卡

    private static final String SS_REST = "reset";                               //恢复出厂设置

    private static final String SS_SET_SYSTEM_TIME = "setsystime";               //设置系统时间

    private static final String SS_RECORD = "record";                            //录像

    private static final String SS_PHOTO = "photo";                              //拍照

    private static final String SS_EXIT_QUICK_REC = "exitquickrec";              //退出快速录像

    /**
     * Used with "?-cmd=Quick Stories" by quickStoriesAddTime, so that request goes to the same
     * record.cgi as startRecord and stopRecord.
     */
    private static final String SS_QUICK_STORIES_ADD_TIME = "record";

    private static final String SS_GET_CAMERA_STATUS = "getcamerastatus";        //获取相机状态

    private static final String SS_SET_CAMERA_STATUS = "setcamerastatus";        //设置相机状态

    private static final String SS_GET_CUR_ALL_INFO  = "getcurallinfo";          //获取当前所有信息

    /**
     * Percent-encodes a query value as UTF-8. URLEncoder turns spaces into '+', so they are
     * rewritten to %20: "My Cam" becomes "My%20Cam". The catch branch returns the value unencoded,
     * though Java platforms are required to support UTF-8.
     */
    private static String encodeQueryValue(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException e)
        {
            return value;
        }
    }

    private static synchronized String UNIVERSAL_PART(String cgi)
    {
        return SS_PROTOCOL_HTTP + SSConstant.SS_IP + SS_BASE_PATH + cgi + SS_CGI;
    }

    //实时流预览（RTSP链接）
    public static synchronized String previewLiveStream()
    {
        return SS_PROTOCOL_RTSP + SSConstant.SS_IP + ":" + SS_LIVE_STREAM_PORT + SS_LIVE_STREAM_PATH;
    }

    /**
     * Maps a Command number to an index into Command.cgiFilesParams. With CameraParmeras.IsNewAPP
     * false, or for numbers below 10, the number is used as is. With the flag set, numbers of 10
     * and above other than CMD_EXIT_QUICK_RECORD collapse by parity: 12 becomes CMD_RECORD_STOP
     * and 13 becomes CMD_RECORD_START.
     */
    private static int toCgiCommandIndex(int command)
    {
        int index = command;
        if(CameraParmeras.IsNewAPP)
        {
            if(command >= 10)
            {
                if(command == Command.CMD_EXIT_QUICK_RECORD)
                {
                    index = command;
                }else
                {
                    if(0 == (command % 2))
                        index = Command.CMD_RECORD_STOP;
                    else
                        index = Command.CMD_RECORD_START;
                }
            }

        }

        return index;
    }

    public static synchronized String getexecuteCommand(int command)
    {
        int index = toCgiCommandIndex(command);
        // The mapped index must lie within cgiFilesParams, or the lookup throws
        // ArrayIndexOutOfBoundsException. The entry is appended directly after "/cgi-bin/hi3510"
        // with no separator added here.
        return String.format("http://%s%s%s", SSConstant.SS_IP, "/cgi-bin/hi3510", Command.cgiFilesParams[index]);
    }

    //获取设备属性
    public static synchronized String getDeviceAttr()
    {
        return UNIVERSAL_PART(SS_GET_DEVICE_ATTR);
    }

    //获取文件数量
    public static synchronized String getFileCount()
    {
        return UNIVERSAL_PART(SS_GET_FILE_COUNT);
    }

    //获取文件列表
    public static synchronized String getFileList(int start, int end)
    {
        // The range bounds are passed through as the -start and -end parameters;
        // getFileListAndInfo uses the same query shape on a different CGI.
        return UNIVERSAL_PART(SS_GET_FILE_LIST) + "?-start=" + start + "&-end=" + end;
    }

    //获取IOS文件列表
    public static synchronized String getFileListAndInfo(int start, int end)
    {
        return UNIVERSAL_PART(SS_GET_FILE_LIST_IOS) + "?-start=" + start + "&-end=" + end;
    }

    //删除文件
    public static synchronized String deleteFile(String uri)
    {
        // The name is appended unescaped, so callers must pass a value that is already URL-safe; a
        // '&', '?' or space would change the query.
        return UNIVERSAL_PART(SS_DELETE_FILE) + "?-name=" + uri;
    }

    //获取文件信息
    public static synchronized String getFileInfo(String name)
    {
        return UNIVERSAL_PART(SS_GET_FILE_INFO) + "?-name=" + name;
    }

    //获取所有工作模式
    public static synchronized String getAllWorkMode()
    {
        return UNIVERSAL_PART(SS_GET_ALL_WORK_MODE);
    }

    //获取当前工作模式
    public static synchronized String getCurWorkMode()
    {
        return UNIVERSAL_PART(SS_GET_CUR_WORK_MODE);
    }

    //设置当前工作模式
    public static synchronized  String setCurWorkMode(String workMode)
    {
        return UNIVERSAL_PART(SS_SET_CUR_WORK_MODE) + "?-workmode=" + workMode;
    }

    //获取电池信息
    public static synchronized String getBatteryInfo()
    {
        return UNIVERSAL_PART(SS_GET_BATTERY_INFO);
    }

    //获取SD卡状态
    public static synchronized String getSDStatus()
    {
        return UNIVERSAL_PART(SS_GET_SD_STATUS);
    }

    //获取一级目录项
    public static synchronized String getPrimaryMenuItem(String workName)
    {
        return UNIVERSAL_PART(SS_GET_PRIMARY_MENU_ITEM) + "?-workmode=" + workName;
    }

    //获取二级目录项
    public static synchronized String getSecondMenuItem(String workName, String itemName)
    {
        return UNIVERSAL_PART(SS_GET_SECOND_MENU_ITEM) + "?-workmode=" + workName + "&-name=" + itemName;
    }

    //获取当前参数
    public static synchronized String getCurParam(String workName, String itemName)
    {

        String curParam =  UNIVERSAL_PART(SS_GET_CUR_PARAM) + "?-workmode=" + workName + "&-name=" + itemName;
        // Only spaces are escaped, across the whole URL: an item named "Video Resolution" becomes
        // -name=Video%20Resolution, and other reserved characters pass through unchanged. The
        // contains check skips the regex replace when there is nothing to change.
        if (curParam.contains(" "))
        {
            curParam = curParam.replaceAll(" ", "%20");
        }
        return curParam;
    }

    //设置当前参数
    public static synchronized String setCurParam(String workName, String itemName, String itemParam)
    {
        // Unlike getCurParam, nothing is escaped here, so a workName, itemName or itemParam with a
        // space yields a URL containing that space.
        return UNIVERSAL_PART(SS_SET_CUR_PARAM) + "?-workmode=" + workName + "&-name=" + itemName + "&-value="
                + itemParam;
    }

    //获取WiFi参数
    public static synchronized String getWiFi()
    {
        return UNIVERSAL_PART(SS_GET_WIFI);
    }

    //设置WiFi参数
    public static synchronized String setWiFi(String wifiName, String wifiPwd)
    {
        // Both values are URL encoded before they are appended.
        return UNIVERSAL_PART(SS_SET_WIFI) + "?&-wifissid=" + encodeQueryValue(wifiName) + "&-wifikey="
                + encodeQueryValue(wifiPwd);
    }

    //格式化SD卡
    public static synchronized String formatSD()
    {
        // Always asks for partition 1; there is no parameter to choose another.
        return UNIVERSAL_PART(SS_FORMAT_SD) + "?-format&-partition=1";
    }

    //恢复出厂设置
    public static synchronized String reset()
    {
        return UNIVERSAL_PART(SS_REST);
    }

    //设置系统时间
    public static synchronized String setSystemTime(String time)
    {
        // The time string is appended unescaped, in whatever format the caller supplies.
        return UNIVERSAL_PART(SS_SET_SYSTEM_TIME) + "?-time=" + time;
    }

    //开始录像
    public static synchronized String startRecord()
    {
        // startRecord and stopRecord share record.cgi and differ only in the -cmd value.
        return UNIVERSAL_PART(SS_RECORD) + "?-cmd=start";
    }

    //停止录像
    public static synchronized String stopRecord()
    {
        return UNIVERSAL_PART(SS_RECORD) + "?-cmd=stop";
    }

    //开始拍照
    public static synchronized String startPhoto(String photoType)
    {
        // One photo.cgi serves both start and stop; photoType is sent unescaped as -type.
        return UNIVERSAL_PART(SS_PHOTO) + "?-type=" + photoType + "&-cmd=start";
    }

    //停止拍照
    public static synchronized String stopPhoto(String photoType)
    {
        return UNIVERSAL_PART(SS_PHOTO) + "?-type=" + photoType + "&-cmd=stop";
    }

    //退出快速录像
    public static synchronized String exitQuickRec()
    {
        return UNIVERSAL_PART(SS_EXIT_QUICK_REC);
    }

    //获取相机状态
    public static synchronized String getCameraStatus()
    {
        return UNIVERSAL_PART(SS_GET_CAMERA_STATUS);
    }

    //设置相机状态
    public static synchronized String setCameraStatus(String status)
    {
        return UNIVERSAL_PART(SS_SET_CAMERA_STATUS) + "?-status=" + status;
    }

    //获取当前所有信息
    public static synchronized String getCurAllInfo()
    {
        return UNIVERSAL_PART(SS_GET_CUR_ALL_INFO);
    }

    public static synchronized String quickStoriesAddTime()
    {
        // The space in "Quick Stories" is sent as is, because this URL does not go through
        // getCurParam's space escaping.
        return UNIVERSAL_PART(SS_QUICK_STORIES_ADD_TIME) + "?-cmd=Quick Stories";
    }

}
