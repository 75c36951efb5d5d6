/*
 * Shows and edits the settings of a connected camera device. On start, the activity stores the
 * current Wi-Fi SSID in G.dv.prefer, places a fresh SettingsFragment in the content area and
 * registers receivers. Those receivers show event toasts, reopen MainActivity, or close or
 * redirect the screen when Wi-Fi drops or the device-alive broadcast arrives. The fragment fills
 * its preferences from G.dv. Each user edit or confirmed action is posted to a background
 * HandlerThread, which calls a G.dv method and returns the result code to a main-thread Handler;
 * that handler then updates both the widget and the matching G.dv field. A separate thread loads
 * remote preferences once at creation and asks the same handler to refresh. Whether work modes are
 * supported picks which preferences stay and which listener set is attached.
 */
package com.selnelor.dv.setting;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.FileListManager;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.biz.WorkModeConfig;
import com.selnelor.dv.dlg.CustomDialog;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.live.SyncMessageManager;
import com.selnelor.dv.live.SyncStateMessage;
import com.selnelor.dv.ui.CustomDialog_Progress;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.config.CameraParmeras;

/**
 * Hosts SettingsFragment and owns two broadcast receivers. Their fields are non-null only while
 * registered, which lets onResume and onStop test them before registering or unregistering.
 */
public class PreferActivity extends Activity {
	private static final String TAG = "PreferActivity";

	/**
	 * Message "what" codes for device setter results. Every value stays below MSG_REFRESH_UI
	 * (100), so handleMessage sends them to handleSetResult; numbers missing from the sequence are
	 * simply not defined here.
	 */
	private static final int ID_VIDEO_RESOLUTION = 1;
	private static final int ID_FRAME_RATE = 2;
	private static final int ID_FIELD_OF_VIEW = 3;
	private static final int ID_VIDEO_MODE = 4;
	private static final int ID_AUDIO_CODEC = 5;
	private static final int ID_PHOTO_RESOLUTION = 7;
	private static final int ID_IMAGE_UPSIDEDOWN = 11;
	private static final int ID_SPOT_METERING = 12;
	private static final int ID_TIME_TAG = 13;
	private static final int ID_DELETE_ALL_FILES = 14;
	private static final int ID_FORMAT_SD_CARD = 15;
	private static final int ID_AUTO_SHUTDOWN = 18;
	private static final int ID_BOOT_ACTION = 19;
	private static final int ID_LED_FLICKER = 20;
	private static final int ID_BUZZER_PROMPT = 21;
	private static final int ID_SET_DATETIME = 22;
	private static final int ID_RESTORE_SETTINGS = 23;
	private static final int ID_SCREEN_AUTO_SLEEP = 28;
	private static final int ID_SCREEN_BRIGHTNESS = 29;
	private static final int ID_POWERON_UI_MODE = 30;

	/**
	 * Both codes are 100 or more, which is how handleMessage tells them apart from setter results:
	 * 100 triggers a full refresh and 101 carries a work mode result.
	 */
	private static final int MSG_REFRESH_UI = 100;
	private static final int MSG_WORK_MODE_CONFIG = 101;//设置工作模式

	/**
	 * Created when registered and reset to null when unregistered in onStop, so a later onStart or
	 * onResume registers a new instance.
	 */
	private MessageReceiver messageReceiver = null;
	private NewDisConnectReceiver newDisConnectReceiver = null;

	/**
	 * Replaces the action bar content with the setting_actionbar layout. The back view is then
	 * looked up from the window, so that lookup depends on the custom view having been installed
	 * first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();

		if (null != actionBar) {
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
			actionBar.setCustomView(LayoutInflater.from(this).inflate(R.layout.setting_actionbar, null), lp);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		LinearLayout ActionBack = (LinearLayout) findViewById(R.id.actionback);
		// Tapping the back area in the custom bar closes the whole activity; sub-screen dialogs
		// install their own handler that only dismisses the dialog.
		ActionBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Runs on every start. It records the SSID, swaps in a new SettingsFragment and registers the
	 * message receiver, all of which onStop undoes.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String ssid = wifiInfo.getSSID();
		// Android returns a valid UTF-8 SSID wrapped in double quotes, so the quotes are stripped
		// before storing, e.g. "\"MyCam\"" becomes "MyCam"; a value without both quotes is stored
		// as is.
		if (null != ssid) {
			if (ssid.startsWith("\"") && ssid.endsWith("\""))
				ssid = ssid.substring(1, ssid.length() - 1);
			G.dv.prefer.wifiSSID = ssid;
		}

		// replace rather than add keeps a single fragment in android.R.id.content, even though
		// onStart runs again after each stop.
		FragmentManager mFragmentManager = getFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		Fragment mFragment = new SettingsFragment();
		mFragmentTransaction.replace(android.R.id.content, mFragment);
		mFragmentTransaction.commit();

		// Receives the app's message broadcast, whose "data" extra MessageReceiver parses into
		// sync state messages.
		messageReceiver = new MessageReceiver();
		registerReceiver(messageReceiver, new IntentFilter("com.callario.xtugo.MESSAGE_ACTION"));
	}

	/**
	 * Registers only when no disconnect receiver exists. onStop clears the field, so after a stop
	 * and restart it is registered again, listening for Wi-Fi network state changes and the
	 * device-alive action.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (null == newDisConnectReceiver) {
			newDisConnectReceiver = new NewDisConnectReceiver();
			IntentFilter net_intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			net_intentFilter.addAction("com.callario.xtugo.DV_ISALIVE_ACTION");
			registerReceiver(newDisConnectReceiver, net_intentFilter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Both receivers are unregistered before super.onStop, and their fields are nulled so the null
	 * checks in onResume and the next onStart see them as gone.
	 */
	@Override
	protected void onStop() {
		if (null != messageReceiver) {
			unregisterReceiver(messageReceiver);
			messageReceiver = null;
		}

		if (null != newDisConnectReceiver) {
			unregisterReceiver(newDisConnectReceiver);
			newDisConnectReceiver = null;
		}

		super.onStop();
	}

	/**
	 * The preference tree for the device. As a static nested class it holds no reference to
	 * PreferActivity, which the framework needs in order to re-create it from saved state.
	 */
	public static class SettingsFragment extends PreferenceFragment {
		/**
		 * Screens and categories for the work mode pages, found by key in findPrefers; the three
		 * screens are removed from the root when work modes are not supported.
		 */
		private PreferenceScreen psMasterModeVideo;
		private PreferenceScreen psMasterModePhoto;
		private PreferenceScreen psMasterModeMulti;
		private PreferenceCategory pcModeVideoNormal;
		private PreferenceCategory pcModeVideoLoop;
		private PreferenceCategory pcModeVideoTimelapse;
		private PreferenceCategory pcModeVideoPhoto;
		private PreferenceCategory pcModeVideoSlow;
		private PreferenceCategory pcModePhotoSingle;
		private PreferenceCategory pcModePhotoTimer;
		private PreferenceCategory pcModeMultiBurst;
		private PreferenceCategory pcModeMultiTimelapse;
		/**
		 * Work mode list preferences. Each is bound to a work mode and config id in
		 * setPreferenceTag, and through WorkModeConfigListener each change becomes a setParameter
		 * call with that pair.
		 */
		private HiListPreference lpVideoNormalResolution;
		private HiListPreference lpVideoLoopResolution;
		private HiListPreference lpVideoLoopType;
		private HiListPreference lpVideoTimelapseResolution;
		private HiListPreference lpVideoTimelapseInterval;
		private HiListPreference lpVideoSlowResolution;
		private HiListPreference lpPhotoSingleResolution;
		private HiListPreference lpPhotoTimerResolution;
		private HiListPreference lpPhotoTimerTime;
		private HiListPreference lpMultiBurstResolution;
		private HiListPreference lpMultiBurstRate;
		private HiListPreference lpMultiTimelapseResolution;
		private HiListPreference lpMultiTimelapseInterval;

		/**
		 * Preferences used in both modes, except lpVideoResolution, which stays on screen only
		 * when work modes are not supported.
		 */
		private PreferenceScreen psRecSetting;
		private HiListPreference lpVideoResolution;
		private HiListPreference lpVideoMode;
		private CheckBoxPreference cbpAudioCodec;
		private CheckBoxPreference cbpImageUpsideDown;
		private CheckBoxPreference cbpTimeTag;
		private Preference pDeleteAllFiles;
		private Preference pFormatSdCard;
		private Preference lpSdcardTotal;
		private Preference lpSdcardLeft;
		private HiListPreference lpScreenAutoSleep;
		private HiListPreference lpBootAction;
		private Preference pSetDateTime;
		private Preference pRestoreSettings;
		private Preference pModifyDvName;
		/**
		 * A single background looper, so device calls from ChangeListener, WorkModeConfigListener
		 * and ClickListener run one at a time, off the main thread, in the order they were posted.
		 */
		private HandlerThread mHandlerThread;
		private Handler mBackgroundHandler;
		/**
		 * Only format and delete-all create this dialog; handleMessage dismisses it on any
		 * incoming message.
		 */
		private CustomDialog_Progress progressdlg;//耗时操作提示对话框
		/**
		 * Read once in onCreate. It decides which preferences are removed, which values
		 * setPreferValues writes and which change listeners are attached.
		 */
		private boolean bSupportWorkMode;

		/**
		 * The steps run in order. Layouts and lookups need the inflated XML, setPreferenceTag
		 * needs the found fields, removePrefers and setPreferValues need bSupportWorkMode, and
		 * listeners are attached only after the initial values are in place.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
			setLayoutResource(getPreferenceScreen());
			findPrefers();
			setPreferenceTag();
			bSupportWorkMode = G.dv.supportWorkMode();
			removePrefers();
			setPreferValues();
			setChangeListeners();

			// The remote load runs on its own thread. Until it sends MSG_REFRESH_UI, the widgets
			// show whatever G.dv already held.
			Thread thread = new GetPreferenceAndRefreshUI();
			thread.start();
			//启动一个工作线程，对设备执行耗时操作
			mHandlerThread = new HandlerThread("Thread for Setting CGI");
			mHandlerThread.start();
			mBackgroundHandler = new Handler(mHandlerThread.getLooper());
	}

		/**
		 * Stores the pair in the preference's extras Bundle, which getExtras creates on first use;
		 * WorkModeConfigListener reads the same keys back when the value changes.
		 */
		private void bindWorkModeConfig(Preference lp, int workMode, int config) {
			Bundle bundle = lp.getExtras();
			bundle.putInt("workmode", workMode);
			bundle.putInt("configid", config);
		}
		/**
		 * By the time this runs, a clicked PreferenceScreen has already opened its dialog. That
		 * dialog gets the custom action bar and a gray list background, and the super result is
		 * ignored because false is always returned.
		 */
		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
			super.onPreferenceTreeClick(preferenceScreen, preference);
			Log.d("454341324444555", "onPreferenceTreeClick:  ----------------  点击1");
			if (preference instanceof PreferenceScreen) {
				PreferenceScreen temppreferenceScreen = (PreferenceScreen) preference;
				initializeActionBar(temppreferenceScreen);
				setBackgroundColor(temppreferenceScreen);
			}
			return false;
		}

		/**
		 * Colors the dialog's android.R.id.list view gray; does nothing when the dialog or the
		 * list view is missing.
		 */
		public void setBackgroundColor(PreferenceScreen preference) {
			final Dialog mDialog = preference.getDialog();
			if (mDialog != null) {
				final View listContainer = (View) mDialog.findViewById(android.R.id.list);
				if (listContainer != null) {
					listContainer.setBackgroundColor(getResources().getColor(R.color.gray));
				}
			}
		}

		/**
		 * Gives a sub-screen dialog the same custom bar as the activity and shows the screen title
		 * in R.id.tv. Its back area dismisses only that dialog, returning to the parent screen
		 * instead of closing the activity.
		 */
		public static void initializeActionBar(PreferenceScreen preference) {

			final Dialog dialog = preference.getDialog();
			if (null != dialog) {
				ActionBar actionBar = dialog.getActionBar();
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
				actionBar.setCustomView(LayoutInflater.from(dialog.getContext()).inflate(R.layout.setting_actionbar, null), lp);
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
				actionBar.setDisplayShowCustomEnabled(true);

				TextView textview = (TextView) dialog.findViewById(R.id.tv);
				CharSequence title = preference.getTitle();
				Log.d("454341324444555", "initializeActionBar:  -------------------  " + title);
				textview.setText(title);

				LinearLayout ActionBack = (LinearLayout) dialog.findViewById(R.id.actionback);
				ActionBack.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});

			} else {
				Log.d("454341324444555", "initializeActionBar:  -------------------   dialog==null  ");
			}
		}

		/**
		 * quit stops the background looper, so runnables not yet started are dropped and later
		 * posts are refused. A device call already running still completes and sends its message
		 * to handler.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			//退出时释放资源
			mHandlerThread.quit();
			mBackgroundHandler.removeCallbacksAndMessages(null);
		}

		/**
		 * Walks the tree depth first. Screens and categories get their own layouts and recurse
		 * into their children, and every other preference gets R.layout.preference. For example, a
		 * root screen holding one category with two items gets the screen layout, the category
		 * layout and two item layouts.
		 */
		private void setLayoutResource(Preference preference) {
			if (preference instanceof PreferenceScreen) {
				PreferenceScreen screen = (PreferenceScreen) preference;
				screen.setLayoutResource(R.layout.preference_screen);
				int count = screen.getPreferenceCount();
				Log.w("preference_screen", Integer.toString(count));
				for (int i = 0; i < count; i++)
					setLayoutResource(screen.getPreference(i));
			} else if (preference instanceof PreferenceCategory) {
				PreferenceCategory pc = (PreferenceCategory) preference;
				pc.setLayoutResource(R.layout.preference_category);
				int count = pc.getPreferenceCount();
				Log.w("PreferenceCategory", Integer.toString(count));
				for (int i = 0; i < count; i++)
					setLayoutResource(pc.getPreference(i));
			} else {
				preference.setLayoutResource(R.layout.preference);
			}
		}

		/**
		 * One listener instance serves all thirteen mode preferences and tells them apart only by
		 * the extras bound in setPreferenceTag, so any preference added here must also be bound
		 * there.
		 */
		private void  setWorkModeConfigListeners(){
			WorkModeConfigListener changeListener = new WorkModeConfigListener();
			lpVideoNormalResolution.setOnPreferenceChangeListener(changeListener);
			lpVideoLoopResolution.setOnPreferenceChangeListener(changeListener);
			lpVideoLoopType.setOnPreferenceChangeListener(changeListener);
			lpVideoTimelapseResolution.setOnPreferenceChangeListener(changeListener);
			lpVideoTimelapseInterval.setOnPreferenceChangeListener(changeListener);
			if (null != G.dv.deviceAttr.name && G.dv.deviceAttr.name.contains("3559")) {
			}
			lpVideoSlowResolution.setOnPreferenceChangeListener(changeListener);
			lpPhotoSingleResolution.setOnPreferenceChangeListener(changeListener);
			lpPhotoTimerResolution.setOnPreferenceChangeListener(changeListener);
			lpPhotoTimerTime.setOnPreferenceChangeListener(changeListener);
			lpMultiBurstResolution.setOnPreferenceChangeListener(changeListener);
			lpMultiBurstRate.setOnPreferenceChangeListener(changeListener);
			lpMultiTimelapseResolution.setOnPreferenceChangeListener(changeListener);
			lpMultiTimelapseInterval.setOnPreferenceChangeListener(changeListener);
		}
		/**
		 * Attaches either the work mode listeners or the plain resolution listener, matching what
		 * removePrefers left on screen. The four action items go through ClickListener, which asks
		 * for confirmation first.
		 */
		private void setChangeListeners() {
			ChangeListener changeListener = new ChangeListener();

			ClickListener clickListener = new ClickListener();
			Log.d("454341324444555", "run:  -----------------------------7777");
			if (bSupportWorkMode) {
				//如果支持工作模式配置
				setWorkModeConfigListeners();
			} else {
				lpVideoResolution.setOnPreferenceChangeListener(changeListener);
			}
			lpVideoMode.setOnPreferenceChangeListener(changeListener);
			cbpAudioCodec.setOnPreferenceChangeListener(changeListener);

			cbpImageUpsideDown.setOnPreferenceChangeListener(changeListener);


			cbpTimeTag.setOnPreferenceChangeListener(changeListener);
			pDeleteAllFiles.setOnPreferenceClickListener(clickListener);
			pFormatSdCard.setOnPreferenceClickListener(clickListener);

			lpScreenAutoSleep.setOnPreferenceChangeListener(changeListener);
			lpBootAction.setOnPreferenceChangeListener(changeListener);
			pSetDateTime.setOnPreferenceClickListener(clickListener);
			pRestoreSettings.setOnPreferenceClickListener(clickListener);
		}


		// 为每个列表项绑定工作模式和配置项编号
		private void setPreferenceTag() {
			// Each pair must have a case in handlerWorkModeConfigResult, which decodes it from
			// arg2. For example, lpVideoLoopType (21, 7) comes back as arg2 2107 and updates
			// videoLoopType.
			bindWorkModeConfig(lpVideoNormalResolution, 20, 0);
			bindWorkModeConfig(lpVideoLoopResolution, 21, 0);
			bindWorkModeConfig(lpVideoLoopType, 21, 7);
			bindWorkModeConfig(lpVideoTimelapseResolution, 22, 0);
			bindWorkModeConfig(lpVideoTimelapseInterval, 22, 1);
			bindWorkModeConfig(lpVideoSlowResolution, 24, 0);
			bindWorkModeConfig(lpPhotoSingleResolution, 0, 0);
			bindWorkModeConfig(lpPhotoTimerResolution, 1, 0);
			bindWorkModeConfig(lpPhotoTimerTime, 1, 1);
			bindWorkModeConfig(lpMultiBurstResolution, 10, 0);
			bindWorkModeConfig(lpMultiBurstRate, 10, 1);
			bindWorkModeConfig(lpMultiTimelapseResolution, 11, 0);
			bindWorkModeConfig(lpMultiTimelapseInterval, 11, 2);
		}

		/**
		 * Casts by key. The type declared in R.xml.preferences must match each cast, or
		 * findPrefers throws ClassCastException when the fragment is created.
		 */
		private void findPrefers() {
			psMasterModeVideo = (PreferenceScreen) findPreference("key_master_mode_video_group");
			psMasterModePhoto = (PreferenceScreen) findPreference("key_master_mode_photo_group");
			psMasterModeMulti = (PreferenceScreen) findPreference("key_master_mode_multi_group");
			pcModeVideoNormal = (PreferenceCategory) findPreference("key_mode_video_normal_group");
			pcModeVideoLoop = (PreferenceCategory) findPreference("key_mode_video_loop_group");
			pcModeVideoTimelapse = (PreferenceCategory) findPreference("key_mode_video_timelapse_group");
			pcModeVideoPhoto = (PreferenceCategory) findPreference("key_mode_video_photo_group");
			pcModeVideoSlow = (PreferenceCategory) findPreference("key_mode_video_slow_group");
			pcModePhotoSingle = (PreferenceCategory) findPreference("key_mode_photo_single_group");
			pcModePhotoTimer = (PreferenceCategory) findPreference("key_mode_photo_timer_group");
			pcModeMultiBurst = (PreferenceCategory) findPreference("key_mode_multi_burst_group");
			pcModeMultiTimelapse = (PreferenceCategory) findPreference("key_mode_multi_timelapse_group");
			lpVideoNormalResolution = (HiListPreference) findPreference("key_mode_video_normal_resolution");
			lpVideoLoopResolution = (HiListPreference) findPreference("key_mode_video_loop_resolution");
			lpVideoLoopType = (HiListPreference) findPreference("key_mode_video_loop_type");
			lpVideoTimelapseResolution = (HiListPreference) findPreference("key_mode_video_timelapse_resolution");
			lpVideoTimelapseInterval = (HiListPreference) findPreference("key_mode_video_timelapse_interval");
			lpVideoSlowResolution = (HiListPreference) findPreference("key_mode_video_slow_resolution");
			lpPhotoSingleResolution = (HiListPreference) findPreference("key_mode_photo_single_resolution");
			lpPhotoTimerResolution = (HiListPreference) findPreference("key_mode_photo_timer_resolution");
			lpPhotoTimerTime = (HiListPreference) findPreference("key_mode_photo_timer_time");
			lpMultiBurstResolution = (HiListPreference) findPreference("key_mode_multi_burst_resolution");
			lpMultiBurstRate = (HiListPreference) findPreference("key_mode_multi_burst_rate");
			lpMultiTimelapseResolution = (HiListPreference) findPreference("key_mode_multi_timelapse_resolution");
			lpMultiTimelapseInterval = (HiListPreference) findPreference("key_mode_multi_timelapse_interval");
			psRecSetting = (PreferenceScreen) findPreference("rec_setting");
			lpVideoResolution = (HiListPreference) findPreference("video_resolution");

			lpVideoMode = (HiListPreference) findPreference("video_mode");
			cbpAudioCodec = (CheckBoxPreference) findPreference("audio_codec");
			cbpImageUpsideDown = (CheckBoxPreference) findPreference("image_upsidedown");
			cbpTimeTag = (CheckBoxPreference) findPreference("time_tag");
			pDeleteAllFiles = findPreference("delete_all_files");
			pFormatSdCard = findPreference("format_sd_card");
			lpSdcardTotal = findPreference("sdcard_total");
			lpSdcardLeft = findPreference("sdcard_left");
			lpScreenAutoSleep = (HiListPreference) findPreference("screen_auto_sleep");
			lpBootAction = (HiListPreference) findPreference("boot_action");
			pSetDateTime = findPreference("set_datetime");
			pRestoreSettings = findPreference("restore_settings");
			pModifyDvName = findPreference("modify_dv_name");

			// The rename item stays only when G.dv.ip equals G.DEFAULTE_IP; otherwise it is
			// removed from the root screen.
			if (!G.dv.ip.equals(G.DEFAULTE_IP))
		         getPreferenceScreen().removePreference(pModifyDvName);
            /*3559设备移除视频制式项*/
            if (null != G.dv.deviceAttr.name && G.dv.deviceAttr.name.contains("3559")) {
                // The field keeps its reference after removal, so setPreferValues and
                // handleSetResult still set its value even though it is no longer shown.
                psRecSetting.removePreference(lpVideoMode);
			}
		}

		/**
		 * Supporting work modes removes the combined resolution list; not supporting them removes
		 * the three mode screens. The fields of whichever branch was removed are left set.
		 */
		private void removePrefers() {
			if (bSupportWorkMode) {
                psRecSetting.removePreference(lpVideoResolution);
			} else {
				//固件不支持工作模式配置，移除工作模式相关的设置页
				PreferenceScreen pScreen = getPreferenceScreen();
				pScreen.removePreference(psMasterModePhoto);
                pScreen.removePreference(psMasterModeMulti);
				pScreen.removePreference(psMasterModeVideo);
			}

			PreferenceCategory pcPhoto = (PreferenceCategory) findPreference("key_mode_video_photo_group");

			if (null != G.dv.deviceAttr.name && G.dv.deviceAttr.name.contains("3559")) {
			}
		}

		/**
		 * Splits the comma list into both entries and entry values, so the label shown equals the
		 * stored value; e.g. values "A,B" with value "B" gives two items with B selected. If
		 * either string is null, the preference keeps its previous entries and value.
		 */
		private void setupListPreference(ListPreference lp, String values, String value) {
			if (lpMultiBurstResolution == lp){
				Log.e("setupListPreference", values + '.' + value);
			}

			if ((null != values) && (null != value)) {
				String[] valueArray = values.split(",");

				lp.setEntries(valueArray);
				lp.setEntryValues(valueArray);
				lp.setValue(value);
			}
		}

		/**
		 * Returns early when the fragment is not attached, because getString below needs an
		 * attached activity; this can happen when a refresh message arrives after the fragment was
		 * removed.
		 */
		private void setWorkModePreferValues(WorkModeConfig config) {

			if (!isAdded()) {
				return;
			}

			setupListPreference(lpVideoNormalResolution, config.videoNormalResolutionValues, config.videoNormalResolution);
			setupListPreference(lpVideoLoopResolution, config.videoLoopResolutionValues, config.videoLoopResolution);

			// Device loop type codes are shown as localized strings. "25MIN_5" is replaced before
			// "5MIN_5" because the latter is a substring of the former; in the other order,
			// "25MIN_5" would become "2" followed by the looptype_1 text.
			String videoLoopTypeValues = config.videoLoopTypeValues;
			String videoLoopType = config.videoLoopType;
			if (null != videoLoopTypeValues) {
				videoLoopTypeValues = videoLoopTypeValues.replace("25MIN_5", getString(R.string.looptype_5));
				videoLoopTypeValues = videoLoopTypeValues.replace("5MIN_5", getString(R.string.looptype_1));
				videoLoopTypeValues = videoLoopTypeValues.replace("10MIN_5", getString(R.string.looptype_3));
			}

			if (null != videoLoopType) {
				videoLoopType = videoLoopType.replace("25MIN_5", getString(R.string.looptype_5));
				videoLoopType = videoLoopType.replace("5MIN_5", getString(R.string.looptype_1));
				videoLoopType = videoLoopType.replace("10MIN_5", getString(R.string.looptype_3));
			}

			// The list and the current value go through the same substitution, so the selected
			// value still matches one of the localized entries.
			setupListPreference(lpVideoLoopType, videoLoopTypeValues, videoLoopType);

			setupListPreference(lpVideoTimelapseResolution, config.videoTimelapseResolutionValues, config.videoTimelapseResolution);
			setupListPreference(lpVideoTimelapseInterval, config.videoTimelapseIntervalValues, config.videoTimelapseInterval);
			if (null != G.dv.deviceAttr.name && G.dv.deviceAttr.name.contains("3559")) {
			}
			setupListPreference(lpVideoSlowResolution, config.videoSlowResolutionValues, config.videoSlowResolution);
			setupListPreference(lpPhotoSingleResolution, config.photoSingleResolutionValues, config.photoSingleResolution);
			setupListPreference(lpPhotoTimerResolution, config.photoTimerResolutionValues, config.photoTimerResolution);
			setupListPreference(lpPhotoTimerTime, config.photoTimerTimeValues, config.photoTimerTime);
			setupListPreference(lpMultiBurstResolution, config.multiBurstResolutionValues, config.multiBurstResolution);
			setupListPreference(lpMultiBurstRate, config.multiBurstRateValues, config.multiBurstRate);
			setupListPreference(lpMultiTimelapseResolution, config.multiTimelapseResolutionValues, config.multiTimelapseResolution);
			setupListPreference(lpMultiTimelapseInterval, config.multiTimelapseIntervalValues, config.multiTimelapseInterval);

        }

		/**
		 * Copies G.dv values into the widgets. It is called at creation, after the remote load,
		 * and after every successful work mode change.
		 */
		private void setPreferValues() {

			if (bSupportWorkMode) {
				setWorkModePreferValues(G.dv.modeConfig);
			} else {
				// updateVideoResolutionDataSource may rewrite G.dv.prefer.frameRate for the
				// selected standard before the composite "resolution_rate" value is built. That
				// keeps the selection inside the NTSC or PAL list just loaded.
				updateVideoResolutionDataSource(G.dv.prefer.videoMode);
				lpVideoResolution.setValue(G.dv.prefer.videoResolution + "_" + G.dv.prefer.frameRate);
			}
			lpVideoMode.setValue(G.dv.prefer.videoMode);
			// Both sizes are divided by 1000 and shown with one decimal, e.g. total 31900 with
			// used 11900 gives "31.9G" and "20.0G". Without card info, the summaries keep their
			// XML text.
			if (null != G.dv.sdCardInfo) {
				lpSdcardTotal.setSummary(String.format("%.1fG", G.dv.sdCardInfo.total / 1000f));
				lpSdcardLeft.setSummary(String.format("%.1fG", (G.dv.sdCardInfo.total - G.dv.sdCardInfo.used) / 1000f));
			}
			cbpAudioCodec.setChecked(G.dv.prefer.audioCodec);
			cbpImageUpsideDown.setChecked(G.dv.prefer.imageUpsidedown);

			cbpTimeTag.setChecked(G.dv.prefer.timeTag);
			lpScreenAutoSleep.setValue(Integer.toString(G.dv.prefer.screenAutoSleep));
			lpBootAction.setValue(G.dv.prefer.bootAction);
		}

		/**
		 * A nonzero arg1 means failure: a toast is shown and G.dv.modeConfig stays unchanged. The
		 * widget already kept its old value, because the listener returned false.
		 */
		private void handlerWorkModeConfigResult(Message msg) {
			if (0 != msg.arg1) {
				ToastManager.displayToast(this.getActivity(),R.string.operation_failed);
				return;
			}

			// arg2 = 工作模式 * 100 + 配置项编号
			int workmode = msg.arg2 / 100;
			int config = msg.arg2 % 100;
			// The value here is the device code form after the reverse loop type substitution;
			// setPreferValues localizes it again for display.
			String value = msg.obj.toString();

			switch (workmode) {
				case 20:
					if (config == 0) {
						G.dv.modeConfig.videoNormalResolution = value;
					}
					break;
				case 21:
					if (config == 0) {
						G.dv.modeConfig.videoLoopResolution = value;
					} else if (config == 7) {
						G.dv.modeConfig.videoLoopType = value;
					}
					break;
				case 22:
					if (config == 0) {
						G.dv.modeConfig.videoTimelapseResolution = value;
					} else if (config == 1) {
						G.dv.modeConfig.videoTimelapseInterval = value;
					}
					break;

				case 24:
					if (config == 0) {
						G.dv.modeConfig.videoSlowResolution = value;
					}
					break;
				case 0:
					if (config == 0) {
						G.dv.modeConfig.photoSingleResolution = value;
					} else if (config == 2) {
						G.dv.modeConfig.photoSingleScene = value;
					}
					break;
				case 1:
					if (config == 0) {
						G.dv.modeConfig.photoTimerResolution = value;
					} else if (config == 1) {
						G.dv.modeConfig.photoTimerTime = value;
					} else if (config == 2) {
						G.dv.modeConfig.photoTimerScene = value;
					}
					break;
				case 2:
					if (config == 0) {
						G.dv.modeConfig.photoRawResolution = value;
					}
					break;
				case 10:
					if (config == 0) {
						Log.e("获取连拍参数", G.dv.modeConfig.photoSingleResolution);
						G.dv.modeConfig.multiBurstResolution = value;
					} else if (config == 1) {
						G.dv.modeConfig.multiBurstRate = value;
					}
					break;
				case 11:
					if (config == 0) {
						G.dv.modeConfig.multiTimelapseResolution = value;
					} else if (config == 2) {
						G.dv.modeConfig.multiTimelapseInterval = value;
					}
					break;
				case 12:
					if (config == 0) {
						G.dv.modeConfig.multiContinuousResolution = value;
					} else if (config == 3) {
						G.dv.modeConfig.multiContinuousRate = value;
					}
					break;
                case 23:
                    switch (config) {
                        case 4:
                            G.dv.modeConfig.videoPhotoPhotoResolution = value;
                            break;
                        case 5:
                            G.dv.modeConfig.videoPhotoVideoResolution = value;
                            break;
                        case 6:
                            G.dv.modeConfig.videoPhotoMode = value;
                            break;
                        case 1:
                            G.dv.modeConfig.videoPhotoLapseInteral = value;
                            break;
                        case 2:
                            G.dv.modeConfig.videoPhotoSnapMode = value;
                            break;
                        case 3:
                            G.dv.modeConfig.videoPhotoSnapInterval = value;
                            break;
                        default:
                            break;
                    }
			}

			// This refresh is the only point where a successful work mode change reaches the
			// widget, and it also shows the burst rate list updated by WorkModeConfigListener.
			setPreferValues();
		}

		/**
		 * Same failure rule as above. On success the widget is set here, since ChangeListener
		 * returned false and left the old value in place, and the matching G.dv.prefer field is
		 * updated.
		 */
		private void handleSetResult(Message msg) {
			if (0 != msg.arg1) {
				ToastManager.displayToast(this.getActivity(),R.string.operation_failed);
				return;
			}

			switch (msg.what) {
				case ID_VIDEO_RESOLUTION:
					// The value has the form "<resolution>_<rate>" and is split at the last
					// underscore, e.g. "1920x1080_30" gives "1920x1080" and "30"; underscores
					// inside the resolution part are kept.
					String value = msg.obj.toString();
					int pos = value.lastIndexOf("_");
					String realValue = value.substring(0, pos);
					String realfrequency = value.substring(pos + 1);
					G.dv.prefer.videoResolution = realValue;
					G.dv.prefer.frameRate = realfrequency;
					lpVideoResolution.setValue(msg.obj.toString());
					break;

				case ID_VIDEO_MODE:
					// Changing the standard reloads the resolution list for that standard and may
					// convert frameRate. The composite value is then selected again from the
					// updated fields.
					String videoMode = msg.obj.toString();
					lpVideoMode.setValue(videoMode);
					G.dv.prefer.videoMode = videoMode;
					updateVideoResolutionDataSource(videoMode);
					lpVideoResolution.setValue(G.dv.prefer.videoResolution + "_" +G.dv.prefer.frameRate);
					break;
				case ID_AUDIO_CODEC:
					cbpAudioCodec.setChecked((Boolean) msg.obj);
					G.dv.prefer.audioCodec = (Boolean) msg.obj;
					break;

				case ID_IMAGE_UPSIDEDOWN:
					cbpImageUpsideDown.setChecked((Boolean) msg.obj);
					G.dv.prefer.imageUpsidedown = (Boolean) msg.obj;
					break;
				case ID_TIME_TAG:
					cbpTimeTag.setChecked((Boolean) msg.obj);
					G.dv.prefer.timeTag = (Boolean) msg.obj;
					break;
				case ID_SCREEN_AUTO_SLEEP:
					lpScreenAutoSleep.setValue((String) msg.obj);
					G.dv.prefer.screenAutoSleep = Integer.parseInt((String) msg.obj);
					break;
				case ID_BOOT_ACTION:
					lpBootAction.setValue(msg.obj.toString());
					G.dv.prefer.bootAction = msg.obj.toString();
					break;
				// These action items only show a success toast. ID_RESTORE_SETTINGS has no case
				// here, so its message only dismisses the progress dialog in handleMessage.
				case ID_DELETE_ALL_FILES:
				case ID_FORMAT_SD_CARD:
				case ID_SET_DATETIME:
					ToastManager.displayToast(this.getActivity(),R.string.operation_success);
					break;
			}
		}

		/**
		 * "NTSC" selects the ntsc arrays and any other string the pal arrays; the stored frame
		 * rate is then converted to fit the chosen standard.
		 */
		private void updateVideoResolutionDataSource(String videoMode) {
			if (videoMode.equals("NTSC")) {
				lpVideoResolution.setEntries(R.array.video_resolution_entries_ntsc);
				lpVideoResolution.setEntryValues(R.array.video_resolution_values_ntsc);
			} else {
				lpVideoResolution.setEntries(R.array.video_resolution_entries_pal);
				lpVideoResolution.setEntryValues(R.array.video_resolution_values_pal);
			}

			String frameRate = updateFrameRateByMode(G.dv.prefer.frameRate, videoMode);
			if (false == G.dv.prefer.frameRate.equals(frameRate)) {
				G.dv.prefer.frameRate = frameRate;
			}
		}

		/**
		 * PAL maps 30 to 25 and 60 to 50, and any other mode maps 25 to 30 and 50 to 60. All other
		 * rates pass through, e.g. "120" stays "120".
		 */
		private String updateFrameRateByMode(String frameRate, String mode) {
			String result = frameRate;
			if (mode.equals("PAL")) {
				if (frameRate.equals("30"))
					result = "25";
				else if (frameRate.equals("60"))
					result = "50";
			} else {
				if (frameRate.equals("25"))
					result = "30";
				else if (frameRate.equals("50"))
					result = "60";
			}
			return result;
		}

		/**
		 * Loads remote preferences outside mBackgroundHandler, so it can run at the same time as a
		 * setter posted there. When done, it asks handler to run setPreferValues on the main
		 * thread.
		 */
		class GetPreferenceAndRefreshUI extends Thread {

			public GetPreferenceAndRefreshUI() {
				super("getPreferenceThread");
			}

			public void run() {
				// Returns without sending anything, so no refresh message follows when G.dv is
				// null.
				if (G.dv == null) {
					return;
				}

				G.dv.loadRemotePreferences();

				handler.sendEmptyMessage(MSG_REFRESH_UI);
			}
		}

		class ChangeListener implements OnPreferenceChangeListener {
			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
				mBackgroundHandler.post(new Runnable() {
					@Override
					public void run() {
						Message message = handler.obtainMessage();
						message.obj = newValue;
						String newvalue = newValue.toString();
						String key = preference.getKey();
						message.arg1 = -1;
						Log.d("454341324444555", "run:  -----------------------------555555");
						if (key.equals("video_resolution")) {
							Log.d("454341324444555", "run:  -----------------------------33333");
							String value = newvalue;
							int pos = value.lastIndexOf("_");
							String realValue = value.substring(0, pos);
							String realfrequency = value.substring(pos + 1);
							// The rate part goes through Integer.parseInt, so a non-numeric suffix
							// throws on the background thread and no message is sent.
							message.arg1 = G.dv.setVideoInfo(realValue, Integer.parseInt(realfrequency));
							message.what = ID_VIDEO_RESOLUTION;
						} else if (key.equals("frame_rate")) {
							message.arg1 = G.dv.setVideoInfo(G.dv.prefer.videoResolution, Integer.parseInt(newvalue));
							message.what = ID_FRAME_RATE;
						} else if (key.equals("field_of_view")) {
							message.arg1 = G.dv.setViewField(Integer.parseInt(newvalue));
							message.what = ID_FIELD_OF_VIEW;
						} else if (key.equals("video_mode")) {
							message.arg1 = G.dv.setVideoMode(newvalue);
							message.what = ID_VIDEO_MODE;
						} else if (key.equals("audio_codec")) {
							message.arg1 = G.dv.setAudioEncode((Boolean) newValue);
							message.what = ID_AUDIO_CODEC;
						} else if (key.equals("photo_resolution")) {
							message.what = ID_PHOTO_RESOLUTION;
						} else if (key.equals("image_upsidedown")) {
							message.arg1 = G.dv.setFlip((Boolean) newValue);
							message.what = ID_IMAGE_UPSIDEDOWN;
						} else if (key.equals("spot_metering")) {
							message.arg1 = G.dv.setSpotMeter((Boolean) newValue);
							message.what = ID_SPOT_METERING;
						} else if (key.equals("time_tag")) {
							message.arg1 = G.dv.setTimeOsd((Boolean) newValue);
							message.what = ID_TIME_TAG;
						} else if (key.equals("auto_shutdown")) {
							message.arg1 = G.dv.setAutoShutdown(Integer.parseInt(newvalue));
							message.what = ID_AUTO_SHUTDOWN;
						} else if (key.equals("boot_action")) {
							message.arg1 = G.dv.setBootAction(newvalue);
							message.what = ID_BOOT_ACTION;
						} else if (key.equals("screen_auto_sleep")) {
							message.arg1 = G.dv.setScreenAutoSleep(Integer.parseInt(newvalue));
							message.what = ID_SCREEN_AUTO_SLEEP;
						} else if (key.equals("screen_brightness")) {
							message.arg1 = G.dv.setScreenBrightness(Integer.parseInt(newvalue));
							message.what = ID_SCREEN_BRIGHTNESS;
						} else if (key.equals("poweron_ui_mode")) {
							message.arg1 = G.dv.setPowerOnUiMode(Integer.parseInt(newvalue));
							message.what = ID_POWERON_UI_MODE;
						} else if (key.equals("led_flicker")) {
							message.arg1 = G.dv.setLedState((Boolean) newValue);
							message.what = ID_LED_FLICKER;
						} else if (key.equals("buzzer_prompt")) {
							message.arg1 = G.dv.setBuzzerState((Boolean) newValue);
							message.what = ID_BUZZER_PROMPT;
						}
						handler.sendMessage(message);

					}
				});

				return false;
			}
		}


		/**
		 *
		 * @brief 具体的配置工作模式参数
		 *
		 */
		class WorkModeConfigListener implements OnPreferenceChangeListener {
			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
				mBackgroundHandler.post(new Runnable() {
					@Override
					public void run() {

						Log.d("454341324444555", "run:  -----------------------------66666");
						int workmode = preference.getExtras().getInt("workmode");
						int config = preference.getExtras().getInt("configid");

						// Undoes the substitution made in setWorkModePreferValues, so the device
						// receives code forms; values that contain none of the three localized
						// strings pass through unchanged.
						String value = newValue.toString();
						value = value.replace(getString(R.string.looptype_5), "25MIN_5");
						value = value.replace(getString(R.string.looptype_1), "5MIN_5");
						value = value.replace(getString(R.string.looptype_3), "10MIN_5");

						int retCode = G.dv.setParameter(workmode, config, value);

						// After a burst resolution change, the allowed burst rates are fetched
						// again with getCapability(10, 1). Nulls are turned into empty strings so
						// the checks below cannot throw.
						if ((10 == workmode)&&(0 == config)){

							Log.e("获取连拍分辨率", " WorkModeConfigListener");
							G.dv.modeConfig.multiBurstRateValues = G.dv.getCapability(10, 1);

							if (G.dv.modeConfig.multiBurstRateValues == null) {
								G.dv.modeConfig.multiBurstRateValues = "";
							}
							if (G.dv.modeConfig.multiBurstRate == null) {
								G.dv.modeConfig.multiBurstRate = "";
							}

							if ((!"".equals(G.dv.modeConfig.multiBurstRateValues)) && ("".equals(G.dv.modeConfig.multiBurstRate) || !G.dv.modeConfig.multiBurstRateValues.contains(G.dv.modeConfig.multiBurstRate))) {
								//如果返回结果不为空，且原连拍帧率为空或者连拍帧率不在分辨率允许的范围内，则选择第一个值作为新的连拍帧率
								String[] rates = G.dv.modeConfig.multiBurstRateValues.split(",");
								// For example, allowed rates "10,20" with a stored rate of "" set
								// the device rate to "10" and store "10" in modeConfig before the
								// result message is sent.
								if ((rates != null) && (rates.length > 0)) {
									G.dv.setParameter(10, 1, rates[0]);
									G.dv.modeConfig.multiBurstRate = rates[0];
								}
							}
						}

						// arg2 packs workmode * 100 + config, e.g. 22 and 1 give 2201. The decode
						// in handlerWorkModeConfigResult holds only while config stays below 100.
						Message msg = handler.obtainMessage();
						msg.what = MSG_WORK_MODE_CONFIG;
						msg.obj = value;
						msg.arg1 = retCode;
						msg.arg2 = workmode * 100 + config;
						handler.sendMessage(msg);
					}
				});
				return false;
			}
		}
		
		/**
		 * msgID is shared by the click and the later confirmation. It holds the item clicked most
		 * recently, and the posted runnable reads it only when it runs.
		 */
		class ClickListener implements OnPreferenceClickListener {
			int msgID = 0;
			/**
			 * Picks the dialog body from the item title. Restore, format and delete-all get their
			 * tip strings; any other item, such as set date and time, reuses its title as the
			 * body.
			 */
			public void confirmTips(final int itemTitleRes, int dialogTitleRes) {
				int dialogContent = itemTitleRes;

				if (itemTitleRes == R.string.restore_settings)
					dialogContent = R.string.restore_tip;
				else if (itemTitleRes == R.string.format_sd_card)
					dialogContent = R.string.format_tip;
				else if (itemTitleRes == R.string.delete_all_files)
					dialogContent = R.string.delall_tip;

				CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
				builder.setMessage(getString(dialogContent));
				builder.setTitle(getString(dialogTitleRes));
				builder.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only format and delete-all show a progress dialog. Any earlier one is
						// dismissed first, so progressdlg refers to a single open dialog.
						if ((ID_FORMAT_SD_CARD == msgID) || (ID_DELETE_ALL_FILES == msgID)) {
							if (progressdlg != null) {
								progressdlg.dismiss();
							}

							CustomDialog_Progress.Builder builder = new CustomDialog_Progress.Builder(getActivity());
							builder.setTitle(itemTitleRes);
							builder.setMessage(getString(R.string.please_wait));
							progressdlg = builder.create();
							progressdlg.show();
						}

						mBackgroundHandler.post(new Runnable() {
							@Override
							public void run() {
								Message msg = handler.obtainMessage();
								msg.arg1 = -1;
								switch (msgID) {
									// Restore sets arg1 to 0 regardless of the call and sends the
									// message after 1000 ms. The other actions send the code
									// returned by the device call right away.
									case ID_RESTORE_SETTINGS:
										G.dv.restoreFactorySettings();
										msg.arg1 = 0;
										msg.what = msgID;
										handler.sendMessageDelayed(msg, 1000);
										break;
									case ID_FORMAT_SD_CARD:
										msg.arg1 = G.dv.formatSdCard(null);
										msg.what = msgID;
										handler.sendMessage(msg);
										break;
									case ID_DELETE_ALL_FILES:
										msg.arg1 = G.dv.deleteAllFiles();
										msg.what = msgID;
										handler.sendMessage(msg);
										break;
									case ID_SET_DATETIME:
										msg.arg1 = G.dv.setPhoneTime2Camera();
										msg.what = msgID;
										handler.sendMessage(msg);
										break;
								}
							}
						});

						// The confirmation dialog closes at once; the progress dialog, where
						// shown, stays until handler receives the result.
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}

			@Override
			public boolean onPreferenceClick(Preference preference) {

				String key = preference.getKey();
				if ((key.equals("format_sd_card") || key.equals("delete_all_files")) && ((G.dv.sdCardInfo == null) || (G.dv.sdCardInfo.sdState == 2))) {
					ToastManager.displayToast(getActivity(),R.string.no_sd_card);
					return false;
				}
				int confirmTitle = 0;
				if (key.equals("format_sd_card")) {
					confirmTitle = R.string.format_sd_card;
					msgID = ID_FORMAT_SD_CARD;
                    FileListManager.clearDownloadCache();
				} else if (key.equals("delete_all_files")) {
					confirmTitle = R.string.delete_all_files;
					msgID = ID_DELETE_ALL_FILES;
                    FileListManager.clearDownloadCache();
				} else if (key.equals("restore_settings")) {
					confirmTitle = R.string.restore_settings;
					msgID = ID_RESTORE_SETTINGS;
				} else if (key.equals("set_datetime")) {
					confirmTitle = R.string.set_datetime;
					msgID = ID_SET_DATETIME;
				}

				confirmTips(confirmTitle, R.string.warning);
				return false;
			}
		}

		/**
		 * Built while the fragment is constructed on the main thread, so it uses the main looper
		 * and every widget update happens there. Every message first dismisses progressdlg, then
		 * is routed by what: below 100 to handleSetResult, 100 to setPreferValues, 101 to
		 * handlerWorkModeConfigResult.
		 */
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (progressdlg != null) {
					progressdlg.dismiss();
				}

				if (msg.what < MSG_REFRESH_UI) {
					handleSetResult(msg);
				} else if (msg.what == MSG_REFRESH_UI) {
					setPreferValues();
				} else if (msg.what == MSG_WORK_MODE_CONFIG) {
					handlerWorkModeConfigResult(msg);
				}

				super.handleMessage(msg);
			}
		};
	}

    /**
     * Parses the "data" extra through SyncMessageManager and ignores unparseable data. Only
     * MSG_SYNC_STATE messages are acted on.
     */
    class MessageReceiver extends BroadcastReceiver {
        /**
         * Indexed directly by event number. It has 19 entries, so valid indices are 0 through 18.
         */
        final int[] aEventRes = {
                R.string.event_normal,
                R.string.event_record_space_full,
                R.string.event_record_error,
                R.string.event_snapshot_space_full,
                R.string.event_snapshot_error,
                R.string.event_sdcard_not_exist,
                R.string.event_sdcard_error,
                R.string.event_chip_temperature_high,
                R.string.event_battery_temperature_high,
                R.string.event_low_power,
                R.string.event_usb_connected,
                R.string.event_shutdown,
                R.string.event_usb_disconnected,
                R.string.event_chip_temperature_alarm,
                R.string.event_battery_temperature_alarm,
                R.string.event_low_power_alarm,
                R.string.event_sdcard_mounted,
                R.string.event_ac_on,
                R.string.event_ac_off,
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            String msgData = intent.getStringExtra("data");
            Message msg = SyncMessageManager.parseSyncMessage(msgData);
            if (null == msg) {
                return;
            }

            if (msg.what == SyncMessageManager.MSG_SYNC_STATE) {
                processMsgSyncState((SyncStateMessage) msg.obj);
            }

        }

        /**
         * Any mode from 30 to 39, where mode / 10 is 3, reopens MainActivity with CLEAR_TOP.
         * Otherwise events 1 to 18, except 16, show the matching string, e.g. event 5 shows
         * aEventRes[5]; events 0, 16 and out-of-range values show nothing.
         */
        private void processMsgSyncState(SyncStateMessage msg) {
            int mode = msg.mode;
            int event = msg.event;
            int pasttime = msg.pasttime;

            Log.i(TAG, String.format("SyncMsg: {mode:%d, state(cmd):%d, event:%d, time:%d}", mode, msg.state, event, pasttime));

            if (3 == (mode / 10)) {
                Intent intent = new Intent(PreferActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if ((event > 0) && (event < 19) && (event != 16)) {
                ToastManager.displayToast(PreferActivity.this, aEventRes[event]);
            }
        }
    }

	/*监听网络断开及设备失联  */
	private class NewDisConnectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				DetailedState state = info.getDetailedState();
				switch (state) {
					case DISCONNECTED:
						finish();
						break;
					default:
						break;
				}

			}
			// The device-alive broadcast clears DV.IsConnectCamera. It then closes this screen
			// when the app type is APP_KBX, and otherwise returns to HomeActivity with CLEAR_TOP.
			if (action.equals("com.callario.xtugo.DV_ISALIVE_ACTION")){
				DV.IsConnectCamera = false;
				if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_KBX) {
					finish();
				} else {
					Intent intent1 = new Intent(context,HomeActivity.class);
					intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent1);
				}
			}
		}
	}
}
