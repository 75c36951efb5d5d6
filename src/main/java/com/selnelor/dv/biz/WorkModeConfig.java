package com.selnelor.dv.biz;

/**
 * The capture options of each work mode as the camera reports them: for every option the current
 * value and, in the matching ...Values field, the comma list of values the camera allows. Filled by
 * DV.loadRemoteWorkModeConfig (old protocol); the GeneralPurpose* fields hold the current mode's
 * option on the new protocol.
 */
public class WorkModeConfig {

    // new protocol: the current mode's resolution and its capture option
    public String GeneralPurposeResolution;
    public String GeneralPurposeItemName;
    public String GeneralPurposeValuesList;
    public String GeneralPurposeCurrentValue;

    // video modes
    public String videoNormalResolution;
    public String videoNormalResolutionValues;
    public String videoLoopResolution;
    public String videoLoopResolutionValues;
    public String videoLoopType;
    public String videoLoopTypeValues;
    public String videoTimelapseResolution;
    public String videoTimelapseResolutionValues;
    public String videoTimelapseInterval;
    public String videoTimelapseIntervalValues;
    public String videoPhotoMode;
    public String videoPhotoModeValues;
    public String videoPhotoLapseInteral;
    public String videoPhotoLapseInteralValues;
    public String videoPhotoVideoResolution;
    public String videoPhotoVideoResolutionValues;
    public String videoPhotoPhotoResolution;
    public String videoPhotoPhotoResolutionValues;
    public String videoPhotoSnapMode;
    public String videoPhotoSnapModeValues;
    public String videoPhotoSnapInterval;
    public String videoPhotoSnapIntervalValues;
    public String videoSlowResolution;
    public String videoSlowResolutionValues;

    // photo modes
    public String photoSingleResolution;
    public String photoSingleResolutionValues;
    public String photoSingleScene;
    public String photoSingleSceneValues;
    public String photoTimerResolution;
    public String photoTimerResolutionValues;
    public String photoTimerScene;
    public String photoTimerSceneValues;
    public String photoTimerTime;
    public String photoTimerTimeValues;
    public String photoRawResolution;
    public String photoRawResolutionValues;

    // multi-shot modes
    public String multiBurstResolution;
    public String multiBurstResolutionValues;
    public String multiBurstRate;
    public String multiBurstRateValues;
    public String multiTimelapseResolution;
    public String multiTimelapseResolutionValues;
    public String multiTimelapseInterval;
    public String multiTimelapseIntervalValues;
    public String multiContinuousResolution;
    public String multiContinuousResolutionValues;
    public String multiContinuousRate;
    public String multiContinuousRateValues;
}
