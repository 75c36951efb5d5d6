/*
 * Stand-in for the Tuya smart-home SDK (account, homes, device pairing, IPC camera P2P). The Tuya
 * cloud is not reachable from this build: account and cloud requests answer onError, unless a
 * caller (a test) has signed a user in with TuyaHomeSdk.setStandInUser; homes are then kept in
 * memory for this process, with the devices paired into them by QR code. A paired camera's P2P
 * channel connects and its preview starts, without video frames.
 */
package com.tuya.smart.home.sdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.api.ITuyaHomeChangeListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.home.sdk.builder.TuyaQRCodeActivatorBuilder;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaRoomResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every result reaches its callback through a post to the main looper, so it arrives after the
 * call returns, never inside it. The signed-in user gates the home, room, pairing and QR-parse
 * calls. State is read or changed under the class lock before the post, and listener lists are
 * copied under that lock, so callbacks run on a snapshot. A single counter hands out ids to homes
 * and rooms alike and is not reset on sign-out: in a fresh process, a home created with two rooms
 * gets id 1 and its rooms get 2 and 3. Signing out clears every home.
 */
public final class TuyaHomeSdk {
    public static final String ERROR_NETWORK = "NETWORK_ERROR";
    public static final String ERROR_MESSAGE = "Tuya cloud not available";
    public static final String ERROR_NOT_LOGGED_IN = "USER_SESSION_LOSS";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<HomeBean> HOMES = new ArrayList<>();
    private static final List<ITuyaHomeChangeListener> HOME_LISTENERS = new ArrayList<>();
    private static User standInUser;
    private static long nextId = 1;

    private TuyaHomeSdk() {
    }

    /** Signs a user in (null signs out); only then do logins and homes work. */
    public static synchronized void setStandInUser(User user) {
        standInUser = user;
        if (user == null) {
            HOMES.clear();
        }
    }

    private static synchronized User user() {
        return standInUser;
    }

    private static synchronized HomeBean home(long homeId) {
        if (standInUser != null) {
            for (HomeBean home : HOMES) {
                if (home.getHomeId() == homeId) {
                    return home;
                }
            }
        }
        return null;
    }

    /** The device bound to one of the signed-in user's homes under this id, else null. */
    public static synchronized DeviceBean standInDevice(String devId) {
        if (standInUser != null) {
            for (HomeBean home : HOMES) {
                for (DeviceBean device : home.getDeviceList()) {
                    if (device.getDevId().equals(devId)) {
                        return device;
                    }
                }
            }
        }
        return null;
    }

    private static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static UserInstance getUserInstance() {
        return new UserInstance();
    }

    public static HomeManager getHomeManagerInstance() {
        return new HomeManager();
    }

    public static HomeInstance newHomeInstance(long homeId) {
        return new HomeInstance(homeId);
    }

    public static RequestInstance getRequestInstance() {
        return new RequestInstance();
    }

    public static ActivatorInstance getActivatorInstance() {
        return new ActivatorInstance();
    }

    public static final class UserInstance {
        public void getValidateCode(String countryCode, String phone, IValidateCallback callback) {
            post(() -> callback.onError(ERROR_NETWORK, ERROR_MESSAGE));
        }

        public void getEmailValidateCode(String countryCode, String email, IValidateCallback callback) {
            post(() -> callback.onError(ERROR_NETWORK, ERROR_MESSAGE));
        }

        public void getRegisterEmailValidateCode(String countryCode, String email, IResultCallback callback) {
            post(() -> callback.onError(ERROR_NETWORK, ERROR_MESSAGE));
        }

        public void registerAccountWithPhone(String countryCode, String phone, String passwd, String code, IRegisterCallback callback) {
            post(() -> callback.onError(ERROR_NETWORK, ERROR_MESSAGE));
        }

        public void registerAccountWithEmail(String countryCode, String email, String passwd, String code, IRegisterCallback callback) {
            post(() -> callback.onError(ERROR_NETWORK, ERROR_MESSAGE));
        }

        /** Succeeds for the signed-in user's own account (any account when it names none). */
        private void login(String account, ILoginCallback callback) {
            User user = user();
            post(() -> {
                if (user != null && (account == null || user.getUsername() == null || user.getUsername().equals(account))) {
                    callback.onSuccess(user);
                } else if (user != null) {
                    callback.onError("USER_PASSWD_WRONG", "Incorrect account or password");
                } else {
                    callback.onError(ERROR_NETWORK, ERROR_MESSAGE);
                }
            });
        }

        public void loginWithPhonePassword(String countryCode, String phone, String passwd, ILoginCallback callback) {
            login(phone, callback);
        }

        public void loginWithPhone(String countryCode, String phone, String code, ILoginCallback callback) {
            login(phone, callback);
        }

        public void loginWithEmail(String countryCode, String email, String passwd, ILoginCallback callback) {
            login(email, callback);
        }

        public void loginByQQ(String countryCode, String accessToken, String uid, ILoginCallback callback) {
            login(null, callback);
        }

        public void loginByWechat(String countryCode, String code, ILoginCallback callback) {
            login(null, callback);
        }

        public void resetPhonePassword(String countryCode, String phone, String code, String newPasswd, IResetPasswordCallback callback) {
            post(() -> callback.onError(ERROR_NETWORK, ERROR_MESSAGE));
        }

        public void resetEmailPassword(String countryCode, String email, String code, String newPasswd, IResetPasswordCallback callback) {
            post(() -> callback.onError(ERROR_NETWORK, ERROR_MESSAGE));
        }

        public void logout(ILogoutCallback callback) {
            setStandInUser(null);
            post(callback::onSuccess);
        }

        public User getUser() {
            return user();
        }

        public void cancelAccount(IResultCallback callback) {
            post(() -> callback.onError(ERROR_NETWORK, ERROR_MESSAGE));
        }
    }

    public static final class HomeManager {
        public void createHome(String name, double lon, double lat, String geoName, List<String> rooms, ITuyaHomeResultCallback callback) {
            if (user() == null) {
                post(() -> callback.onError(ERROR_NOT_LOGGED_IN, ERROR_MESSAGE));
                return;
            }
            HomeBean home = new HomeBean();
            List<ITuyaHomeChangeListener> listeners;
            synchronized (TuyaHomeSdk.class) {
                home.setHomeId(nextId++);
                home.setName(name);
                home.setLon(lon);
                home.setLat(lat);
                home.setGeoName(geoName);
                if (rooms != null) {
                    for (String roomName : rooms) {
                        RoomBean room = new RoomBean();
                        room.setRoomId(nextId++);
                        room.setName(roomName);
                        home.getRooms().add(room);
                    }
                }
                HOMES.add(home);
                listeners = new ArrayList<>(HOME_LISTENERS);
            }
            post(() -> {
                callback.onSuccess(home);
                for (ITuyaHomeChangeListener listener : listeners) {
                    listener.onHomeAdded(home.getHomeId());
                }
            });
        }

        public void queryHomeList(ITuyaGetHomeListCallback callback) {
            if (user() == null) {
                post(() -> callback.onError(ERROR_NOT_LOGGED_IN, ERROR_MESSAGE));
                return;
            }
            List<HomeBean> homes;
            synchronized (TuyaHomeSdk.class) {
                homes = new ArrayList<>(HOMES);
            }
            post(() -> callback.onSuccess(homes));
        }

        public void registerTuyaHomeChangeListener(ITuyaHomeChangeListener listener) {
            synchronized (TuyaHomeSdk.class) {
                HOME_LISTENERS.add(listener);
            }
        }

        public void unRegisterTuyaHomeChangeListener(ITuyaHomeChangeListener listener) {
            synchronized (TuyaHomeSdk.class) {
                HOME_LISTENERS.remove(listener);
            }
        }
    }

    public static final class HomeInstance {
        private final long homeId;

        HomeInstance(long homeId) {
            this.homeId = homeId;
        }

        private HomeBean find() {
            return home(homeId);
        }

        public void getHomeDetail(ITuyaHomeResultCallback callback) {
            HomeBean home = find();
            post(() -> {
                if (home != null) {
                    callback.onSuccess(home);
                } else {
                    callback.onError(ERROR_NOT_LOGGED_IN, ERROR_MESSAGE);
                }
            });
        }

        public void updateHome(String name, double lon, double lat, String geoName, List<String> rooms, boolean overWrite, IResultCallback callback) {
            HomeBean home = find();
            if (home != null) {
                synchronized (TuyaHomeSdk.class) {
                    home.setName(name);
                    home.setLon(lon);
                    home.setLat(lat);
                    home.setGeoName(geoName);
                }
            }
            post(() -> {
                if (home != null) {
                    callback.onSuccess();
                } else {
                    callback.onError(ERROR_NOT_LOGGED_IN, ERROR_MESSAGE);
                }
            });
        }

        public void dismissHome(IResultCallback callback) {
            HomeBean home = find();
            List<ITuyaHomeChangeListener> listeners;
            synchronized (TuyaHomeSdk.class) {
                if (home != null) {
                    HOMES.remove(home);
                }
                listeners = new ArrayList<>(HOME_LISTENERS);
            }
            post(() -> {
                if (home != null) {
                    callback.onSuccess();
                    for (ITuyaHomeChangeListener listener : listeners) {
                        listener.onHomeRemoved(homeId);
                    }
                } else {
                    callback.onError(ERROR_NOT_LOGGED_IN, ERROR_MESSAGE);
                }
            });
        }

        public void addRoom(String name, ITuyaRoomResultCallback callback) {
            HomeBean home = find();
            RoomBean room = new RoomBean();
            if (home != null) {
                synchronized (TuyaHomeSdk.class) {
                    room.setRoomId(nextId++);
                    room.setName(name);
                    home.getRooms().add(room);
                }
            }
            post(() -> {
                if (home != null) {
                    callback.onSuccess(room);
                } else {
                    callback.onError(ERROR_NOT_LOGGED_IN, ERROR_MESSAGE);
                }
            });
        }
    }

    public static final class RequestInstance {
        /**
         * Answers "tuya.m.qrcode.parse": a device QR code is a URL whose query parameter "code" holds
         * the device's uuid; the reply carries it as actionData.uuid. Other codes and APIs fail.
         */
        public <T> void requestWithApiNameWithoutSession(String apiName, String version, Map<String, Object> postData, Class<T> clazz, ITuyaDataCallback<T> callback) {
            Object code = postData == null ? null : postData.get("code");
            Uri uri = code == null ? null : Uri.parse(code.toString());
            String uuid = uri != null && uri.isHierarchical() ? uri.getQueryParameter("code") : null;
            if (user() == null) {
                post(() -> callback.onError(ERROR_NETWORK, ERROR_MESSAGE));
            } else if (!"tuya.m.qrcode.parse".equals(apiName) || uuid == null || uuid.isEmpty()) {
                post(() -> callback.onError("QR_CODE_INVALID", "The code is not a device code"));
            } else {
                Map<String, Object> reply = new HashMap<>();
                reply.put("actionName", "device_bind");
                reply.put("actionData", Collections.singletonMap("uuid", uuid));
                String json = new Gson().toJson(reply);
                post(() -> callback.onSuccess(String.class.equals(clazz) ? clazz.cast(json) : new Gson().fromJson(json, clazz)));
            }
        }
    }

    public static final class ActivatorInstance {
        public ITuyaActivator newQRCodeDevActivator(TuyaQRCodeActivatorBuilder builder) {
            return new ITuyaActivator() {
                private boolean running;

                /** The device named by the builder's uuid is online: it is bound to the builder's home at once. */
                @Override
                public void start() {
                    running = true;
                    post(() -> {
                        if (!running || builder.getListener() == null) {
                            return;
                        }
                        running = false;
                        HomeBean home = home(builder.getHomeId());
                        if (home == null || builder.getUuid() == null) {
                            builder.getListener().onError(ERROR_NOT_LOGGED_IN, ERROR_MESSAGE);
                            return;
                        }
                        DeviceBean device = new DeviceBean();
                        device.devId = builder.getUuid();
                        device.name = "Camera " + builder.getUuid();
                        synchronized (TuyaHomeSdk.class) {
                            home.getDeviceList().removeIf(bound -> bound.getDevId().equals(device.devId));
                            home.getDeviceList().add(device);
                        }
                        builder.getListener().onActiveSuccess(device);
                    });
                }

                @Override
                public void stop() {
                    running = false;
                }

                @Override
                public void onDestroy() {
                    running = false;
                }
            };
        }
    }
}
