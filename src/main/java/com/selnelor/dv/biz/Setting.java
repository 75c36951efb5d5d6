/*
 * Builds hi3510 CGI URLs for one camera address and hands each one to an HttpProxy helper, so each
 * public method except macAddres2ByteArray and wakeupDevice is a single HTTP request. Getters read
 * a reply through HttpProxy's map, int, string or boolean helpers. The map-based ones parse
 * numbers with parseInt and turn them into Common.BatteryInfo, Common.SdCardInfo or map entries.
 * Setters encode their arguments as "-key=value" pairs joined by '&'. The class holds no state,
 * and calls may come in any order; wakeupDevice sends one UDP datagram built from bytes that
 * macAddres2ByteArray can prepare.
 */
package com.selnelor.dv.biz;

import android.net.Uri;
import android.util.Log;

import com.selnelor.dv.net.HttpProxy;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The camera settings of the hi3510 CGI protocol, sent to http://&lt;ip&gt;/cgi-bin/hi3510/. Every call
 * takes the camera address first. Getters answer -1 (int) or null (Boolean, String, objects) when
 * the camera cannot be read; setters answer 0 on success and -1 on failure.
 * <p>
 * All CGI names and reply keys stand at the top of this class (the camera stand-in answers the
 * same names; the list is also kept in devtools/hisi-cgi.md).
 */
public class Setting {

    /**
     * Log tag used only by wakeupDevice, the one method that catches and logs its own failure.
     */
    private static final String TAG = "Setting";

    /**
     * cgiUrl wraps every CGI name in this path and suffix, so the name constants below hold only
     * the bare command.
     */
    private static final String CGI_BASE_PATH = "/cgi-bin/hi3510/";
    private static final String CGI_SUFFIX = ".cgi";

    // CGI names also named by com.ralrovo.HaisiCommandUtil
    public static final String CGI_GET_DEVICE_ATTR = "getdeviceattr";
    public static final String CGI_GET_BATTERY_INFO = "getbatterycapacity";
    public static final String CGI_GET_SD_STATE = "getsdstate";
    public static final String CGI_SET_WIFI = "setwifi";
    public static final String CGI_RESET = "reset";
    public static final String CGI_SET_SYSTEM_TIME = "setsystime";
    public static final String CGI_SET_TIMER_INFO = "settimerinfo";
    public static final String CGI_SET_TIMELAPSE_INFO = "settimelapseinfo";

    // hi3510-style names of the old protocol
    public static final String CGI_GET_VIDEO_INFO = "getvideoinfo";
    public static final String CGI_SET_VIDEO_INFO = "setvideoinfo";
    public static final String CGI_GET_WORK_STATE = "getworkstate";
    public static final String CGI_GET_VIEW_FIELD = "getviewfield";
    public static final String CGI_SET_VIEW_FIELD = "setviewfield";
    public static final String CGI_GET_LOOP_RECORD = "getlooprecord";
    public static final String CGI_SET_LOOP_RECORD = "setlooprecord";
    public static final String CGI_GET_FLIP = "getflip";
    public static final String CGI_SET_FLIP = "setflip";
    public static final String CGI_GET_AUDIO_ENCODE = "getaudioencode";
    public static final String CGI_SET_AUDIO_ENCODE = "setaudioencode";
    public static final String CGI_GET_SPOT_METER = "getspotmeter";
    public static final String CGI_SET_SPOT_METER = "setspotmeter";
    public static final String CGI_GET_TIME_OSD = "gettimeosd";
    public static final String CGI_SET_TIME_OSD = "settimeosd";
    public static final String CGI_GET_LED_STATE = "getledstate";
    public static final String CGI_SET_LED_STATE = "setledstate";
    public static final String CGI_GET_BUZZER_STATE = "getbuzzerstate";
    public static final String CGI_SET_BUZZER_STATE = "setbuzzerstate";
    public static final String CGI_GET_BURST_INFO = "getburstinfo";
    public static final String CGI_SET_BURST_INFO = "setburstinfo";
    public static final String CGI_GET_TIMELAPSE_INFO = "gettimelapseinfo";
    public static final String CGI_GET_TIMER_INFO = "gettimerinfo";
    public static final String CGI_GET_RECORD_TIMELAPSE_INFO = "getrecordtimelapseinfo";
    public static final String CGI_SET_RECORD_TIMELAPSE_INFO = "setrecordtimelapseinfo";
    public static final String CGI_GET_AUTO_SHUTDOWN = "getautoshutdown";
    public static final String CGI_SET_AUTO_SHUTDOWN = "setautoshutdown";
    public static final String CGI_GET_SCREEN_AUTO_SLEEP = "getscreenautosleep";
    public static final String CGI_SET_SCREEN_AUTO_SLEEP = "setscreenautosleep";
    public static final String CGI_GET_SCREEN_BRIGHTNESS = "getscreenbrightness";
    public static final String CGI_SET_SCREEN_BRIGHTNESS = "setscreenbrightness";
    public static final String CGI_GET_POWER_ON_UI_MODE = "getpoweronuimode";
    public static final String CGI_SET_POWER_ON_UI_MODE = "setpoweronuimode";
    public static final String CGI_GET_BIT_RATE = "getbitrate";
    public static final String CGI_SET_BIT_RATE = "setbitrate";
    public static final String CGI_GET_WIFI_CHANNEL = "getwifichannel";
    public static final String CGI_SET_WIFI_CHANNEL = "setwifichannel";
    public static final String CGI_GET_BOOT_ACTION = "getbootaction";
    public static final String CGI_SET_BOOT_ACTION = "setbootaction";
    public static final String CGI_GET_VIDEO_MODE = "getvideomode";
    public static final String CGI_SET_VIDEO_MODE = "setvideomode";
    public static final String CGI_SLEEP = "sleep";
    public static final String CGI_GET_DEV_CAPABILITIES = "getdevcapabilities";
    public static final String CGI_GET_WORK_MODE = "getworkmode";
    public static final String CGI_SET_WORK_MODE = "setworkmode";
    public static final String CGI_GET_CAPABILITY = "getcapability";
    public static final String CGI_GET_PARAMETER = "getparameter";
    public static final String CGI_SET_PARAMETER = "setparameter";
    // sync state (net.MessageService) and session keep-alive (net.KeepAliveService)
    public static final String CGI_GET_ALL_INFO = "getallinfo";
    public static final String CGI_GET_CUR_ALL_INFO = "getcurallinfo";
    public static final String CGI_KEEP_ALIVE = "keepalive";

    // Reply keys
    public static final String KEY_RESOLUTION = "resolution";
    public static final String KEY_FPS = "fps";
    public static final String KEY_CAPACITY = "capacity";
    public static final String KEY_CHARGE = "charge";
    public static final String KEY_AC = "ac";
    public static final String KEY_WORK_STATE = "workstate";
    public static final String KEY_SD_STATE = "sdstate";
    public static final String KEY_SD_TOTAL = "total";
    public static final String KEY_SD_USED = "used";
    public static final String KEY_VIEW_FIELD = "viewfield";
    /**
     * Argument key of every on/off setter through setSwitch, carrying the "1" or "0" that onOff
     * produces.
     */
    public static final String KEY_ENABLE = "enable";
    /**
     * Used as both reply key and argument key by the burst, timelapse, timer, record-timelapse,
     * auto-shutdown and screen-sleep CGIs, and as the argument key of setsystime.
     */
    public static final String KEY_TIME = "time";
    public static final String KEY_COUNT = "count";
    /**
     * Reply key of screen brightness and of getParameter, and argument key of setscreenbrightness.
     */
    public static final String KEY_VALUE = "value";
    /**
     * Shared by the power-on UI mode, which is read as an int, and the video mode, which is read
     * as text.
     */
    public static final String KEY_MODE = "mode";
    public static final String KEY_BIT_RATE = "bitrate";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_ACTION = "action";
    public static final String KEY_CAPABILITY = "capability";
    public static final String KEY_WORK_MODE = "workmode";

    // SD card states sent by getsdstate, in the order of Common.SdCardInfo.sdState
    public static final String SD_STATE_OK = "SDOK";
    public static final String SD_STATE_FULL = "SDFULL";
    public static final String SD_STATE_NONE = "SDNONE";
    public static final String SD_STATE_ERROR = "SDERROR";

    // Wi-Fi modes of setwifi
    public static final String WIFI_MODE_STA = "sta";
    public static final String WIFI_MODE_AP = "ap";

    /**
     * Wake-up goes by UDP: a Wake-on-LAN magic packet to this port of the camera address.
     */
    public static final int WAKEUP_PORT = 9;

    /**
     * Builds http://ip/cgi-bin/hi3510/name.cgi, followed by "?" and the arguments when there are any.
     */
    public static String cgiUrl(String ip, String cgi, String args) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://").append(ip).append(CGI_BASE_PATH).append(cgi).append(CGI_SUFFIX);
        // Null and empty args both mean no query string, which is why every getter without
        // arguments passes null.
        if (args != null && args.length() > 0) {
            sb.append('?').append(args);
        }
        return sb.toString();
    }

    /**
     * Encodes a switch as the camera's "1"/"0" text; getBatteryInfo reads charge and ac back with
     * the same convention.
     */
    private static String onOff(boolean onOff) {
        return onOff ? "1" : "0";
    }

    /**
     * Turns a reply value into a number or -1. Null and unparsable text give -1, and a " MB" unit
     * is stripped first, so "512 MB" becomes 512 while "512MB" gives -1. A negative number in the
     * reply passes through, and the callers either reject it or clamp it to 0.
     */
    private static int parseInt(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value.replace(" MB", "").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Copies the reply's keys into info and returns HttpProxy.doForMap's result unchanged; no key
     * is checked here.
     */
    public static int getVideoInfo(String ip, Map<String, String> info) {
        return HttpProxy.doForMap(cgiUrl(ip, CGI_GET_VIDEO_INFO, null), info);
    }

    /**
     * Example: "1080P" at 30 sends ?-resolution=1080P&-fps=30. The resolution text goes into the
     * URL unencoded, exactly as given.
     */
    public static int setVideoInfo(String ip, String resolution, int framerate) {
        return HttpProxy.doForSuccess(cgiUrl(ip, CGI_SET_VIDEO_INFO,
                "-" + KEY_RESOLUTION + "=" + resolution + "&-" + KEY_FPS + "=" + framerate));
    }

    public static Common.BatteryInfo getBatteryInfo(String ip) {
        // Null when the request fails or when capacity is missing, unparsable or negative, so a
        // non-null result always holds a capacity from 0 to 100.
        TreeMap<String, String> map = new TreeMap<String, String>();
        if (HttpProxy.doForMap(cgiUrl(ip, CGI_GET_BATTERY_INFO, null), map) != 0) {
            return null;
        }
        int capacity = parseInt(map.get(KEY_CAPACITY));
        if (capacity < 0) {
            return null;
        }
        Common.BatteryInfo info = new Common.BatteryInfo();
        // Capacity above 100 is clamped, so 104 becomes 100. Charging and AC are true only for an
        // exact "1", so a missing key reads as false rather than failing the call.
        info.capactiy = capacity > 100 ? 100 : capacity;
        info.bCharging = "1".equals(map.get(KEY_CHARGE));
        info.bAC = "1".equals(map.get(KEY_AC));
        return info;
    }

    public static int getWorkState(String ip) {
        // Passes on whatever HttpProxy.doForIntByKey yields for the workstate key; this class
        // gives the number no meaning.
        return HttpProxy.doForIntByKey(cgiUrl(ip, CGI_GET_WORK_STATE, null), KEY_WORK_STATE);
    }

    public static Common.SdCardInfo getSdState(String ip) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        if (HttpProxy.doForMap(cgiUrl(ip, CGI_GET_SD_STATE, null), map) != 0) {
            return null;
        }
        // The state is checked before the sizes are parsed, so an unknown state returns null even
        // when total and used are present.
        String state = map.get(KEY_SD_STATE);
        Common.SdCardInfo info = new Common.SdCardInfo();
        if (SD_STATE_OK.equals(state)) {
            info.sdState = Common.SdCardInfo.SD_OK;
        } else if (SD_STATE_FULL.equals(state)) {
            info.sdState = Common.SdCardInfo.SD_FULL;
        } else if (SD_STATE_NONE.equals(state)) {
            info.sdState = Common.SdCardInfo.SD_NONE;
        } else if (SD_STATE_ERROR.equals(state)) {
            info.sdState = Common.SdCardInfo.SD_ERROR;
        } else {
            return null;
        }
        // Missing, unparsable or negative sizes become 0 rather than failing the call. For
        // example, a reply holding only sdstate=SDNONE gives total 0 and used 0.
        info.total = Math.max(0, parseInt(map.get(KEY_SD_TOTAL)));
        info.used = Math.max(0, parseInt(map.get(KEY_SD_USED)));
        return info;
    }

    public static int getViewField(String ip) {
        return HttpProxy.doForIntByKey(cgiUrl(ip, CGI_GET_VIEW_FIELD, null), KEY_VIEW_FIELD);
    }

    public static int setViewField(String ip, int mode) {
        // Sends the mode under the same viewfield key that getViewField reads.
        return HttpProxy.doForSuccess(cgiUrl(ip, CGI_SET_VIEW_FIELD, "-" + KEY_VIEW_FIELD + "=" + mode));
    }

    /**
     * Shared by all seven on/off getters; HttpProxy.doForBoolean parses the reply with no key
     * given here, and callers must check for null before unboxing.
     */
    private static Boolean getSwitch(String ip, String cgi) {
        return HttpProxy.doForBoolean(cgiUrl(ip, cgi, null));
    }

    /**
     * Shared by all seven on/off setters, each sending ?-enable=1 or ?-enable=0 to its own CGI.
     */
    private static int setSwitch(String ip, String cgi, boolean onOff) {
        return HttpProxy.doForSuccess(cgiUrl(ip, cgi, "-" + KEY_ENABLE + "=" + onOff(onOff)));
    }

    public static Boolean getLoopRecord(String ip) {
        return getSwitch(ip, CGI_GET_LOOP_RECORD);
    }

    public static int setLoopRecord(String ip, boolean onOff) {
        return setSwitch(ip, CGI_SET_LOOP_RECORD, onOff);
    }

    public static Boolean getFlip(String ip) {
        return getSwitch(ip, CGI_GET_FLIP);
    }

    public static int setFlip(String ip, boolean onOff) {
        return setSwitch(ip, CGI_SET_FLIP, onOff);
    }

    public static Boolean getAudioEncode(String ip) {
        return getSwitch(ip, CGI_GET_AUDIO_ENCODE);
    }

    public static int setAudioEncode(String ip, boolean onOff) {
        return setSwitch(ip, CGI_SET_AUDIO_ENCODE, onOff);
    }

    public static Boolean getSpotMeter(String ip) {
        return getSwitch(ip, CGI_GET_SPOT_METER);
    }

    public static int setSpotMeter(String ip, boolean onOff) {
        return setSwitch(ip, CGI_SET_SPOT_METER, onOff);
    }

    public static Boolean getTimeOsd(String ip) {
        return getSwitch(ip, CGI_GET_TIME_OSD);
    }

    public static int setTimeOsd(String ip, boolean onOff) {
        return setSwitch(ip, CGI_SET_TIME_OSD, onOff);
    }

    public static Boolean getLedState(String ip) {
        return getSwitch(ip, CGI_GET_LED_STATE);
    }

    public static int setLedState(String ip, boolean onOff) {
        return setSwitch(ip, CGI_SET_LED_STATE, onOff);
    }

    public static Boolean getBuzzerState(String ip) {
        return getSwitch(ip, CGI_GET_BUZZER_STATE);
    }

    public static int setBuzzerState(String ip, boolean onOff) {
        return setSwitch(ip, CGI_SET_BUZZER_STATE, onOff);
    }

    /**
     * Fills info with the integer keys "time" and "count"; 0 on success, -1 when either is missing.
     */
    public static int getBurstInfo(String ip, Map<String, Integer> info) {
        // The reply goes into a local map first, so info is written only when both values parse;
        // on any failure info is left as it was.
        TreeMap<String, String> map = new TreeMap<String, String>();
        if (HttpProxy.doForMap(cgiUrl(ip, CGI_GET_BURST_INFO, null), map) != 0) {
            return -1;
        }
        int time = parseInt(map.get(KEY_TIME));
        int count = parseInt(map.get(KEY_COUNT));
        // Zero is accepted for either value; a missing, unparsable or negative value fails the
        // whole call.
        if (time < 0 || count < 0) {
            return -1;
        }
        info.put(KEY_TIME, time);
        info.put(KEY_COUNT, count);
        return 0;
    }

    public static int setBurstInfo(String ip, int burstTime, int burstCount) {
        // Example: time 1 and count 3, the Prefer defaults, send ?-time=1&-count=3.
        return HttpProxy.doForSuccess(cgiUrl(ip, CGI_SET_BURST_INFO,
                "-" + KEY_TIME + "=" + burstTime + "&-" + KEY_COUNT + "=" + burstCount));
    }

    /**
     * Reads one integer reply key; each int getter below differs only in its CGI name and key.
     */
    private static int getInt(String ip, String cgi, String key) {
        return HttpProxy.doForIntByKey(cgiUrl(ip, cgi, null), key);
    }

    /**
     * Sends one -key=value pair, with the value placed in the URL as given and not
     * percent-encoded.
     */
    private static int setValue(String ip, String cgi, String key, String value) {
        return HttpProxy.doForSuccess(cgiUrl(ip, cgi, "-" + key + "=" + value));
    }

    public static int getTimelapseInfo(String ip) {
        // The interval travels under the time key in both directions.
        return getInt(ip, CGI_GET_TIMELAPSE_INFO, KEY_TIME);
    }

    public static int setTimelapseInfo(String ip, int interval) {
        return setValue(ip, CGI_SET_TIMELAPSE_INFO, KEY_TIME, Integer.toString(interval));
    }

    public static int getTimerInfo(String ip) {
        return getInt(ip, CGI_GET_TIMER_INFO, KEY_TIME);
    }

    public static int setTimerInfo(String ip, int time) {
        return setValue(ip, CGI_SET_TIMER_INFO, KEY_TIME, Integer.toString(time));
    }

    public static int getRecordTimelapseInfo(String ip) {
        return getInt(ip, CGI_GET_RECORD_TIMELAPSE_INFO, KEY_TIME);
    }

    public static int setRecordTimelapseInfo(String ip, int time) {
        return setValue(ip, CGI_SET_RECORD_TIMELAPSE_INFO, KEY_TIME, Integer.toString(time));
    }

    public static int getAutoShutdown(String ip) {
        // The camera's answer is an int here, while Prefer.autoShutdown keeps the value as a
        // String.
        return getInt(ip, CGI_GET_AUTO_SHUTDOWN, KEY_TIME);
    }

    public static int setAutoShutdown(String ip, int time) {
        return setValue(ip, CGI_SET_AUTO_SHUTDOWN, KEY_TIME, Integer.toString(time));
    }

    public static int getScreenAutoSleep(String ip) {
        return getInt(ip, CGI_GET_SCREEN_AUTO_SLEEP, KEY_TIME);
    }

    public static int setScreenAutoSleep(String ip, int time) {
        return setValue(ip, CGI_SET_SCREEN_AUTO_SLEEP, KEY_TIME, Integer.toString(time));
    }

    public static int getScreenBrightness(String ip) {
        // Brightness uses the value key rather than time, both when reading and when writing.
        return getInt(ip, CGI_GET_SCREEN_BRIGHTNESS, KEY_VALUE);
    }

    public static int setScreenBrightness(String ip, int value) {
        return setValue(ip, CGI_SET_SCREEN_BRIGHTNESS, KEY_VALUE, Integer.toString(value));
    }

    public static int getPowerOnUiMode(String ip) {
        // Uses the mode key, which getVideoMode also reads, but as text.
        return getInt(ip, CGI_GET_POWER_ON_UI_MODE, KEY_MODE);
    }

    public static int setPowerOnUiMode(String ip, int mode) {
        return setValue(ip, CGI_SET_POWER_ON_UI_MODE, KEY_MODE, Integer.toString(mode));
    }

    public static int getBitRate(String ip) {
        return getInt(ip, CGI_GET_BIT_RATE, KEY_BIT_RATE);
    }

    public static int setBitRate(String ip, int bitRate) {
        return setValue(ip, CGI_SET_BIT_RATE, KEY_BIT_RATE, Integer.toString(bitRate));
    }

    public static int getWifiChannel(String ip) {
        return getInt(ip, CGI_GET_WIFI_CHANNEL, KEY_CHANNEL);
    }

    public static int setWifiChannel(String ip, int channel) {
        return setValue(ip, CGI_SET_WIFI_CHANNEL, KEY_CHANNEL, Integer.toString(channel));
    }

    public static String getBootAction(String ip) {
        // Read as text from the action key; setBootAction sends the string back without encoding.
        return HttpProxy.doForStringByKey(cgiUrl(ip, CGI_GET_BOOT_ACTION, null), KEY_ACTION);
    }

    public static int setBootAction(String ip, String action) {
        return setValue(ip, CGI_SET_BOOT_ACTION, KEY_ACTION, action);
    }

    public static String getVideoMode(String ip) {
        return HttpProxy.doForStringByKey(cgiUrl(ip, CGI_GET_VIDEO_MODE, null), KEY_MODE);
    }

    public static int setVideoMode(String ip, String mode) {
        return setValue(ip, CGI_SET_VIDEO_MODE, KEY_MODE, mode);
    }

    /**
     * Fills attr with the reply keys (name, serialnum, softversion, hardversion, type, model,
     * timeout); 0 on success, -1 on failure.
     */
    public static int getDeviceAttr(String ip, Map<String, String> attr) {
        return HttpProxy.doForMap(cgiUrl(ip, CGI_GET_DEVICE_ATTR, null), attr);
    }

    /**
     * Sends the calendar's local time as yyyyMMddHHmmss.
     */
    public static int setSystemTime(String ip, GregorianCalendar calendar) {
        // Locale.US keeps the digits ASCII whatever the phone's language is set to.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // Taking the zone from the calendar makes the 14 digits show the calendar's own wall-clock
        // time, not the time in the phone's default zone.
        format.setTimeZone(calendar.getTimeZone());
        return setValue(ip, CGI_SET_SYSTEM_TIME, KEY_TIME, format.format(calendar.getTime()));
    }

    public static int restoreFactorySettings(String ip) {
        // Takes no arguments; success or failure of the request is all the caller learns.
        return HttpProxy.doForSuccess(cgiUrl(ip, CGI_RESET, null));
    }

    /**
     * Sets the SSID and password of the camera's own access point.
     */
    public static int setWifi(String ip, String ssid, String password) {
        // Uri.encode percent-encodes both strings, so an SSID or password containing '&' or '='
        // stays a single argument.
        return HttpProxy.doForSuccess(cgiUrl(ip, CGI_SET_WIFI, "-wifissid=" + Uri.encode(ssid) + "&-wifikey=" + Uri.encode(password)));
    }

    /**
     * Makes the camera join the network ssid (station mode).
     */
    public static int setWifiToSta(String ip, String ssid, String password) {
        return HttpProxy.doForSuccess(cgiUrl(ip, CGI_SET_WIFI,
                "-mode=" + WIFI_MODE_STA + "&-wifissid=" + Uri.encode(ssid) + "&-wifikey=" + Uri.encode(password)));
    }

    /**
     * Makes the camera return to its own access point.
     */
    public static int setWifiToAp(String ip) {
        // Only the mode is sent; no SSID or password goes with it.
        return HttpProxy.doForSuccess(cgiUrl(ip, CGI_SET_WIFI, "-mode=" + WIFI_MODE_AP));
    }

    public static int sleep(String ip) {
        // An argument-free request, in the same form as restoreFactorySettings.
        return HttpProxy.doForSuccess(cgiUrl(ip, CGI_SLEEP, null));
    }

    /**
     * Converts "aa:bb:cc:dd:ee:ff" (or with '-') to 6 bytes; null when the text is no MAC address.
     */
    public static byte[] macAddres2ByteArray(String mac) {
        if (mac == null) {
            return null;
        }
        // trim drops surrounding spaces before the split. ':' and '-' may even be mixed, since
        // either one splits.
        String[] parts = mac.trim().split("[:\\-]");
        if (parts.length != 6) {
            return null;
        }
        byte[] bytes = new byte[6];
        try {
            for (int i = 0; i < 6; i++) {
                // A part of zero characters, or of more than two, rejects the whole text rather
                // than being padded or cut.
                if (parts[i].length() == 0 || parts[i].length() > 2) {
                    return null;
                }
                // Example: "01:02:03:0a:0b:0c" gives the bytes 1, 2, 3, 10, 11 and 12, and hex
                // case does not matter. "ff" parses to 255 and wraps to byte -1 when cast, which
                // is the same bit pattern.
                bytes[i] = (byte) Integer.parseInt(parts[i], 16);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return bytes;
    }

    /**
     * Sends a Wake-on-LAN magic packet (six 0xFF bytes, then the MAC sixteen times) to the camera
     * address, UDP port {@link #WAKEUP_PORT}. Runs on the calling thread.
     */
    public static void wakeupDevice(String ip, byte[] mac) {
        // For a 6-byte MAC the packet is 6 + 16 × 6 = 102 bytes.
        byte[] packet = new byte[6 + 16 * mac.length];
        for (int i = 0; i < 6; i++) {
            packet[i] = (byte) 0xFF;
        }
        // Each step copies the whole MAC, so with 6 bytes the copies start at 6, 12, …, 96 and end
        // exactly at the packet's end.
        for (int i = 6; i < packet.length; i += mac.length) {
            System.arraycopy(mac, 0, packet, i, mac.length);
        }
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // Broadcast permission lets ip be a broadcast address as well as the camera's own
            // address.
            socket.setBroadcast(true);
            // Name lookup happens inside the try, so an unknown host is logged in the same way as
            // a send error.
            InetAddress address = InetAddress.getByName(ip);
            socket.send(new DatagramPacket(packet, packet.length, address, WAKEUP_PORT));
        } catch (IOException e) {
            // Failures are only logged, and the method returns nothing, so the caller cannot tell
            // whether the packet left.
            Log.e(TAG, "wakeupDevice: " + e);
        } finally {
            // The socket is closed on every path that created it, including a failed lookup or
            // send.
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * The capability list of the camera (e.g. "standby,workmode"); null when it cannot be read.
     */
    public static String getDevCapabilities(String ip) {
        return HttpProxy.doForStringByKey(cgiUrl(ip, CGI_GET_DEV_CAPABILITIES, null), KEY_CAPABILITY);
    }

    /**
     * Fills value with the key "workmode" (the packed work-mode code as text).
     */
    public static int getWorkMode(String ip, Map<String, String> value) {
        return HttpProxy.doForMap(cgiUrl(ip, CGI_GET_WORK_MODE, null), value);
    }

    public static int setWorkMode(String ip, int workMode) {
        // The packed code goes back under the same workmode key, as a decimal integer.
        return setValue(ip, CGI_SET_WORK_MODE, KEY_WORK_MODE, Integer.toString(workMode));
    }

    /**
     * The values a parameter of a work mode may take, as a comma list; null on failure.
     */
    public static String getCapability(String ip, int workmode, int param) {
        // workmode and param go into the query as integers, and the answer is read from the
        // capability key, as in getDevCapabilities.
        return HttpProxy.doForStringByKey(cgiUrl(ip, CGI_GET_CAPABILITY,
                "-workmode=" + workmode + "&-param=" + param), KEY_CAPABILITY);
    }

    /**
     * The current value of a parameter of a work mode; null on failure.
     */
    public static String getParameter(String ip, int workmode, int param) {
        // Sends the same query as getCapability but reads the answer from the value key.
        return HttpProxy.doForStringByKey(cgiUrl(ip, CGI_GET_PARAMETER,
                "-workmode=" + workmode + "&-param=" + param), KEY_VALUE);
    }

    public static int setParameter(String ip, int workmode, int param, String value) {
        // value is placed in the query without encoding, unlike the strings in setWifi.
        return HttpProxy.doForSuccess(cgiUrl(ip, CGI_SET_PARAMETER,
                "-workmode=" + workmode + "&-param=" + param + "&-value=" + value));
    }

    /**
     * Tells the camera the app is still there; 0 when the camera answered.
     */
    public static int keepAlive(String ip) {
        return HttpProxy.doForSuccess(cgiUrl(ip, CGI_KEEP_ALIVE, null));
    }
}
