/*
 * Drives a camera's preview screen over HTTP. Most methods build a command with SSCommandUtil,
 * send it through the shared HttpRequestUtils instance, parse the reply with SSResponseParse and
 * pass the result to the callback given at construction; failures go to httpRequestError tagged
 * with the method's name. requestPreviewParams starts the work-mode, battery, TF-card and clock
 * requests together, and getAllWorkMode chains a current-mode request after its own success. The
 * record, photo and quick-story commands are sent without a callback, so their outcome is never
 * reported, and commandOperation picks one of them from the mode and the device state.
 */
package com.ralrovo.ui.preview;

import android.view.View;

import com.ralrovo.Interface.ISSPreviewModel;
import com.ralrovo.Interface.ISSPreviewModelCallback;
import com.ralrovo.SSCommandUtil;
import com.ralrovo.bean.SSBatteryInfo;
import com.ralrovo.bean.SSTFCardInfo;
import com.ralrovo.bean.SSecondItemBean;
import com.ralrovo.bean.SSystemWorkState;
import com.ralrovo.data.SSResponseParse;
import com.ralrovo.util.HttpRequestUtils;
import com.ralrovo.util.SSExchangeWorkMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SigmastartPreviewModel implements ISSPreviewModel {
    private static final String TAG = "SigmastartPreviewModel";
    /**
     * Receives every parsed result and every error; it is set only in the constructor and used
     * from inside each response handler.
     */
    private ISSPreviewModelCallback mCallback;

    public SigmastartPreviewModel(ISSPreviewModelCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void requestPreviewParams() {
        // Each of these four calls reports through its own callback method, and getAllWorkMode
        // also leads to getCurWorkModeSucc once its own reply succeeds.
        getAllWorkMode();
        getBattery();
        getTFCard();
        setSystemTime();
    }

    @Override
    public void getSecondMenuItem(String workMode, String parentName, View view) {
        // The view is not used here; it is handed back unchanged with the result so the receiver
        // knows which view asked for the menu.
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.getSecondMenuItem(workMode, parentName), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                SSecondItemBean bean = SSResponseParse.parseGetSecondItem(response);
                mCallback.getSecondMenuItemSucc(bean, view);
            }

            @Override
            public void onError(Exception e) {
                mCallback.httpRequestError(e, "getSecondMenuItem");
            }
        });
    }

    @Override
    public void getCurModeParam(String workMode, final String itemName) {
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.getCurParam(workMode, itemName), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                //清晰度 分辨率特殊处理
                if (itemName.equals("Resolution")) {
                    // Only the "Resolution" item has its own parser; every other item name goes
                    // through parseGetFastSetting. itemName must not be null, because equals is
                    // called on it.
                    String value = SSResponseParse.parseGetResolution(response);
                    mCallback.getCurModeParamSucc(value, itemName);
                } else {
                    String value = SSResponseParse.parseGetFastSetting(response);
                    mCallback.getCurModeParamSucc(value, itemName);
                }

            }

            @Override
            public void onError(Exception e) {
                mCallback.httpRequestError(e, "getCurModeParam");
            }
        });
    }


    @Override
    public void setCurModeParam(String workMode, String paramName, final String value) {
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.setCurParam(workMode, paramName, value), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                // Reports the trimmed reply together with the value that was requested, not a
                // value read back from the device.
                mCallback.setCurModeParamSucc(response.trim(), value);
            }

            @Override
            public void onError(Exception e) {
                mCallback.httpRequestError(e, "setCurModeParam");
            }
        });
    }


    @Override
    public void getAllWorkMode() {
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.getAllWorkMode(), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String str) {
                HashMap<String, ArrayList<String>> model = SSResponseParse.parseGetAllWorkMode(str);
                // The mode map reaches the callback before the current-mode request is sent, so
                // the receiver already holds the list of modes when the current mode arrives.
                mCallback.getAllWorkModeSucc(model);
                getCurWorkMode();
            }

            @Override
            public void onError(Exception e) {
                mCallback.httpRequestError(e, "getAllWorkMode");
            }
        });
    }

    @Override
    public void getCurWorkMode() {
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.getCurWorkMode(), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String str) {
                String model = SSResponseParse.parseGetCurWorkMode(str);
                // This path always passes null as the second argument.
                mCallback.getCurWorkModeSucc(model, null);
            }

            @Override
            public void onError(Exception e) {
                mCallback.httpRequestError(e, "getCurWorkMode");
            }
        });
    }


    @Override
    public void getBattery() {
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.getBatteryInfo(), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String str) {
                SSBatteryInfo bean = SSResponseParse.parseGetBatteryInfo(str);
                mCallback.getBatterySucc(bean);
            }

            @Override
            public void onError(Exception e) {
                mCallback.httpRequestError(e, "getBattery");
            }
        });
    }

    @Override
    public void getTFCard() {
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.getSDStatus(), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String str) {
                SSTFCardInfo bean = SSResponseParse.parseGetSdCardInfo(str);
                mCallback.getTFCardSucc(bean);
            }

            @Override
            public void onError(Exception e) {
                mCallback.httpRequestError(e, "getTFCard");
            }
        });
    }

    @Override
    public void setSystemTime() {
        // Builds a 14-digit timestamp from year down to seconds in the device's default time zone;
        // Locale.US keeps the digits ASCII whatever the phone's language.
        final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String time = format.format(System.currentTimeMillis());
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.setSystemTime(time), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String str) {
                // Only a reply that reads exactly "Success" after trimming reaches the callback;
                // any other reply is dropped with no error reported.
                String s = str.trim();
                if (s != null && s.equals("Success")) {
                    mCallback.setSystemTimeSucc();
                }
            }

            @Override
            public void onError(Exception e) {
                mCallback.httpRequestError(e, "setSystemTime");
            }
        });
    }


    @Override
    public void getSysWorkstate() {
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.getCurAllInfo(), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String str) {
                SSystemWorkState state = SSResponseParse.parseGetAllInfo(str);
                mCallback.getSysWorkstateSucc(state);
            }

            @Override
            public void onError(Exception e) {
                mCallback.httpRequestError(e, "getSysWorkstate");
            }
        });
    }

    @Override
    public void startRecord() {
        // Sent without a callback, so neither success nor failure of this command reaches
        // mCallback.
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.startRecord());
    }

    @Override
    public void stopRecord() {
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.stopRecord());

    }

    @Override
    public void takePhoto() {
        // The photo type is read from SSExchangeWorkMode at the moment of the call, so it follows
        // whatever mode that class currently holds.
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.startPhoto(SSExchangeWorkMode.getPhotoType()));
    }

    @Override
    public void stopPhoto() {
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.stopPhoto(SSExchangeWorkMode.getPhotoType()));
    }

    @Override
    public void exitQuickRec() {
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.exitQuickRec());
    }

    @Override
    public void quickStoriesAddTime() {
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.quickStoriesAddTime());
    }

    @Override
    public void setCurMode(String key, HttpRequestUtils.StringCallBack back) {
        // The caller's own callback receives the reply, so mode changes bypass mCallback entirely.
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.setCurWorkMode(key),back);
    }

    @Override
    public void commandOperation(HashMap<String, ArrayList<String>> allMode, String currMode, SSystemWorkState state) {
        //视频模式下开始或停止录像
        if (SSExchangeWorkMode.isVideoMode(allMode, currMode)) {
            // STANDBY starts recording and WORKING stops it; any other state sends nothing. state
            // must not be null.
            if (state.getState() == SSystemWorkState.SS_STATE_STANDBY) {
                startRecord();
            } else if (state.getState() == SSystemWorkState.SS_STATE_WORKING) {
                stopRecord();
            }
        } else if (SSExchangeWorkMode.isPhotoMode(allMode, currMode)) {//图片模式下触发拍照或者停止拍照
            if (state.getState() == SSystemWorkState.SS_STATE_STANDBY) {
                takePhoto();
            } else if (state.getState() == SSystemWorkState.SS_STATE_WORKING) {
                stopPhoto();
            }
        }
    }

    @Override
    public void loadCameraInfo(final String requestMethod) {
        // The reply body is ignored; only whether the request succeeds matters, and requestMethod
        // is echoed back so the caller can tell which flow asked.
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.getDeviceAttr(), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String str) {
                mCallback.loadCameraInfoSucc(requestMethod);
            }

            @Override
            public void onError(Exception e) {
                mCallback.httpRequestError(e, "loadCameraInfo");
            }
        });
    }
}
