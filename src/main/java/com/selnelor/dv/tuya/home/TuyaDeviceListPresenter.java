/*
 * Presenter behind the device list: it loads the devices of the shared home, builds the row maps
 * the adapter shows, opens a device's preview, and pairs a new device from a scanned QR code.
 * Loading runs deviceList, then TuyaAuthHomeManager.xtuHome, then homeDetail; updateList turns
 * each DeviceBean into a map and keeps the beans so a row position leads back to a device id.
 * Pairing runs requestUuid, the parse API, then initNetConfig, which starts a QR-code activator
 * with a 60-second timeout alongside a 60-second CountDownTimer. One static instance holds this
 * state, and initList must run before updateList.
 */
package com.selnelor.dv.tuya.home;

import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.google.gson.Gson;
import com.selnelor.dv.tuya.TuyaHomeCallback;
import com.selnelor.dv.tuya.UuidBean;
import com.selnelor.dv.tuya.preview.mainlive.TuyaPreviewActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.builder.TuyaQRCodeActivatorBuilder;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TuyaDeviceListPresenter {

    public static final String DEVICE_BEAN_ID_EXTRA_STRING = "device_bean_id";
    /**
     * This is the same list object the adapter shows. initList replaces it and updateList clears
     * and refills it in place.
     */
    private List<Map<String, String>> device_list;
    private TuyaDeviceListAdapter tuyaDeviceListAdapter;

    private TuyaDeviceListActivity tuyaDeviceListActivity;
    private TuyaDeviceListMode tuyaDeviceListMode;

    private CountDownTimer countDownTimer;

    /**
     * Beans from the last successful load, in row order; dumpTuDevicePage indexes it by the
     * clicked position.
     */
    private List<DeviceBean> deviceBeans;

    /**
     * The instance is created once; each call points it at the given activity.
     */
    public static TuyaDeviceListPresenter getInstance(TuyaDeviceListActivity tuyaDeviceListActivity) {
        if (tuyaDeviceListPresenter == null) {
            synchronized (TuyaDeviceListPresenter.class) {
                if (tuyaDeviceListPresenter == null) {
                    tuyaDeviceListPresenter = new TuyaDeviceListPresenter(tuyaDeviceListActivity);
                }
            }
        }
        // Because of this, a callback still pending from an earlier request uses whichever
        // activity called getInstance last.
        tuyaDeviceListPresenter.tuyaDeviceListActivity = tuyaDeviceListActivity;
        return tuyaDeviceListPresenter;
    }

    public void startCountDown(){
        if (countDownTimer == null){
            // Created once and reused; the 60-second length matches the activator timeout set in
            // initNetConfig, and each tick does nothing.
            countDownTimer = new CountDownTimer(60 * 1000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    Log.d("yunqi_debug","onFinish: count down");
                }
            };
        }

        countDownTimer.start();
    }

    /**
     * Cancels the timer, then calls the finish callback directly, which only logs.
     */
    public void destroyCountDown(){
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    private static TuyaDeviceListPresenter tuyaDeviceListPresenter;

    private TuyaDeviceListPresenter(TuyaDeviceListActivity tuyaDeviceListActivity) {
        this.tuyaDeviceListActivity = tuyaDeviceListActivity;
        tuyaDeviceListMode = new TuyaDeviceListMode();
    }

    private TuyaDeviceListPresenter() {

    }

    /**
     * The position must fall inside the last loaded deviceBeans; the device id is passed to the
     * preview under DEVICE_BEAN_ID_EXTRA_STRING.
     */
    public void dumpTuDevicePage(int position) {
        Intent intent = new Intent(tuyaDeviceListActivity,TuyaPreviewActivity.class);
        intent.putExtra(DEVICE_BEAN_ID_EXTRA_STRING,this.deviceBeans.get(position).getDevId());
        tuyaDeviceListActivity.startActivity(new Intent(intent));
    }

    /**
     * Each call makes a fresh row list and adapter and attaches them to the current activity's
     * list view, dropping any rows shown before.
     */
    public void initList() {
        device_list = new ArrayList<>();
        tuyaDeviceListAdapter = new TuyaDeviceListAdapter(tuyaDeviceListActivity,device_list);
        tuyaDeviceListActivity.getTuya_device_list().setAdapter(tuyaDeviceListAdapter);
    }

    /**
     * The spinner is shown first and hidden on both success and error.
     */
    public void updateList() {
        tuyaDeviceListActivity.showRefresh();
        deviceList(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                // Rows are rebuilt from scratch in the bean order: a home with three devices gives
                // three maps, and row 2 maps back to deviceBeans.get(2).
                device_list.clear();
                deviceBeans = homeBean.getDeviceList();
                for (DeviceBean deviceBean:deviceBeans
                     ) {
                    Log.d("yunqi_debug", "onSuccess: "+deviceBean.getDevId());

                    Map<String,String> map = new HashMap<>();
                    map.put("tuya_device_list_item_image",deviceBean.getIconUrl());
                    map.put("tuya_device_list_item_name",deviceBean.getName());
                    device_list.add(map);
                }
                //notifyDataSetChanged
                tuyaDeviceListAdapter.notifyDataSetChanged();

                tuyaDeviceListActivity.cancelRefresh();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.d("yunqi_debug", "onError: "+String.format("%s, %s",errorCode,errorMsg));

                tuyaDeviceListActivity.cancelRefresh();
            }
        });
    }

    /**
     * First finds or creates the home, then fetches its details, whose HomeBean carries the device
     * list; a failed home lookup is reported with the error code "0".
     */
    public void deviceList(ITuyaHomeResultCallback iTuyaHomeResultCallback) {
        TuyaAuthHomeManager.getInstance().xtuHome(tuyaDeviceListActivity, new TuyaHomeCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                Log.d("yunqi_debug", "onSuccess: "+homeBean.getHomeId());

                TuyaAuthHomeManager.getInstance().homeDetail(homeBean.getHomeId(), iTuyaHomeResultCallback);
            }

            @Override
            public void onFailure(String errorMessage) {
                iTuyaHomeResultCallback.onError("0",errorMessage);
            }
        });
    }

    /**
     * Sends the scanned text as "code" to "tuya.m.qrcode.parse" version "4.0", reads the JSON
     * reply as a UuidBean, and pairs using its actionData uuid. Errors are only logged.
     */
    public void requestUuid(String code) {
        Map<String,Object> uuid_map = new HashMap<>();
        uuid_map.put("code",code);

        tuyaDeviceListMode.universalApi("tuya.m.qrcode.parse", "4.0", uuid_map, String.class, new ITuyaDataCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("yunqi_debug", "onSuccess: "+result);

                UuidBean uuidBean = new Gson().fromJson(result,UuidBean.class);
                initNetConfig(uuidBean.getActionData().getUuid());
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.d("yunqi_debug", "onError: "+String.format("%s, %s",errorCode,errorMsg));
            }
        });
    }

    /**
     * Holds the activator from the latest initNetConfig run; each run replaces it.
     */
    private ITuyaActivator iTuyaActivator;

    /**
     * Does nothing when no pairing was started.
     */
    public void destroyTuyaActivator() {
        if (iTuyaActivator != null){
            iTuyaActivator.onDestroy();
        }
    }

    //start config
    public void initNetConfig(String uuid) {
        TuyaAuthHomeManager.getInstance().xtuHome(tuyaDeviceListActivity, new TuyaHomeCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                // The device is paired into the shared home by its id, with a 60-second timeout.
                TuyaQRCodeActivatorBuilder tuyaQRCodeActivatorBuilder = new TuyaQRCodeActivatorBuilder()
                        .setUuid(uuid)
                        .setHomeId(homeBean.getHomeId())
                        .setContext(tuyaDeviceListActivity)
                        .setTimeOut(60)
                        .setListener(new ITuyaSmartActivatorListener() {
                            @Override
                            public void onError(String errorCode, String errorMsg) {
                                Log.d("yunqi_debug", "onError: "+String.format("%s, %s",errorCode,errorMsg));
                                //failed
                                iTuyaActivator.onDestroy();
                            }

                            @Override
                            public void onActiveSuccess(DeviceBean deviceBean) {
                                Log.d("yunqi_debug", "onActiveSuccess: "+deviceBean.devId);
                                Log.d("yunqi_debug", "iconUrl: "+deviceBean.iconUrl);
                                //success
                                destroyCountDown();
                            }

                            @Override
                            public void onStep(String step, Object data) {
                                Log.d("yunqi_debug", "onStep: "+step);
                            }
                        });
                iTuyaActivator = TuyaHomeSdk.getActivatorInstance().newQRCodeDevActivator(tuyaQRCodeActivatorBuilder);
                iTuyaActivator.start();
                // The timer starts after the activator. When it finishes it only logs and does not
                // stop pairing.
                startCountDown();
            }

            @Override
            public void onFailure(String errorMessage) {
                Log.d("yunqi_debug", "onFailure: "+errorMessage);
            }
        });
    }
}
