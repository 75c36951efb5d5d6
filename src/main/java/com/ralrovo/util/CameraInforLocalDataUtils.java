/*
 * Keeps one CameraInfors object in a private SharedPreferences file, stored as a Gson JSON string
 * under a single key and reached through a lazily created singleton. setCameraInfors serializes
 * and commits the object. getCameraInfors and getIs_down_success both read and parse that same
 * entry, and both return null when nothing has been stored yet.
 */
package com.ralrovo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.ui.model.CameraInfors;

public class CameraInforLocalDataUtils {


    private final String FILE_NAME = "my_cameraInfors";
    private final String KEY = "cameraInfor";
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private static CameraInforLocalDataUtils cameraInforLocalDataUtils;

    /**
     * Opens the preferences through the application context, so getInstance only works once that
     * context is available. One editor is created here and reused for every later write.
     */
    private CameraInforLocalDataUtils() {
        sp = ActionCamApp.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * Double-checked locking creates the instance on the first call; every later call returns that
     * same object.
     */
    public static CameraInforLocalDataUtils getInstance() {
        if (cameraInforLocalDataUtils == null) {
            synchronized (CameraInforLocalDataUtils.class) {
                if (cameraInforLocalDataUtils == null) {
                    cameraInforLocalDataUtils = new CameraInforLocalDataUtils();
                }
            }
        }
        return cameraInforLocalDataUtils;
    }

    public void setIs_down_success(String url, boolean is) {

    }

    /**
     * Reads the same single entry as getCameraInfors; the url argument plays no part in the
     * result.
     */
    public CameraInfors getIs_down_success(String url) {
        String json = sp.getString(KEY, null);
        if (json != null) {
            return new Gson().fromJson(json, CameraInfors.class);
        }
        return null;
    }

    public CameraInfors getCameraInfors(){
        String json = sp.getString(KEY, null);
        if (json != null) {
            return new Gson().fromJson(json, CameraInfors.class);
        }
        return null;
    }

    /**
     * A null argument is ignored, so the stored entry stays as it was. Otherwise commit writes
     * synchronously and replaces any earlier value.
     */
    public void setCameraInfors(CameraInfors cameraInfors){
        if (cameraInfors != null) {
            String json = new Gson().toJson(cameraInfors);
            editor.putString(KEY,json).commit();
        }
    }
}
