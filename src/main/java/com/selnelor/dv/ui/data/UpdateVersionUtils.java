/*
 * Decides whether a firmware file bundled under assets/fw is newer than the camera's software
 * version and records the result in static CameraParmeras fields. IsNeedUpdateNewVersion reads the
 * name and softversion from DV.cameraInfors. It hands them to checkFwUpdate, which matches asset
 * file names by model prefix and compares shortened version strings with compareVersion. Static
 * helpers also read a raw resource or an InputStream into a string.
 */
package com.selnelor.dv.ui.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.updateapp.UpdateInforJsonMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class UpdateVersionUtils {
    private static UpdateVersionUtils instance;
    private static Context mContext;

    public static UpdateVersionUtils getInstance(Context context) {
        if (instance == null) {
            // Storing the application context keeps the singleton from holding an activity; only
            // the first caller's context is used.
            mContext = context.getApplicationContext();
            instance = new UpdateVersionUtils();
        }
        return instance;
    }

    private UpdateVersionUtils() {

    }

    /**
     * Returns the text after the last dot, so "1.2.3" gives "3". With no dot, or a dot only at
     * index 0, the whole string is returned; null or empty gives "".
     */
    private String getDateByVersion(String Version) {
        if (Version == null || Version.length() == 0) return "";
        int index = Version.lastIndexOf(".");
        if (index <= 0) return Version;
        return Version.substring(index + 1);
    }


    private String getVersionString() throws IndexOutOfBoundsException {
        if (TextUtils.isEmpty(DV.cameraInfors.getSoftversion())) {
            return null;
        }
        String str = DV.cameraInfors.getSoftversion();
        str = str.substring(0, str.lastIndexOf("."));
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return str;
    }

    /**
     * Removes all dots and compares the rest as integers, so "2.0.9" against "2.1.0" compares 209
     * with 210 and returns true. A null argument gives false, and non-digits throw
     * NumberFormatException.
     */
    private boolean compareVersion(String nowVersion, String newVersion) {
        if (nowVersion == null | newVersion == null) {
            return false;
        } else {
            return (Integer.parseInt(nowVersion.replace(".", "")) < Integer.parseInt(newVersion.replace(".", "")));
        }
    }

    /**
     * Scans assets/fw for the first file whose model prefix matches and whose version is newer.
     * Returns its asset path and file name, or null when none is found or an exception is thrown.
     */
    private Pair<String, String> checkFwUpdate(String mode, String nowVersion) {
        try {
            String[] strs = mode.split("-");
            Log.d("yunqi_debug_data", "checkFwUpdate: " + getDateByVersion(nowVersion));
            String currentVersion = getVersionString();
            Log.d("yunqi_debug_Version", "checkFwUpdate: "+currentVersion);

            // Only the part of the camera name before the first '-' is matched, lowercased, so
            // "AB-C" gives "ab".
            if (strs.length >= 1) mode = strs[0].toLowerCase();
            for (String line : mContext.getAssets().list("fw")) {
                Log.d("yunqi_debug_list", "checkFwUpdate: " + line);
                Log.d("yunqi_debug_mode", "checkFwUpdate: " + mode);
                Log.d("yunqi_debug_string", "checkFwUpdate: " + line.toLowerCase());
                if (line.startsWith("upgrade_")) line = line.replace("upgrade_", "");
                if (!line.toLowerCase().startsWith(mode + "_")) continue;
                String ls[] = line.split("_");
                // After the prefix is removed, a name must split into exactly two parts on '_',
                // such as "ab_2.1.0.3.20.bin". The loop then drops the last three dot-parts,
                // giving "2.1.0". A version with fewer than three dots throws in substring, and
                // the catch turns that into null for the whole scan.
                if (ls.length == 2) {
                    String version = ls[1];
                    for (int i = 0; i < 3; i++) {
                        version = version.substring(0, version.lastIndexOf("."));
                    }
                    Log.d("yunqi_debug_version", "checkFwUpdate: " + version);
                    if ((compareVersion(currentVersion, version))) {
                        line = "upgrade_" + line;
                        // The upgrade_ prefix is put back, giving the asset path
                        // "fw/upgrade_ab_2.1.0.3.20.bin" with the file name as the second value.
                        return Pair.create("fw/" + line, new File(line).getName());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断是否需要进行新版本固件更新
     *
     * @return
     */
    public boolean IsNeedUpdateNewVersion() {
        //需要进行版本判断
        boolean isNeedUpdate = false;
        // When the camera name or softversion is null, nothing is changed and false is returned.
        // Otherwise MustUpdate is always overwritten, while the source path and file name are set
        // only when an update is found.
        if (DV.cameraInfors.getSoftversion() != null
                && DV.cameraInfors.getName() != null) {

            String nowVersions[] = DV.cameraInfors.getSoftversion().split("\\.");
            String nowModel = DV.cameraInfors.getName();
            String nowVersion = DV.cameraInfors.getSoftversion();

            Pair<String, String> data = null;
            if (!TextUtils.isEmpty(nowModel) & !TextUtils.isEmpty(nowVersion))
                data = checkFwUpdate(nowModel, nowVersion);

            //有新的固件更新
            if (data != null) {
                isNeedUpdate = true;
            }
            if (isNeedUpdate) {
                CameraParmeras.UpdateFirmSource = data.first;
                CameraParmeras.UpdateFirmVersionName = data.second;
            }
            CameraParmeras.MustUpdate = isNeedUpdate;

            Log.d("546456456", "IsNeedUpdateNewVersion:  --------aaa---------   " + nowModel);
        }

        Log.d("546456456", "IsNeedUpdateNewVersion:  --------bbb-----------   " + isNeedUpdate);
        return isNeedUpdate;
    }

    /**
     * Parses a JSON array into UpdateInforJsonMode objects and copies them into a new ArrayList.
     */
    private ArrayList<UpdateInforJsonMode> parseJSONWithGSON(String jsonStr) {
        ArrayList<UpdateInforJsonMode> lists = new ArrayList<>();
        Gson gson = new Gson();
        //解析json数组,使用TypeToken
        List<UpdateInforJsonMode> list = gson.fromJson(jsonStr, new TypeToken<List<UpdateInforJsonMode>>() {
        }.getType());
        lists.addAll(list);
        return lists;
    }

    /**
     * 读取 raw 资源文件内容为字符串
     */
    public static String get(Context context, int resId) {
        InputStream is = context.getResources().openRawResource(resId);
        return read(is);
    }

    /**
     * 从输入流中读取数据
     *
     * @param is 输入流
     * @return String - 字符串
     */
    public static String read(InputStream is) {
        return read(is, "utf-8");
    }

    /**
     * Reads line by line and appends "\n" after each line, so the result always ends with a
     * newline. A null stream or a read error gives "".
     */
    public static String read(InputStream is, String charset) {
        if (is != null) {
            try {
                String line = "";
                BufferedReader br = new BufferedReader(new InputStreamReader(is, charset));
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                return sb.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
