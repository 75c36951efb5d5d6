/*
 * Splits an APK file name on hyphens into version, build date and chip fields. Any field the name
 * lacks stays an empty string, and a null name returns an all-empty instance.
 */
package com.selnelor.dv.updateapp;

import android.text.TextUtils;

public class ApkInfo {
    public static final String TAG = "ApkInfo";
    public String chip = "";
    public String version = "";
    public String buildDate = "";

    public static ApkInfo getApkInfoFromName(String name) {
        ApkInfo info = new ApkInfo();
        if (name == null)
            return info;
        // Every ".apk" is removed, then tokens map by position: 0 is skipped, 1 is version, 2 is
        // build date, 3 is chip, and later tokens are ignored. For example, "app-1.0-b7-c1.apk"
        // gives version "1.0", buildDate "b7" and chip "c1".
        String apkName = name.replace(".apk", "");
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('-');
        splitter.setString(apkName);
        int i = 0;
        for (String str : splitter) {
            switch (i) {
                case 1:
                    info.version = str;
                    break;
                case 2:
                    info.buildDate = str;
                    break;
                case 3:
                    info.chip = str;
                    break;
            }
            i++;
        }

        return info;
    }

}
