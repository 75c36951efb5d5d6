/*
 * Describes a firmware package by chip, sensor, OS, hardware feature, version and build date,
 * parsed from a package name. getInstanceFromDeviceAttr joins the device's name and software
 * version with an underscore and hands the result to parseNewFirmwareInfo. Fields that cannot be
 * parsed stay empty strings.
 */
package com.selnelor.dv.updateapp;

import android.text.TextUtils;
import android.util.Log;

import com.selnelor.dv.biz.Common;

public class FirmwareInfo {
    public static final String TAG = "FirmwareInfo";
    public String chip = "";
    public String sensor = "";
    public String OS = "";
    public String hardwareFeature = "";
    public String firmwareVersion = "";
    public String buildDate = "";

    private static void parseOldFirmwareInfo(String packageName, FirmwareInfo info) {
        String name = packageName.replace(".sw", "");
        name = name.replace("HiCam", "");
        int index;
        if (name.contains("V1"))
            info.sensor = "mn34220";
        else if (name.contains("V2"))
            info.sensor = "imx117";

        index = name.indexOf('V');
        if (index > 0) {
            info.chip = name.substring(0, index);
        }
        int index2 = name.lastIndexOf("_T");
        info.buildDate = "20" + name.substring(index2 + 2);
        info.firmwareVersion = name.substring(index + 3, index2);
    }

    private static void parseNewFirmwareInfo(String packageName, FirmwareInfo info) {
        String name = packageName.replace(".sw", "");
        // The first underscore splits the name into a hyphen-separated descriptor and a version
        // part. A missing or leading underscore leaves every field empty.
        int index = name.indexOf('_');
        if (index <= 0) {
            Log.d(TAG, "parseNewFirmwareInfo() packageName is wrong.");
            return;
        }

        String namePart1 = name.substring(0, index);
        String namePart2 = name.substring(index + 1);
        // The last dot separates the version from the build date: "1.2.3.b7" gives firmwareVersion
        // "1.2.3" and buildDate "b7". With no dot, or a dot at the start, both fields stay empty.
        index = namePart2.lastIndexOf('.');
        if (index > 0) {
            info.firmwareVersion = namePart2.substring(0, index);
            info.buildDate = namePart2.substring(index + 1);
        }

        // Descriptor tokens map by position: 0 and 1 are skipped, then 2 is chip, 3 is sensor, 4
        // is OS and 5 is hardware feature. So "a-b-c-d-e-f" gives chip "c" through hardwareFeature
        // "f".
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('-');
        splitter.setString(namePart1);
        int i = 0;
        for (String str : splitter) {
            switch (i) {
                case 2:
                    info.chip = str;
                    break;
                case 3:
                    info.sensor = str;
                    break;
                case 4:
                    info.OS = str;
                    break;
                case 5:
                    info.hardwareFeature = str;
                    break;
            }
            i++;
        }
    }

    public static FirmwareInfo getInstanceFromDeviceAttr(Common.DeviceAttr deviceAttr) {
        FirmwareInfo info = new FirmwareInfo();

        // A null attribute set or a null software version yields an all-empty instance instead of
        // an exception.
        if (deviceAttr == null || deviceAttr.softVersion == null) {
            Log.d(TAG, "deviceAttr is null or deviceAttr.softVersion is null");
            return info;
        }

        String packageName = deviceAttr.name + "_" + deviceAttr.softVersion;
        parseNewFirmwareInfo(packageName, info);

        return info;
    }


}
