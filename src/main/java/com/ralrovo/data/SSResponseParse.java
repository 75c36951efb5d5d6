/*
 * Turns text replies fetched over HTTP into app beans: battery, storage card, Wi-Fi, work mode,
 * settings menus, file counts and file lists. Most replies are made of entries like var
 * key="value"; which parseMessageToMap (entries ending in quote, semicolon, CR and LF) or
 * parseMessageToMap2 (ending in quote and semicolon only) turn into a key-to-value map, and the
 * public parsers then pick keys from that map. Most parsers come in two forms, one reading an
 * OkHttp Response body and one taking text already read, with mostly the same rules. Failures are
 * caught and mostly become null, zero or an empty or partial list instead of an exception. File
 * lists are ;-separated paths or a JSON array, filtered by extension and marked downloaded when a
 * local copy exists.
 */
package com.ralrovo.data;

import android.util.Log;

import com.ralrovo.SSConstant;
import com.ralrovo.bean.SSBatteryInfo;
import com.ralrovo.bean.SSFileInfoBean;
import com.ralrovo.bean.SSRemoteFileInfo;
import com.ralrovo.bean.SSTFCardInfo;
import com.ralrovo.bean.SSWiFiInfo;
import com.ralrovo.bean.SSecondItemBean;
import com.ralrovo.bean.SSettingItemBean;
import com.ralrovo.bean.SSystemWorkState;
import com.ralrovo.ui.playback.SSRemoteSSFragment;
import com.ralrovo.ui.setting.SettingRecycleAdapter;
import com.ralrovo.util.SSFileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds no state between calls: every method is static and builds its result only from its
 * argument.
 */
public class SSResponseParse {
    public static final String SS_SUCCESS = "Success";
    private static final String TAG = SSResponseParse.class.getSimpleName();
    /**
     * The map parsers use these markers' lengths as fixed offsets: 4 characters for "var ", 2 for
     * the =" opener and 4 for the quote, semicolon, CR and LF closer. Changing a marker means
     * changing those offsets as well.
     */
    private static final String HEAD_VAR = "var ";
    private static final String MID_EQUAL_MARK = "=\"";
    private static final String TAIL_SEMICOLON = "\";\r\n";

    /**
     * Reads the whole body and trims surrounding whitespace; an IOException is logged and gives
     * null. OkHttp lets a body be read only once, so a Response handed here must not also be
     * passed to another Response parser in this class.
     */
    public static String parseToString(Response response) {
        String jsonResult = null;
        try {
            jsonResult = response.body().string();
            jsonResult = jsonResult.trim();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * Returns the comma-separated "value" entry as an array, e.g. value "A,B" gives ["A","B"].
     * Returns null when the entry is missing or empty. A null message makes the map parser throw,
     * which is caught and also gives null.
     */
    public static String[] parseDirname(String message) {
        try {
            Log.d("info", "parseGetFileCount: " + message);
            String DirnameStr = parseMessageToMap(message).get("value");
            if (DirnameStr == null || DirnameStr.length() == 0) return null;
            return DirnameStr.split(",");
        } catch (NullPointerException | NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Type 0 reads "imagecount" and any other type reads "videocount". A missing key or
     * non-numeric text is caught and yields 0, so a real count of zero looks the same as a failed
     * reply.
     */
    public static int parseGetFileCount(Response response, int type) {
        int fileCounts = 0;
        try {
            String message = response.body().string();
            Log.d("info", "parseGetFileCount: " + message);
            // 0 = photo, anything else = video
            if (type == 0) {
                fileCounts = Integer.parseInt(parseMessageToMap(message).get("imagecount"));
            } else {
                fileCounts = Integer.parseInt(parseMessageToMap(message).get("videocount"));
            }
        } catch (IOException | NullPointerException | NumberFormatException e) {
            e.printStackTrace();
        }
        return fileCounts;
    }

    /**
     * Chooses the key by type name: "Video" and "Normal" read "videocount", "Emr" reads
     * "eventcount", "Photo" reads "imagecount". Any other name, or any failure while parsing,
     * returns 0. A null type throws NullPointerException inside the try and also returns 0.
     */
    public static int parseGetFileCount(String message, String type) {
        int fileCounts = 0;
        try {
            if (type.equals("Video") || type.equals("Normal")) {
                fileCounts = Integer.parseInt(parseMessageToMap(message).get("videocount"));
            } else if (type.equals("Emr")) {
                fileCounts = Integer.parseInt(parseMessageToMap(message).get("eventcount"));
            } else if (type.equals("Photo")) {
                fileCounts = Integer.parseInt(parseMessageToMap(message).get("imagecount"));
            }
        } catch (NullPointerException | NumberFormatException e) {
            e.printStackTrace();
        }
        return fileCounts;
    }

    /**
     * 解析从服务器获取的文件列表
     */
    public static ArrayList<SSFileInfoBean> parseGetFileList(Response response, SSRemoteSSFragment.TYPE_REMOTE_FRAGMENT type) {
        ArrayList<SSFileInfoBean> fileList = new ArrayList<>();
        try {
            String filePaths = response.body().string();
            Log.d(TAG, "parseGetFileList: " + filePaths);
            // The body is a ;-separated list of paths. String.split drops trailing empty pieces
            // and the blank check below skips the rest, so "/a.MP4;/b.JPG;" gives two paths.
            String[] paths = filePaths.split(";");
            for (String path : paths) {
                if (path != null && !path.trim().equals("")) {
                    // Suffixes are lower-cased before comparing with the enum constant names, so
                    // "a.MP4" matches mp4. A video counts as downloaded when its local file or its
                    // LRV counterpart exists; a photo (jpg or dng) checks only its local path.
                    // Paths that match neither the requested type nor its extensions are dropped.
                    if (type == SSRemoteSSFragment.TYPE_REMOTE_FRAGMENT.REMOTE_VIDEO & SSFileUtil.getPathSuffix(path).toLowerCase().equals(SSConstant.SSFileFormat.mp4.name())) {
                        SSFileInfoBean fileInfo = new SSFileInfoBean(path);
                        fileInfo.setDownloaded(SSFileUtil.isFileLocalExists(fileInfo.getLocalPath()) || SSFileUtil.isFileLocalExists(fileInfo.getLocalPathLRV()));
                        fileList.add(fileInfo);
                    } else if ((type == SSRemoteSSFragment.TYPE_REMOTE_FRAGMENT.REMOTE_PHOTO)
                            & (SSFileUtil.getPathSuffix(path).toLowerCase().equals(SSConstant.SSFileFormat.jpg.name())
                            | SSFileUtil.getPathSuffix(path).toLowerCase().equals(SSConstant.SSFileFormat.dng.name()))) {
                        SSFileInfoBean fileInfo = new SSFileInfoBean(path);
                        fileInfo.setDownloaded(SSFileUtil.isFileLocalExists(fileInfo.getLocalPath()));
                        fileList.add(fileInfo);
                    }
                }
            }
        } catch (IOException | NullPointerException e) {
            // Entries added before an exception stay in the list, so a failed read returns an
            // empty or partial list, never null.
            e.printStackTrace();
        }
        return fileList;
    }

    /**
     * Same filtering as the enum overload, with 1 for video and 0 for photo; any other value
     * yields an empty list. Here a video counts as downloaded only when its local file exists; the
     * LRV copy is not checked.
     */
    public static ArrayList<SSFileInfoBean> parseGetFileList(Response response, int type) {
        ArrayList<SSFileInfoBean> fileList = new ArrayList<>();
        try {
            String filePaths = response.body().string();
            Log.d(TAG, "parseGetFileList: " + filePaths);
            String[] paths = filePaths.split(";");
            for (String path : paths) {
                if (path != null && !path.trim().equals("")) {
                    // 1 = video, 0 = photo
                    if (type == 1 && SSFileUtil.getPathSuffix(path).toLowerCase().equals(SSConstant.SSFileFormat.mp4.name())) {
                        SSFileInfoBean fileInfo = new SSFileInfoBean(path);
                        fileInfo.setDownloaded(SSFileUtil.isFileLocalExists(fileInfo.getLocalPath()));
                        fileList.add(fileInfo);
                    } else if (type == 0
                            && (SSFileUtil.getPathSuffix(path).toLowerCase().equals(SSConstant.SSFileFormat.jpg.name())
                            | SSFileUtil.getPathSuffix(path).toLowerCase().equals(SSConstant.SSFileFormat.dng.name()))) {
                        SSFileInfoBean fileInfo = new SSFileInfoBean(path);
                        fileInfo.setDownloaded(SSFileUtil.isFileLocalExists(fileInfo.getLocalPath()));
                        fileList.add(fileInfo);
                    }
                }
            }
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        return fileList;
    }

    /**
     * Text form keyed by type name: "Video", "Normal" and "Emr" all keep mp4 paths and check both
     * the local and LRV copies, while "Photo" keeps jpg and dng. Any other name gives an empty
     * list. A null text or null type throws NullPointerException before anything is added, which
     * is caught, so the list comes back empty.
     */
    public static ArrayList<SSFileInfoBean> parseGetFileList(String filePaths, String type) {
        ArrayList<SSFileInfoBean> fileList = new ArrayList<>();
        try {
            Log.d(TAG, "parseGetFileList: " + filePaths);
            String[] paths = filePaths.split(";");
            for (String path : paths) {
                if (path != null && !path.trim().equals("")) {
                    if ((type.equals("Video") || type.equals("Normal")) && SSFileUtil.getPathSuffix(path).toLowerCase().equals(SSConstant.SSFileFormat.mp4.name())) {
                        SSFileInfoBean fileInfo = new SSFileInfoBean(path);
                        fileInfo.setDownloaded(SSFileUtil.isFileLocalExists(fileInfo.getLocalPath()) || SSFileUtil.isFileLocalExists(fileInfo.getLocalPathLRV()));
                        fileList.add(fileInfo);
                    } else if ((type.equals("Emr")) && SSFileUtil.getPathSuffix(path).toLowerCase().equals(SSConstant.SSFileFormat.mp4.name())) {
                        SSFileInfoBean fileInfo = new SSFileInfoBean(path);
                        fileInfo.setDownloaded(SSFileUtil.isFileLocalExists(fileInfo.getLocalPath()) || SSFileUtil.isFileLocalExists(fileInfo.getLocalPathLRV()));
                        fileList.add(fileInfo);
                    } else if (type.equals("Photo")
                            && (SSFileUtil.getPathSuffix(path).toLowerCase().equals(SSConstant.SSFileFormat.jpg.name())
                            | SSFileUtil.getPathSuffix(path).toLowerCase().equals(SSConstant.SSFileFormat.dng.name()))) {
                        SSFileInfoBean fileInfo = new SSFileInfoBean(path);
                        fileInfo.setDownloaded(SSFileUtil.isFileLocalExists(fileInfo.getLocalPath()));
                        fileList.add(fileInfo);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return fileList;
    }

    /**
     * Copies the path, size, create and time entries into a new SSRemoteFileInfo; missing keys
     * leave those fields null. The object is returned even when reading fails, so callers always
     * get a non-null result whose fields may all be unset.
     */
    public static SSRemoteFileInfo parseGetFileInfo(Response response) {
        SSRemoteFileInfo remoteFileInfo = new SSRemoteFileInfo();
        try {
            String response_str = response.body().string();
            HashMap<String, String> stringMap = parseMessageToMap(response_str);
            remoteFileInfo.setPath(stringMap.get("path"));
            remoteFileInfo.setSize(stringMap.get("size"));
            remoteFileInfo.setCreateTime(stringMap.get("create"));
            remoteFileInfo.setTime(stringMap.get("time"));
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        return remoteFileInfo;
    }

    /**
     * Text form of the method above; a null message leaves every field unset rather than returning
     * null.
     */
    public static SSRemoteFileInfo parseGetFileInfo(String message) {
        SSRemoteFileInfo remoteFileInfo = new SSRemoteFileInfo();
        try {
            HashMap<String, String> stringMap = parseMessageToMap(message);
            remoteFileInfo.setPath(stringMap.get("path"));
            remoteFileInfo.setSize(stringMap.get("size"));
            remoteFileInfo.setCreateTime(stringMap.get("create"));
            remoteFileInfo.setTime(stringMap.get("time"));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return remoteFileInfo;
    }

    /**
     * 解析从服务器获取的文件列表
     */
    public static ArrayList<SSFileInfoBean> parseGetFileListAndInfo(Response response, SSRemoteSSFragment.TYPE_REMOTE_FRAGMENT type) {
        ArrayList<SSFileInfoBean> fileList = new ArrayList<>();
        try {
            String filePaths = response.body().string();
            // The body must be a JSON array of objects whose path, create, time and size members
            // are JSON strings, as the casts below rely on that.
            JSONArray jsonArray = new JSONArray(filePaths);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                String path = (String) jsonObject.get("path");
                String create = (String) jsonObject.get("create");
                String time = (String) jsonObject.get("time");
                String size = (String) jsonObject.get("size");
                SSFileInfoBean fileInfo = new SSFileInfoBean(path);
                fileInfo.setCreateTime(create);
                fileInfo.setVideoTime(time);
                fileInfo.setFileSize(size);
                // The downloaded flag is computed before the type filter, so it runs even for
                // entries that are then dropped. Only the local path is checked, not the LRV copy.
                fileInfo.setDownloaded(SSFileUtil.isFileLocalExists(fileInfo.getLocalPath()));
                if ((type == SSRemoteSSFragment.TYPE_REMOTE_FRAGMENT.REMOTE_VIDEO) & SSFileUtil.getPathSuffix(path).toLowerCase().equals(SSConstant.SSFileFormat.mp4.name())) {
                    fileList.add(fileInfo);
                } else if ((type == SSRemoteSSFragment.TYPE_REMOTE_FRAGMENT.REMOTE_PHOTO)
                        & (SSFileUtil.getPathSuffix(path).toLowerCase().equals(SSConstant.SSFileFormat.jpg.name())
                        | SSFileUtil.getPathSuffix(path).toLowerCase().equals(SSConstant.SSFileFormat.dng.name()))) {
                    fileList.add(fileInfo);
                }
            }
        } catch (IOException | NullPointerException | JSONException e) {
            e.printStackTrace();
            // Unlike the ;-list parsers, any failure, including a member missing from an object
            // (get throws JSONException), discards the partial list and returns null.
            return null;
        }
        return fileList;
    }

    /**
     * Uses parseMessageToMap2 because these entries end with quote and semicolon without CR LF.
     * Both "video" and "photo" must be present; if either is missing, split on null throws and the
     * method returns null. Example: video="1080P,720P" gives a two-element list under "video".
     */
    public static HashMap<String, ArrayList<String>> parseGetAllWorkMode(Response response) {
        try {
            String allWorkModeStr = response.body().string();
            HashMap<String, ArrayList<String>> hashMap = new HashMap<>();
            HashMap<String, String> stringHashMap = parseMessageToMap2(allWorkModeStr);
            ArrayList<String> video = new ArrayList<>(Arrays.asList(stringHashMap.get("video").split(",")));
            ArrayList<String> photo = new ArrayList<>(Arrays.asList(stringHashMap.get("photo").split(",")));
            hashMap.put("video", video);
            hashMap.put("photo", photo);
            return hashMap;
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * In this text form only "video" is required; "photo" is added only when present, so the
     * returned map may hold a single key.
     */
    public static HashMap<String, ArrayList<String>> parseGetAllWorkMode(String message) {
        try {
            String allWorkModeStr = message;
            HashMap<String, ArrayList<String>> hashMap = new HashMap<>();
            HashMap<String, String> stringHashMap = parseMessageToMap2(allWorkModeStr);
            ArrayList<String> video = new ArrayList<>(Arrays.asList(stringHashMap.get("video").split(",")));
            hashMap.put("video", video);
            if (stringHashMap.get("photo") != null) {
                ArrayList<String> photo = new ArrayList<>(Arrays.asList(stringHashMap.get("photo").split(",")));
                hashMap.put("photo", photo);
            }
            return hashMap;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the "workmode" entry, or null when it is missing or the body cannot be read.
     */
    public static String parseGetCurWorkMode(Response response) {
        try {
            String curWorkMode = response.body().string();
            HashMap<String, String> stringHashMap1 = parseMessageToMap2(curWorkMode);
            return stringHashMap1.get("workmode");
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String parseGetCurWorkMode(String message) {
        try {
            HashMap<String, String> stringHashMap1 = parseMessageToMap2(message);
            return stringHashMap1.get("workmode");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the whole parsed map so callers can read keys beyond workmode; a null message gives
     * null, while text with no entries gives an empty map.
     */
    public static HashMap<String, String> parseGetCurWorkModeForMap(String message) {
        try {
            return parseMessageToMap2(message);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Charging and AC flags are true only for the exact text "1"; any other value or a missing key
     * gives false. Capacity outside 0 to 100 becomes 0, e.g. "150" or "-1" gives 0, and a missing
     * capacity also gives 0. Non-numeric capacity throws NumberFormatException, which is caught,
     * so the result is null rather than a bean.
     */
    public static SSBatteryInfo parseGetBatteryInfo(Response response) {
        SSBatteryInfo ssBatteryInfo = null;
        try {
            String batteryInfo = response.body().string();
            HashMap<String, String> batteryMap = parseMessageToMap(batteryInfo);
            boolean isCharging = batteryMap.get("charge") != null && batteryMap.get("charge").equals("1");
            boolean isACConnected = batteryMap.get("ac") != null && batteryMap.get("ac").equals("1");
            int electric = 0;
            if (batteryMap.get("capacity") != null) {
                electric = Integer.parseInt(batteryMap.get("capacity"));
                if (electric > 100 || electric < 0) electric = 0;
            }
            ssBatteryInfo = new SSBatteryInfo(electric, isCharging, isACConnected);
        } catch (IOException | NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        return ssBatteryInfo;
    }

    public static SSBatteryInfo parseGetBatteryInfo(String message) {
        SSBatteryInfo ssBatteryInfo = null;
        try {
            HashMap<String, String> batteryMap = parseMessageToMap(message);
            boolean isCharging = batteryMap.get("charge") != null && batteryMap.get("charge").equals("1");
            boolean isACConnected = batteryMap.get("ac") != null && batteryMap.get("ac").equals("1");
            int electric = 0;
            if (batteryMap.get("capacity") != null) {
                electric = Integer.parseInt(batteryMap.get("capacity"));
                if (electric > 100 || electric < 0) electric = 0;
            }
            ssBatteryInfo = new SSBatteryInfo(electric, isCharging, isACConnected);
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        return ssBatteryInfo;
    }

    public static SSTFCardInfo parseGetSdCardInfo(Response response) {
        SSTFCardInfo ssTFCardInfo = null;
        try {
            String tfCardInfo = response.body().string();
            HashMap<String, String> tfCardMap = parseMessageToMap(tfCardInfo);
            SSTFCardInfo.TFCardState curState = null;
            // A missing sdstatus throws NullPointerException here; the catch below is empty, so
            // the method quietly returns null.
            if (tfCardMap.get("sdstatus").equals("1")) {
                curState = SSTFCardInfo.TFCardState.NORMAL;
            } else if (tfCardMap.get("sdstatus").equals("3")) {
                curState = SSTFCardInfo.TFCardState.FULL;
            } else if (tfCardMap.get("sdstatus").equals("0") || tfCardMap.get("sdstatus").equals("2")) {
                curState = SSTFCardInfo.TFCardState.NONE;
            } else {
                curState = SSTFCardInfo.TFCardState.ERROR;
            }
            // Sizes arrive as text ending in " MB", which is stripped before parsing; -1 marks an
            // absent value. Used space is total minus free: total "30000 MB" and free "12000 MB"
            // give total 30000 and used 18000. If total is absent but free is present, used
            // becomes -1 minus free. Text without that exact suffix, such as "30000MB", fails to
            // parse and gives null.
            int total = -1;
            if (tfCardMap.get("sdtotalspace") != null) {
                total = Integer.parseInt(tfCardMap.get("sdtotalspace").replace(" MB", ""));
            }
            int used = -1;
            if (tfCardMap.get("sdfreespace") != null) {
                used = total - Integer.parseInt(tfCardMap.get("sdfreespace").replace(" MB", ""));
            }
            ssTFCardInfo = new SSTFCardInfo(curState, total, used);
        } catch (IOException | NullPointerException | NumberFormatException e) {
        }
        return ssTFCardInfo;
    }

    public static SSTFCardInfo parseGetSdCardInfo(String message) {
        SSTFCardInfo ssTFCardInfo = null;
        try {
            HashMap<String, String> tfCardMap = parseMessageToMap(message);
            SSTFCardInfo.TFCardState curState = null;
            if (tfCardMap.get("sdstatus").equals("1")) {
                curState = SSTFCardInfo.TFCardState.NORMAL;
            } else if (tfCardMap.get("sdstatus").equals("3")) {
                curState = SSTFCardInfo.TFCardState.FULL;
            } else if (tfCardMap.get("sdstatus").equals("0") || tfCardMap.get("sdstatus").equals("2")) {
                curState = SSTFCardInfo.TFCardState.NONE;
            } else {
                curState = SSTFCardInfo.TFCardState.ERROR;
            }
            int total = -1;
            if (tfCardMap.get("sdtotalspace") != null) {
                total = Integer.parseInt(tfCardMap.get("sdtotalspace").replace(" MB", ""));
            }
            int used = -1;
            if (tfCardMap.get("sdfreespace") != null) {
                used = total - Integer.parseInt(tfCardMap.get("sdfreespace").replace(" MB", ""));
            }
            // Only this text form treats a zero total as no card, overriding whatever sdstatus
            // said.
            if (total == 0) {
                curState = SSTFCardInfo.TFCardState.NONE;
            }
            ssTFCardInfo = new SSTFCardInfo(curState, total, used);
        } catch (NullPointerException | NumberFormatException e) {
        }
        return ssTFCardInfo;
    }

    /**
     * Returns the "value" entry, or null when it is missing or the body cannot be read.
     */
    public static String parseGetResolution(Response response) {
        try {
            String resolution = response.body().string();
            HashMap<String, String> resolutionMap = parseMessageToMap(resolution);
            return resolutionMap.get("value");
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String parseGetResolution(String message) {
        try {
            HashMap<String, String> resolutionMap = parseMessageToMap(message);
            return resolutionMap.get("value");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The reply holds "item", a comma list of choices, and "value", the current choice. A missing
     * item throws and gives null, while a missing value gives a bean with a null current item.
     * Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or remove
     * elements.
     */
    public static SSecondItemBean parseGetSecondItem(Response response) {
        try {
            String subMenuInfo = response.body().string();
            Log.d(TAG, "parseGetSecondItem: " + subMenuInfo);
            HashMap<String, String> subMenuMap = parseMessageToMap(subMenuInfo);
            List<String> items = Arrays.asList(subMenuMap.get("item").split(","));
            String curItem = subMenuMap.get("value");
            return new SSecondItemBean(items, curItem);
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static SSecondItemBean parseGetSecondItem(String message) {
        try {
            Log.d(TAG, "parseGetSecondItem: " + message);
            HashMap<String, String> subMenuMap = parseMessageToMap(message);
            List<String> items = Arrays.asList(subMenuMap.get("item").split(","));
            String curItem = subMenuMap.get("value");
            return new SSecondItemBean(items, curItem);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the "value" entry, or null when it is missing or the body cannot be read.
     */
    public static String parseGetFastSetting(Response response) {
        try {
            String body = response.body().string();
            HashMap<String, String> valueMap = parseMessageToMap(body);
            return valueMap.get("value");
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String parseGetFastSetting(String message) {
        try {
            HashMap<String, String> valueMap = parseMessageToMap(message);
            return valueMap.get("value");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<SSettingItemBean> parseGetPrimaryMenuItem(Response response) {
        try {
            String subMenuInfo = response.body().string();
            // The reply has "item", a comma list of setting names, and "cur", their current values
            // in the same order; a missing item or cur throws and gives null.
            HashMap<String, String> subMenuMap = parseMessageToMap2(subMenuInfo);
            String items = subMenuMap.get("item");
            // Empty value slots are padded with "-" so splitting keeps one piece per item, since
            // String.split drops trailing empty strings. Example: ",ON,,1080P," becomes
            // "-,ON,-,1080P,-", giving five values.
            String values = subMenuMap.get("cur").replace(",,", ",-,");
            if (values.startsWith(",")) {
                values = "-" + values;
            }
            if (values.endsWith(",")) {
                values += "-";
            }
            String[] itemArr = items.split(",");
            String[] valueArr = values.split(",");

            // Returns null when names and values do not pair up one to one.
            if (itemArr.length != valueArr.length) return null;

            ArrayList<SSettingItemBean> itemBeans = new ArrayList<>();
            for (int i = 0; i < itemArr.length; i++) {
                SettingRecycleAdapter.SettingItemType settingItemType;
                // ON or OFF makes a switch row, an empty or "-" value a click row with no value
                // stored, anything else a select row holding the value. The empty case still
                // occurs because replace works on non-overlapping pairs: ",,," becomes "-,-,,-"
                // after padding and splits to "-", "-", "", "-".
                if (valueArr[i].equals("ON") | valueArr[i].equals("OFF")) {
                    settingItemType = SettingRecycleAdapter.SettingItemType.SWITCH;
                } else if (valueArr[i].equals("") | valueArr[i].equals("-")) {
                    settingItemType = SettingRecycleAdapter.SettingItemType.CLICK;
                } else {
                    settingItemType = SettingRecycleAdapter.SettingItemType.SELECT;
                }
                SSettingItemBean settingItemBean = new SSettingItemBean(settingItemType, itemArr[i]);
                if (settingItemType != SettingRecycleAdapter.SettingItemType.CLICK) {
                    settingItemBean.setItemValue(valueArr[i]);
                }
                itemBeans.add(settingItemBean);
            }
            return itemBeans;
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<SSettingItemBean> parseGetPrimaryMenuItem(String message) {
        try {
            HashMap<String, String> subMenuMap = parseMessageToMap2(message);
            String items = subMenuMap.get("item");
            String values = subMenuMap.get("cur").replace(",,", ",-,");
            if (values.startsWith(",")) {
                values = "-" + values;
            }
            if (values.endsWith(",")) {
                values += "-";
            }
            String[] itemArr = items.split(",");
            String[] valueArr = values.split(",");

            if (itemArr.length != valueArr.length) return null;

            ArrayList<SSettingItemBean> itemBeans = new ArrayList<>();
            for (int i = 0; i < itemArr.length; i++) {
                SettingRecycleAdapter.SettingItemType settingItemType;
                if (valueArr[i].equals("ON") | valueArr[i].equals("OFF")) {
                    settingItemType = SettingRecycleAdapter.SettingItemType.SWITCH;
                } else if (valueArr[i].equals("") | valueArr[i].equals("-")) {
                    settingItemType = SettingRecycleAdapter.SettingItemType.CLICK;
                } else {
                    settingItemType = SettingRecycleAdapter.SettingItemType.SELECT;
                }
                SSettingItemBean settingItemBean = new SSettingItemBean(settingItemType, itemArr[i]);
                if (settingItemType != SettingRecycleAdapter.SettingItemType.CLICK) {
                    settingItemBean.setItemValue(valueArr[i]);
                }
                itemBeans.add(settingItemBean);
            }
            return itemBeans;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads "wifissid" and "wifikey"; missing keys give a bean with null fields rather than a null
     * result.
     */
    public static SSWiFiInfo parseGetWiFi(Response response) {
        try {
            String wifiInfo = response.body().string();
            HashMap<String, String> wiFiInfoMap = parseMessageToMap(wifiInfo);
            String wiFiAccount = wiFiInfoMap.get("wifissid");
            String wiFiPassword = wiFiInfoMap.get("wifikey");
            return new SSWiFiInfo(wiFiAccount, wiFiPassword);
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static SSWiFiInfo parseGetWiFi(String message) {
        try {
            HashMap<String, String> wiFiInfoMap = parseMessageToMap(message);
            String wiFiAccount = wiFiInfoMap.get("wifissid");
            String wiFiPassword = wiFiInfoMap.get("wifikey");
            return new SSWiFiInfo(wiFiAccount, wiFiPassword);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A missing or non-numeric state, event or pasttime makes Integer.parseInt throw
     * NumberFormatException, so the result is null; a missing mode only leaves the mode null.
     */
    public static SSystemWorkState parseGetAllInfo(Response response) {
        try {
            String allInfo = response.body().string();
            HashMap<String, String> allInfoMap = parseMessageToMap(allInfo);
            String workMode = allInfoMap.get("mode");
            int recordState = Integer.parseInt(allInfoMap.get("state"));
            int emrNum = Integer.parseInt(allInfoMap.get("event"));
            int recordTime = Integer.parseInt(allInfoMap.get("pasttime"));
            return new SSystemWorkState(workMode, recordState, emrNum, recordTime);
        } catch (IOException | NullPointerException | NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Accepts two reply formats: text containing "var" goes through the var-entry map, text
     * containing "-222" gives null, and anything else is read as a JSON object with the same keys.
     * The "var" check runs first, so a var-format reply that also contains "-222" is still parsed.
     */
    public static SSystemWorkState parseGetAllInfo(String message) {
        if (message == null){
            return null;
        }
        if (message.contains("var")) {
            try {
                HashMap<String, String> allInfoMap = parseMessageToMap(message);
                String workMode = allInfoMap.get("mode");
                int recordState = Integer.parseInt(allInfoMap.get("state"));
                int emrNum = Integer.parseInt(allInfoMap.get("event"));
                int recordTime = Integer.parseInt(allInfoMap.get("pasttime"));
                return new SSystemWorkState(workMode, recordState, emrNum, recordTime);
            } catch (NullPointerException | NumberFormatException e) {
                e.printStackTrace();
            }
            return null;
        } else if (message.contains("-222")){
            return null;
        } else {
            try {
                JSONObject jsonObject = null;
                // nextValue may return an array, string or number; the cast then throws
                // ClassCastException, which is caught and gives null. getString and getInt throw
                // JSONException for missing members, and getInt also accepts numbers written as
                // strings.
                jsonObject = (JSONObject) new JSONTokener(message).nextValue();
                String workMode = jsonObject.getString("mode");
                int recordState = jsonObject.getInt("state");
                int emrNum = jsonObject.getInt("event");
                int recordTime = jsonObject.getInt("pasttime");
                return new SSystemWorkState(workMode, recordState, emrNum, recordTime);
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Scans left to right for entries of the form var key="value"; followed by CR LF. For each
     * "var " it finds the next =" and the next closing marker and stores the trimmed text between
     * them; a later duplicate key overwrites an earlier one. Example: var a="1";\r\nvar b="2";\r\n
     * gives {a=1, b=2}. Scanning stops at the first entry whose markers are missing or out of
     * order, so later entries are lost. A null message throws NullPointerException to the caller.
     */
    public static HashMap<String, String> parseMessageToMap(String message) throws NullPointerException, NumberFormatException {
        int curIndex = 0;
        int indexHead = 0;
        int indexMid = 0;
        int indexTail = 0;

        HashMap<String, String> result = new HashMap<>();

        indexHead = message.indexOf(HEAD_VAR, curIndex);
        while (indexHead >= 0) {
            indexMid = message.indexOf(MID_EQUAL_MARK, indexHead);
            indexTail = message.indexOf(TAIL_SEMICOLON, indexHead);
            if (indexHead < indexMid && indexMid < indexTail) {
                result.put(message.substring(indexHead + 4, indexMid).trim()
                        , message.substring(indexMid + 2, indexTail).trim());
            } else break;
            // Resumes after the 4-character closing marker so the next search starts past this
            // entry.
            curIndex = indexTail + 4;
            indexHead = message.indexOf(HEAD_VAR, curIndex);
        }
        return result;
    }

    /**
     * Same scan as parseMessageToMap, but the closing marker is only quote and semicolon, so
     * entries may sit on one line, e.g. var video="A,B";var photo="C"; gives both keys.
     */
    public static HashMap<String, String> parseMessageToMap2(String message) throws NullPointerException, NumberFormatException {
        int curIndex = 0;
        int indexHead = 0;
        int indexMid = 0;
        int indexTail = 0;

        HashMap<String, String> result = new HashMap<>();

        indexHead = message.indexOf(HEAD_VAR, curIndex);
        while (indexHead >= 0) {
            indexMid = message.indexOf(MID_EQUAL_MARK, indexHead);
            indexTail = message.indexOf("\";", indexHead);
            if (indexHead < indexMid && indexMid < indexTail) {
                result.put(message.substring(indexHead + 4, indexMid).trim()
                        , message.substring(indexMid + 2, indexTail).trim());
            } else break;
            // Resumes after the 2-character closing marker.
            curIndex = indexTail + 2;
            indexHead = message.indexOf(HEAD_VAR, curIndex);
        }
        return result;
    }
}
