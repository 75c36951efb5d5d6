/*
 * Implements the preview model by sending HTTP commands through the shared HttpRequestUtils
 * singleton and passing each parsed reply to the one ISSPreviewModelCallback given at
 * construction. Every request is asynchronous. Results arrive in StringCallBack.onSuccess, and
 * failures go to httpRequestError tagged with the name of the method that sent the request.
 * requestPreviewParams fires four independent queries, and the work-mode list query chains a
 * current-mode query once it succeeds. commandOperation turns the current work mode and working
 * state into a numeric command code and sends it, logging the reply instead of reporting it.
 */
package com.ralrovo.ui.preview;

import android.util.Log;
import android.view.View;

import com.selnelor.dv.net.StringParser;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.ralrovo.HaisiCommandUtil;
import com.ralrovo.Interface.ISSPreviewModel;
import com.ralrovo.Interface.ISSPreviewModelCallback;
import com.ralrovo.SSCommandUtil;
import com.ralrovo.bean.SSBatteryInfo;
import com.ralrovo.bean.SSTFCardInfo;
import com.ralrovo.bean.SSecondItemBean;
import com.ralrovo.bean.SSystemWorkState;
import com.ralrovo.data.SSResponseParse;
import com.ralrovo.util.CameraInforLocalDataUtils;
import com.ralrovo.util.HttpRequestUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class HaisiPreviewModel implements ISSPreviewModel {
    /**
     * Sole receiver of results and errors, shared by all request callbacks; it must be non-null,
     * because every callback calls it without a check.
     */
    private ISSPreviewModelCallback mCallback;

    private static final String TAG = "SigmastartPreviewModel";

    public HaisiPreviewModel(ISSPreviewModelCallback callback) {
        mCallback = callback;
    }

    @Override
    public void requestPreviewParams() {
        // The four requests go out back to back without waiting, so their replies can reach the
        // callback in any order. Only the current work mode is ordered, because getAllWorkMode
        // asks for it after its own reply arrives.
        getAllWorkMode();
        getBattery();
        getTFCard();
        setSystemTime();
    }

    @Override
    public void takePhoto() {

    }

    @Override
    public void startRecord() {

    }

    @Override
    public void stopPhoto() {

    }

    @Override
    public void stopRecord() {

    }

    @Override
    public void getSecondMenuItem(final String workMode, final String itemName, final View view) {
        // The view is passed through unchanged, so the callback can tie the parsed menu items to
        // the control that asked for them.
        HttpRequestUtils.getInstance().doRequest(HaisiCommandUtil.getSecondMenuItem(workMode, itemName),
                new HttpRequestUtils.StringCallBack() {
                    @Override
                    public void onSuccess(String string) {
                        SSecondItemBean items = SSResponseParse.parseGetSecondItem(string);
                        mCallback.getSecondMenuItemSucc(items, view);
                    }

                    @Override
                    public void onError(Exception e) {
                        mCallback.httpRequestError(e,"getSecondMenuItem");
                    }
                });
    }

    @Override
    public void getCurModeParam(final String workMode, final String itemName) {
        HttpRequestUtils.getInstance().doRequest(HaisiCommandUtil.getCurParam(workMode, itemName),
                new HttpRequestUtils.StringCallBack() {
                    @Override
                    public void onSuccess(String string) {

                        // Resolution replies have their own parser, and every other item name is
                        // read with the fast-setting parser; itemName must be non-null here.
                        if (itemName.equals("Resolution")) {
                            String curParamValue = SSResponseParse.parseGetResolution(string);
                            mCallback.getCurModeParamSucc(curParamValue, itemName);
                        } else {
                            String curParamValue = SSResponseParse.parseGetFastSetting(string);
                            mCallback.getCurModeParamSucc(curParamValue, itemName);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                     mCallback.httpRequestError(e,"getCurModeParam");
                    }
                });
    }

    @Override
    public void setCurModeParam(final String workMode, final String itemName, final String value) {
        HttpRequestUtils.getInstance().doRequest(HaisiCommandUtil.setCurParam(workMode, itemName, value),
                new HttpRequestUtils.StringCallBack() {
                    @Override
                    public void onSuccess(String string) {
                        // Reports the trimmed reply together with the requested value, so the
                        // receiver learns which value was being set. The reply's content is not
                        // checked here.
                        String result = string.trim();
                        mCallback.setCurModeParamSucc(result, value);
                    }

                    @Override
                    public void onError(Exception e) {
                        mCallback.httpRequestError(e,"setCurModeParam");
                    }
                });
    }

    @Override
    public void getAllWorkMode() {
        HttpRequestUtils.getInstance().doRequest(HaisiCommandUtil.getAllWorkMode(), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String string) {

                HashMap<String, ArrayList<String>>
                        hashMap = SSResponseParse.parseGetAllWorkMode(string);

                mCallback.getAllWorkModeSucc(hashMap);
                // The current mode is fetched only after the mode list has been delivered, so the
                // receiver already has the list when the mode arrives. If the list request fails,
                // the current mode is never requested.
                getCurWorkMode();
            }

            @Override
            public void onError(Exception e) {
                mCallback.httpRequestError(e,"getAllWorkMode");
            }
        });
    }

    @Override
    public void getCurWorkMode() {
        HttpRequestUtils.getInstance().doRequest(HaisiCommandUtil.getCurWorkMode(), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String string) {
                HashMap<String, String> map = SSResponseParse.parseGetCurWorkModeForMap(string);
                // A null map produces no callback at all, not even an error, while a missing key
                // is passed on as null.
                if (map != null)
                    mCallback.getCurWorkModeSucc(map.get("workmode"), map.get("value"));
            }

            @Override
            public void onError(Exception e) {
              mCallback.httpRequestError(e,"getCurWorkMode");
            }
        });
    }

    @Override
    public void getBattery() {
        HttpRequestUtils.getInstance().doRequest(HaisiCommandUtil.getBatteryInfo(), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String string) {
                SSBatteryInfo batteryInfo = SSResponseParse.parseGetBatteryInfo(string);
                mCallback.getBatterySucc(batteryInfo);
            }

            @Override
            public void onError(Exception e) {
               mCallback.httpRequestError(e,"getBattery");
            }
        });
    }

    /**
     * Returns null when the reply yields no pairs, lacks sdstate, or carries an unlisted state.
     * Total and used become -1 when absent. Sizes are read by stripping " MB", so "30436 MB"
     * becomes 30436; any other suffix makes Integer.parseInt throw NumberFormatException, which is
     * not caught here.
     */
    private SSTFCardInfo parseTFCardInfo(String string) {
        Map<String, String> map = new TreeMap<String, String>();
        int ret = StringParser.getKeyValueMap(string, map);
        // A count of zero or less from StringParser is treated as a failed parse.
        if (ret <= 0) {
            return null;
        }
        SSTFCardInfo TFCardInfo = new SSTFCardInfo();
        String sdstate = null;
        String total = null;
        String used = null;
        if (map.containsKey("sdstate")) {
            sdstate = map.get("sdstate");
            total = map.get("total");
            used = map.get("used");
        } else {
            return null;
        }
        if (sdstate.equals("SDOK")) {
            TFCardInfo.sdState = SSTFCardInfo.TFCardState.NORMAL;
        } else if (sdstate.equals("SDFULL")) {
            TFCardInfo.sdState = SSTFCardInfo.TFCardState.FULL;
        } else if (sdstate.equals("SDNONE")) {
            TFCardInfo.sdState = SSTFCardInfo.TFCardState.NONE;
        } else if (sdstate.equals("SDERROR")) {
            TFCardInfo.sdState = SSTFCardInfo.TFCardState.ERROR;
        } else {
            return null;
        }
        if (total != null)
            TFCardInfo.total = Integer.parseInt(total.replace(" MB", ""));
        else
            TFCardInfo.total = -1;
        if (used != null)
            TFCardInfo.used = Integer.parseInt(used.replace(" MB", ""));
        else
            TFCardInfo.used = -1;

        return TFCardInfo;
    }

    @Override
    public void getTFCard() {
        HttpRequestUtils.getInstance().doRequest(HaisiCommandUtil.getSDStatus(), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String string) {

                SSTFCardInfo card = parseTFCardInfo(string);
                // A null card is still delivered through getTFCardSucc, so the receiver must treat
                // null as the unreadable case.
                mCallback.getTFCardSucc(card);
            }

            @Override
            public void onError(Exception e) {
              mCallback.httpRequestError(e,"getTFCard");
            }
        });
    }

    @Override
    public void setSystemTime() {
        // Formats the phone's current time in its default time zone as 14 digits, from four-digit
        // year through seconds with no separators; Locale.US keeps the digits ASCII whatever the
        // device language.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String dateStr = df.format(System.currentTimeMillis());
        HttpRequestUtils.getInstance().doRequest(HaisiCommandUtil.setSystemTime(dateStr), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String string) {
                String result = string.trim();
                // Only an exact "Success" reply triggers setSystemTimeSucc; any other reply is
                // ignored, and no error is reported.
                if (result != null && result.equals("Success")) {
                    mCallback.setSystemTimeSucc();
                }
            }

            @Override
            public void onError(Exception e) {
              mCallback.httpRequestError(e,"setSystemTime");
            }
        });
    }

    // Parses the key/value reply into mode, state, event and pasttime.
    private SSystemWorkState parseSystemWorkState(String string) {
        // The state, event and pasttime keys must each be present and numeric. A missing key
        // passes null to Integer.parseInt, and any non-number throws NumberFormatException;
        // neither case is caught here.
        Map<String, String> map = new TreeMap<String, String>();
        int ret = StringParser.getKeyValueMap(string, map);
        if (ret <= 0) {
            return null;
        }
        return new SSystemWorkState(map.get("mode")
                , Integer.parseInt(map.get("state"))
                , Integer.parseInt(map.get("event")),
                Integer.parseInt(map.get("pasttime")));
    }

    @Override
    public void getSysWorkstate() {
        // Built with SSCommandUtil, as are the quick-recording, add-time and set-mode commands
        // below. The reply must be key/value text containing mode, state, event and pasttime.
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.getCurAllInfo(),
                new HttpRequestUtils.StringCallBack() {
                    @Override
                    public void onSuccess(String string) {
                        SSystemWorkState state = parseSystemWorkState(string);
                        mCallback.getSysWorkstateSucc(state);
                    }

                    @Override
                    public void onError(Exception e) {
                   mCallback.httpRequestError(e,"getSysWorkstate");
                    }
                });
    }

    @Override
    public void exitQuickRec() {
        // Uses the overload that takes no callback, so neither success nor failure reaches
        // mCallback.
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.exitQuickRec());
    }

    @Override
    public void quickStoriesAddTime() {
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.quickStoriesAddTime());
    }

    @Override
    public void setCurMode(String workMode, HttpRequestUtils.StringCallBack stringCallBack) {
        // The caller's own callback receives the reply; mCallback is not involved.
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.setCurWorkMode(workMode), stringCallBack);
    }

    @Override
    public void commandOperation(HashMap<String, ArrayList<String>> hashMap, String curWorkMode, SSystemWorkState systemWorkState) {

        // Picks the command code to execute for the current work mode and camera state.
        int commandCode;


        // curWorkMode must be non-null for these equals calls. In ordinary recording modes, a
        // camera whose stored type is not "34220" sends 12 while working and 11 otherwise, and
        // type "34220" sends 1 and 0. systemWorkState is read only in branches that depend on
        // state, so photo, burst and unmatched modes tolerate a null value.
        if (curWorkMode.equals(CameraParmeras.NormalVideo)
                || curWorkMode.equals(CameraParmeras.NewNormalVideo)
                || curWorkMode.equals(CameraParmeras.NewQuickStories)
                || curWorkMode.equals(CameraParmeras.NewUnderWater)
                || curWorkMode.equals(CameraParmeras.NewTimeStretch)
                ||curWorkMode.equals(CameraParmeras.NewManualRecsnap)
                ) { //正常录像模式
            // The camera type is reread from local storage on every call; getCameraInfors() and
            // its type must be non-null.
            if (!CameraInforLocalDataUtils.getInstance().getCameraInfors().getType().equals("34220")) {

                if (systemWorkState.getState() == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    commandCode = 12;
                } else {
                    commandCode = 11;
                }
            } else {

                if (systemWorkState.getState() == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    commandCode = 1;
                } else {
                    commandCode = 0;
                }

            }

        } else if (curWorkMode.equals(CameraParmeras.VideoLoop)
                || curWorkMode.equals(CameraParmeras.CarMode)
                || curWorkMode.equals(CameraParmeras.NewCarLooping)

                ) { //循环录像

            // The remaining state-dependent families follow one pattern: the odd code when idle
            // and the next even code while working. For example, loop recording sends 13 then 14,
            // and time-lapse video sends 15 then 16.
            commandCode = systemWorkState.getState() == CameraParmeras.CAMERA_STATE_WORKING_STR ? 14 : 13;

        } else if (curWorkMode.equals(CameraParmeras.VideoLapse)
                || curWorkMode.equals(CameraParmeras.NewTimeLapseVideo)
                ) { //延时模式

            commandCode = systemWorkState.getState() == CameraParmeras.CAMERA_STATE_WORKING_STR ? 16 : 15;

        } else if (curWorkMode.equals(CameraParmeras.VideoPhoto)
                || curWorkMode.equals(CameraParmeras.NewVideoAndPhoto)

                ) { //边录边拍
            commandCode = systemWorkState.getState() == CameraParmeras.CAMERA_STATE_WORKING_STR ? 18 : 17;

        } else if (curWorkMode.equals(CameraParmeras.SlowRec)
                || curWorkMode.equals(CameraParmeras.NewSlowMotion)

                ) { //慢速录像
            commandCode = systemWorkState.getState() == CameraParmeras.CAMERA_STATE_WORKING_STR ? 20 : 19;

        } else if (curWorkMode.equals(CameraParmeras.NormalPhoto)//正常拍照
                || curWorkMode.equals(CameraParmeras.NewNormalPhoto)
                || curWorkMode.equals(CameraParmeras.NewNightPhoto)
                || curWorkMode.equals(CameraParmeras.NewRawPhoto)
                ||curWorkMode.equals(CameraParmeras.LONG_EXPOSURE)
                ) {
            // Single-shot photo modes send 2 whatever the state, as NewLapseBurst does below.
            commandCode = 2;
        } else if (curWorkMode.equals(CameraParmeras.TimerPhoto) //定时拍照
                || curWorkMode.equals(CameraParmeras.NewTimerPhoto)

                ) {
            // Timer photo breaks the odd/even pattern: 6 when idle and 7 while working.
            commandCode = systemWorkState.getState() == CameraParmeras.CAMERA_STATE_WORKING_STR ? 7 : 6;
        } else if (curWorkMode.equals(CameraParmeras.NewLapseBurst)) //连拍
        {
            commandCode = 2;
        } else if (curWorkMode.equals(CameraParmeras.Burst) || curWorkMode.equals(CameraParmeras.NewBurst)

                ) //连拍
        {
            commandCode = 3;
        } else if (curWorkMode.equals(CameraParmeras.PhotoLapse)
                || curWorkMode.equals(CameraParmeras.NewPhotoLapse)
                || curWorkMode.equals(CameraParmeras.NewNightTimeLapsePhoto)

                ) { //延时拍照
            commandCode = systemWorkState.getState() == CameraParmeras.CAMERA_STATE_WORKING_STR ? 5 : 4;
        } else if (curWorkMode.equals(CameraParmeras.NewQuickVideo)) { //快速录像

            // NewQuickVideo repeats the ordinary-recording split by camera type.
            if (!CameraInforLocalDataUtils.getInstance().getCameraInfors().getType().equals("34220")) {

                if (systemWorkState.getState() == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    commandCode = 12;
                } else {
                    commandCode = 11;
                }
            } else {

                if (systemWorkState.getState() == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    commandCode = 1;
                } else {
                    commandCode = 0;
                }

            }


        } else {
            // An unrecognised mode still sends a request, with code -1.
            commandCode = -1;
        }



        // The reply and any error are only logged, so mCallback never learns the outcome of the
        // command.
        HttpRequestUtils.getInstance().doRequest(HaisiCommandUtil.getexecuteCommand(commandCode), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String string) {

                Log.e("111", "" + string);
            }

            @Override
            public void onError(Exception e) {

                Log.e("111", e.toString());
            }
        });

    }



    @Override
    public void loadCameraInfo(final String method) {

        // The device-attribute reply is not parsed. Success only forwards the caller's method tag
        // to loadCameraInfoSucc, so the receiver knows which flow asked for the load.
        HttpRequestUtils.getInstance().doRequest(HaisiCommandUtil.getDeviceAttr(), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String string) {

                mCallback.loadCameraInfoSucc(method);

            }

            @Override
            public void onError(Exception e) {
                mCallback.httpRequestError(e,"loadCameraInfo");
            }
        });
    }
}
