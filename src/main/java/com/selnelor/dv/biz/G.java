/*
 * Global static holder for a shared DV instance, the local data and update directories, and
 * one-time native library loading. Class initialisation creates dv first, then the static block
 * loads the libraries. Each init method fills its directory only while it is still null, so repeat
 * calls keep the first value.
 */
package com.selnelor.dv.biz;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;

public class G {

    private static final String TAG = "G";

    /**
     * 公共数据区
     */

    public static final DV dv = new DV(G.DEFAULTE_IP);

    public static File localUpdateDataPath = null;

    public static File localDataPath = null;

    private static boolean sLoaded = false;

    public static void initFileDataPath(Context context) {
        if(G.localDataPath == null){
            localDataPath = Utility.getLocalDataPath(context);
        }
    }

    public static void initUpdateFileDataPath(Context context) {
        if(G.localUpdateDataPath == null){
            localUpdateDataPath = Utility.getLocaUpdatelDataPath(context);
        }
    }


    /**
     * 加载库
     */
    static {
        loadLibrarys();
    }

    public static void loadLibrarys() {
        loadLibs();
    }

    /**
     * Returns early once loaded; on failure sLoaded stays false, so a later call tries again.
     * ffmpeg and c++_shared load first, then one player library chosen by API level: the ffmpeg
     * one below 21, otherwise the mediacodec one.
     */
    private static boolean loadLibs() {
        if (sLoaded) {
            return true;
        }
        try {
            int sdkVersion = android.os.Build.VERSION.SDK_INT;
            Log.d(TAG, "phone_type:" + Build.MODEL);
            System.loadLibrary("ffmpeg");
            //ffmpeg(hi_camplayer_ffmpeg or hi_camplayer_mediacodec.so)
            System.loadLibrary("c++_shared");
            if (sdkVersion < 21) {
                Log.e(TAG, "load libhi_camplayer_ffmpeg.so");
                System.loadLibrary("hi_camplayer_ffmpeg");
            } else {
                Log.e(TAG, "load libhi_camplayer_mediacodec.so");
                System.loadLibrary("hi_camplayer_mediacodec");
            }
            sLoaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return sLoaded;
    }


    public static  String DEFAULTE_IP;

}
