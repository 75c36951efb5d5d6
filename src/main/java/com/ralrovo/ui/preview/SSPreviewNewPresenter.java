/*
 * Sits between the preview screen and a camera model: requests go out through the model held by
 * PreviewModelManage, answers come back in PreviewModelCallback, and the camera state (current
 * mode, mode list, work state, card and battery info) is kept in fields and pushed to the
 * ISSPreviewNew view. SSMessageService pushes arrive as broadcasts in MessageReceiver and also
 * replace workState. Two main-thread Handlers poll card and battery every three seconds while the
 * preview activity is visible. setView should come before requests whose answers reach the view,
 * since most callbacks return early while preview is null. A CountDownTimer of Long.MAX_VALUE
 * length drives the recording clock, counting down for Timing Photo and up otherwise.
 */
package com.ralrovo.ui.preview;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.callario.xtugo.R;
import com.ralrovo.Interface.ISSPreviewModelCallback;
import com.ralrovo.Interface.ISSPreviewNew;
import com.ralrovo.SSMessageService;
import com.ralrovo.base.BaseSSActivity;
import com.ralrovo.bean.SSBatteryInfo;
import com.ralrovo.bean.SSTFCardInfo;
import com.ralrovo.bean.SSecondItemBean;
import com.ralrovo.bean.SSystemWorkState;
import com.ralrovo.data.SSFileUtils;
import com.ralrovo.data.SSResponseParse;
import com.ralrovo.util.HttpRequestUtils;
import com.ralrovo.util.SSExchangeWorkMode;
import com.ralrovo.widget.SSFastSettingPopupWindow;
import com.ralrovo.widget.SSModeSelectPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SSPreviewNewPresenter {
	public static final String TAG = SSPreviewNewPresenter.class.getSimpleName();

	public String resolutionString;
	public String fastSettingValue;
	public SSTFCardInfo tfCardInfo;
	public SSBatteryInfo batteryInfo;
	public int modeImageRes;
	/**
	 * Length of a Quick Stories clip in seconds, parsed from a value such as "30Sec" by removing
	 * "Sec"; it is reset to 0 when parsing fails.
	 */
	public int quickStoriesRecordTime = 0;
	/**
	 * This class only reads it, adding it to the record time when the remaining Quick Stories time
	 * is computed in onTick.
	 */
	public int quickStoriesAddTime = 0;
	public SSModeSelectPopupWindow ssModeSelectPopupWindow;
	public SSFastSettingPopupWindow ssFastSettingPopupWindow;

	/**
	 * Latest system state, replaced both by service broadcasts and by getSysWorkstate answers;
	 * commandOperation and screenRotateOperate do nothing while it is null.
	 */
	public SSystemWorkState workState;
	/**
	 * Set from getCurWorkMode answers and from each work state, and cleared to null when
	 * getCurWorkMode fails, which blocks both popups until the next answer.
	 */
	public String curWorkMode;
	/**
	 * Mode group key to mode names, stored by getAllWorkModeSucc; the mode popup and the
	 * video-mode test in getSysWorkstateSucc need it.
	 */
	public HashMap<String, ArrayList<String>> allWorkMode;
	public int ivCommandRes;

	private final BaseSSActivity activity;

	private MessageReceiver messageReceiver;
	private WifiManager wifiManager;
	private ISSPreviewNew preview;
	private ServiceConnection ssMessageConnection;
	private WifiSignalReceiver wifiSignalReceiver;
	/**
	 * Separate message codes let each removeMessages call cancel only the pending poll of its own
	 * handler.
	 */
	private static final int WHAT_SD_POLLING = 211058;
	private static final int WHAT_BATTERY_POLLING = 211059;
	private Handler sdCardPolling;
	private Handler batteryPolling;
	private RecordCountDownTimer recordCountDownTimer;
	private PreviewModelManage previewModelManage;
	/**
	 * Parameter name delivered with the current mode; when null, the fast-setting parameter name
	 * is derived from curWorkMode instead.
	 */
	private String curworkModeItemData;
	/**
	 * getAllWorkModeSucc overwrites this with at most the first eight characters of its last
	 * dot-separated part.
	 */
	private String mSoftVersion;
	private String mModelName;

	public SSPreviewNewPresenter(BaseSSActivity activity,String modelName,String softversion) {
		this.activity = activity;
		this.mModelName = modelName;
		this.mSoftVersion = softversion;
		// The model callback exists from construction, so answers can arrive before setView;
		// callbacks that use the view check preview for null, except loadCameraInfoSucc.
		this.previewModelManage = new PreviewModelManage(new PreviewModelCallback());
	}

	public void setView(ISSPreviewNew preview) {
		this.preview = preview;
	}

	/**
	 * Registers the receiver for service broadcasts and binds SSMessageService with
	 * BIND_AUTO_CREATE so the service is created if needed; the connection callbacks only log. A
	 * non-null receiver makes a second call return at once.
	 */
	public void registerMessageReceiver() {
		if (messageReceiver != null) {
			return;
		}
		messageReceiver=new MessageReceiver();
		activity.registerReceiver(messageReceiver, new IntentFilter(
				"com_callario_xtugo_ralrovo_receive_action"));
		ssMessageConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.d(TAG, "onServiceConnected: SSPreviewActivity");
			}
			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.d(TAG, "onServiceDisconnected: SSPreviewActivity");
			}
		};
		this.activity.bindService(new Intent(activity,
				SSMessageService.class), ssMessageConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Unregistering and unbinding are keyed on messageReceiver, so calling this twice or before
	 * registering does nothing.
	 */
	public void unRegisterMessageReceiver() {
		if (messageReceiver != null) {
			activity.unregisterReceiver(messageReceiver);
			this.activity.unbindService(ssMessageConnection);
			messageReceiver=null;
		}
	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String ssData=intent.getStringExtra("ss_data");
			if(ssData==null||ssData.equals("")){
				return;
			}
			Log.e("2222",ssData);
			SSystemWorkState ssSystemWorkState=SSResponseParse.parseGetAllInfo(ssData);
			workState=ssSystemWorkState;
			if(ssSystemWorkState!=null){
				preview.updateOperateCommandUI(ssSystemWorkState);
			}

		}
	}


	/**
	 * Listens for signal-strength and network-state changes and shows the current signal at once,
	 * using the WifiManager from the application context; while the receiver is registered a
	 * second call returns early.
	 */
	public void registerAndUpdateWifi() {
		if (wifiSignalReceiver != null) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		wifiSignalReceiver = new WifiSignalReceiver();
		activity.registerReceiver(wifiSignalReceiver, intentFilter);
		wifiManager = (WifiManager) this.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		preview.updateWiFiRssiUI(wifiManager);
	}

	public void unRegisterWifi() {
		if (wifiSignalReceiver != null) {
			activity.unregisterReceiver(wifiSignalReceiver);
			wifiSignalReceiver = null;
		}
	}

	/**
	 * Cancels any running timer first so only one ticks, shows the counter, then counts from
	 * currentTime seconds.
	 */
	public void startRecordCountDown(int currentTime) {
		finishRecordCountDown();
		preview.showRecordCountUI();
		recordCountDownTimer = new RecordCountDownTimer(currentTime);
		recordCountDownTimer.start();
	}

	/**
	 * Does nothing when no timer runs; otherwise cancels it, drops the reference and hides the
	 * counter.
	 */
	public void finishRecordCountDown() {
		if (recordCountDownTimer != null) {
			recordCountDownTimer.cancel();
			recordCountDownTimer = null;
			preview.dismissRecordCountUI();
		}
	}

	/**
	 * Needs both the current mode and the mode list, and returns while a mode popup is already
	 * showing. A selection sends setCurMode behind a progress indicator; only a reply equal to
	 * "Success" after trimming closes the popup, sets the new mode icon and re-reads the system
	 * state, whose answer refreshes the rest of the screen.
	 */
	public void showModeSelectPopupWindow(View parentView) {
		if (curWorkMode == null | allWorkMode == null) {
			return;
		}
		if (ssModeSelectPopupWindow != null && ssModeSelectPopupWindow.isShowing()) {
			return;
		}
		ssModeSelectPopupWindow = new SSModeSelectPopupWindow(activity,
				curWorkMode, allWorkMode, new SSModeSelectPopupWindow.SSModeSelectLis() {
			@Override
			public void onSelect(String selectModeReq) {
				previewModelManage.getModel().setCurMode(selectModeReq,new HttpRequestUtils.StringCallBack() {
					@Override
					public void onSuccess(String result) {
						preview.dismissProgress();
						if(result.trim().trim().equals("Success")){
							ssModeSelectPopupWindow.dismiss();
							preview.updateModeMenuIcon(SSExchangeWorkMode.workModeToResId(selectModeReq));
							previewModelManage.getModel().getSysWorkstate();
						}

					}
					@Override
					public void onError(Exception e) {
						preview.dismissProgress();
					}

					@Override
					public void onBefore() {
						super.onBefore();
						preview.showProgress();
					}
				});

			}
		});
		preview.showMainUI();
		// The popup is shown through runOnUiThread.
		activity.runOnUiThread(() -> ssModeSelectPopupWindow.showAtLocation(parentView,Gravity.CENTER,0,0));

	}

	/**
	 * Only requests the second-level menu; the popup itself is built in getSecondMenuItemSucc when
	 * the answer arrives, with parentView passed along as its anchor. Without a stored item name
	 * or one derived from the mode, nothing is requested.
	 */
	public void showFastSettingPopupWindow(Context context, View parentView) {
		if (curWorkMode == null) {
			return;
		}
		String keyParam = curworkModeItemData == null ? SSExchangeWorkMode.getFastSettingCurParamName(curWorkMode) : curworkModeItemData;
		if (keyParam == null) {
			return;
		}
		if (ssFastSettingPopupWindow != null && ssFastSettingPopupWindow.isShowing()) {
			return;
		}
		previewModelManage.getModel().getSecondMenuItem(curWorkMode,keyParam, parentView);
	}

	/**
	 * Asks for the Resolution of the given mode, then re-reads the current mode, whose answer in
	 * turn requests the fast-setting parameter.
	 */
	public void requestCurWorkModeParams(String curWorkMode) {
		previewModelManage.getModel().getCurModeParam(curWorkMode,"Resolution");
		getCurWorkMode();
	}

	public void requestPreviewParams() {
		previewModelManage.getModel().requestPreviewParams();
	}

	public void getSysWorkstate() {
		previewModelManage.getModel().getSysWorkstate();
	}

	public void getCurWorkMode(){
		previewModelManage.getModel().getCurWorkMode();
	}

	public void updateTFCard(){
		previewModelManage.getModel().getTFCard();
	}

	private void updateBattery(){
		previewModelManage.getModel().getBattery();
	}

	public void exitQuickRec(){
		previewModelManage.getModel().exitQuickRec();
	}

	public void quickStoriesAddTime() {
		previewModelManage.getModel().quickStoriesAddTime();
	}

	/**
	 * Hands mode list, current mode and work state to the model; skipped until a work state is
	 * known.
	 */
	public void commandOperation() {
		if (workState == null){
			return;
		}
		previewModelManage.getModel().commandOperation(allWorkMode, curWorkMode, workState);
	}

	/**
	 * Splits seconds into hours, minutes and seconds, each padded to two digits: 3725 gives 1 hour
	 * with remainder 125, so 2 minutes and 5 seconds, shown as 01:02:05. Hours are not wrapped at
	 * 24.
	 */
	public String time2String(int rowTime) {
		int hourTime = rowTime / 3600;
		int minuteTimeRow = rowTime % 3600;
		int minuteTime = minuteTimeRow / 60;
		int secondTime = minuteTimeRow % 60;
		return String.format(Locale.CHINA, "%02d:%02d:%02d", hourTime, minuteTime, secondTime);
	}

	/**
	 * Locks the current orientation when the latest event is any start event and returns to full
	 * sensor rotation on any end event; other events leave orientation as it is.
	 */
	public void screenRotateOperate() {
		if (workState == null){
			return;
		}
		if (workState.getEvent() == SSystemWorkState.SS_EVENT_VIDEO_START
				|| workState.getEvent() == SSystemWorkState.SS_EVENT_PHOTO_START
				|| workState.getEvent() == SSystemWorkState.SS_EVENT_START
				|| workState.getEvent() == SSystemWorkState.SS_EVENT_AMBA_VIDEO_START
				|| workState.getEvent() == SSystemWorkState.SS_EVENT_AMBA_PHOTO_START
		) {
			// 录制开始时锁定当前方向
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		} else if (workState.getEvent() == SSystemWorkState.SS_EVENT_VIDEO_END
				|| workState.getEvent() == SSystemWorkState.SS_EVENT_PHOTO_END
				|| workState.getEvent()== SSystemWorkState.SS_EVENT_END
				|| workState.getEvent()== SSystemWorkState.SS_EVENT_AMBA_VIDEO_END
				|| workState.getEvent()== SSystemWorkState.SS_EVENT_AMBA_PHOTO_END
		) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}
	}

	/**
	 * Each model answer lands here, updates presenter fields and the view, and can start follow-up
	 * requests: getAllWorkModeSucc asks for the system state, and getSysWorkstateSucc asks for the
	 * mode parameters.
	 */
	class PreviewModelCallback implements ISSPreviewModelCallback{
		@Override
		public void getSecondMenuItemSucc(SSecondItemBean ssecondItemBean, View parentView) {
			if (ssecondItemBean == null) {
				return;
			}
			// Uses the same parameter-name rule as showFastSettingPopupWindow; picking a value
			// sends setCurModeParam, whose answer arrives in setCurModeParamSucc.
			ssFastSettingPopupWindow = new SSFastSettingPopupWindow(activity,
					curWorkMode,curworkModeItemData == null ? SSExchangeWorkMode.getFastSettingCurParamName(curWorkMode) : curworkModeItemData, ssecondItemBean,
					new SSFastSettingPopupWindow.SSFastSettingClickback() {
						@Override
						public void onClick(String workMode, String param, String selectValue) {
							previewModelManage.getModel().setCurModeParam(workMode,param,selectValue);
						}
					});
			// In portrait the popup drops below the anchor; in landscape it sits at the bottom
			// start, 32 px right of the anchor's width and 32 px up from the bottom.
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				ssFastSettingPopupWindow.showAsDropDown(parentView);
			} else {
				ssFastSettingPopupWindow.showAtLocation(parentView, Gravity.START | Gravity.BOTTOM,
						parentView.getWidth() + 32, 32);
			}
		}

		@Override
		public void getCurModeParamSucc(String value, String requestParamName) {
			if (preview == null) {
				return;
			}
			if (requestParamName.equals("Resolution")) {
				if (value != null) {
					preview.showResolution(value);
				} else {
					preview.dismissResolution();
				}
				return;
			}
			if (value != null) {
				preview.showFastSetting(curWorkMode,
						SSFileUtils.getInstance().changeStr(value));
				// For Quick Stories the timer starts here rather than in getSysWorkstateSucc: when
				// the camera is already working, the countdown restarts from pastTime divided by
				// two.
				if (curWorkMode.equals("Quick Stories")) {
					try {
						quickStoriesRecordTime = Integer.parseInt(value.replace("Sec", ""));
						if (workState != null && workState.getState() == SSystemWorkState.SS_STATE_WORKING) {
							preview.showQuickStoriesOperateUI();
							startRecordCountDown(workState.getPastTime() / 2);
						}
					} catch (Exception e) {
						e.printStackTrace();
						quickStoriesRecordTime = 0;
					}
				}
			} else {
				preview.dismissFastSetting();
			}
		}

		@Override
		public void setCurModeParamSucc(String result, String selectValue) {
			if (preview == null) {
				return;
			}
			if (result.toLowerCase(Locale.ROOT).equals("Success".toLowerCase(Locale.ROOT))) {
				activity.runOnUiThread(() -> {
					ssFastSettingPopupWindow.dismiss();
					preview.showFastSetting(curWorkMode,
							SSFileUtils.getInstance().changeStr(selectValue));
					if (curWorkMode.equals("Quick Stories")) {
						try {
							quickStoriesRecordTime = Integer.parseInt(selectValue.replace("Sec", ""));
						} catch (Exception e) {
							e.printStackTrace();
							quickStoriesRecordTime = 0;
						}
					}
					preview.initIjkVideoView(0);
				});
			}
		}

		@Override
		public void getAllWorkModeSucc(HashMap<String, ArrayList<String>> allWorkMode) {
			if (mSoftVersion != null) {
				String[] softTemps = mSoftVersion.split("\\.");
				String lastPart = softTemps[softTemps.length - 1];
				mSoftVersion = lastPart.substring(0, Math.min(8, lastPart.length()));
			}
			if (mModelName == null || mSoftVersion == null) {
				SSPreviewNewPresenter.this.allWorkMode = allWorkMode;
			} else{
				if (mModelName.equals("H22IMX377") && mSoftVersion.equals("20220702")) {
					SSPreviewNewPresenter.this.allWorkMode = allWorkMode;
					ArrayList<String> photoModeList = SSPreviewNewPresenter.this.allWorkMode.get("photo");
					photoModeList.remove(photoModeList.size() - 1);
				} else {
					SSPreviewNewPresenter.this.allWorkMode = allWorkMode;
				}
			}
			previewModelManage.getModel().getSysWorkstate();
		}

		@Override
		public void getCurWorkModeSucc(String curWorkMode,String itemData) {
			if (preview == null) {
				return;
			}
			SSPreviewNewPresenter.this.curWorkMode = curWorkMode;
			SSPreviewNewPresenter.this.curworkModeItemData = itemData;
			Log.d(TAG, "getCurWorkMode: " + SSPreviewNewPresenter.this.curWorkMode);
			if (curWorkMode != null) {
				preview.updateModeMenuIcon(SSExchangeWorkMode.workModeToResId(curWorkMode));
			}
			if (itemData == null && !SSExchangeWorkMode.isWorkModeNeedFastSetting(curWorkMode)) {
				preview.dismissFastSetting();
			} else {
				previewModelManage.getModel().getCurModeParam(SSPreviewNewPresenter.this.curWorkMode,
						itemData == null ? SSExchangeWorkMode.getFastSettingCurParamName(curWorkMode) : itemData);
			}
		}

		@Override
		public void getTFCardSucc(SSTFCardInfo cardInfo) {
			if (preview == null) {
				return;
			}
			SSPreviewNewPresenter.this.tfCardInfo = cardInfo;
			if (tfCardInfo != null) {
				preview.showSdCardState(tfCardInfo);
			} else {
				preview.hideSdCardUI();
			}
		}

		@Override
		public void getBatterySucc(SSBatteryInfo ssBatteryInfo) {
			if (preview == null) {
				return;
			}
			if (ssBatteryInfo != null) {
				if (batteryInfo != null) {
					if (ssBatteryInfo.bAC == batteryInfo.bAC && ssBatteryInfo.bCharging == batteryInfo.bCharging) {
						return;
					}
				}
				batteryInfo = ssBatteryInfo;
				Log.d(TAG, "getBatteryInfo: " + batteryInfo.toString());
				preview.showBatteryState(batteryInfo);
			}
		}

		@Override
		public void setSystemTimeSucc() {
			if (preview == null) {
				return;
			}
			activity.showToast(R.string.ss_set_system_time);
		}

		@Override
		public void getSysWorkstateSucc(SSystemWorkState sysWorkState) {
			if (preview == null) {
				return;
			}
			if (sysWorkState != null) {
				Log.d(TAG, "getCurAllInfo: " + sysWorkState.toString());
				curWorkMode = sysWorkState.getWorkMode();
				workState=sysWorkState;
				preview.updateOperateCommandUI(sysWorkState);
				preview.updateModeMenuIcon(SSExchangeWorkMode.workModeToResId(curWorkMode));
				if (sysWorkState.getState() == SSystemWorkState.SS_STATE_WORKING && curWorkMode.equals("Quick Video")) {
					preview.showExitQuickVideoOperateUI();
				}
				if (SSExchangeWorkMode.isVideoMode(allWorkMode, curWorkMode)
						| curWorkMode.equals("Timing Photo")) {
					if (sysWorkState.getState() == SSystemWorkState.SS_STATE_WORKING && !sysWorkState.getWorkMode().equals("Quick Stories")) {
						startRecordCountDown(sysWorkState.getPastTime() / 2);
					}
				}
				requestCurWorkModeParams(curWorkMode);
				if (sysWorkState.getEvent() <= 0) {
					preview.initIjkVideoView(100);
				} else {
					if (sysWorkState.getEvent() == SSystemWorkState.SS_EVENT_AMBA_PHOTO_END) {
						if (sysWorkState.getWorkMode().equals("Burst Photo")) {
							preview.initIjkVideoView(100);
						} else {
							preview.initIjkVideoView(100);
						}
					}
				}
			}
		}

		@Override
		public void loadCameraInfoSucc(String callId) {
			preview.loadCameraInfoSucc(callId);
		}

		@Override
		public void httpRequestError(Exception e, String requestName) {
			if (preview == null) {
				return;
			}
			switch (requestName){
				case "getCurWorkMode":
					//获取失败为null
					curWorkMode = null;
					break;
				case "getCurModeParam":
					preview.dismissFastSetting();
					preview.dismissResolution();
					break;
				case "getTFCard":
					preview.hideSdCardUI();
					break;
				case "getBattery":
					batteryInfo = null;
					preview.hideBatteryUI();
					break;
					default:
			}

			preview.requestDataError(e);
		}
	}

	/**
	 * The handler is created once; each message queries the card only while the preview activity
	 * is visible and always reschedules itself, so polling runs every 3000 ms until
	 * stopSDCardPolling removes the pending message. Removing before sending keeps a repeated
	 * start from running two loops.
	 */
	public void startSDCardPolling() {
		if (sdCardPolling == null) {
			sdCardPolling = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(@NonNull Message msg) {
					super.handleMessage(msg);
					if (SSPreviewNewActivity.curActivityIsVis) {
						previewModelManage.getModel().getTFCard();
					}
					sdCardPolling.sendEmptyMessageDelayed(WHAT_SD_POLLING, 3000);
				}
			};
		}
		sdCardPolling.removeMessages(WHAT_SD_POLLING);
		sdCardPolling.sendEmptyMessageDelayed(WHAT_SD_POLLING, 3000);
	}

	public void stopSDCardPolling() {
		if (sdCardPolling == null) {
			return;
		}
		sdCardPolling.removeMessages(WHAT_SD_POLLING);
	}

	/**
	 * Same scheme as the card polling, with its own handler and message code.
	 */
	public void startBatteryPolling() {
		if (batteryPolling == null) {
			batteryPolling = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(@NonNull Message msg) {
					super.handleMessage(msg);
					if (SSPreviewNewActivity.curActivityIsVis) {
						previewModelManage.getModel().getBattery();
					}
					batteryPolling.sendEmptyMessageDelayed(WHAT_BATTERY_POLLING, 3000);
				}
			};
		}
		batteryPolling.removeMessages(WHAT_BATTERY_POLLING);
		batteryPolling.sendEmptyMessageDelayed(WHAT_BATTERY_POLLING, 3000);
	}

	public void stopBatteryPolling() {
		if (batteryPolling == null) {
			return;
		}
		batteryPolling.removeMessages(WHAT_BATTERY_POLLING);
	}

	/**
	 * A total length of Long.MAX_VALUE keeps the timer running until cancelled; the one-second
	 * ticks keep the clock in currentTime seconds.
	 */
	private class RecordCountDownTimer extends CountDownTimer {

		private int currentTime;

		public RecordCountDownTimer(int currentTime) {
			super(Long.MAX_VALUE, 1000);
			this.currentTime = currentTime;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (preview != null) {
				preview.updateCDTimeString(currentTime);
			}
			if (curWorkMode == null) {
				return;
			}
			if (curWorkMode.equals("Timing Photo")) {
				currentTime--;
				if (currentTime == 0) {
					finishRecordCountDown();
				}
			} else {
				//更新快速故事的剩余时间
				if (curWorkMode.equals("Quick Stories")) {
					int restTime = quickStoriesRecordTime + quickStoriesAddTime - currentTime;
					Log.d(TAG, "restTime: " + restTime);
					preview.showQuickStoriesRestTime(restTime);
				}
				currentTime++;
			}
		}

		@Override
		public void onFinish() {
			preview.dismissRecordCountUI();
		}
	}

	private class WifiSignalReceiver extends BroadcastReceiver {

		/**
		 * Only signal-strength changes refresh the view; network-state broadcasts are received but
		 * cause no update.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (wifiManager != null) {
				if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
					preview.updateWiFiRssiUI(wifiManager);
				}
			}
		}
	}

	/**
	 * The answer goes straight to the view through loadCameraInfoSucc.
	 */
	public void loadCameraInfo(String callId){
		previewModelManage.getModel().loadCameraInfo(callId);
	}
}
