/*
 * Connects the preview screen's camera requests to the camera's command channel. Each public
 * request passes AmbaCmdModel.getInstance(this) a callback whose success branch is empty. The real
 * reply arrives later in onChannelEvent, which parses it by event type and posts the matching
 * ISSPreviewModelCallback method to mHandler. A failed request is reported at once through
 * httpRequestError, with a tag naming the command. Several requests share one reply event, so
 * fields set at request time (the two flags, popView, cameraInfoRequestMethod,
 * mSetCurModeCallBack) tell onChannelEvent which caller a reply belongs to. requestPreviewParams
 * opens a session before asking for the modes, battery and card, and the mode-list reply then
 * triggers the current-mode query.
 */
package com.ralrovo.ui.preview;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ralvelix.model.AmbaCmdModel;
import com.ralvelix.socket.AmbaProtocol;
import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.socket.IChannelListener;
import com.ralvelix.socket.bean.CameraInfoBean;
import com.callario.xtugo.R;
import com.google.gson.Gson;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.SyncStateMessageStr;
import com.selnelor.dv.localimage.utils.ToastUtils;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.model.CameraInfors;
import com.ralrovo.Interface.ISSPreviewModel;
import com.ralrovo.Interface.ISSPreviewModelCallback;
import com.ralrovo.bean.SSBatteryInfo;
import com.ralrovo.bean.SSTFCardInfo;
import com.ralrovo.bean.SSecondItemBean;
import com.ralrovo.bean.SSystemWorkState;
import com.ralrovo.util.CameraInforLocalDataUtils;
import com.ralrovo.util.HttpRequestUtils;
import com.ralrovo.util.SSExchangeWorkMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the IChannelListener of every command it sends, so replies to all requests come
 * back through the single onChannelEvent switch.
 */
public class AmbaPreviewModel implements ISSPreviewModel, IChannelListener {
    private static final String TAG = "AmbaPreviewModel";
    private ISSPreviewModelCallback mCallback;

    /**
     * Created in the constructor, so it is bound to the Looper of the thread that built the model,
     * and every mCallback call from onChannelEvent is posted here to run on that thread. Building
     * the model on a thread without a Looper makes the no-argument Handler constructor throw.
     */
    private Handler mHandler;
    //布局中设置点击事件
    public boolean isLayoutSetCaptureClick = false;

    //分辨率请求
    public boolean isResolutionRequest = false;

    /**
     * Saved by loadCameraInfo and handed back through loadCameraInfoSucc when the device-info
     * reply arrives. A second call made before that reply overwrites it, so both replies report
     * the later value.
     */
    private String cameraInfoRequestMethod;

    public AmbaPreviewModel(ISSPreviewModelCallback callback) {
        mCallback = callback;
        mHandler = new Handler();
    }

    @Override
    public void startRecord() {

    }

    @Override
    public void stopRecord() {

    }

    @Override
    public void takePhoto() {

    }

    @Override
    public void stopPhoto() {

    }

    @Override
    public void exitQuickRec() {

    }

    /**
     * The three queries are sent only after startSession succeeds. Their answers come back
     * separately as EVENT_GET_ALL_WORK_MODE, EVENT_GET_BATTERY_INFO and EVENT_GET_SD_STATE.
     */
    @Override
    public void requestPreviewParams() {
        AmbaCmdModel.getInstance(this).startSession(new AmbaRequestCallback() {
            @Override
            public void success() {
                getAllWorkMode();
                getBattery();
                getTFCard();
            }

            @Override
            public void failure() {
                // A failed session is reported with the tag "failure", and none of the three
                // queries is sent.
                mCallback.httpRequestError(new Exception(), "failure");
            }
        });

    }

    /**
     * Holds the popup passed to the last getSecondMenuItem call, so that the reply, which arrives
     * later, can hand the same view back through getSecondMenuItemSucc.
     */
    public View popView;

    /**
     * 获取第二项设置项的功能选择项
     * @param mode
     * @param itemName
     * @param pop
     */
    @Override
    public void getSecondMenuItem(String mode, final String itemName, View pop) {
        popView = pop;
        // Marks the next EVENT_GET_SECOND_MENU_ITEM reply as belonging to this popup request. The
        // flag is cleared when that reply is delivered, or below on failure.
        isLayoutSetCaptureClick = true;
        AmbaCmdModel.getInstance(this).getSecondMenuItem(mode, itemName, new AmbaRequestCallback() {
            @Override
            public void success() {
            }

            @Override
            public void failure() {
                isLayoutSetCaptureClick = false;
                mCallback.httpRequestError(new Exception(), "getSecondMenuItem");
            }
        });

    }

    /**
     * 获取当前模式下的项参数
     * @param mode
     * @param itemName
     */
    @Override
    public void getCurModeParam(String mode, final String itemName) {
        // getCurModeParam sends the same getSecondMenuItem command as the popup request, and only
        // these flags tell the two replies apart. Only a Resolution query is flagged, so its reply
        // reaches getCurModeParamSucc with the name "Resolution", while replies for other items
        // arrive with an empty name.
        if (itemName.equals("Resolution")) {
            isResolutionRequest = true;
        }
        AmbaCmdModel.getInstance(this).getSecondMenuItem(mode, itemName, new AmbaRequestCallback() {
            @Override
            public void success() {
            }

            @Override
            public void failure() {
                if (itemName.equals("Resolution")) {
                    isResolutionRequest = false;
                }
                mCallback.httpRequestError(new Exception(), "getCurModeParam");
            }
        });


    }
    /**
     * 设置当前模式下的项参数
     * @param mode
     * @param itemName
     * @param itemValue
     */
    @Override
    public void setCurModeParam(final String mode, final String itemName,final String itemValue) {
        // The outcome reaches the caller through EVENT_SET_CUR_PARAMETER as
        // setCurModeParamSucc(result, state), not through this empty success branch.
        AmbaCmdModel.getInstance(this).setCurParameter(mode, itemName, itemValue, new AmbaRequestCallback() {
            @Override
            public void success() {
            }

            @Override
            public void failure() {
                mCallback.httpRequestError(new Exception(), "setCurModeParam");
            }
        });


    }
    /**
     * 获取所有工作模式
     */
    @Override
    public void getAllWorkMode() {
        // The handler for this reply calls getCurWorkMode itself, so the current mode is asked for
        // once a mode list has been parsed without error.
        AmbaCmdModel.getInstance(this).getAllWorkMode(new AmbaRequestCallback() {
            @Override
            public void success() {

            }

            @Override
            public void failure() {
                mCallback.httpRequestError(new Exception(),"getAllWorkMode");
            }
        });
    }
    /**
     * 获取当前工作模式
     */
    @Override
    public void getCurWorkMode() {
        // The reply is delivered as getCurWorkModeSucc(workMode, null), so the second argument is
        // always null from this model.
        AmbaCmdModel.getInstance(this).getCurWorkMode(new AmbaRequestCallback() {
            @Override
            public void success() {

            }

            @Override
            public void failure() {
                mCallback.httpRequestError(new Exception(),"getCurWorkMode");
            }
        });

    }
    /**
     * 获取当前电池信息
     */
    @Override
    public void getBattery() {
        // The reply is parsed in EVENT_GET_BATTERY_INFO into a capacity and two flags.
        AmbaCmdModel.getInstance(this).getBatteryInfo(new AmbaRequestCallback() {
            @Override
            public void success() {

            }

            @Override
            public void failure() {
                mCallback.httpRequestError(new Exception(),"getBattery");
            }
        });

    }
    /**
     * 获取SD卡数据
     */
    @Override
    public void getTFCard() {
        AmbaCmdModel.getInstance(this).getSDState(new AmbaRequestCallback() {
            @Override
            public void success() {

            }

            @Override
            public void failure() {
                mCallback.httpRequestError(new Exception(),"getTFCard");
            }
        });

    }
    /**
     * 同步时间与设备时间保持一致
     */
    @Override
    public void setSystemTime() {
        // The pattern gives 14 digits, with the seconds last, so a clock reading of 14:05:09 ends
        // the string with "140509". Locale.US keeps the digits independent of the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String currentDateTimeString = sdf.format(System.currentTimeMillis());
        // The EVENT_SYNC_SYSTEM_TIME reply only triggers setSystemTimeSucc, and no value is read
        // from it.
        AmbaCmdModel.getInstance(this).syncSystemTime(currentDateTimeString, new AmbaRequestCallback() {
            @Override
            public void success() {

            }

            @Override
            public void failure() {
                // Failure tags name the camera command ("syncSystemTime") rather than this method,
                // and the same holds for getSysWorkstate and quickStoriesAddTime.
                mCallback.httpRequestError(new Exception(),"syncSystemTime");
            }
        });

    }
    /**
     * 获取系统工作状态
     */
    @Override
    public void getSysWorkstate() {
        // The reply arrives as a SyncStateMessageStr and is turned into the SSystemWorkState that
        // commandOperation later takes as input.
        AmbaCmdModel.getInstance(this).getSystemWorkState(new AmbaRequestCallback() {
            @Override
            public void success() {

            }

            @Override
            public void failure() {
                mCallback.httpRequestError(new Exception(),"getSystemWorkState");
            }
        });

    }
    /**
     * 延长时间
     */
    @Override
    public void quickStoriesAddTime() {
        // The EVENT_QS_ADD_TIME reply posts nothing to mCallback, so only a failure reaches the
        // caller.
        AmbaCmdModel.getInstance(this).qsAddTime(new AmbaRequestCallback() {
            @Override
            public void success() {

            }

            @Override
            public void failure() {
                mCallback.httpRequestError(new Exception(),"qsAddTime");
            }
        });
    }

    public void disconnect() {

    }

    /**
     * Keeps only the most recent setCurMode caller. The EVENT_SET_CUR_WORK_MODE reply calls this
     * field's onSuccess, so overlapping calls all report to the last one.
     */
    private HttpRequestUtils.StringCallBack mSetCurModeCallBack;

    /**
     * 设置当前工作模型
     * @param workMode
     * @param callBack
     */
    @Override
    public void setCurMode(final String workMode, HttpRequestUtils.StringCallBack callBack) {
        mSetCurModeCallBack = callBack;
        // onBefore runs at once on the calling thread, before the command is sent. Later, either
        // onError(null) from the failure branch or onSuccess("Success") from the reply completes
        // it.
        callBack.onBefore();
        AmbaCmdModel.getInstance(this).setCurWorkMode(workMode, new AmbaRequestCallback() {
            @Override
            public void success() {
                Log.e("info","setCurMode success");
            }

            @Override
            public void failure() {
                Log.e("info","setCurMode failure");

                // On failure both the StringCallBack and the general error path are notified.
                mSetCurModeCallBack.onError(null);
                mCallback.httpRequestError(new Exception(),"setCurWorkMode");
            }
        });

    }

    /**
     * 工作的模式（allWorkMode有两种模式为 "video" 和 "photo"）参数有 （ SSystemWorkState中返回的state有两种状态）
     * "photo"   state  20  停止拍照 ，21 开始拍照
     * "video"   state  20  停止录像 ，21  开始录像
     * @param allWorkMode
     * @param workMode
     * @param workState
     */
    @Override
    public void commandOperation(HashMap<String, ArrayList<String>> allWorkMode, String workMode, SSystemWorkState workState) {
        // Works as a toggle on the reported state. In a video mode, standby starts recording and
        // working stops it. In a photo mode, standby takes a photo and working calls stopPhoto.
        // Any other state, or a mode that neither helper accepts, sends nothing. Video is checked
        // first, so a mode both helpers accept is treated as video. Example: a workMode that
        // isVideoMode accepts, with state SS_STATE_WORKING, sends record_stop.
        if (SSExchangeWorkMode.isVideoMode(allWorkMode, workMode)) {
            if (workState.getState() == SSystemWorkState.SS_STATE_STANDBY) {
                AmbaCmdModel.getInstance(this).record_start(new AmbaRequestCallback() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void failure() {
                        mCallback.httpRequestError(new Exception(), "record_start");
                    }
                });
            } else if (workState.getState() == SSystemWorkState.SS_STATE_WORKING) {
                AmbaCmdModel.getInstance(this).record_stop(new AmbaRequestCallback() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void failure() {
                        mCallback.httpRequestError(new Exception(), "record_stop");
                    }
                });
            }
        } else if (SSExchangeWorkMode.isPhotoMode(allWorkMode, workMode)) {
            if (workState.getState() == SSystemWorkState.SS_STATE_STANDBY) {
                AmbaCmdModel.getInstance(this).takePhoto(new AmbaRequestCallback() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void failure() {
                        mCallback.httpRequestError(new Exception(), "takePhoto");
                    }
                });
            } else if (workState.getState() == SSystemWorkState.SS_STATE_WORKING) {
                AmbaCmdModel.getInstance(this).stopPhoto(new AmbaRequestCallback() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void failure() {
                        mCallback.httpRequestError(new Exception(), "stopPhoto");
                    }
                });
            }
        }
    }

    @Override
    public void loadCameraInfo(String mMethod) {

        this.cameraInfoRequestMethod = mMethod;
        // Opens a session, and only on success asks for device info. The info itself arrives as
        // EVENT_GET_DEVICE_INFO, not in this success branch.
        AmbaCmdModel.getInstance(this).startSession(new AmbaRequestCallback() {
            @Override
            public void success() {
                Log.e(TAG, "startSession success");
                //获取设备信息
                AmbaCmdModel.getInstance(G.DEFAULTE_IP, AmbaProtocol.CMD_PORT, AmbaPreviewModel.this).getDeviceInfo(new AmbaRequestCallback() {
                    @Override
                    public void success() {
                        Log.e(TAG, "getDeviceInfo success");
                    }

                    @Override
                    public void failure() {
                        Log.e(TAG, "getDeviceInfo failure");
                        // Uses the same "failure" tag as a failed requestPreviewParams session, so
                        // the tag alone does not say which step failed.
                        mCallback.httpRequestError(new Exception(), "failure");
                    }
                });
            }

            @Override
            public void failure() {
                Log.e(TAG, "startSession failure");
                mCallback.httpRequestError(new Exception(), "startSession");
            }
        });
    }

    /**
     * 通道事件回调
     * @param type 参数类型
     * @param param 参数值
     * @param array
     */
    @Override
    public void onChannelEvent(int type, Object param, final String... array) {
        // The switch runs on the thread that delivers the event, and all parsing and shared-field
        // writes happen there; only the mCallback calls are moved to mHandler's thread. What param
        // and array hold depends on type: a JSONObject for device info, a String[] plus the
        // current value in array[0] for menu items, a SyncStateMessageStr for work state, an int
        // for errors, and Strings in array for most of the rest.
        Log.e(TAG, "type=" + type);
        Log.e(TAG, "param=" + param);
        Log.e(TAG, "array=" + array);
        switch (type){
            //获取设备信息
            case AmbaProtocol.EVENT_GET_DEVICE_INFO:{
                JSONObject object = (JSONObject) param;
                Log.d(TAG, "onChannelEvent: getDeviceInfo: 获取设备信息" + object.toString());

                CameraInfors cameraInfos = new CameraInfors();
                // The JSON is turned back into text and mapped by Gson into CameraInfoBean, then
                // copied field by field into CameraInfors. serialnum is parsed from text to int,
                // so a non-numeric serial makes Integer.parseInt throw here.
                CameraInfoBean cameraInfoBean = new Gson().fromJson(object.toString(), CameraInfoBean.class);
                cameraInfos.setName(cameraInfoBean.getName());
                cameraInfos.setType(cameraInfoBean.getType());
                cameraInfos.setSoftversion(cameraInfoBean.getSoftversion());
                cameraInfos.setModel(cameraInfoBean.getModel());
                cameraInfos.setHardversion(cameraInfoBean.getHardversion());
                cameraInfos.setNetworkstatus(cameraInfoBean.getNetworkstatus());
                cameraInfos.setRuntimes(cameraInfoBean.getRuntimes());
                cameraInfos.setSerialnum(Integer.parseInt(cameraInfoBean.getSerialnum()));
                cameraInfos.setStartdate(String.valueOf(cameraInfoBean.getStartdate()));
                cameraInfos.setTimeout(cameraInfoBean.getTimeout());
                // The same CameraInfors object goes to CameraInforLocalDataUtils and to the static
                // DV.cameraInfors. The static connection flags are set before the post, so code
                // reacting to loadCameraInfoSucc already sees them updated.
                CameraInforLocalDataUtils.getInstance().setCameraInfors(cameraInfos);

                DV.cameraInfors = cameraInfos;
                DV.IsConnectCamera = true;
                CameraParmeras.IsNewAPP = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.loadCameraInfoSucc(cameraInfoRequestMethod);
                    }
                });

                break;
            }
            //开启会话
            case AmbaProtocol.EVENT_START_SESSION:{
                Log.d(TAG, "onChannelEvent: startSession: 开启回话" + param);
                break;
            }
            //同步系统时间
            case AmbaProtocol.EVENT_SYNC_SYSTEM_TIME:
                Log.d(TAG, "onChannelEvent: sync system time");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.setSystemTimeSucc();
                    }
                });
                break;
            //设置项的可选值与当前值
            case AmbaProtocol.EVENT_GET_SECOND_MENU_ITEM:{
                // The candidate values come in param and the current value in array[0]. Which
                // callback receives them is decided later, on the handler thread, from the flags
                // as they stand when the Runnable runs.
                String[] secondItem = (String[]) param;
                final String curValue = array[0];
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // If both flags are set, the Resolution branch wins and
                        // isLayoutSetCaptureClick stays true, so the next reply of this type goes
                        // to the popup instead of a plain parameter query.
                        if (isResolutionRequest) {
                            mCallback.getCurModeParamSucc(curValue, "Resolution");
                            isResolutionRequest = false;
                        } else if (isLayoutSetCaptureClick) {
                            SSecondItemBean itemBean = new SSecondItemBean(Arrays.asList(secondItem), curValue);
                            mCallback.getSecondMenuItemSucc(itemBean, popView);
                            isLayoutSetCaptureClick = false;
                        } else {
                            mCallback.getCurModeParamSucc(curValue, "");
                        }
                    }
                });

                break;
            }
            case AmbaProtocol.EVENT_SET_CUR_PARAMETER:{
                // array[0] is trimmed before delivery and array[1] is passed as received, so a
                // reply of " OK" with state "1" reaches setCurModeParamSucc as ("OK", "1").
                final String result = array[0];
                final String state = array[1];
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.setCurModeParamSucc(result.trim(),state);
                    }
                });
                break;
            }
            case AmbaProtocol.EVENT_QS_ADD_TIME:{
                String value = (String) param;
                break;
            }
            //获取所有工作模式
            case AmbaProtocol.EVENT_GET_ALL_WORK_MODE:{
                Log.d(TAG, "onChannelEvent: 获取所有工作模式 type=48");
                // array[0] and array[1] each hold a JSON array as text. For example, '["a","b"]'
                // and '["c"]' give a photo list of two entries and a video list of one, each
                // element stored through its toString.
                String photo = array[0];
                String video = array[1];
                try {
                    JSONArray jsonPhotoArray = new JSONArray(photo);
                    JSONArray jsonVideoArray = new JSONArray(video);
                    // The static mode arrays are reallocated with lengths matching the two lists
                    // before the lists are built.
                    CameraParmeras.PhotoModel = new String[jsonPhotoArray.length()];
                    CameraParmeras.VideoModel = new String[jsonVideoArray.length()];
                    ArrayList<String> photoModeArrayList = new ArrayList<>();
                    for (int i = 0; i < jsonPhotoArray.length(); i++) {
                        Log.d(TAG, "onChannelEvent: photo mode: " + jsonPhotoArray.get(i).toString());
                        photoModeArrayList.add(jsonPhotoArray.get(i).toString());
                    }
                    ArrayList<String> videoModeArrayList = new ArrayList<>();
                    for (int i = 0; i < jsonVideoArray.length(); i++) {
                        Log.d(TAG, "onChannelEvent: video mode: " + jsonVideoArray.get(i).toString());
                        videoModeArrayList.add(jsonVideoArray.get(i).toString());
                    }
                    final HashMap<String, ArrayList<String>> allWorkMode = new HashMap<>();
                    allWorkMode.put("video", videoModeArrayList);
                    allWorkMode.put("photo", photoModeArrayList);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.getAllWorkModeSucc(allWorkMode);
                            // The current-mode query is issued from the handler thread, after
                            // getAllWorkModeSucc has returned.
                            getCurWorkMode();
                        }
                    });
                } catch (JSONException e) {
                    // If either string is not a valid JSON array, nothing is posted, so neither
                    // getAllWorkModeSucc nor the follow-up getCurWorkMode happens.
                    e.printStackTrace();
                }
                break;

            }
            //获取当前工作模式
            case AmbaProtocol.EVENT_GET_CUR_WORK_MODE:{
                Log.d(TAG, "onChannelEvent: 获取当前工作模式 type=48");
                Log.d(TAG, "onChannelEvent: 获取当前工作模式 workMode=" + array[0]);
                final String workMode = array[0];
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.getCurWorkModeSucc(workMode, null);
                    }
                });
                break;
            }

            case AmbaProtocol.EVENT_SET_CUR_WORK_MODE:{
                Log.d(TAG, "onChannelEvent: 设置当前工作模式 type=50");
                Log.d(TAG, "onChannelEvent: 设置当前工作模式 mode=" + array[0]);
                final String mode1 = array[0];
                // Only a non-null mode updates G.dv.Strmode and completes the stored
                // StringCallBack. A null mode leaves that callback without any answer.
                if (mode1 != null) {
                        Log.d(TAG, "onChannelEvent: setCurWorkMode: " + mode1);
                        G.dv.Strmode = mode1;

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSetCurModeCallBack.onSuccess("Success");

                            }
                        });
                }
                break;

            }
            case AmbaProtocol.EVENT_SYSTEM_WORK_STATE:{
                Log.d(TAG, "onChannelEvent: 获取系统工作状态 type=55");
                SyncStateMessageStr stateMessageStr = (SyncStateMessageStr) param;
                Log.d(TAG, "onChannelEvent: 获取系统工作状态 (SyncStateMessageStr) param=" + stateMessageStr.toString());
                // Copies mode, state, event and pasttime from the channel message into the bean
                // type that the callback and commandOperation use.
                final SSystemWorkState sSystemWorkState = new SSystemWorkState(stateMessageStr.mode, stateMessageStr.state, stateMessageStr.event, stateMessageStr.pasttime);
                Log.d(TAG, "----------" + sSystemWorkState.toString());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.getSysWorkstateSucc(sSystemWorkState);
                    }
                });
                break;
            }

            case AmbaProtocol.EVENT_GET_BATTERY_INFO:{
                Log.d(TAG, "onChannelEvent: 获取电量信息 type=57");
                String capacity = array[0];
                String bCharging = array[1];
                String bAC = array[2];
                final SSBatteryInfo batteryInfo = new SSBatteryInfo();
                // array holds capacity, charging and AC in that order. A missing capacity becomes
                // 0, and a flag is true only when its text is exactly "1". Example: "85", "1", "0"
                // gives capacity 85, charging true, AC false.
                batteryInfo.capacity = capacity == null ? 0 : Integer.parseInt(capacity);
                batteryInfo.bAC = bAC == null ? false : bAC.equals("1");
                batteryInfo.bCharging = bCharging == null ? false : bCharging.equals("1");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.getBatterySucc(batteryInfo);
                    }
                });
                Log.d(TAG, "onChannelEvent: 获取电量信息 getBatteryInfo=" + batteryInfo.toString());
                break;
            }

            case AmbaProtocol.EVENT_GET_SD_STATE:{
                Log.d(TAG, "onChannelEvent: 获取sd卡状态 type=57");
                String state = array[0];
                String used = array[1];
                String total = array[2];
                final SSTFCardInfo tfCardInfo = new SSTFCardInfo();
                // The state text is matched exactly: "1" is NORMAL, "3" FULL, "0" and "2" NONE,
                // and anything else, such as "4" or " 1", is ERROR.
                if (state.equals("1")) {
                    tfCardInfo.sdState = SSTFCardInfo.TFCardState.NORMAL;
                } else if (state.equals("3")) {
                    tfCardInfo.sdState = SSTFCardInfo.TFCardState.FULL;
                } else if (state.equals("0") || state.equals("2")) {
                    tfCardInfo.sdState = SSTFCardInfo.TFCardState.NONE;
                }else {
                    tfCardInfo.sdState = SSTFCardInfo.TFCardState.ERROR;
                }
                if (total != null) {
                    // Order matters here: total is parsed before used, because used is then
                    // rewritten as total minus the reported value. Both stay in MB, as from
                    // SSResponseParse (the view divides by 1024): "30528 MB" and "10240 MB" give
                    // total 30528 and used 20288. A value with any other suffix makes parseInt throw.
                    tfCardInfo.total = Integer.parseInt(total.replace(" MB", ""));
                }
                if (used != null) {
                    tfCardInfo.used = Integer.parseInt(used.replace(" MB", ""));
                    tfCardInfo.used = tfCardInfo.total - tfCardInfo.used;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.getTFCardSucc(tfCardInfo);
                    }
                });
                Log.d(TAG, "onChannelEvent: 获取sd卡状态 tfCardInfo=" + tfCardInfo.toString());
                break;
            }

            case AmbaProtocol.EVENT_PREVIEW_STOP_REPORT:{
                String errorCode = array[0];
                break;
            }
            case AmbaProtocol.EVENT_ERROR_REPORT: {
                // The cast unboxes param, so it must arrive as an Integer. For the three card
                // codes, two posts run in order: first the toast and an error tagged "getTFCard",
                // then the generic error with an empty tag that every error type receives.
                final int errorType = (int) param;
                Log.d(TAG, "onChannelEvent: errorType: " + errorType);
                if (errorType == AmbaProtocol.RVAL_NO_SD || errorType == AmbaProtocol.RVAL_SD_ERROR || errorType == AmbaProtocol.RVAL_SD_FULL) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(ActionCamApp.getContext(), "SD卡空间不足");
                            mCallback.httpRequestError(new Exception((String)null), "getTFCard");
                        }
                    });
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.httpRequestError(new Exception(), "");
                    }
                });
                break;
            }
            //设备被占用
            case AmbaProtocol.EVENT_DEVICE_OCCUPIED:{
                // Only a toast with the device-occupied resource string is shown; mCallback is not
                // told.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ActionCamApp.getContext(), ActionCamApp.getContext().getString(R.string.amba_device_occupied), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            }
            default:
                break;
        }
    }
}
