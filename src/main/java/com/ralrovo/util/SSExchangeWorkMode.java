/*
 * Names the camera's work modes as string constants and answers questions about them. It tells
 * whether a mode appears under the video or photo key of a mode map, whether the mode has a quick
 * setting and which parameter that setting uses, and which drawable shows it. exchangeWorkMode
 * maps a mode name to a short token, picking one of two tables by CameraParmeras.CURRENT_APP_TYPE.
 * workModeToResId then looks up the drawable named ic_image_ followed by that token.
 */
package com.ralrovo.util;

import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.util.ArrayList;
import java.util.HashMap;

public class SSExchangeWorkMode {

    /**
     * These values are compared with equals and used as switch labels in this class, so their
     * exact spelling and spacing decide every match.
     */
    public static final String SS_QUICK_VIDEO   = "Quick Video";
    public static final String SS_NORMAL_VIDEO = "Normal Video";
    public static final String SS_VIDEO_PHOTO   = "Video and Photo";
    public static final String SS_LAPSE_VIDEO   = "Timelapse Video";
    public static final String SS_SLOW_MOTION  = "Slow Motion";
    public static final String SS_CAR_LOOPING   = "Car Looping";
    public static final String SS_NORMAL_PHOTO = "Normal Photo";
    public static final String SS_RAW_PHOTO         = "Raw Photo";
    public static final String SS_BURST_PHOTO   = "Burst Photo";
    public static final String SS_TIMING_PHOTO  = "Timing Photo";
    public static final String SS_QUICK_STORIES = "Quick Stories";
    public static final String SS_LAPSE_PHOTO  = "Lapse Photo";
    public static final String SS_LAPSE_PHOTO_OLD  = "Timelapse Photo";
    public static final String SS_LONG_EXPOSURE  = "Long Exposure";
    public static final String SS_UNDER_WATER   = "Under Water";
    /**
     * Returns true only when the map holds a list under "video" that contains modeStr; a null map,
     * a null mode or a missing key gives false. The single | evaluates both null checks, with the
     * same result as ||.
     */
    public static boolean isVideoMode(HashMap<String,ArrayList<String>> map,String modeStr){
        if(map == null | modeStr == null){
            return false;
        }
        ArrayList<String> modeList = map.get("video");
        if(modeList != null && modeList.contains(modeStr)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Same test as isVideoMode, against the list stored under "photo".
     */
    public static boolean isPhotoMode(HashMap<String,ArrayList<String>> map,String modeStr){
        if(map == null | modeStr == null){
            return false;
        }
        ArrayList<String> modeList = map.get("photo");
        if(modeList != null && modeList.contains(modeStr)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 给出此模式下快速设置使用的是哪个关键词
     */
    public static String getFastSettingCurParamName(String mode) {
        // This check comes first so that a null mode returns before the switch, which would throw
        // NullPointerException on a null string.
        if (!isWorkModeNeedFastSetting(mode)) {
            return null;
        }
        // Example: "Timelapse Photo" and "Timelapse Video" both give "Time Lapse", and "Burst
        // Photo" gives "Number". The five cases are the same five modes accepted by
        // isWorkModeNeedFastSetting.
        switch (mode) {
            case SS_LAPSE_PHOTO_OLD:
            case SS_LAPSE_VIDEO:
                return "Time Lapse";
            case SS_BURST_PHOTO:
                return "Number";
            case SS_QUICK_STORIES:
                return "Duration";
            case SS_TIMING_PHOTO:
                return "Self-Timer";
        }
        return null;
    }

    /**
     * 此模式是否需要快速设置
     */
    public static boolean isWorkModeNeedFastSetting(String mode) {
        if (mode == null) {
            return false;
        }
        // The non-short-circuit | still runs all five equals calls; the result is the same as with
        // ||.
        return mode.equals(SSExchangeWorkMode.SS_LAPSE_VIDEO) |
                mode.equals(SSExchangeWorkMode.SS_QUICK_STORIES) |
                mode.equals(SSExchangeWorkMode.SS_TIMING_PHOTO)  |
                mode.equals(SSExchangeWorkMode.SS_LAPSE_PHOTO_OLD)  |
                mode.equals(SSExchangeWorkMode.SS_BURST_PHOTO);
    }
    /**
     * Example: for the app type handled by the else branch, "Slow Motion" becomes "slowrec", so
     * this looks up drawable ic_image_slowrec. getIdentifier returns 0 when no such drawable
     * exists.
     */
    public static int workModeToResId(String strworkmode) {
        String type = exchangeWorkMode(strworkmode);
        return ActionCamApp.getContext().getResources().getIdentifier("ic_image_" + type, "drawable", ActionCamApp.getContext().getPackageName());
    }



    public static String exchangeWorkMode(String strworkmode) {
        // The checks are separate ifs on the updated value, not else-ifs, but no replacement
        // string equals a later input, so at most one rule applies. A null strworkmode throws
        // NullPointerException at the first equals call.
        if(CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX){
            if (strworkmode.equals(SS_NORMAL_PHOTO)) {
                strworkmode = "Normal Photo_caddx";
            }
            if (strworkmode.equals(SS_NORMAL_VIDEO)) {
                strworkmode = "Normal Video_caddx";
            }
            if (strworkmode.equals(SS_RAW_PHOTO)) {
                strworkmode = "Raw_caddx";
            }
            if (strworkmode.equals(SS_LAPSE_VIDEO) ||strworkmode.equals("Lapse Video")) {
                strworkmode = "VideoLapse_caddx";
            }
            if (strworkmode.equals(SS_SLOW_MOTION)) {
                strworkmode = "SlowRec_caddx";
            }
            if (strworkmode.equals(SS_CAR_LOOPING)) {
                strworkmode = "loopvideo_caddx";
            }
            if (strworkmode.equals(SS_VIDEO_PHOTO) ||strworkmode.equals("Video+Photo")) {
                strworkmode = "VideoPhoto_caddx";
            }
            if (strworkmode.equals("Lapse Photo") ||strworkmode.equals(SS_LAPSE_PHOTO_OLD)) {
                strworkmode = "PhotoLapse_caddx";
            }
            if (strworkmode.equals(SS_TIMING_PHOTO)) {
                strworkmode = "TimerPhoto_caddx";
            }
            if (strworkmode.equals(SS_BURST_PHOTO)) {
                strworkmode = "Burst_caddx";
            }
            if (SS_LONG_EXPOSURE.equals(strworkmode)) {
                strworkmode = "Night Timelapse Photo_caddx";
            }
        }else {
            // In this table, names without a rule, such as "Normal Photo", pass unchanged to the
            // lowering step and become "normalphoto". "Lapse Video" and "Video+Photo" are accepted
            // as alternative spellings.
            if (strworkmode.equals(SS_LAPSE_VIDEO) || strworkmode.equals("Lapse Video")) {
                strworkmode = "VideoLapse";
            }
            if (strworkmode.equals(SS_SLOW_MOTION)) {
                strworkmode = "SlowRec";
            }
            if (strworkmode.equals(SS_CAR_LOOPING)) {
                strworkmode = "CarMode";
            }
            if (strworkmode.equals(SS_VIDEO_PHOTO)||strworkmode.equals("Video+Photo")) {
                strworkmode = "VideoPhoto";
            }
            if (strworkmode.equals("Lapse Photo")||strworkmode.equals(SS_LAPSE_PHOTO_OLD)) {
                strworkmode = "PhotoLapse";
            }
            if (strworkmode.equals(SS_TIMING_PHOTO)) {
                strworkmode = "TimerPhoto";
            }
            if (strworkmode.equals(SS_BURST_PHOTO)) {
                strworkmode = "Burst";
            }
            if (SS_LONG_EXPOSURE.equals(strworkmode)) {
                strworkmode = "Night Timelapse Photo";
            }
        }

        // Lowercasing and then removing every space turns the mapped name into a resource token;
        // for example, "Night Timelapse Photo" becomes "nighttimelapsephoto".
        strworkmode = strworkmode.toLowerCase();
        strworkmode = strworkmode.replace(" ", "");
        return strworkmode;
    }

    /**
     * Returns the same "photo" key that isPhotoMode reads from the mode map.
     */
    public static String getPhotoType() {
        return "photo";
    }

}
