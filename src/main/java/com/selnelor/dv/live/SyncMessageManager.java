package com.selnelor.dv.live;

import android.os.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the camera's sync text, {"mode":"..";"state":"..";"event":"..";"pasttime":".."} (pairs
 * separated by ';' or ','; values quoted or not; a missing value reads "null"), into a Message with
 * what 0 and the parsed state in obj.
 */
public class SyncMessageManager {

    public static final int MSG_SYNC_STATE = 0;

    private static final Pattern PAIR = Pattern.compile("\"([A-Za-z_]+)\"\\s*:\\s*(\"([^\"]*)\"|([^;,}\\s]+))");

    private static Map<String, String> parsePairs(String data) {
        Map<String, String> map = new HashMap<String, String>();
        if (data == null) {
            return map;
        }
        Matcher matcher = PAIR.matcher(data);
        while (matcher.find()) {
            String value = matcher.group(3) != null ? matcher.group(3) : matcher.group(4);
            value = value.trim();
            if (value.length() > 0 && !"null".equals(value)) {
                map.put(matcher.group(1), value);
            }
        }
        return map;
    }

    private static Long readLong(Map<String, String> map, String key) {
        String value = map.get(key);
        if (value == null) {
            return null;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The old protocol: every field is a number. Answers a Message with obj = SyncStateMessage, or
     * null when mode or state is missing or not a number. A missing event or pasttime reads 0.
     */
    public static Message parseSyncMessage(String data) {
        Map<String, String> map = parsePairs(data);
        Long mode = readLong(map, "mode");
        Long state = readLong(map, "state");
        if (mode == null || state == null) {
            return null;
        }
        Long event = readLong(map, "event");
        Long pasttime = readLong(map, "pasttime");
        SyncStateMessage message = new SyncStateMessage();
        message.mode = mode.intValue();
        message.state = state.intValue();
        message.event = event == null ? 0 : event.intValue();
        message.pasttime = pasttime == null ? 0 : pasttime.intValue();
        Message msg = Message.obtain();
        msg.what = MSG_SYNC_STATE;
        msg.obj = message;
        return msg;
    }

    /**
     * The new protocol: mode is the mode name. Answers a Message with obj = SyncStateMessageStr, or
     * null when mode or state is missing (or state is not a number). A missing event or pasttime
     * reads 0.
     */
    public static Message parseSyncMessageStr(String data) {
        Map<String, String> map = parsePairs(data);
        String mode = map.get("mode");
        Long state = readLong(map, "state");
        if (mode == null || state == null) {
            return null;
        }
        Long event = readLong(map, "event");
        Long pasttime = readLong(map, "pasttime");
        SyncStateMessageStr message = new SyncStateMessageStr();
        message.mode = mode;
        message.state = state.intValue();
        message.event = event == null ? 0L : event;
        message.pasttime = pasttime == null ? 0 : pasttime.intValue();
        Message msg = Message.obtain();
        msg.what = MSG_SYNC_STATE;
        msg.obj = message;
        return msg;
    }
}
