/*
 * Drives the camera settings screen over HTTP. Each method builds a command with HaisiCommandUtil,
 * sends it through the shared HttpRequestUtils instance and passes the raw or parsed reply to the
 * callback given at construction, tagging failures with the method's name in getDataError. The
 * names and values a reply must be labelled with are captured per request in the response
 * handlers, so overlapping requests keep their own labels. The primary menu list is adjusted by
 * recombinationData before it is delivered.
 */
package com.ralrovo.ui.setting;

import com.ralrovo.HaisiCommandUtil;
import com.ralrovo.Interface.ISSettingModel;
import com.ralrovo.Interface.ISSettingModelCallBack;
import com.ralrovo.bean.SSWiFiInfo;
import com.ralrovo.bean.SSecondItemBean;
import com.ralrovo.bean.SSettingItemBean;
import com.ralrovo.data.SSResponseParse;
import com.ralrovo.util.HttpRequestUtils;

import java.util.ArrayList;

public class HaisiSettingModel implements ISSettingModel {
    private ISSettingModelCallBack settingModelCallBack;

    public HaisiSettingModel(ISSettingModelCallBack callBack) {
        settingModelCallBack = callBack;

    }

    @Override
    public void getWifi(final String name) {
        // The caller's name is captured and returned with the parsed Wi-Fi info.
        HttpRequestUtils.getInstance().doRequest(HaisiCommandUtil.getWiFi(), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                SSWiFiInfo wifiInfo = SSResponseParse.parseGetWiFi(response);
                settingModelCallBack.getWifiSucc(wifiInfo, name);
            }

            @Override
            public void onError(Exception e) {
                settingModelCallBack.getDataError(e, "getWifi");
            }
        });
    }

    @Override
    public void setWiFi(String ssid, String password) {
        HttpRequestUtils.getInstance().doRequest(HaisiCommandUtil.setWiFi(ssid, password), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                // The raw reply is passed on untrimmed and unparsed; the same holds for formatSD
                // and reset.
                settingModelCallBack.setWiFiSucc(response);
            }

            @Override
            public void onError(Exception e) {
                settingModelCallBack.getDataError(e, "setWiFi");
            }
        });
    }

    @Override
    public void formatSD() {
        HttpRequestUtils.getInstance().doRequest(HaisiCommandUtil.formatSD(), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                settingModelCallBack.formatSDSucc(response);
            }

            @Override
            public void onError(Exception e) {
                settingModelCallBack.getDataError(e, "formatSD");
            }
        });
    }

    @Override
    public void reset() {
        HttpRequestUtils.getInstance().doRequest(HaisiCommandUtil.reset(), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                settingModelCallBack.resetSucc(response);
            }

            @Override
            public void onError(Exception e) {
                settingModelCallBack.getDataError(e, "reset");
            }
        });
    }

    @Override
    public void getSecondMenuItem(String workMode, final String name) {
        HttpRequestUtils.getInstance().doRequest(HaisiCommandUtil.getSecondMenuItem(workMode, name), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                SSecondItemBean ssItem = SSResponseParse.parseGetSecondItem(response);
                // The requested item name, not one from the reply, labels the parsed menu.
                settingModelCallBack.getSecondMenuItemSucc(ssItem, name);
            }

            @Override
            public void onError(Exception e) {
                settingModelCallBack.getDataError(e, "getSecondMenuItem");
            }
        });
    }

    @Override
    public void setCurParam(String workMode, final String name, final String value) {
        HttpRequestUtils.getInstance().doRequest(HaisiCommandUtil.setCurParam(workMode, name, value), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                // The name and value sent with the request are echoed back alongside the raw
                // reply.
                settingModelCallBack.setCurParamSucc(response, name, value);
            }

            @Override
            public void onError(Exception e) {
                settingModelCallBack.getDataError(e, "setCurParam");
            }
        });
    }


    // if any item's value contains P120, every EIS item is shown as OFF
    private void recombinationData(ArrayList<SSettingItemBean> items, String itemName) {
        if (items == null) {
            return;
        }

        // Stops at the first item whose value contains P120; items with a null value are skipped.
        // Every item name must be non-null, since contains is called on it. Example: one item
        // valued "4K P120" and another named "EIS" leaves the EIS item at "OFF".
        for (SSettingItemBean temp : items) {
            if (temp.getItemValue() != null && temp.getItemValue().contains("P120")) {
                for (SSettingItemBean temp2 : items) {
                    if (temp2.getItemName().contains("EIS")) {
                        temp2.setItemValue("OFF");
                    }
                }
                break;
            }
        }
    }

    @Override
    public void getPrimaryMenuItem(String workMode, final String itemName) {
        HttpRequestUtils.getInstance().doRequest(HaisiCommandUtil.getPrimaryMenuItem(workMode), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                // A null list passes through recombinationData untouched and reaches the callback
                // as null.
                ArrayList<SSettingItemBean> items = SSResponseParse.parseGetPrimaryMenuItem(response);
                recombinationData(items, itemName);
                settingModelCallBack.getPrimaryMenuItemSucc(items);
            }

            @Override
            public void onError(Exception e) {
                settingModelCallBack.getDataError(e, "getPrimaryMenuItem");
            }
        });
    }

    @Override
    public void loadCameraInfo() {
        HttpRequestUtils.getInstance().doRequest(HaisiCommandUtil.getDeviceAttr(), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String str) {
                // The reply body is ignored; only success or failure of the request matters.
                settingModelCallBack.loadCameraInfoSucc();
            }

            @Override
            public void onError(Exception e) {
                settingModelCallBack.getDataError(e, "loadCameraInfo");
            }
        });
    }

}
