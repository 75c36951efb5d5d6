package com.selnelor.dv.biz;

import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.net.HttpResult;
import com.selnelor.dv.net.StringParser;

import java.net.HttpURLConnection;
import java.util.TreeMap;

/**
 * The shutter commands of the hi3510 CGI protocol (photo, record, burst, timers...). A command code
 * indexes {@link #cgiFilesParams}; the entry is appended to "http://&lt;ip&gt;/cgi-bin/hi3510".
 */
public class Command {

    public static final int CMD_RECORD_START = 0;
    public static final int CMD_RECORD_STOP = 1;
    public static final int CMD_PHOTO = 2;
    public static final int CMD_BURST = 3;
    public static final int CMD_PHOTO_TIMELAPSE_START = 4;
    public static final int CMD_PHOTO_TIMELAPSE_STOP = 5;
    public static final int CMD_TIMER_START = 6;
    public static final int CMD_TIMER_STOP = 7;
    public static final int CMD_CONTINUOUS_START = 8;
    public static final int CMD_CONTINUOUS_STOP = 9;
    public static final int CMD_EXIT_QUICK_RECORD = 10;
    public static final int CMD_NORMAL_RECORD_START = 11;
    public static final int CMD_NORMAL_RECORD_STOP = 12;
    public static final int CMD_LOOP_RECORD_START = 13;
    public static final int CMD_LOOP_RECORD_STOP = 14;
    public static final int CMD_VIDEO_TIMELAPSE_START = 15;
    public static final int CMD_VIDEO_TIMELAPSE_STOP = 16;
    public static final int CMD_VIDEO_PHOTO_START = 17;
    public static final int CMD_VIDEO_PHOTO_STOP = 18;
    public static final int CMD_SLOW_RECORD_START = 19;
    public static final int CMD_SLOW_RECORD_STOP = 20;

    /**
     * The CGI path and arguments of each command code, appended directly after "/cgi-bin/hi3510".
     */
    public static final String[] cgiFilesParams = {
            "/record.cgi?-cmd=start",                       // 0
            "/record.cgi?-cmd=stop",                        // 1
            "/photo.cgi?-type=single&-cmd=start",           // 2
            "/photo.cgi?-type=burst&-cmd=start",            // 3
            "/photo.cgi?-type=timelapse&-cmd=start",        // 4
            "/photo.cgi?-type=timelapse&-cmd=stop",         // 5
            "/photo.cgi?-type=timer&-cmd=start",            // 6
            "/photo.cgi?-type=timer&-cmd=stop",             // 7
            "/photo.cgi?-type=continuous&-cmd=start",       // 8
            "/photo.cgi?-type=continuous&-cmd=stop",        // 9
            "/exitquickrec.cgi",                            // 10
            "/record.cgi?-type=normal&-cmd=start",          // 11
            "/record.cgi?-type=normal&-cmd=stop",           // 12
            "/record.cgi?-type=loop&-cmd=start",            // 13
            "/record.cgi?-type=loop&-cmd=stop",             // 14
            "/record.cgi?-type=timelapse&-cmd=start",       // 15
            "/record.cgi?-type=timelapse&-cmd=stop",        // 16
            "/record.cgi?-type=videophoto&-cmd=start",      // 17
            "/record.cgi?-type=videophoto&-cmd=stop",       // 18
            "/record.cgi?-type=slow&-cmd=start",            // 19
            "/record.cgi?-type=slow&-cmd=stop",             // 20
    };

    /**
     * Reply key of a refused command; its value is the camera's error code (hex "0x..." or decimal).
     */
    public static final String KEY_ERROR_CODE = "errorcode";

    /**
     * Sends the command and reads the reply. returnCode is 0 when the camera took it and -1 when it
     * did not (no reply, an HTTP error, or a non-zero error code, which is kept in errorCode).
     */
    public static Common.Result executeCommand(String ip, int cmd) {
        Common.Result result = new Common.Result();
        if (cmd < 0 || cmd >= cgiFilesParams.length) {
            result.returnCode = -1;
            return result;
        }
        String url = String.format("http://%s%s%s", ip, "/cgi-bin/hi3510", cgiFilesParams[cmd]);
        HttpResult httpResult = HttpProxy.doHttpGetForContent(url);
        if (httpResult.statusCode != HttpURLConnection.HTTP_OK) {
            result.returnCode = -1;
            return result;
        }
        TreeMap<String, String> map = new TreeMap<String, String>();
        StringParser.getKeyValueMap(httpResult.content, map);
        int errorCode = parseErrorCode(map.get(KEY_ERROR_CODE));
        if (errorCode != 0) {
            result.returnCode = -1;
            result.errorCode = errorCode;
        } else {
            result.returnCode = 0;
        }
        return result;
    }

    /**
     * "0xA3018000" and "-1560182784" both give -1560182784; a missing or unreadable code gives 0.
     */
    private static int parseErrorCode(String text) {
        if (text == null) {
            return 0;
        }
        text = text.trim();
        try {
            if (text.startsWith("0x") || text.startsWith("0X")) {
                return (int) Long.parseLong(text.substring(2), 16);
            }
            return (int) Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
