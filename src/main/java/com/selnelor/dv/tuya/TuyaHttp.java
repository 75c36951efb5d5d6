package com.selnelor.dv.tuya;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.ITuyaHomeChangeListener;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

import java.util.List;
import java.util.Map;

/**
 * Static pass-throughs to TuyaHomeSdk with no state of their own. Results of requests arrive
 * through the given callbacks.
 */
public class TuyaHttp {
    /**
     * 发送获取手机验证码的请求
     * @param countryCode 国家的区号
     * @param phone 国家区号对应下的手机号
     * @param callBack 请求结果的回调
     */
    public static void phoneValidateCode(String countryCode, String phone, IValidateCallback callBack) {
        // Phone and email codes use separate SDK calls. Both take the country code first and
        // report through IValidateCallback.
        TuyaHomeSdk.getUserInstance().getValidateCode(countryCode, phone, callBack);
    }


    /**
     * 发送获取邮箱验证码的请求
     * @param countryCode 国家的区号
     * @param email  邮箱账号
     * @param callBack 请求结果的回调
     */
    public static void emailValidateCode(String countryCode, String email, IValidateCallback callBack) {
        TuyaHomeSdk.getUserInstance().getEmailValidateCode(countryCode, email, callBack);
    }

    /**
     * email注册验证码
     * @param countryCode region
     * @param email 邮箱地址
     * @param callback callback
     */
    public static void emailRegisterValidateCode(String countryCode, String email, IResultCallback callback) {
        TuyaHomeSdk.getUserInstance().getRegisterEmailValidateCode(countryCode, email, callback);
    }

    /**
     * 手机注册
     * @param countryCode countryCode
     * @param phone phone
     * @param password password
     * @param validateCode validateCode
     * @param callback callback
     */
    public static void registerAccountWithPhone(String countryCode, String phone, String password, String validateCode, IRegisterCallback callback) {
        TuyaHomeSdk.getUserInstance().registerAccountWithPhone(countryCode, phone, password, validateCode, callback);
    }

    /**
     * email注册
     * @param countryCode 国家区号
     * @param email 邮箱号
     * @param password 密码
     * @param validateCode 验证码
     * @param callback 请求结果的回调
     */
    public static void registerAccountWithEmail(String countryCode, String email, String password, String validateCode, IRegisterCallback callback) {
        // Password comes before validateCode here, as in the SDK call. Swapping them at a call
        // site still compiles, since both are String.
        TuyaHomeSdk.getUserInstance().registerAccountWithEmail(countryCode, email, password, validateCode, callback);
    }

    /**
     * loginWithPhone takes a verification code where this one takes a password. Both send the
     * country code first.
     */
    public static void loginWithPhonePassword(String countryCode, String phone, String password, ILoginCallback callBack) {
        TuyaHomeSdk.getUserInstance().loginWithPhonePassword(countryCode, phone, password, callBack);
    }

    public static void loginWithPhone(String countryCode, String phone, String code, ILoginCallback callBack) {
        TuyaHomeSdk.getUserInstance().loginWithPhone(countryCode, phone, code, callBack);
    }

    /**
     * Arguments reach the SDK by position, not by these names, so callers must follow the SDK's
     * order.
     */
    public static void loginWithEmail(String countryCode, String email, String password, ILoginCallback callBack) {
        TuyaHomeSdk.getUserInstance().loginWithEmail(countryCode, email, password, callBack);
    }

    public static void loginWithQQ(String countryCode, String accessToken, String uid, ILoginCallback callBack) {
        TuyaHomeSdk.getUserInstance().loginByQQ(countryCode, accessToken, uid, callBack);
    }

    public static void loginWithWeChat(String countryCode, String authcode, ILoginCallback callBack) {
        TuyaHomeSdk.getUserInstance().loginByWechat(countryCode, authcode, callBack);
    }

    /**
     * 重设密码
     * @param countryCode 国家区号
     * @param phone 手机号
     * @param code 验证码
     * @param newPassword 新密码
     * @param callBack 请求结果的回调
     */
    public static void resetPhonePassword(String countryCode, String phone, String code, String newPassword, IResetPasswordCallback callBack) {
        TuyaHomeSdk.getUserInstance().resetPhonePassword(countryCode, phone, code, newPassword, callBack);
    }

    /**
     * 组合接口的重设email密码
     * @param countryCode 国家的区号
     * @param emailAccount email账号
     * @param code 验证码
     * @param newPwd 新密码
     * @param callBack 设置密码结果
     */
    public static void resetEmailPassword(String countryCode, String emailAccount, String code, String newPwd, IResetPasswordCallback callBack) {
        TuyaHomeSdk.getUserInstance().resetEmailPassword(countryCode, emailAccount, code, newPwd, callBack);
    }

    /**
     * 退出登录
     * @param callBack 回调
     */
    public static void logout(ILogoutCallback callBack) {
        TuyaHomeSdk.getUserInstance().logout(callBack);
    }

    /**
     * 获取当前用户
     * @return User
     */
    public static User getCurrentUser() {
        return TuyaHomeSdk.getUserInstance().getUser();
    }

    /**
     * 注销账号
     * @param callback 注销结果
     */
    public static void cancelAccount(IResultCallback callback) {
        TuyaHomeSdk.getUserInstance().cancelAccount(callback);
    }

    /**
     * 创建家庭
     * @param homeName 家庭名称
     * @param longitude 当前位置经度
     * @param latitude 当前位置纬度
     * @param callback 创建回调
     */
    public static void registerHome(String homeName, double longitude, double latitude, String geoName, List<String> rooms,
                                    ITuyaHomeResultCallback callback) {
        // geoName and rooms are not in the doc above. Both are handed to createHome unchanged.
        TuyaHomeSdk.getHomeManagerInstance().createHome(homeName, longitude, latitude, geoName, rooms, callback);
    }

    /**
     * 获取家庭列表
     * @param callback 结果回调
     */
    public static void queryHomeList(ITuyaGetHomeListCallback callback) {
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(callback);
    }

    /**
     * 设置家庭变幻的监听器
     * @param listener 监听器
     */

    private static void registerTuyaHomeChangeListener(ITuyaHomeChangeListener listener) {
        // Calls should be paired: pass the same instance to unRegisterTuyaHoneChangeListener to
        // stop updates.
        TuyaHomeSdk.getHomeManagerInstance().registerTuyaHomeChangeListener(listener);
    }

    /**
     * 取消tuya 家庭变化监听器
     * @param listener 监听器
     */

    private static void unRegisterTuyaHoneChangeListener(ITuyaHomeChangeListener listener) {
        TuyaHomeSdk.getHomeManagerInstance().unRegisterTuyaHomeChangeListener(listener);
    }

    /**
     * 获取家庭详细信息
     * @param homeId 家庭ID
     * @param callback 回调
     */
    public static void getHomeDetail(long homeId, ITuyaHomeResultCallback callback) {
        // Each call builds a home handle from homeId, and this class caches nothing between calls.
        TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(callback);
    }

    /**
     * 更新家庭信息
     * @param homeId 家庭ID
     * @param homeName 家庭名称
     * @param longitude 当前位置经度
     * @param latitude 当前位置纬度
     * @param geoName 地址名称
     * @param roomList 房间列表
     * @param board 家庭面板 选填
     * @param callback 创建回调
     */

    private static void updateHome(long homeId, String homeName, double longitude, double latitude, String geoName,
                                   List<String> roomList, boolean board , IResultCallback callback) {
        TuyaHomeSdk.newHomeInstance(homeId).updateHome(homeName, longitude, latitude, geoName, roomList, board, callback);
    }

    /**
     * 解散家庭
     * @param homeId homeId
     * @param callback 回调
     */
    private static void dismissHome(long homeId, IResultCallback callback) {
        TuyaHomeSdk.newHomeInstance(homeId).dismissHome(callback);
    }


    public static void publishDPS(String dps) {

    }



    public static <T> void universalApi(String apiName, String version, Map<String, Object> params, Class<T> clazz,
                                        ITuyaDataCallback<T> callback) {
        // The request is sent without the user session. apiName and version go through unchanged, and
        // callback receives a T of the given clazz.
        TuyaHomeSdk.getRequestInstance().requestWithApiNameWithoutSession(apiName, version, params,
                clazz, callback);
    }
}
