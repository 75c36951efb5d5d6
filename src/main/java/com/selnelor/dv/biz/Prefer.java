package com.selnelor.dv.biz;

/**
 * The camera and app preferences DV keeps for the connected camera. Remote values are loaded by
 * DV.loadRemotePreferences, local ones by DV.loadLocalPreferences; until then the defaults below
 * (the same as loadLocalPreferences' own defaults where it has one) apply.
 */
public class Prefer {

    // local (phone) preferences
    public String photoResolution = "1080P";
    public String downloadVideo = "Small";
    public String previewVideo = "Small";
    public boolean soundPrompt = true;

    // camera names
    public String dvName = "";
    public String wifiSSID = "";

    // video
    public String videoResolution = "1080P";
    public String frameRate = "30";
    public String fieldOfView = "170";
    public String videoMode = "NTSC";
    public int recordTimelapse = 0;

    // photo
    public int burstTime = 1;
    public int burstCount = 3;
    public int timelapseInterval = 1;
    public int timerCountDown = 3;

    // camera device
    public String bootAction = "";
    public String autoShutdown = "0";
    public boolean ledFlicker = true;
    public boolean imageUpsidedown = false;
    public boolean audioCodec = true;
    public boolean spotMetering = false;
    public boolean timeTag = false;
    public boolean buzzerPrompt = true;
    public int screenAutoSleep = 0;
    public int screenBrightness = 50;
    public int powerOnUiMode = 0;
}
