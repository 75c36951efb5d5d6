/*
 * Model layer that forwards a generic Tuya API call (name, version, parameters and result type) to
 * TuyaHttp.
 */
package com.selnelor.dv.tuya.home;

import com.selnelor.dv.tuya.TuyaHttp;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

import java.util.Map;

public class TuyaDeviceListMode {
    public <T> void universalApi(String api, String version, Map<String,Object> postData, Class<T> clz, ITuyaDataCallback<T> iTuyaDataCallback) {
        TuyaHttp.universalApi(api, version, postData, clz, iTuyaDataCallback);
    }
}
