/*
 * Drives the camera settings screen over a socket protocol. Each request method only sends a
 * command through AmbaCmdModel with empty callbacks; the real answers arrive later as events in
 * onChannelEvent, which decodes them by event type and posts the matching callback to mHandler.
 * The request context needed to label an answer is kept in fields (wifiSettingName,
 * secondParentName, curParamName), so each event is paired with the name from the most recent
 * request of its kind. loadCameraInfo starts a session and only then requests device info, whose
 * event also stores the camera details in shared static state.
 */
package com.ralrovo.ui.setting;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ralvelix.model.AmbaCmdModel;
import com.ralvelix.socket.AmbaProtocol;
import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.socket.IChannelListener;
import com.ralvelix.socket.bean.CameraInfoBean;
import com.google.gson.Gson;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.model.CameraInfors;
import com.ralrovo.Interface.ISSettingModel;
import com.ralrovo.Interface.ISSettingModelCallBack;
import com.ralrovo.bean.SSWiFiInfo;
import com.ralrovo.bean.SSecondItemBean;
import com.ralrovo.bean.SSettingItemBean;
import com.ralrovo.util.CameraInforLocalDataUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class AmbaSettingModel implements ISSettingModel, IChannelListener {
    private final String TAG = "AmbaSettingModel";
    /**
     * Created with the looper of the constructing thread, so this object must be built on a thread
     * with a Looper; every callback then runs on that thread.
     */
    private Handler mHandler;

    private ISSettingModelCallBack settingModelCallBack;
    /**
     * Saved by getWifi and read when the Wi-Fi event arrives; a second getWifi before that event
     * replaces the first name.
     */
    private String wifiSettingName;
    /**
     * Saved by getSecondMenuItem for use by the second-menu event; only the latest request's name
     * is kept.
     */
    private String secondParentName;
    /**
     * Saved by setCurParam for use by the set-parameter event; only the latest request's name is
     * kept.
     */
    private String curParamName;

    public AmbaSettingModel(ISSettingModelCallBack callBack) {
        settingModelCallBack = callBack;
        mHandler = new Handler();
    }

    @Override
    public void getWifi(String name) {
        wifiSettingName = name;
        AmbaCmdModel.getInstance(this).getWifiSetting(new AmbaRequestCallback() {
            @Override
            public void success() {
            }

            @Override
            public void failure() {
            }
        });
    }

    @Override
    public void setWiFi(String ssid, String password) {
        // If either value is empty, nothing is sent and no callback fires.
        if (TextUtils.isEmpty(ssid) | TextUtils.isEmpty(password)) {
            return;
        }
        AmbaCmdModel.getInstance(this).setWifiSetting(ssid, password, new AmbaRequestCallback() {
            @Override
            public void success() {
            }

            @Override
            public void failure() {
            }
        });
    }

    @Override
    public void formatSD() {
        AmbaCmdModel.getInstance(this).formatSD(new AmbaRequestCallback() {
            @Override
            public void success() {
            }

            @Override
            public void failure() {
            }
        });
    }

    @Override
    public void reset() {
        AmbaCmdModel.getInstance(this).resetFactory(new AmbaRequestCallback() {
            @Override
            public void success() {
            }

            @Override
            public void failure() {
            }
        });
    }

    @Override
    public void getSecondMenuItem(String workMode, String secondParentName) {
        // An empty work mode returns without sending and leaves secondParentName unchanged.
        if (TextUtils.isEmpty(workMode)) {
            return;
        }
        this.secondParentName = secondParentName;
        AmbaCmdModel.getInstance(this).getSecondMenuItem(workMode, secondParentName, new AmbaRequestCallback() {
            @Override
            public void success() {
            }

            @Override
            public void failure() {
            }
        });
    }

    @Override
    public void setCurParam(String workMode, String name, String value) {
        // If any of the three is empty, nothing is sent and curParamName keeps its earlier value.
        if (TextUtils.isEmpty(workMode) | TextUtils.isEmpty(name) | TextUtils.isEmpty(value)) {
            return;
        }
        this.curParamName = name;
        AmbaCmdModel.getInstance(this).setCurParameter(workMode, name, value, new AmbaRequestCallback() {
            @Override
            public void success() {
            }

            @Override
            public void failure() {
            }
        });
    }

    @Override
    public void getPrimaryMenuItem(String workMode, String name) {
        if (TextUtils.isEmpty(workMode)) {
            return;
        }
        // Only workMode reaches the command; the item list comes back through
        // EVENT_GET_PRIMARY_MENU_ITEM.
        AmbaCmdModel.getInstance(this).getPrimaryMenuItem(workMode, new AmbaRequestCallback() {
            @Override
            public void success() {
            }

            @Override
            public void failure() {
            }
        });
    }

    @Override
    public void loadCameraInfo() {
        // Device info is requested only after the session starts; the info itself arrives as
        // EVENT_GET_DEVICE_INFO, and these callbacks only log.
        AmbaCmdModel.getInstance(this).startSession(new AmbaRequestCallback() {
            @Override
            public void success() {
                Log.e(TAG, "startSession success");
                AmbaCmdModel.getInstance(AmbaSettingModel.this).getDeviceInfo(new AmbaRequestCallback() {
                    @Override
                    public void success() {
                        Log.e(TAG, "getDeviceInfo success");
                    }

                    @Override
                    public void failure() {
                        Log.e(TAG, "getDeviceInfo failure");
                    }
                });
            }

            @Override
            public void failure() {
                Log.e(TAG, "startSession failure");
            }
        });
    }

    /**
     * Puts "-" into each empty field of a comma list so a later split keeps every position;
     * String.split would otherwise drop trailing empty fields. The loop is needed because one
     * replace pass leaves ",,," as ",-,,". Example ",a,,b," becomes ",a,-,b," then "-,a,-,b," then
     * "-,a,-,b,-", which splits into five fields. Null returns null.
     */
    public String fillNullParam(String value) {
        if (value == null)
            return null;

        while (value.contains(",,")) {
            value = value.replace(",,", ",-,");
        }

        if (value.startsWith(","))
            value = String.format("-%s", value);

        if (value.endsWith(","))
            value = String.format("%s-", value);

        return value;

    }

    @Override
    public void onChannelEvent(int type, Object param, final String... array) {
        Log.e(TAG, "onChannelEvent---------type=" + type + "  param=" + param + "   array=" + array);

        switch (type) {
            // device info
            case AmbaProtocol.EVENT_GET_DEVICE_INFO: {
                // param must be a JSONObject for this event; Gson maps it onto CameraInfoBean
                // field by field.
                JSONObject object = (JSONObject) param;
                Log.d(TAG, "onChannelEvent: getDeviceInfo: 获取设备信息" + object.toString());
                CameraInfors cameraInfors = new CameraInfors();
                CameraInfoBean bean = new Gson().fromJson(object.toString(), CameraInfoBean.class);
                cameraInfors.setName(bean.getName());
                cameraInfors.setType(bean.getType());
                cameraInfors.setSoftversion(bean.getSoftversion());
                cameraInfors.setModel(bean.getModel());
                cameraInfors.setHardversion(bean.getHardversion());
                cameraInfors.setNetworkstatus(bean.getNetworkstatus());
                cameraInfors.setRuntimes(bean.getRuntimes());
                // The serial number must be a decimal integer string, or parseInt throws and no
                // callback is posted.
                cameraInfors.setSerialnum(Integer.parseInt(bean.getSerialnum()));
                cameraInfors.setStartdate(String.valueOf(bean.getStartdate()));
                cameraInfors.setTimeout(bean.getTimeout());
                // The info is stored both in the local data utility and in DV's static fields, and
                // the connection flags are set before the UI is told.
                CameraInforLocalDataUtils.getInstance().setCameraInfors(cameraInfors);
                DV.cameraInfors = cameraInfors;
                DV.IsConnectCamera = true;
                CameraParmeras.IsNewAPP = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        settingModelCallBack.loadCameraInfoSucc();
                    }
                });

                break;
            }
            // SD card formatted
            case AmbaProtocol.EVENT_FORMAT_SD: {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The event carries no status of its own, so "Success" is always reported.
                        settingModelCallBack.formatSDSucc("Success");
                    }
                });

                break;
            }

            // Wi-Fi settings
            case AmbaProtocol.EVENT_GET_WIFI_SETTING: {

                // array must hold at least the SSID and the password, in that order; the name
                // comes from the last getWifi call.
                final String ssid = array[0];
                final String pwd = array[1];
                final SSWiFiInfo wiFiInfo = new SSWiFiInfo(ssid, pwd);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        settingModelCallBack.getWifiSucc(wiFiInfo, wifiSettingName);
                    }
                });

                break;
            }
            // second menu items
            case AmbaProtocol.EVENT_GET_SECOND_MENU_ITEM: {
                // param holds the option list and array[0] the current value, which the bean
                // keeps as curValue. The parent name is the one saved by the last getSecondMenuItem.
                final String[] items = (String[]) param;
                final String curValue = array[0];
                final SSecondItemBean sSecondItemBean = new SSecondItemBean(Arrays.asList(items), curValue);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        settingModelCallBack.getSecondMenuItemSucc(sSecondItemBean, secondParentName);
                    }
                });

                break;
            }
            // current parameter set
            case AmbaProtocol.EVENT_SET_CUR_PARAMETER: {
                // array[0] carries the status and array[1] the value the device reports.
                final String success = array[0];
                final String itemValue = array[1];
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reports the event's status with curParamName from the last setCurParam
                        // call and the value carried by the event.
                        settingModelCallBack.setCurParamSucc(success, curParamName, itemValue);
                    }
                });

                break;
            }

            // factory reset
            case AmbaProtocol.EVENT_RESET_FACTORY: {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        settingModelCallBack.resetSucc("Success");
                    }
                });
                break;
            }

            // primary menu items: names in array[0], values in array[1]
            case AmbaProtocol.EVENT_GET_PRIMARY_MENU_ITEM: {

                final String[] settingGroundArray = array[0].split(",");

                // Empty values are marked by fillNullParam so positions line up with the names,
                // then turned back into "". Example names "A,B,C" with values "ON,,720P" give
                // "ON,-,720P" and then ["ON", "", "720P"].
                final String[] paraValueArray = fillNullParam(array[1]).split(",");
                for (int i = 0; i < paraValueArray.length; i++) {
                    if (paraValueArray[i].equals("-")) {
                        paraValueArray[i] = "";
                    }
                }

                // If the counts differ, the event is dropped and no callback fires.
                if (settingGroundArray.length != paraValueArray.length) {
                    return;
                }

                final ArrayList<SSettingItemBean> settingItem = new ArrayList<>();
                for (int i = 0; i < settingGroundArray.length; i++) {
                    SettingRecycleAdapter.SettingItemType itemType;
                    // Values ON or OFF make a switch, an empty value makes a click item and
                    // anything else a selectable item. With the example above: A is a switch set
                    // to ON, B a click item with no value, C a select item holding 720P.
                    if (paraValueArray[i].equals("ON") | paraValueArray[i].equals("OFF")) {
                        itemType = SettingRecycleAdapter.SettingItemType.SWITCH;
                    } else if (paraValueArray[i].equals("") | paraValueArray[i].equals("-")) {
                        itemType = SettingRecycleAdapter.SettingItemType.CLICK;
                    } else {
                        itemType = SettingRecycleAdapter.SettingItemType.SELECT;
                    }
                    SSettingItemBean item = new SSettingItemBean(itemType, settingGroundArray[i]);
                    if (itemType != SettingRecycleAdapter.SettingItemType.CLICK)
                        item.setItemValue(paraValueArray[i]);

                    settingItem.add(item);
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        settingModelCallBack.getPrimaryMenuItemSucc(settingItem);
                    }
                });
                break;
            }
            // data error
            case AmbaProtocol.EVENT_ERROR_REPORT: {
                final int errorId = (int) param;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reports a plain Exception with an empty tag, without the error id from
                        // the event.
                        settingModelCallBack.getDataError(new Exception(), "");
                    }
                });

                break;
            }

        }


    }
}
