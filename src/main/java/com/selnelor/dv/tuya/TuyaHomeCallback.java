/*
 * Reports a home request's outcome: the HomeBean on success, otherwise an error message.
 */
package com.selnelor.dv.tuya;

import com.tuya.smart.home.sdk.bean.HomeBean;

public interface TuyaHomeCallback {
    void onSuccess(HomeBean result);
    void onFailure(String errorMessage);
}
