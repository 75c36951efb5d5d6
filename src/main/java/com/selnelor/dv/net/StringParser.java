package com.selnelor.dv.net;

import com.selnelor.dv.filebrowser.obj.MediaModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Parses the camera's CGI replies. Key/value replies are lines shaped like
 * var key="value";\r\n ; the file list of getfilelistinfoios.cgi is a JSON array.
 */
public class StringParser {

    private static final String HEAD_VAR = "var ";
    private static final String MID_EQUAL = "=\"";
    private static final String TAIL_LINE = "\";\r\n";
    private static final String TAIL_QUOTE = "\";";

    /**
     * Reads every var key="value"; pair (the line end may be \r\n, \n or nothing) into map. Keys
     * and values are trimmed; a repeated key keeps its last value. Answers the number of pairs read.
     */
    public static int getKeyValueMap(String content, Map<String, String> map) {
        if (content == null || map == null) {
            return 0;
        }
        return scan(content, map, TAIL_QUOTE);
    }

    /**
     * The strict form: each pair must end with ";\r\n; reading stops at the first pair that does
     * not. Answers map.
     */
    public static Map<String, String> getMap(String content, Map<String, String> map) {
        if (content != null && map != null) {
            scan(content, map, TAIL_LINE);
        }
        return map;
    }

    /**
     * The loose form: a pair ends at "; whatever follows, so several pairs may share a line.
     * Answers map.
     */
    public static Map<String, String> getMap2(String content, Map<String, String> map) {
        if (content != null && map != null) {
            scan(content, map, TAIL_QUOTE);
        }
        return map;
    }

    private static int scan(String content, Map<String, String> map, String tail) {
        int count = 0;
        int head = content.indexOf(HEAD_VAR);
        while (head >= 0) {
            int mid = content.indexOf(MID_EQUAL, head);
            int end = mid < 0 ? -1 : content.indexOf(TAIL_QUOTE, mid + MID_EQUAL.length());
            if (mid < 0 || end < 0 || !content.startsWith(tail, end)) {
                break;
            }
            String key = content.substring(head + HEAD_VAR.length(), mid).trim();
            String value = content.substring(mid + MID_EQUAL.length(), end).trim();
            map.put(key, value);
            count++;
            head = content.indexOf(HEAD_VAR, end + tail.length());
        }
        return count;
    }

    /**
     * Reads the JSON array of getfilelistinfoios.cgi, objects with "path", "create", "time"
     * (seconds) and "size" (bytes), as strings or numbers, and appends one MediaModel per entry to
     * list. Entries without a path are skipped. Answers the number of entries added.
     */
    public static int getMediaList(String content, ArrayList<MediaModel> list) {
        if (content == null || list == null) {
            return 0;
        }
        int added = 0;
        try {
            JSONArray array = new JSONArray(content.trim());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String path = item.optString("path", "");
                if (path.length() == 0) {
                    continue;
                }
                MediaModel model = new MediaModel(path, item.optString("create", ""),
                        parseInt(item.optString("time", "0")), parseLong(item.optString("size", "0")));
                list.add(model);
                added++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return added;
    }

    private static int parseInt(String text) {
        try {
            return (int) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }
}
