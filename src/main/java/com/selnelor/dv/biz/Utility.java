package com.selnelor.dv.biz;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import com.callario.xtugo.R;

import java.io.File;
import java.io.IOException;

/**
 * The utility class
 * 
 */
public class Utility {
    public final static String TAG = "Utility";
    public final static int SOUND_CAMERA_CLICK = R.raw.sound_camera_click;
    public final static int SOUND_VIDEO_RECORD = R.raw.sound_video_record;

    /**
     * Checks if the device is available
     * 
     * @param context The context
     * @return The check result: true if available, or vice versa
     */
    public static boolean isDeviceAvailable(Context context) {
        // Only checks that Wi-Fi is switched on. It returns true even when no network is joined or
        // the joined network is not a camera.
        WifiManager mWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (!mWifiManager.isWifiEnabled()) {

            Log.d("tagying",
                    "isDeviceAvailable:  -------------------------   isDeviceAvailable() WIFI Disabled");
            Log.e(context.getClass().getSimpleName(),
                    "isDeviceAvailable() WIFI Disabled");
            return false;
        }
        return true;


    }

    /**
     * Converts the time (in seconds) to string
     * 
     * @param time The time (in seconds)
     * @return The time in format of "hh:mm:ss"
     */
    public static String time2String(int time) {
        // Example: 3725 s gives 1 h, 2 min, 5 s, so "01:02:05". Hours are not wrapped at 24, so
        // 90000 s gives "25:00:00".
        int hour = time / 3600;
        int minute = (time % 3600) / 60;
        int second = time % 60;

        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * Plays the given sound. Only the camera click sound is played,
     * other sounds are ignored.
     * 
     * @param context The context
     * @param sound The sound resource
     */
    public static void playSound(final Context context,
            final int sound) {
        // Runs on its own thread because prepare() blocks until the file is ready, and the caller
        // must not wait for it.
        new Thread() {
            @Override
            public void run() {
                // Only SOUND_CAMERA_CLICK plays anything, and it plays a fixed system file rather
                // than the raw resource the constant names. SOUND_VIDEO_RECORD and any other value
                // fall to default and do nothing.
                switch (sound) {
                    case SOUND_CAMERA_CLICK: {
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        // The listener is set before start() so the player is released once
                        // playback ends.
                        mediaPlayer
                                .setOnCompletionListener(new OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.release();
                                    }
                                });

                        Log.d("yunqi_debug",
                                "run:  --------------------   Sound url :  "
                                        + Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
                        try {
                            mediaPlayer.setDataSource(context, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On failure playback never starts and onCompletion never fires, so
                            // the player is released here instead.
                            mediaPlayer.release();
                        }
                    }
                        break;
                    default:
                        break;
                }
            }
        }.start();
    }

    /**
     * Remove the double quote(") at the start and end of a string
     * 
     * @param s The string that may contain "
     * @return The string without " at the start and end
     */
    public static String removeDoubleQuote(String s) {
        // A null input gives a null result.
        if (s == null) {
            return null;
        }
        // Strips only one pair of quotes. For example, ""a"" becomes "a", and a string with a
        // quote at only one end is returned unchanged.
        if (s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        } else {
            return s;
        }
    }

    /**
     * Make the double quote(") at the start and end of a string
     * 
     * @param s The string that may not contain "
     * @return The string with " at the start and end
     */
    public static String doubleQuote(String s) {
        if (s == null) {
            return null;
        }
        // An already quoted string is returned as is, so applying this twice gives the same result
        // as applying it once. For example, ab becomes "ab".
        if (s.startsWith("\"") && s.endsWith("\"")) {
            return s;
        } else {
            return String.format("\"%s\"", s);
        }
    }

    /**
     * Gets the path where the app saves its data
     * 
     * @param context The context
     * @return The path
     */
    public static File getLocalDataPath(Context context) {
        File dataPath;
        // Uses the app's external files directory when storage is mounted and falls back to
        // internal storage otherwise.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            dataPath = context.getExternalFilesDir("");
            if (!dataPath.exists()) {
                // A failed mkdirs() is only logged, and the path is still returned.
                if (!dataPath.mkdirs()) {
                    Log.d(TAG, dataPath.getAbsolutePath() + " mkdir() failed");
                }
            }
        } else {
            dataPath = context.getFilesDir();
        }
        Log.i(TAG, dataPath.getAbsolutePath());
        return dataPath;
    }
    /**
     * Gets the path where the app saves its data
     * 
     * @param context The context
     * @return The path
     */
    public static File getLocaUpdatelDataPath(Context context) {
        // Same logic as getLocalDataPath, so both methods return the same directory.
        File dataPath;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            dataPath = context.getExternalFilesDir("");
            if (!dataPath.exists()) {
                if (!dataPath.mkdirs()) {
                    Log.d(TAG, dataPath.getAbsolutePath() + " mkdir() failed");
                }
            }
        } else {
            dataPath = context.getFilesDir();
        }
        Log.i(TAG, dataPath.getAbsolutePath());
        return dataPath;
    }
    
    /**
     * 判断SSID 是否为摄像头
     * @param ssid
     * @return 是摄像头返回真,否则为假
     */
    public static boolean isCameraWifi(String ssid){
    	if(ssid == null){
    		return false;
    	}
    	// Quotes are removed first so that a quoted SSID and a bare SSID match alike. The prefix
    	// match is case-sensitive.
    	String SSID = removeDoubleQuote(ssid);
    	return (SSID.startsWith("3516A") || SSID.startsWith("himc") || SSID.startsWith("YUTU"));
    }
}
