/*
 * DV stands for one camera reached at an IP address, and almost every method passes that IP to
 * Setting, RemoteFileManager, Command or HttpRequest, then returns the result or stores it in a
 * field. loadLocalPreferences fills prefer from the phone's saved settings. loadRemotePreferences
 * then asks the camera for its capabilities, work mode and settings, and copies each reply into
 * prefer or modeConfig only when it is usable, so a failed read keeps the earlier value. The
 * static CameraParmeras.IsNewAPP flag switches many paths: capability and parameter reads return
 * null or "", and command codes are remapped. The static IsConnectCamera flag and cameraInfors are
 * shared by every instance.
 */
package com.selnelor.dv.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.selnelor.dv.filebrowser.obj.MediaModel;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.net.HttpRequest;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.SetDataUtils;
import com.selnelor.dv.ui.model.CameraInfors;
import com.selnelor.dv.ui.model.CameraStatus;
import com.selnelor.dv.ui.model.SettingItemModel;
import com.selnelor.dv.wifi.WifiUtils;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DV {

	/**
	 * Shared by every instance; isLostConnectByBug reads it to tell "on the camera's network"
	 * apart from "talking to the camera".
	 */
	public static boolean IsConnectCamera = false;
	private final static String TAG = "DV";
	private static final int MAX_GET_FILE_COUNT = 100;

	public static int AMBA_SESSION_ID = 0;

	/*
	 * 判断当前的热点是否为相机的热点，但是没有连接上相机
	 */
	public static boolean isLostConnectByBug(Context mContext) {
		// True only when the Wi-Fi remote IP equals CAMERA_HOST and IsConnectCamera is still
		// false, meaning the phone is on the camera's hotspot but no connection is marked.
		return (CameraParmeras.CAMERA_HOST.equals(WifiUtils.getWifiRemoteIp(mContext))
				&& !IsConnectCamera);
	}

	/**
	 * Set to true only in getItemListName and never reset; supportWorkMode reads it instead of
	 * capability when IsNewAPP is on.
	 */
	private boolean IsSouport;
	public String ip;
	public boolean isDrive = false;
	public String mode = "null";
	public boolean isDriveSupportBatch = false;
	/**
	 * Keeps the IP given to the constructor, while setIP may later change ip.
	 */
	private String defaultIP;
	/**
	 * Starts as null; wakeup refuses to send anything and returns -1 until a MAC string is
	 * assigned here.
	 */
	public String macAddress;// 唤醒时通过MAC地址来唤醒
	public Common.SdCardInfo sdCardInfo;
	public Common.BatteryInfo batteryInfo;
	public Common.DeviceAttr deviceAttr;
	public int workStateStr;
	public WorkModeConfig modeConfig;
	public Prefer prefer;
	/**
	 * Declared volatile, so a write from one thread is seen by reads on other threads.
	 */
	public volatile boolean isSleeping;
	/**
	 * Starts as "" and is replaced by getDevCapabilities; supportWakeSleep and supportWorkMode
	 * search it for substrings such as "standby" and "workmode".
	 */
	public String capability;
	/**
	 * Numeric work mode parsed by getWorkMode; it stays 0 if parsing fails.
	 */
	public int Nomode;
	public int workState;
	/**
	 * Work-mode name used in new-app mode, written by getWorkModeNewApp; it starts as
	 * "NormalVideo".
	 */
	public String Strmode;
	public CameraStatus cameraStatus=new CameraStatus();
	public static CameraInfors cameraInfors;

	/**
	 * sdCardInfo and batteryInfo stay null until getSdCardInfo or getBatteryInfo succeeds;
	 * deviceAttr, modeConfig and prefer are created empty here so later code can write into them.
	 */
	public DV(String ip) {
		setIP(ip);
		macAddress = null;
		defaultIP = ip;
		Nomode=0;
		Strmode="NormalVideo";
		workState=3;
		sdCardInfo = null;
		batteryInfo = null;
		deviceAttr = new Common.DeviceAttr();
		modeConfig = new WorkModeConfig();
		prefer = new Prefer();
		isSleeping = false;
		capability = "";
	}

	/*
	 * 判断是否为大码流
	 */
	public boolean isDownloadBigVideo() {
		// A null or unknown value is rewritten to "Small", so this check also repairs prefer; only
		// an exact "Big" returns true. For example, "big" becomes "Small" and the method returns
		// false.
		if (prefer.downloadVideo == null) {
			prefer.downloadVideo = "Small";
			return false;
		}
		if (prefer.downloadVideo.equals("Big")) {
			return true;
		} else if (prefer.downloadVideo.equals("Small")) {
			return false;
		}
		prefer.downloadVideo = "Small";
		return false;
	}
	/**
	 * Uses the same rules as isDownloadBigVideo, but for the preview stream; the result picks
	 * stream 11 or 12 in getVideoRtspURL and getVideoHttpURL.
	 */
	public boolean isPreviewBigBitRate() {
		if (prefer.previewVideo == null) {
			prefer.previewVideo = "Small";
			return false;
		}
		if (prefer.previewVideo.equals("Big")) {
			return true;
		} else if (prefer.previewVideo.equals("Small")) {
			return false;
		}
		prefer.previewVideo = "Small";
		return false;
	}

	/*
	 * 读取本地偏爱项
	 */
	public void loadLocalPreferences(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// The defaults apply when a key has never been saved.
		prefer.photoResolution = preferences.getString("photo_resolution",
				"1080P");
		prefer.downloadVideo = preferences.getString("download_video", "Small");
		prefer.previewVideo = preferences.getString("preview_video", "Small");
		prefer.soundPrompt = preferences.getBoolean("sound_prompt", true);
	}

	/*
	 * 设置本地偏爱项
	 */
	public static void setDownloadViewSize(Context context, String newViewSize) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString("download_video", newViewSize);
		// commit writes the change synchronously. Instances that are already loaded keep their old
		// prefer.downloadVideo until loadLocalPreferences runs again.
		editor.commit();
	}

	/**
	 * Each pair of calls reads the allowed values and the current value for a (work mode,
	 * parameter) number pair. This is only called from loadRemotePreferences when IsNewAPP is off,
	 * because in new-app mode every read would return null or "".
	 */
	public void loadRemoteWorkModeConfig() {
		modeConfig.videoNormalResolutionValues = getCapability(20, 0);
		modeConfig.videoNormalResolution = getParameter(20, 0);
		modeConfig.videoLoopResolutionValues = getCapability(21, 0);
		modeConfig.videoLoopResolution = getParameter(21, 0);
		modeConfig.videoLoopTypeValues = getCapability(21, 7);
		modeConfig.videoLoopType = getParameter(21, 7);
		modeConfig.videoTimelapseResolutionValues = getCapability(22, 0);
		modeConfig.videoTimelapseResolution = getParameter(22, 0);
		modeConfig.videoTimelapseIntervalValues = getCapability(22, 1);
		modeConfig.videoTimelapseInterval = getParameter(22, 1);

		// Reads deviceAttr.name, so the device attributes must be filled before this runs; a null
		// name falls into the else branch.
		if ((deviceAttr.name != null) && (deviceAttr.name.contains("3559"))) {
			modeConfig.videoPhotoModeValues = getCapability(23, 6);
			modeConfig.videoPhotoMode = getParameter(23, 6);
			modeConfig.videoPhotoLapseInteralValues = getCapability(23, 1);
			modeConfig.videoPhotoLapseInteral = getParameter(23, 1);
		} else {
			modeConfig.videoPhotoVideoResolutionValues = getCapability(23, 5);
			modeConfig.videoPhotoVideoResolution = getParameter(23, 5);
			modeConfig.videoPhotoPhotoResolutionValues = getCapability(23, 4);
			modeConfig.videoPhotoPhotoResolution = getParameter(23, 4);
			modeConfig.videoPhotoSnapModeValues = getCapability(23, 2);
			modeConfig.videoPhotoSnapMode = getParameter(23, 2);
			modeConfig.videoPhotoSnapIntervalValues = getCapability(23, 3);
			modeConfig.videoPhotoSnapInterval = getParameter(23, 3);
		}

		modeConfig.videoSlowResolutionValues = getCapability(24, 0);
		modeConfig.videoSlowResolution = getParameter(24, 0);

		modeConfig.photoSingleResolutionValues = getCapability(0, 0);
		modeConfig.photoSingleResolution = getParameter(0, 0);
		modeConfig.photoSingleSceneValues = getCapability(0, 2);
		modeConfig.photoSingleScene = getParameter(0, 2);
		modeConfig.photoTimerResolutionValues = getCapability(1, 0);
		modeConfig.photoTimerResolution = getParameter(1, 0);
		modeConfig.photoTimerSceneValues = getCapability(1, 2);
		modeConfig.photoTimerScene = getParameter(1, 2);
		modeConfig.photoTimerTimeValues = getCapability(1, 1);
		modeConfig.photoTimerTime = getParameter(1, 1);
		modeConfig.photoRawResolutionValues = getCapability(2, 0);
		modeConfig.photoRawResolution = getParameter(2, 0);

		modeConfig.multiBurstResolutionValues = getCapability(10, 0);
		modeConfig.multiBurstResolution = getParameter(10, 0);
		modeConfig.multiBurstRateValues = getCapability(10, 1);
		modeConfig.multiBurstRate = getParameter(10, 1);
		Log.d(TAG, String.format("Burst Values:%s, value:%s",
				modeConfig.multiBurstRateValues, modeConfig.multiBurstRate));
		// Nulls become "" so the string tests below cannot throw.
		if (modeConfig.multiBurstRateValues == null)
			modeConfig.multiBurstRateValues = "";
		if (modeConfig.multiBurstRate == null)
			modeConfig.multiBurstRate = "";
		// If the camera offers burst rates but the current rate is empty or not found, the first
		// offered rate is chosen. For example, values "3,5,10" with current "" give
		// setParameter(10, 1, "3"). contains is a substring test, so a current "1" counts as
		// present in "3,5,10".
		if (!"".equals(modeConfig.multiBurstRateValues)
				&& (("".equals(modeConfig.multiBurstRate)) || (!modeConfig.multiBurstRateValues
						.contains(modeConfig.multiBurstRate)))) {
			String multiBurstValues[] = modeConfig.multiBurstRateValues
					.split(",");
			// The length check matters: a values string of only commas, such as ",", splits into
			// an empty array.
			if ((multiBurstValues != null) && (multiBurstValues.length > 0)) {
				// In new-app mode the fallback rate is neither sent to the camera nor stored.
				if (!CameraParmeras.IsNewAPP) {
					setParameter(10, 1, multiBurstValues[0]);
					modeConfig.multiBurstRate = multiBurstValues[0];
				}

			}
		}

		modeConfig.multiTimelapseResolutionValues = getCapability(11, 0);
		modeConfig.multiTimelapseResolution = getParameter(11, 0);
		modeConfig.multiTimelapseIntervalValues = getCapability(11, 2);
		modeConfig.multiTimelapseInterval = getParameter(11, 2);

		modeConfig.multiContinuousResolutionValues = getCapability(12, 0);
		modeConfig.multiContinuousResolution = getParameter(12, 0);
		modeConfig.multiContinuousRateValues = getCapability(12, 3);
		modeConfig.multiContinuousRate = getParameter(12, 3);

	}

	/*
	 * 读取远程相机的偏爱项
	 */
	public void loadRemotePreferences() {
		// Capabilities are fetched first because supportWorkMode reads capability further down.
		getDevCapabilities();
		// New-app mode stores a mode name in Strmode; otherwise a number is parsed into Nomode.
		if (CameraParmeras.IsNewAPP)
			getWorkModeNewApp();
		else
			getWorkMode();
		// Each value is copied into prefer only if it passes its check (non-negative, non-null or
		// in range), so a failed read leaves the earlier or default value.
		int recordTimelapseInfo = getRecordTimelapseInfo();
		if (recordTimelapseInfo >= 0) {
			prefer.recordTimelapse = recordTimelapseInfo;
		}

		Boolean ledState = getLedState();
		if (ledState != null) {
			prefer.ledFlicker = ledState;
		}

		if (supportWorkMode() && !CameraParmeras.IsNewAPP) {
			loadRemoteWorkModeConfig();
		}

		 // This block runs up to the end of the method, so in new-app mode none of the settings
		 // below are read.
		 if((CameraParmeras.IsNewAPP==false)){

		TreeMap<String, String> info = new TreeMap<String, String>();
		int ret = getVideoInfo(info);
		if (ret == 0) {
			String videoResolution = info.get("resolution");
			if (videoResolution != null) {
				prefer.videoResolution = videoResolution;
			}

			String framerate = info.get("fps");
			if (framerate != null) {
				prefer.frameRate = framerate;
			}
		}

		int viewMode = getViewField();
		if (viewMode == 170
				|| viewMode == 150) // 只接受170和150
		{
			prefer.fieldOfView = Integer.toString(viewMode);
		}

		Boolean isUpsidedown = getFlip();
		if (isUpsidedown != null) {
			prefer.imageUpsidedown = isUpsidedown;
		}

		int screenTime = getScreenAutoSleep();
		if (screenTime >= 0) {
			prefer.screenAutoSleep = screenTime;
		}
		
		String videoMode = getVideoMode();
		if (videoMode != null) {
			prefer.videoMode = videoMode;
		}

		String bootAction = getBootAction();
		if (bootAction != null) {
			prefer.bootAction = bootAction;
		}

		TreeMap<String, Integer> burstInfo = new TreeMap<String, Integer>();
		// ret is reused from getVideoInfo; both prefer fields are set only when both "time" and
		// "count" are present.
		ret = getBurstInfo(burstInfo);
		if (ret == 0) {
			Integer burstTime = burstInfo.get("time");
			Integer burstCount = burstInfo.get("count");
			if (burstTime != null && burstCount != null) {
				prefer.burstTime = burstTime;
				prefer.burstCount = burstCount;
				Log.d(TAG, "loadRemotePreferences: ");
			}
		}

		// Timelapse interval, countdown and brightness need a value above 0, while the other
		// integer settings accept 0.
		int timelapseInterval = getTimelapseInfo();
		if (timelapseInterval > 0) {
			prefer.timelapseInterval = timelapseInterval;
		}

		int countDown = getTimerInfo();
		if (countDown > 0) {
			prefer.timerCountDown = countDown;
		}

		int autoShutdown = getAutoShutdown();
		if (autoShutdown >= 0)
			prefer.autoShutdown = Integer.toString(autoShutdown);
		Boolean isAudioEncodeOn = getAudioEncode();
		if (isAudioEncodeOn != null)
			prefer.audioCodec = isAudioEncodeOn;
		Boolean isSpotMeterOn = getSpotMeter();
		if (isSpotMeterOn != null)
			prefer.spotMetering = isSpotMeterOn;
		Boolean isTimeOsdOn = getTimeOsd();
		if (isTimeOsdOn != null)
			prefer.timeTag = isTimeOsdOn;
		Boolean isBuzzerOn = getBuzzerState();
		if (isBuzzerOn != null)
			prefer.buzzerPrompt = isBuzzerOn;
		// screen_brightness
		int bri = getScreenBrightness();
		if (bri > 0)
			prefer.screenBrightness = bri;

		int uiMode = getPowerOnUiMode();
		// Accepts 0 to 4, the same range that setPowerOnUiMode enforces before sending.
		if (uiMode >= 0 && uiMode <= 4) {
			prefer.powerOnUiMode = uiMode;
		}
	}

	}

	/**
	 * Only sets Strmode; Nomode is left unchanged.
	 */
	private void getWorkModeNewApp() {
		Strmode=HttpProxy.getCurrentWorkModel();
	}

	public String getVideoRtspURL() {

		StringBuilder sb = new StringBuilder();
		sb.append("rtsp://").append(getIP());//
		sb.append(":554/livestream/");
		if (isPreviewBigBitRate()) {
			sb.append("11");
		} else {
			sb.append("12");// 小码流
		}
		return sb.toString();
	}

	public String getVideoHttpURL() {

		StringBuilder sb = new StringBuilder();
		sb.append("http://").append(getIP());//
		sb.append(":80/");
		if (isPreviewBigBitRate()) {
			sb.append("11?");
		} else {
			sb.append("12?");
		}
		sb.append("trans=tcp&action=play&media=video_data");
		return sb.toString();
	}

	public String getDownloadPath() {

		StringBuilder sb = new StringBuilder();
		sb.append("http://").append(getIP());//
		sb.append("/");//
		return sb.toString();
	}

	/**
	 * In new-app mode, codes above 10 are folded to 0 or 1 by parity, and codes of 10 and below
	 * pass unchanged. For example, 13 becomes 0 and 12 becomes 1.
	 */
	public Common.Result executeCommand(int cmdCode) {
		if (CameraParmeras.IsNewAPP) {

			if (cmdCode >= 10) {
				if (cmdCode == 10) {

				} else {
					if (cmdCode % 2 == 0) {
						cmdCode = 1;

					} else {
						cmdCode = 0;
					}
				}
			}

		}
		return Command.executeCommand(getIP(), cmdCode);
	}

	public int getFileList(int start, int end, ArrayList<MediaModel> files) {
		return RemoteFileManager.getFileList(getIP(), start, end, files);
	}
	public int getFileNameList(int start, int end, ArrayList<String> stringFiles) {
		return RemoteFileManager.getFileNameList(getIP(), start, end, stringFiles);
	}
	public int getFileCount() {
		return RemoteFileManager.getFileCount(getIP());
	}

	/**
	 * Fetches the list in pages of MAX_GET_FILE_COUNT. With 250 files it requests 1–100, 101–200
	 * and 201–300 and returns the sum of what getFileList returned for each page. A count of 0
	 * returns 0, and a negative count returns -1 with no list request.
	 */
	public int getAllFileNames(ArrayList<MediaModel> files) {
		int totalFileCount = getFileCount();
		if (totalFileCount < 0) {
			return -1;
		}
		int start = 1;
		int end = 0;
		int count = 0;
		String ip = getIP();
		while (start <= totalFileCount) {
			end = start + MAX_GET_FILE_COUNT - 1;
			count += RemoteFileManager.getFileList(ip, start, end, files);
			start = end + 1;
		}
		return count;
	}

	public int getFileInfo(String filePath, Map<String, String> info) {
		return RemoteFileManager.getFileInfo(getIP(), filePath, info);
	}

	public int deleteFile(String filePath) {
		return RemoteFileManager.deleteFile(getIP(), filePath);
	}

	/**
	 * Counts only the deletions that returned 0; the other files are skipped and not reported.
	 */
	public int deleteFiles(List<String> files) {
		int count = 0;
		for (String filePath : files) {
			int ret = RemoteFileManager.deleteFile(getIP(), filePath);
			if (ret == 0) {
				count++;
			}
		}
		return count;
	}

	public int getVideoInfo(Map<String, String> info) {
		return Setting.getVideoInfo(getIP(), info);
	}

	public int setVideoInfo(String resolution, int framerate) {
		return Setting.setVideoInfo(getIP(), resolution, framerate);
	}

	/**
	 * Caches the reply in batteryInfo and clears the cache on failure; returns 0 on success and -1
	 * on failure.
	 */
	public int getBatteryInfo() {
		Common.BatteryInfo info = Setting.getBatteryInfo(getIP());
		if (info == null) {
			batteryInfo = null;
			return -1;
		}
		batteryInfo = info;
		return 0;
	}

	/**
	 * Always returns 0; the reply from Setting is discarded.
	 */
	public int getWorkState() {
		Setting.getWorkState(getIP());
		return 0;
	}

	/**
	 * Same caching rule as getBatteryInfo, applied to sdCardInfo.
	 */
	public int getSdCardInfo() {
		Common.SdCardInfo info = Setting.getSdState(getIP());
		if (info == null) {
			sdCardInfo = null;
			return -1;
		}
		sdCardInfo = info;
		return 0;
	}

	public String getIP() {
		return ip;
	}

	public void setIP(String ip) {
		this.ip = ip;
	}

	public int getViewField() {
		return Setting.getViewField(getIP());
	}

	public int setViewField(int mode) {
		return Setting.setViewField(getIP(), mode);
	}

	public Boolean getLoopRecord() {
		return Setting.getLoopRecord(getIP());
	}

	public int setLoopRecord(boolean onOff) {
		return Setting.setLoopRecord(getIP(), onOff);
	}

	public Boolean getFlip() {
		return Setting.getFlip(getIP());
	}

	public int setFlip(boolean onOff) {
		return Setting.setFlip(getIP(), onOff);
	}

	public int getBurstInfo(Map<String, Integer> info) {
		return Setting.getBurstInfo(getIP(), info);
	}

	public int setBurstInfo(int burstTime, int burstCount) {
		return Setting.setBurstInfo(getIP(), burstTime, burstCount);
	}

	public int getTimelapseInfo() {
		return Setting.getTimelapseInfo(getIP());
	}

	public int setTimelapseInfo(int interval) {
		return Setting.setTimelapseInfo(getIP(), interval);
	}

	public int getTimerInfo() {
		return Setting.getTimerInfo(getIP());
	}

	public int setTimerInfo(int time) {
		return Setting.setTimerInfo(getIP(), time);
	}

	public int getRecordTimelapseInfo() {
		return Setting.getRecordTimelapseInfo(getIP());
	}

	public int setRecordTimelapseInfo(int time) {
		return Setting.setRecordTimelapseInfo(getIP(), time);
	}

	public String getBootAction() {
		return Setting.getBootAction(getIP());
	}

	public int setBootAction(String mode) {
		return Setting.setBootAction(getIP(), mode);
	}

	public Boolean getAudioEncode() {
		return Setting.getAudioEncode(getIP());
	}

	public int setAudioEncode(boolean onOff) {
		return Setting.setAudioEncode(getIP(), onOff);
	}
	
	public String getVideoMode() {
		return Setting.getVideoMode(getIP());
	}

	public int setVideoMode(String mode) {
		return Setting.setVideoMode(getIP(), mode);
	}

	/**
	 * mode, isDrive and isDriveSupportBatch are updated before the name check, so they change even
	 * when the method then returns -1 for a missing "name". Fields of attr whose keys are missing
	 * keep their old values.
	 */
	public int getDeviceAttr(Common.DeviceAttr attr) {
		Map<String, String> deviceAttr = new TreeMap<String, String>();
		int error = Setting.getDeviceAttr(getIP(), deviceAttr);
		if (-1 == error) {
			return -1;
		}
		mode = deviceAttr.get("model");
		// TextUtils.equals accepts null, so a missing "model" gives false instead of throwing.
		isDrive = TextUtils.equals(deviceAttr.get("model"), "1");
		isDriveSupportBatch = TextUtils.equals(deviceAttr.get("timeout"), "1");
		String name = deviceAttr.get("name");
		if (name != null) {
			attr.name = name;
		} else {
			return -1;
		}

		String serialNum = deviceAttr.get("serialnum");
		if (serialNum != null) {
			attr.serialNum = serialNum;
		}
		String softVersion = deviceAttr.get("softversion");
		if (softVersion != null) {
			attr.softVersion = softVersion;
		}
		String hardVersion = deviceAttr.get("hardversion");
		if (hardVersion != null) {
			attr.hardVersion = hardVersion;
		}
		String type = deviceAttr.get("type");
		if (type != null) {
			attr.type = type;
		}
		return 0;
	}

	/**
	 * Applies the same mapping as getDeviceAttr, but the map comes from HttpRequest on the cgi-bin
	 * path; a null map returns -1 with no fields touched.
	 */
	public int getNewDeviceAttr(Common.DeviceAttr attr) {
		String url = "http://" + getIP() + "/cgi-bin/hi3510" + "/";
		HttpRequest hr = new HttpRequest();
		HashMap<String, String> deviceAttrMap = hr.getDeviceAttrMap(url);
		if (deviceAttrMap == null) {
			return -1;
		}
		mode = deviceAttrMap.get("model");
		isDrive = TextUtils.equals(deviceAttrMap.get("model"), "1");
		isDriveSupportBatch = TextUtils.equals(deviceAttrMap.get("timeout"),
				"1");
		String name = deviceAttrMap.get("name");
		if (name != null) {
			attr.name = name;
		} else {
			return -1;
		}

		String serialNum = deviceAttrMap.get("serialnum");
		if (serialNum != null) {
			attr.serialNum = serialNum;
		}
		String softVersion = deviceAttrMap.get("softversion");
		if (softVersion != null) {
			attr.softVersion = softVersion;
		}
		String hardVersion = deviceAttrMap.get("hardversion");
		if (hardVersion != null) {
			attr.hardVersion = hardVersion;
		}
		String type = deviceAttrMap.get("type");
		if (type != null) {
			attr.type = type;
		}
		return 0;
	}

	/**
	 * Sends the phone's current time, read from a new GregorianCalendar in the default time zone.
	 */
	public int setPhoneTime2Camera() {
		GregorianCalendar calendar = new GregorianCalendar();
		return Setting.setSystemTime(getIP(), calendar);
	}

	public Boolean getSpotMeter() {
		return Setting.getSpotMeter(getIP());
	}

	public int setSpotMeter(boolean onOff) {
		return Setting.setSpotMeter(getIP(), onOff);
	}

	public Boolean getTimeOsd() {
		return Setting.getTimeOsd(getIP());
	}

	public int setTimeOsd(boolean onOff) {
		return Setting.setTimeOsd(getIP(), onOff);
	}

	/**
	 * New-app mode reports true without asking the camera.
	 */
	public Boolean getLedState() {
		if(CameraParmeras.IsNewAPP)
		{
			return true;
		}else
		return Setting.getLedState(getIP());
	}

	public int setLedState(boolean onOff) {
		return Setting.setLedState(getIP(), onOff);
	}

	public Boolean getBuzzerState() {
		return Setting.getBuzzerState(getIP());
	}

	public int setBuzzerState(boolean onOff) {
		return Setting.setBuzzerState(getIP(), onOff);
	}

	public int deleteAllFiles() {
		return RemoteFileManager.deleteAllFiles(getIP());
	}

	public int upgrade() {
		return RemoteFileManager.upgrade(getIP());
	}

	/**
	 * The map is filled by RemoteFileManager; success means "sdstatus" is exactly "1". A null
	 * argument is replaced by a local map so the status can still be read.
	 */
	public int formatSdCard(Map<String, String> format) {
		Map<String, String> fmt = format;
		if (fmt == null) {
			fmt = new TreeMap<String, String>();
		}
		RemoteFileManager.formatSdCard(getIP(), fmt);
		String status = fmt.get("sdstatus");
		if (status != null && status.equals("1")) {
			return 0;
		}
		return -1;
	}

	public void restoreFactorySettings() {
		Setting.restoreFactorySettings(getIP());
	}

	public void setWifiSsidPassword(String ssid, String password) {
		Setting.setWifi(getIP(), ssid, password);
	}

	public int setWifiToSta(String ssid, String password) {
		return Setting.setWifiToSta(getIP(), ssid, password);
	}

	public int setWifiToAp() {
		return Setting.setWifiToAp(getIP());
	}

	public int getAutoShutdown() {
		return Setting.getAutoShutdown(getIP());

	}

	public int setAutoShutdown(int time) {
		return Setting.setAutoShutdown(getIP(), time);
	}

	public int getScreenAutoSleep() {
		return Setting.getScreenAutoSleep(getIP());
	}

	public int setScreenAutoSleep(int screenTime) {
		return Setting.setScreenAutoSleep(getIP(), screenTime);
	}

	public int getScreenBrightness() {

		return Setting.getScreenBrightness(getIP());
	}

	public int setScreenBrightness(int value) {
		return Setting.setScreenBrightness(getIP(), value);
	}

	public int getPowerOnUiMode() {
		return Setting.getPowerOnUiMode(getIP());

	}

	public int setPowerOnUiMode(int mode) {
		// Values outside 0..4 return -1 without contacting the camera.
		if (mode >= 0 && mode <= 4) {
			return Setting.setPowerOnUiMode(getIP(), mode);
		} else {
			return -1;
		}
	}

	public String getDefaultIP() {
		return defaultIP;
	}

	public int sleep() {
		return Setting.sleep(getIP());
	}

	/**
	 * Returns -1 for a null MAC or one that macAddres2ByteArray cannot convert; otherwise it sends
	 * the wake-up and returns 0 without checking the result.
	 */
	public int wakeup() {
		if (macAddress == null) {
			Log.d(TAG, "MAC address is null, wakeup failed");
			return -1;
		}
		byte mac[] = Setting.macAddres2ByteArray(macAddress);
		if (mac == null) {
			Log.d(TAG, "MAC address is invalid, wakeup aborted, MAC:"
					+ macAddress);
			return -1;
		} else {
			Log.d(TAG, "wake up , MAC:" + macAddress);
		}
		Setting.wakeupDevice(getIP(), mac);
		return 0;
	}

	public int setBitRate(int bitRate) {
		return Setting.setBitRate(getIP(), bitRate);
	}

	public int getBitRate() {
		return Setting.getBitRate(getIP());
	}

	public int setWifiChannel(int channel) {
		return Setting.setWifiChannel(getIP(), channel);
	}

	public int getWifiChannel() {
		return Setting.getWifiChannel(getIP());
	}

	public String getDevCapabilities() {
		
		// The reply is stored in capability for later substring checks; those checks handle null.
		capability = Setting.getDevCapabilities(getIP());
		return capability;
	}

	/**
	 * True when capability mentions "standby" or when deviceAttr.type is "117".
	 */
	public boolean supportWakeSleep() {
		if (capability != null && capability.contains("standby")) {
			return true;
		}
		if (deviceAttr != null && "117".equals(deviceAttr.type)) {
			return true;
		}
		return false;
	}

	/**
	 * New-app mode depends on IsSouport, which only getItemListName sets; otherwise capability
	 * must contain "workmode".
	 */
	public boolean supportWorkMode() {
		if (CameraParmeras.IsNewAPP) {
			if (IsSouport)
				return true;
			else
				return false;

		} else {
			if (capability != null && capability.contains("workmode")) {
				return true;
			}else {
				return false;
			}
		}
		
	}

	/**
	 * parseInt throws for a missing or non-numeric "workmode" entry, so the method returns -1 and
	 * Nomode keeps its earlier value.
	 */
	public int getWorkMode() {
		TreeMap<String, String> value = new TreeMap<String, String>();
		Setting.getWorkMode(getIP(), value);
		 try {
		 Nomode= Integer.parseInt(value.get("workmode"));
		 }catch (Exception e)
		 {
			 e.printStackTrace();
			 return -1;
		 }

		return 0;
	}

	public int setWorkMode(int mode) {
		return Setting.setWorkMode(getIP(), mode);
	}

	/**
	 * Returns null in new-app mode, while getParameter returns "" in the same case.
	 */
	public String getCapability(int workmode, int param) {
		if (CameraParmeras.IsNewAPP) {
			return null;
		}
		return Setting.getCapability(getIP(), workmode, param);

	}

	
	/**
	 * Written by curModeHasItem and read by getItemListName right after it.
	 */
	String CurItemValue = "";

	/**
	 * Joins the supported values with commas: ["A","B","C"] gives "A,B,C", and a null array gives
	 * "".
	 */
	public String getNewAppCapability(String paramName) {

		String string = "";
		String[] modelSupportParms = null;

		modelSupportParms=SetDataUtils.getInstance().getModelSupportParms(paramName);


		if (modelSupportParms != null) {

			for (int i = 0; i < modelSupportParms.length; i++) {
				if (i != 0) {
					string += "," + modelSupportParms[i];
				} else {
					string += modelSupportParms[i];
				}
			}

		}
		return string;
	}
	
	/**
	 * Only ever sets IsNewDevice to true; it never clears the flag.
	 */
	public void isNewAppDevice() {
		if (SetDataUtils.getInstance().hasValue()) {
			CameraParmeras.IsNewDevice = true;
		}
	}

	/**
	 * Returns the current value of the first item whose name matches, or "" when none does.
	 */
	public String getCurrentItemValue(Context context, String tempItem) {
		String value = "";
		ArrayList<SettingItemModel> curSetData;
		curSetData = SetDataUtils.getInstance().getModelSetData(context);
		for (int i = 0; i < curSetData.size(); i++) {
			if (curSetData.get(i).getItemName().equals(tempItem)) {
				value = curSetData.get(i).getCurrentValue();
				break;
			}
		}
		return value;
	}

	/**
	 * Has a side effect: it stores the current item in CurItemValue, and an empty string means the
	 * mode has no item.
	 */
	public boolean curModeHasItem() {
		boolean isHasItem = true;
		CurItemValue = SetDataUtils.getInstance().getCurModeItemValue();
		if (CurItemValue.equals("")) {
			isHasItem = false;

		} else {
			isHasItem = true;
		}
		return isHasItem;
	}
	
	/**
	 * Writes the resolution and item name into G.dv.modeConfig, not into this instance's fields.
	 * Returns the item's map, or null when the current mode has no item. IsSouport becomes true
	 * only on the item path.
	 */
	public TreeMap<String, String> getItemListName() {
		TreeMap<String, String> curMode = SetDataUtils.getInstance()
				.getCurModeResolution();
		if (curMode != null) {
			if (curMode.containsKey("item")
					&& !curMode.get("item").equals(""))
				G.dv.modeConfig.GeneralPurposeResolution = curMode
						.get("value");
		}
		// 有的模式有multi-item 有的没有
		if (curModeHasItem()) {
			IsSouport = true;
			G.dv.modeConfig.GeneralPurposeItemName = CurItemValue;
			return SetDataUtils.getInstance().getCurModeMap(CurItemValue);
		}
		return null;

	}
	/**
	 * Returns "" in new-app mode without a request.
	 */
	public String getParameter(int workmode, int param) {
		if (CameraParmeras.IsNewAPP) {
			return "";

		}
		return Setting.getParameter(getIP(), workmode, param);
	}

	/**
	 * Unlike the getters, this is not guarded by IsNewAPP and always sends the request.
	 */
	public int setParameter(int workmode, int param, String value) {
		return Setting.setParameter(getIP(), workmode, param, value);
	}

}
