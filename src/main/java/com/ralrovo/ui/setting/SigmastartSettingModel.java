/*
 * Implements the settings model by sending one HTTP request per operation through
 * HttpRequestUtils, using command strings from SSCommandUtil. On success, the response is parsed
 * by SSResponseParse where needed and passed to the matching ISSettingModelCallBack method. On
 * failure, the error goes to getDataError along with a fixed operation name. getPrimaryMenuItem
 * first prunes the parsed list in recombinationData, so that for camera type "SSC8838" conflicting
 * EIS and LDC entries are not shown together.
 */
package com.ralrovo.ui.setting;

import com.selnelor.dv.ui.model.CameraInfors;
import com.ralrovo.Interface.ISSettingModel;
import com.ralrovo.Interface.ISSettingModelCallBack;
import com.ralrovo.SSCommandUtil;
import com.ralrovo.bean.SSWiFiInfo;
import com.ralrovo.bean.SSecondItemBean;
import com.ralrovo.bean.SSettingItemBean;
import com.ralrovo.data.SSResponseParse;
import com.ralrovo.util.CameraInforLocalDataUtils;
import com.ralrovo.util.HttpRequestUtils;

import java.util.ArrayList;

/**
 * description ：星鑫相机设置的Model
 */

public class SigmastartSettingModel implements ISSettingModel {

    /**
     * 设置
     */
    private ISSettingModelCallBack settingModelCallBack;
    /**
     * Every request reports through this callback without a null check, so a non-null callback is
     * required.
     */
    public SigmastartSettingModel(ISSettingModelCallBack settingModelCallBack) {
        this.settingModelCallBack = settingModelCallBack;
    }

    /**
     * 获取Wifi
     * @param name
     */
    @Override
    public void getWifi(String name) {
        // name is not sent to the camera. It is only handed back alongside the parsed SSWiFiInfo.
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.getWiFi(), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                SSWiFiInfo info = SSResponseParse.parseGetWiFi(response);
                settingModelCallBack.getWifiSucc(info, name);
            }
            @Override
            public void onError(Exception e) {
                // Errors carry a fixed request name instead of the caller's name, which
                // lets the view tell which request failed.
                settingModelCallBack.getDataError(e, "getWifi");
            }
        });
    }

    /**
     * 设置需要连接的wifi名称和密码
     * @param name
     * @param password
     */
    @Override
    public void setWiFi(String name, String password) {
        // name and password go into the command exactly as given. On success, the raw response
        // string is passed on without parsing.
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.setWiFi(name, password), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                settingModelCallBack.setWiFiSucc(response);
            }


            @Override
            public void onError(Exception e) {
                settingModelCallBack.getDataError(e, "setWiFi");
            }
        });
    }

    /**
     * sd卡格式化
     */
    @Override
    public void formatSD() {
        // The response is passed on as raw text, and any interpretation of it is left to the
        // callback's receiver.
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.formatSD(), new HttpRequestUtils.StringCallBack() {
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

    /**
     * 恢复出厂设置
     */
    @Override
    public void reset() {
        // Like formatSD, a successful reset delivers the unparsed response text.
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.reset(), new HttpRequestUtils.StringCallBack() {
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
    public void getSecondMenuItem(String workMode, String name) {
        // Both workMode and name are sent. name is also passed back with the parsed
        // SSecondItemBean.
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.getSecondMenuItem(workMode, name), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                SSecondItemBean secondItemBean = SSResponseParse.parseGetSecondItem(response);
                settingModelCallBack.getSecondMenuItemSucc(secondItemBean, name);
            }

            @Override
            public void onError(Exception e) {
                settingModelCallBack.getDataError(e, "getSecondMenuItem");
            }
        });
    }

    @Override
    public void setCurParam(String workMode, String itemName, String itemValue) {
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.setCurParam(workMode, itemName, itemValue), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                // The callback receives itemName, along with the
                // value just sent, so the view can match the row it changed.
                settingModelCallBack.setCurParamSucc(response, itemName, itemValue);
            }

            @Override
            public void onError(Exception e) {
                settingModelCallBack.getDataError(e, "setCurParam");
            }
        });
    }


    /**
     * 数据重新组合
     */
    private void recombinationData(ArrayList<SSettingItemBean> primaryList, String name) {
        if (primaryList == null) {
            return;
        }
        CameraInfors cameraInfors = CameraInforLocalDataUtils.getInstance().getCameraInfors();
        if (cameraInfors == null) {
            return;
        }
        // For every other camera type, the list is returned unchanged.
        if (cameraInfors.getType().equals("SSC8838")){//两相机冲突问题：变焦120帧：支持EIS就不支持LDC，支持LDC就不支持EIS，主要针对8838
            for (SSettingItemBean ssSettingItemBean: primaryList) {
                //①分辨率120时，不支持EIS，需要在获取列表中将EIS移除
                if (ssSettingItemBean.getItemValue() != null && ssSettingItemBean.getItemValue().contains("P120")) {
                    for (SSettingItemBean bean:primaryList
                    ) {
                        if (bean.getItemName().contains("EIS")){
                            primaryList.remove(bean);
                            return;
                        }
                    }
                }
                //②支持EIS的时候，LDC不能使用，需要在获取列表中将LDC移除
                if (ssSettingItemBean.getItemName() != null && ssSettingItemBean.getItemName().contains("EIS") && ssSettingItemBean.getItemValue() != null && ssSettingItemBean.getItemValue().equals("ON")) {
                    for (SSettingItemBean bean:primaryList
                    ) {
                        if (bean.getItemName().contains("LDC")){
                            primaryList.remove(bean);
                            return;
                        }
                    }
                }
                //③支持LDC的时候，EIS不能使用，需要在获取列表中将EIS移除
                if (ssSettingItemBean.getItemName() != null && ssSettingItemBean.getItemName().contains("LDC") && ssSettingItemBean.getItemValue() != null && ssSettingItemBean.getItemValue().equals("ON")) {
                    for (SSettingItemBean bean:primaryList
                    ) {
                        if (bean.getItemName().contains("EIS")){
                            primaryList.remove(bean);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取主菜单栏的参数项
     *
     * @param workMode
     * @param name
     */
    @Override
    public void getPrimaryMenuItem(String workMode, String name) {
        // Only workMode is sent, and name goes to recombinationData instead. If parsing returns
        // null, pruning is skipped and null is delivered to getPrimaryMenuItemSucc.
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.getPrimaryMenuItem(workMode), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                ArrayList<SSettingItemBean> primaryList = SSResponseParse.parseGetPrimaryMenuItem(response);
                recombinationData(primaryList, name);//获取列表参数后进行处理
                settingModelCallBack.getPrimaryMenuItemSucc(primaryList);
            }

            @Override
            public void onError(Exception e) {
                settingModelCallBack.getDataError(e, "getPrimaryMenuItem");
            }
        });
    }

    /**
     * 加载相机的信息
     */
    @Override
    public void loadCameraInfo() {
        // Asks the camera for its device attributes. On success, loadCameraInfoSucc carries no
        // data, so the receiver learns only that the request succeeded.
        HttpRequestUtils.getInstance().doRequest(SSCommandUtil.getDeviceAttr(), new HttpRequestUtils.StringCallBack() {
            @Override
            public void onSuccess(String response) {
                // The response body is not parsed here. Errors are reported through getDataError.
                settingModelCallBack.loadCameraInfoSucc();
            }

            @Override
            public void onError(Exception e) {
                settingModelCallBack.getDataError(e, "loadCameraInfo");
            }
        });
    }
}
