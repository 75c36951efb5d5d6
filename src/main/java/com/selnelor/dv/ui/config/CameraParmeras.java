/*
 * Holds app-wide mutable static state shared by the camera UI and data classes: feature flags,
 * update and firmware details, the current app type, host addresses and mode-name strings. Only
 * the two host constants are final, and nothing here is synchronized, so any class can overwrite a
 * value at any time. FileUtils builds its lookup file name from VersionNo, and CopyFileUtils names
 * the copied firmware after UpdateFirmVersionName. Both must be set before those classes run.
 */
package com.selnelor.dv.ui.config;

import java.util.HashMap;

public class CameraParmeras {
   public static boolean IsHeigh=false;
    public static String BaseUrl;
    public static boolean MustUpdate;
    public static boolean NeedUpdate;
    public static boolean IsNewAPP;
    public static boolean IsNewDevice;
    public static boolean IsSelectFiles;
    public static boolean CurrentCameraNeedUpdate;
    /**
     * Ten distinct app type codes, 0 through 9. They are not final, so other code can reassign
     * them.
     */
    public static int APP_XTU=0;
    public static int APP_YUTU=1;
    public static int APP_LAMAX=2;
    public static int APP_X9=3;
    public static int APP_SUPERMO=4;
    public static int APP_CADDX=5;
    public static int APP_KBX=6;
    public static int APP_UVEX=7;
    public static int APP_YINGYAN=8;
    public static int APP_CUTECAM=9;
    public static int CAMERA_STATE_WORKING_STR=20;
    public static int CAMERA_STATE_WORKING_END=21;

    /**
     * Copies APP_YUTU's value, 1, when the class initializes. Because the codes are not final,
     * changing APP_YUTU later does not change this field.
     */
    public static int CURRENT_APP_TYPE=APP_YUTU;

    public static String VersionNo="";
    /**
     * Raw HashMap with no key or value types, so entries are unchecked and readers must cast what
     * they get.
     */
    public static HashMap deleteMap = new HashMap();
    public static boolean IsAmbaDevice;
    /**
     * The page counter starts at -1 and the sub-page counter at 0.
     */
    public static int CURRENT_PAGES = -1;
    public static int CURRENT_PAGES_SUB = 0;
    public static boolean HasUpdateVersion = true;
    public static String UpdateFirmSource = "";
    public static String UpdateFirmVersionName = "";
    public static String[] PhotoModel;
    public static String[] VideoModel;
    public static String LONG_EXPOSURE="Long Exposure";

    public static String NormalPhoto="NormalPhoto";
    public static String TimerPhoto="TimerPhoto";
    public static String Burst="Burst";
    public static String PhotoLapse="PhotoLapse";
    public static String NormalVideo="NormalVideo";
    public static String  CarMode="CarMode";
    public static String  VideoLapse="VideoLapse";
    public static String VideoPhoto="VideoPhoto";
    public static String VideoLoop="Loop Video";
    public static String SlowRec="SlowRec";



    // The camera's and the firmware server's default addresses; the system property camera.host points both elsewhere.
    public static final String CAMERA_HOST = System.getProperty("camera.host", "192.168.0.1");
    public static final String FIRMWARE_HOST = System.getProperty("camera.host", "203.0.113.10");
    /**
     * Copied from CAMERA_HOST when the class loads. Unlike that constant it can be reassigned, and
     * reassigning it leaves CAMERA_HOST unchanged.
     */
    public static String baseIp = CAMERA_HOST;

    /**
     * Mode names with spaces, kept as strings separate from the single-word ones above. For
     * example, "Normal Photo" never equals "NormalPhoto", so code comparing against one set never
     * matches the other.
     */
    public static String NewNormalPhoto="Normal Photo";
    public static String NewTimerPhoto="Timing Photo";
    public static String NewPhotoLapse="Timelapse Photo";
    public static String NewBurst="Burst Photo";
    public static String NewNightPhoto="Night Photo";
    public static String NewNightTimeLapsePhoto="Night Timelapse Photo";
    public static String NewRawPhoto="Raw Photo";




    public static String NewNormalVideo="Normal Video";
    public static String NewTimeLapseVideo="Timelapse Video";
    public static String NewSlowMotion="Slow Motion";
    public static String NewCarLooping="Car Looping";
    public static String NewVideoAndPhoto="Video and Photo";
    public static String NewQuickStories="Quick Stories";

    public static String NewUnderWater="Under Water";
    public static String NewTimeStretch="Time Stretch";
    public static String NewQuickVideo="Quick Video";
    public static String NewManualRecsnap="Manual Recsnap";
    public static String NewLapseBurst="Lapse Burst";






}
