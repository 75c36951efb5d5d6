/*
 * Picks the settings model implementation once, based on the camera type stored by
 * CameraInforLocalDataUtils, and hands it out through getModel. When no camera info is stored,
 * getModel supplies a model whose methods all do nothing. Callers never receive null, but they
 * never receive a callback either.
 */
package com.ralrovo.ui.setting;

import com.selnelor.dv.ui.model.CameraInfors;
import com.ralrovo.Interface.ISSettingModel;
import com.ralrovo.Interface.ISSettingModelCallBack;
import com.ralrovo.util.CameraInforLocalDataUtils;

public class SettingModelManage {

    private ISSettingModel isSettingModel;

    /**
     * "SSC8838", "SSC8826" and "SSC8838C" map to SigmastartSettingModel, "H75N" maps to
     * AmbaSettingModel, and any other type maps to HaisiSettingModel. The comparisons are exact
     * and case-sensitive.
     */
    public SettingModelManage(ISSettingModelCallBack callBack) {
        CameraInfors cameraInfors = CameraInforLocalDataUtils.getInstance().getCameraInfors();
        if (cameraInfors!= null) {
            if (cameraInfors.getType().equals( "SSC8838") || cameraInfors.getType().equals( "SSC8826") || cameraInfors.getType().equals( "SSC8838C")) {//当前相机是星摩星相机
                isSettingModel = new SigmastartSettingModel(callBack);
            } else{
                if(cameraInfors.getType().equals("H75N")){
                    isSettingModel = new AmbaSettingModel(callBack);
                }else{
                    isSettingModel = new HaisiSettingModel(callBack);
                }
            }
        }
    }

    public ISSettingModel getModel() {
        if (isSettingModel != null) {
            return isSettingModel;
        }
        // The do-nothing model is stored in the field, so later calls return the same instance. It
        // is not swapped for a real model even if camera info is stored afterwards.
        return isSettingModel = new ISSettingModel() {
            @Override
            public void getWifi(String name) {

            }

            @Override
            public void setWiFi(String name, String password) {

            }

            @Override
            public void formatSD() {

            }

            @Override
            public void reset() {

            }

            @Override
            public void getSecondMenuItem(String workMode, String name) {

            }

            @Override
            public void setCurParam(String workMode, String itemName, String itemValue) {

            }

            @Override
            public void getPrimaryMenuItem(String workMode, String name) {

            }

            @Override
            public void loadCameraInfo() {

            }
        };
    }

}
