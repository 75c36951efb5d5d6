/*
 * Drives a remote device's preview screen. It sends asynchronous SSRequest commands, parses each
 * okhttp Response with SSResponseParse and pushes the results to an ISSPreview view. Callbacks
 * share the public fields curWorkMode, allWorkMode, workState, tfCardInfo and batteryInfo, which
 * the popups, commandOperation and screenRotateOperate read later. setView must be called before
 * any request is sent, because every callback uses preview without a null check.
 * requestPreviewParams loads the initial state, and its full-info reply leads on to
 * requestCurWorkModeParams. Two main-looper Handlers poll the SD card and the battery every 3000
 * ms until they are stopped.
 */
package com.ralrovo.ui.preview;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.callario.xtugo.R;
import com.ralrovo.Interface.ISSPreview;
import com.ralrovo.SSCommandUtil;
import com.ralrovo.base.BaseSSActivity;
import com.ralrovo.bean.SSBatteryInfo;
import com.ralrovo.bean.SSTFCardInfo;
import com.ralrovo.bean.SSecondItemBean;
import com.ralrovo.bean.SSystemWorkState;
import com.ralrovo.data.SSFileUtils;
import com.ralrovo.data.SSResponseParse;
import com.ralrovo.util.SSExchangeWorkMode;
import com.ralrovo.util.SSRequest;
import com.ralrovo.widget.SSFastSettingPopupWindow;
import com.ralrovo.widget.SSModeSelectPopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Response;

public class SSPreviewPresenter {
    public static final String TAG = "SSPreviewPresenter";
    /**
     * Used to post popup and view work with runOnUiThread, to read the current orientation, to
     * lock or unlock rotation, and to show toasts.
     */
    private final BaseSSActivity activity;

    public SSPreviewPresenter(BaseSSActivity activity) {
        this.activity = activity;
    }

    /**
     * Null until setView is called. Every request callback dereferences it, so it must be set
     * before any request starts.
     */
    private ISSPreview preview;

    public void setView(ISSPreview preview) {
        this.preview = preview;
    }

    // current work mode
    public String curWorkMode;
    /**
     * Filled only by the getAllWorkMode reply in requestPreviewParams. It is passed to isVideoMode
     * and isPhotoMode, so mode classification relies on that request having succeeded first.
     */
    public HashMap<String, ArrayList<String>> allWorkMode;
    public int modeImageRes;
    /**
     * Kept as a field so that a second tap while the popup is still showing returns early instead
     * of opening a duplicate.
     */
    public SSModeSelectPopupWindow ssModeSelectPopupWindow;
    /**
     * Needs both the current mode and the mode list, so it is a no-op until the getCurWorkMode or
     * full-info reply and the getAllWorkMode reply have arrived.
     */
    public void showModeSelectPopupWindow(View parent) {
        if (curWorkMode == null | allWorkMode == null) return;
        if (ssModeSelectPopupWindow != null && ssModeSelectPopupWindow.isShowing()) return;
        ssModeSelectPopupWindow = new SSModeSelectPopupWindow(activity, curWorkMode, allWorkMode,
                new SSModeSelectPopupWindow.SSModeSelectCallback() {
                    @Override
                    public void startRequest() {
                        // The popup sends the mode-change request itself; this presenter only
                        // shows and hides progress around it.
                        preview.showProgress();
                    }

                    @Override
                    public void onSuccess(Response response, String curWorkMode) {
                        // Progress is dismissed on every reply, even one that is not a success.
                        // Only a body that equals "Success" after trimming counts as applied.
                        String data = SSResponseParse.parseToString(response);
                        preview.dismissProgress();
                        if (data == null) return;
                        if (data.trim().equals("Success")) {
                            // Dismissing the popup and rebuilding the video view are posted to the
                            // UI thread because they touch views.
                            activity.runOnUiThread(() -> {
                                ssModeSelectPopupWindow.dismiss();
                                preview.initIjkVideoView();
                            });
                            // The chosen mode is stored at once so that the icon updates without
                            // waiting. getSysWorkstate then reads the mode back from the device,
                            // overwrites this value, and requests the resolution and fast setting
                            // for it.
                            SSPreviewPresenter.this.curWorkMode = curWorkMode;
                            preview.updateModeMenuIcon(SSExchangeWorkMode.workModeToResId(curWorkMode));
                            getSysWorkstate();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        preview.dismissProgress();
                    }
                });
        // The main UI is shown first, and the popup is then posted to the UI thread, centred over
        // the parent view.
        preview.showMainUI();
        activity.runOnUiThread(() -> ssModeSelectPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0));
    }

    public int ivCommandRes;
    public String fastSettingValue;
    public SSFastSettingPopupWindow ssFastSettingPopupWindow;
    /**
     * Works in two steps. It first fetches the option list for the current mode's fast-setting
     * parameter, then builds the popup from that list. It returns early if the mode is unknown, if
     * the mode has no fast-setting parameter, or if the popup is already showing.
     */
    public void showFastSettingPopupWindow(Context context, View parent) {
        if (curWorkMode == null) return;
        String fastSettingCurParamName = SSExchangeWorkMode.getFastSettingCurParamName(curWorkMode);
        if (fastSettingCurParamName == null) return;
        if (ssFastSettingPopupWindow != null && ssFastSettingPopupWindow.isShowing()) return;
        new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
            @Override
            public void onSuccess(Response response) {
                // If the option list cannot be parsed, no popup is built and nothing is shown.
                SSecondItemBean ssecondItemBean = SSResponseParse.parseGetSecondItem(response);
                if (ssecondItemBean == null) return;
                ssFastSettingPopupWindow = new SSFastSettingPopupWindow(context, curWorkMode, fastSettingCurParamName, ssecondItemBean, new SSFastSettingPopupWindow.SSFastSettingCallback() {
                    @Override
                    public void onSuccess(Response response, String value) {
                        //设置指定参数回调
                        String data = SSResponseParse.parseToString(response);
                        // Only a trimmed "Success" reply closes the popup and updates the label. A
                        // failed set leaves the popup open.
                        if (data != null && data.trim().equals("Success")) {
                            activity.runOnUiThread(() -> {
                                ssFastSettingPopupWindow.dismiss();
                                preview.showFastSetting(curWorkMode, SSFileUtils.getInstance().changeStr(value));
                                // In Quick Stories mode the chosen value also sets the record
                                // length, e.g. "15Sec" minus "Sec" parses to 15. A value that does
                                // not parse leaves 0.
                                if (curWorkMode.equals("Quick Stories")) {
                                    try {
                                        quickStoriesRecordTime = Integer.parseInt(value.replace("Sec", ""));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        quickStoriesRecordTime = 0;
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        //设置指定参数异常后的回调
                        Log.d(TAG, "setCurParam: " + error.getMessage());
                    }
                });
                // In portrait the popup drops below the anchor. In landscape it is placed at
                // bottom-start with x = anchor width + 32 and y = 32, so a 120 px anchor gives x =
                // 152.
                activity.runOnUiThread(() -> {
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ssFastSettingPopupWindow.showAsDropDown(parent);
                    } else {
                        ssFastSettingPopupWindow.showAtLocation(parent, Gravity.START | Gravity.BOTTOM, parent.getWidth() + 32, 32);
                    }
                });
            }

            @Override
            public void onFailure(Exception error) {
                Log.d(TAG, "getFastSetting: " + error.getMessage());
            }
        }).requestAsync(SSCommandUtil.getSecondMenuItem(curWorkMode, fastSettingCurParamName));
    }

    /**
     * Seconds parsed from the Quick Stories fast setting with "Sec" removed. It is 0 before any
     * parse and after a parse failure.
     */
    public int quickStoriesRecordTime = 0;
    /**
     * Last snapshot from getCurAllInfo, null until the first successful reply. commandOperation
     * and screenRotateOperate do nothing while it is null.
     */
    public SSystemWorkState workState;
    public String resolutionString;

    /**
     * Sends two independent requests, one for the resolution and one for the fast-setting value.
     * Their replies can arrive in either order, and each one updates only its own part of the
     * view.
     */
    public void requestCurWorkModeParams(String curWorkMode) {
        new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
            @Override
            public void onSuccess(Response response) {
                //获取指定模式的分辨率回调
                String resolutionString = SSResponseParse.parseGetResolution(response);
                // A null parse and a failed request both hide the resolution label rather than
                // leaving a stale value.
                if (resolutionString != null) {
                    preview.showResolution(resolutionString);
                } else {
                    preview.dismissResolution();
                }
            }

            @Override
            public void onFailure(Exception error) {
                //获取指定模式的分辨率异常后的回调
                Log.e(TAG, "getResolution: " + error.getMessage());
                preview.dismissResolution();
            }
        }).requestAsync(SSCommandUtil.getCurParam(curWorkMode, "Resolution"));

        // Modes with no fast-setting item hide the label at once, and no request is sent.
        if (SSExchangeWorkMode.isWorkModeNeedFastSetting(curWorkMode)) {//判断当前模式有误快速设置项
            new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
                @Override
                public void onSuccess(Response response) {
                    //获取指定模式的快速设置回调
                    String fastSetting = SSResponseParse.parseGetFastSetting(response);
                    if (fastSetting != null) {
                        preview.showFastSetting(curWorkMode, SSFileUtils.getInstance().changeStr(fastSetting));
                        // In Quick Stories the record length must be known before resuming. So if
                        // the last snapshot shows the device working, its operate UI and countdown
                        // are restored here from getPastTime, and not in the full-info handlers.
                        if (curWorkMode.equals("Quick Stories")) {
                            try {
                                quickStoriesRecordTime = Integer.parseInt(fastSetting.replace("Sec", ""));
                                if (workState != null) {
                                    if (workState.getState() == SSystemWorkState.SS_STATE_WORKING) {
                                        preview.showQuickStoriesOperateUI();
                                        preview.startRecordCountDown(workState.getPastTime());
                                    }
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
                public void onFailure(Exception error) {
                    //获取指定模式的快速设置异常后的回调
                    Log.d(TAG, "getFastSetting: " + error.getMessage());
                    preview.dismissFastSetting();

                }
            }).requestAsync(SSCommandUtil.getCurParam(curWorkMode, SSExchangeWorkMode.getFastSettingCurParamName(curWorkMode)));
        } else {
            preview.dismissFastSetting();
        }
    }

    /**
     * Starts the initial load. getCurWorkMode, getAllWorkMode, the battery and SD requests, and
     * the time sync are sent without waiting for each other. Only the full-info request is chained
     * after getAllWorkMode.
     */
    public void requestPreviewParams() {
        getCurWorkMode();
        //获取所有的模式
        new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
            @Override
            public void onSuccess(Response response) {
                // Assigned even when the parse returns null. The full-info request below is still
                // sent in that case.
                allWorkMode = SSResponseParse.parseGetAllWorkMode(response);
                // Nested inside the mode-list reply so that allWorkMode is in place before
                // isVideoMode is evaluated below.
                new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
                    @Override
                    public void onSuccess(Response response) {
                        SSystemWorkState ssSystemWorkState = SSResponseParse.parseGetAllInfo(response);
                        if (ssSystemWorkState != null) {
                            Log.d(TAG, "getCurAllInfo: " + ssSystemWorkState.toString());
                            // Replaces whatever getCurWorkMode stored, because this reply carries
                            // the device's mode together with its state.
                            curWorkMode = ssSystemWorkState.getWorkMode();
                            workState = ssSystemWorkState;
                            preview.updateOperateCommandUI(workState);
                            preview.updateModeMenuIcon(SSExchangeWorkMode.workModeToResId(curWorkMode));
                            activity.runOnUiThread(() -> {
                                // When the device is working in Quick Video, the view switches to
                                // the UI for leaving that mode.
                                if (ssSystemWorkState.getState() == SSystemWorkState.SS_STATE_WORKING && curWorkMode.equals("Quick Video")) {
                                    preview.showExitQuickVideoOperateUI();
                                }

                                // A video mode or Timing Photo that is working resumes its
                                // countdown from the elapsed time. Quick Stories is excluded
                                // because requestCurWorkModeParams resumes it once its length is
                                // parsed.
                                if ((SSExchangeWorkMode.isVideoMode(allWorkMode, curWorkMode) | curWorkMode.equals("Timing Photo")) && ssSystemWorkState.getState() == SSystemWorkState.SS_STATE_WORKING && !ssSystemWorkState.getWorkMode().equals("Quick Stories")) {
                                    preview.startRecordCountDown(ssSystemWorkState.getPastTime());
                                }
                            });
                            // Chains on to the resolution and fast-setting requests for the mode
                            // the device reported.
                            requestCurWorkModeParams(curWorkMode);
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        Log.d(TAG, "getCurAllInfo: " + error.getMessage());
                    }
                }).requestAsync(SSCommandUtil.getCurAllInfo());
            }

            @Override
            public void onFailure(Exception error) {
                //Handle errors.
                Log.e(TAG, "getAllWorkMode: " + error.getMessage());
            }
        }).requestAsync(SSCommandUtil.getAllWorkMode());

        updateBattery();
        updateTFCard();
        //设置系统时间
        String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(System.currentTimeMillis());
        new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
            @Override
            public void onSuccess(Response response) {
                String data = SSResponseParse.parseToString(response);
                // The toast appears only for an exact "Success" body. Here the body is not trimmed
                // first.
                if (data != null && data.equals("Success")) {
                    activity.showToast(R.string.ss_set_system_time);
                }
            }

            @Override
            public void onFailure(Exception error) {
                Log.d(TAG, "setSystemTime: " + error.getMessage());
            }
        }).requestAsync(SSCommandUtil.setSystemTime(date));
    }

    /**
     * Refreshes state from the device with the same handling as the full-info step of
     * requestPreviewParams. It relies on allWorkMode having been loaded earlier for the video-mode
     * check.
     */
    public void getSysWorkstate() {
        new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
            @Override
            public void onSuccess(Response response) {
                SSystemWorkState ssSystemWorkState = SSResponseParse.parseGetAllInfo(response);
                if (ssSystemWorkState != null) {
                    Log.d(TAG, "getCurAllInfo: " + ssSystemWorkState.toString());
                    curWorkMode = ssSystemWorkState.getWorkMode();
                    workState = ssSystemWorkState;
                    preview.updateOperateCommandUI(workState);
                    preview.updateModeMenuIcon(SSExchangeWorkMode.workModeToResId(curWorkMode));
                    activity.runOnUiThread(() -> {
                        if (ssSystemWorkState.getState() == SSystemWorkState.SS_STATE_WORKING && curWorkMode.equals("Quick Video")) {
                            preview.showExitQuickVideoOperateUI();
                        }

                        if ((SSExchangeWorkMode.isVideoMode(allWorkMode, curWorkMode) | curWorkMode.equals("Timing Photo")) && ssSystemWorkState.getState() == SSystemWorkState.SS_STATE_WORKING && !ssSystemWorkState.getWorkMode().equals("Quick Stories")) {
                            preview.startRecordCountDown(ssSystemWorkState.getPastTime());
                        }
                    });
                    requestCurWorkModeParams(curWorkMode);
                }
            }

            @Override
            public void onFailure(Exception error) {
                Log.d(TAG, "getCurAllInfo: " + error.getMessage());
            }
        }).requestAsync(SSCommandUtil.getCurAllInfo());
    }

    /**
     * Fetches only the mode name. A failed request sets curWorkMode to null, which makes both
     * popup methods return early until a later reply restores it.
     */
    public void getCurWorkMode() {
        new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
            @Override
            public void onSuccess(Response response) {
                //获取当前的模式
                curWorkMode = SSResponseParse.parseGetCurWorkMode(response);
                Log.d(TAG, "getCurWorkMode: " + curWorkMode);
                if (curWorkMode != null) {
                    preview.updateModeMenuIcon(SSExchangeWorkMode.workModeToResId(curWorkMode));
                }
            }

            @Override
            public void onFailure(Exception error) {
                //Handle errors.
                Log.d(TAG, "getCurWorkMode: " + error.getMessage());
                curWorkMode = null;
            }
        }).requestAsync(SSCommandUtil.getCurWorkMode());
    }

    /**
     * Holds the last parsed card info. A null parse sets it to null; a failed request hides the
     * card UI but keeps the previous value.
     */
    public SSTFCardInfo tfCardInfo;

    /**
     * Called once by requestPreviewParams and again on each SD polling tick.
     */
    public void updateTFCard() {
        //轮询内存卡状态、内存大小、可用内存大小
        new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
            @Override
            public void onSuccess(Response response) {
                //获取到内存卡的信息
                tfCardInfo = SSResponseParse.parseGetSdCardInfo(response);
                if (tfCardInfo != null) {
                    preview.showSdCardState(tfCardInfo);
                } else {
                    preview.hideSdCardUI();
                }
            }

            @Override
            public void onFailure(Exception error) {
                //未获取到内存卡信息
                Log.e(TAG, "getSdStatus: " + error.getMessage());
                preview.hideSdCardUI();
            }
        }).requestAsync(SSCommandUtil.getSDStatus());
    }

    /**
     * Last battery reading pushed to the view. It is reset to null on failure so that the next
     * success is shown again.
     */
    public SSBatteryInfo batteryInfo;


    /**
     * Only pushes a reading when the AC or charging flag differs from the stored one; other fields
     * are not compared. For example, a stored (bAC=true, bCharging=true) and a new reading with
     * the same two flags returns without updating. The first success after null always shows.
     */
    private void updateBattery() {
        new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
            @Override
            public void onSuccess(Response response) {
                SSBatteryInfo info = SSResponseParse.parseGetBatteryInfo(response);
                if (info != null) {
                    if (batteryInfo != null) {
                        if (info.bAC == batteryInfo.bAC && info.bCharging == batteryInfo.bCharging) {
                            return;
                        }
                    }
                    batteryInfo = info;
                    Log.d(TAG, "getBatteryInfo: " + batteryInfo.toString());
                    preview.showBatteryState(batteryInfo);
                }
            }

            @Override
            public void onFailure(Exception error) {
                Log.e(TAG, "getBatteryInfo: " + error.getMessage());
                batteryInfo = null;
                preview.hideBatteryUI();
            }
        }).requestAsync(SSCommandUtil.getBatteryInfo());
    }

    /**
     * Sends the start-recording command; only a failed request is logged here.
     */
    private void startRecord() {
        new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
            @Override
            public void onSuccess(Response response) {
                String string = SSResponseParse.parseToString(response);
                if (string != null) {
                    if (string.equals("Success")) {

                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                Log.d(TAG, "startRecord: " + error.getMessage());
            }
        }).requestAsync(SSCommandUtil.startRecord());
    }

    /**
     * Sends the stop-recording command; only a failed request is logged here.
     */
    private void stopRecord() {
        new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
            @Override
            public void onSuccess(Response response) {
                String string = SSResponseParse.parseToString(response);
                if (string != null) {
                    if (string.equals("Success")) {

                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                Log.d(TAG, "stopRecord: " + error.getMessage());
            }
        }).requestAsync(SSCommandUtil.stopRecord());
    }

    /**
     * The photo type passed to the command comes from SSExchangeWorkMode.getPhotoType(), not from
     * curWorkMode.
     */
    private void takePhoto() {
        new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
            @Override
            public void onSuccess(Response response) {
                String string = SSResponseParse.parseToString(response);
                if (string != null) {
                    if (string.equals("Success")) {

                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                Log.d(TAG, "takePhoto: " + error.getMessage());
            }
        }).requestAsync(SSCommandUtil.startPhoto(SSExchangeWorkMode.getPhotoType()));
    }

    /**
     * Uses the same photo type as takePhoto when stopping.
     */
    private void stopPhoto() {
        new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
            @Override
            public void onSuccess(Response response) {
                String string = SSResponseParse.parseToString(response);
                if (string != null) {
                    if (string.equals("Success")) {

                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                Log.d(TAG, "stopPhoto: " + error.getMessage());
            }
        }).requestAsync(SSCommandUtil.stopPhoto(SSExchangeWorkMode.getPhotoType()));
    }

    /**
     * Sends the exit-quick-record command; only a failed request is logged here.
     */
    public void exitQuickRec() {
        new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
            @Override
            public void onSuccess(Response response) {
                String string = SSResponseParse.parseToString(response);
                if (string != null) {
                    if (string.equals("Success")) {
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                Log.d(TAG, "exitQuickRec: " + error.getMessage());
            }
        }).requestAsync(SSCommandUtil.exitQuickRec());
    }

    /**
     * Sends the add-time command; only a failed request is logged here.
     */
    public void quickStoriesAddTime() {
        new SSRequest().setRequestCallback(new SSRequest.SSRequestCallback() {
            @Override
            public void onSuccess(Response response) {

            }

            @Override
            public void onFailure(Exception error) {
                Log.d(TAG, "quickStoriesAddTime: " + error.getMessage());
            }
        }).requestAsync(SSCommandUtil.quickStoriesAddTime());
    }


    /**
     * Toggles capture based on the cached workState. In a video mode, standby starts recording and
     * working stops it. In a photo mode, standby takes a photo and working stops it. Any other
     * state or mode does nothing.
     */
    public void commandOperation() {
        if (workState == null) return;
        // state 21: idle, state 20: recording / shooting
        if (SSExchangeWorkMode.isVideoMode(allWorkMode, curWorkMode)) {
            if (workState.getState() == SSystemWorkState.SS_STATE_STANDBY) {
                startRecord();
            } else if (workState.getState() == SSystemWorkState.SS_STATE_WORKING) {
                stopRecord();
            }
        } else if (SSExchangeWorkMode.isPhotoMode(allWorkMode, curWorkMode)) {
            if (workState.getState() == SSystemWorkState.SS_STATE_STANDBY) {
                takePhoto();
            } else if (workState.getState() == SSystemWorkState.SS_STATE_WORKING) {
                stopPhoto();
            }
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds, e.g. 3725 gives 1 h, 2 min, 5 s, which is
     * "01:02:05". Hours are not capped, so 90000 gives "25:00:00".
     */
    public String time2String(int time_S) {
        int hour = time_S / 3600;
        int min = (time_S % 3600) / 60;
        int sec = (time_S % 3600) % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, min, sec);
    }

    /**
     * Start events for video or photo lock the current orientation, and end events return it to
     * full-sensor rotation. Any other event leaves the orientation as it is.
     */
    public void screenRotateOperate() {
        if (workState == null) return;
        activity.runOnUiThread(() -> {
            if (workState.getEvent() == SSystemWorkState.SS_EVENT_VIDEO_START || workState.getEvent() == SSystemWorkState.SS_EVENT_PHOTO_START) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            } else if (workState.getEvent() == SSystemWorkState.SS_EVENT_VIDEO_END || workState.getEvent() == SSystemWorkState.SS_EVENT_PHOTO_END) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        });
    }

    //轮询机制
    private static final int WHAT_SD_POLLING = 211058;
    /**
     * Each handler posts and removes only its own what code, so stopping one poll does not affect
     * the other.
     */
    private static final int WHAT_BATTERY_POLLING = 211059;

    /**
     * Created on first start and bound to the main looper, so ticks run on the UI thread.
     */
    private Handler sdCardPolling;

    /**
     * Pending ticks are removed before one is queued, so repeated starts keep a single chain. The
     * first poll runs after 3000 ms, not immediately.
     */
    public void startSDCardPolling() {
        if (sdCardPolling == null) {
            sdCardPolling = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Each tick sends the request and queues the next one without waiting for the
                    // reply. The period stays about 3 s however slow the device is.
                    updateTFCard();
                    sdCardPolling.sendEmptyMessageDelayed(WHAT_SD_POLLING, 3000);
                }
            };
        }
        sdCardPolling.removeMessages(WHAT_SD_POLLING);
        sdCardPolling.sendEmptyMessageDelayed(WHAT_SD_POLLING, 3000);
    }

    /**
     * Removing the queued tick ends the chain, but a request already sent still delivers its
     * callback. The handler is kept so a later start reuses it.
     */
    public void stopSDCardPolling() {
        if (sdCardPolling == null) return;
        sdCardPolling.removeMessages(WHAT_SD_POLLING);
    }

    private Handler batteryPolling;

    /**
     * Same scheme as the SD polling, but it calls updateBattery on each 3000 ms tick.
     */
    public void startBatteryPolling() {
        if (batteryPolling == null) {
            batteryPolling = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    updateBattery();
                    // Queueing the next tick here keeps the loop running until stopBatteryPolling
                    // removes it.
                    batteryPolling.sendEmptyMessageDelayed(WHAT_BATTERY_POLLING, 3000);
                }
            };
        }
        batteryPolling.removeMessages(WHAT_BATTERY_POLLING);
        batteryPolling.sendEmptyMessageDelayed(WHAT_BATTERY_POLLING, 3000);
    }

    /**
     * Ends the chain by dropping the queued tick. A battery request already in flight can still
     * update the view.
     */
    public void stopBatteryPolling() {
        if (batteryPolling == null) return;
        batteryPolling.removeMessages(WHAT_BATTERY_POLLING);
    }
}
