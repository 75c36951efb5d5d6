/*
 * Finds or creates the one home named XTU_HOME_NAME and a room named XTU_ROOM_NAME inside it,
 * through TuyaHttp and the Tuya home SDK. xtuHome keeps the first matching home in a static field,
 * so once a home is known, later calls answer from it at once without a network request. On a miss
 * it queries the home list, keeps homes whose name matches exactly, and creates the home at the
 * device's current address if none match. xtuRoom works on a HomeBean the caller already holds,
 * and all results arrive through callbacks.
 */
package com.selnelor.dv.tuya.home;

import android.content.Context;
import android.location.Address;

import com.selnelor.dv.tuya.TuyaHomeCallback;
import com.selnelor.dv.tuya.TuyaHttp;
import com.selnelor.dv.tuya.TuyaUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaRoomResultCallback;

import java.util.ArrayList;
import java.util.List;

public class TuyaAuthHomeManager {

    public static final String XTU_HOME_NAME = "XTU Family";
    public static final String XTU_ROOM_NAME = "XTU Car";

    private static TuyaAuthHomeManager tuyaAuthHomeManager;

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static TuyaAuthHomeManager getInstance() {
        if (tuyaAuthHomeManager == null) {
            synchronized (TuyaAuthHomeManager.class) {
                if (tuyaAuthHomeManager == null) {
                    tuyaAuthHomeManager = new TuyaAuthHomeManager();
                }
            }
        }
        return tuyaAuthHomeManager;
    }

    /**
     * Passes the request straight to TuyaHttp; the detailed HomeBean, including its device list,
     * arrives in the given callback.
     */
    public void homeDetail(long homeId, ITuyaHomeResultCallback iTuyaHomeResultCallback) {
        TuyaHttp.getHomeDetail(homeId, iTuyaHomeResultCallback);
    }

    /**
     * Static, so every caller shares it; nothing in this class resets it once a home has been
     * found or created.
     */
    private static HomeBean xtu_home = null;

    /**
     * Calls back at once when the home is cached, otherwise after the home list request; on any
     * failure only the error message is passed on and the error code is dropped.
     */
    public void xtuHome(Context context, TuyaHomeCallback tuyaHomeCallback) {
        if (xtu_home != null) {
            tuyaHomeCallback.onSuccess(xtu_home);
        } else {
            TuyaHttp.queryHomeList(new ITuyaGetHomeListCallback() {
                @Override
                public void onSuccess(List<HomeBean> homeBeans) {
                    List<HomeBean> list_filter_homes = new ArrayList<>();
                    for (HomeBean homeBean : homeBeans
                    ) {
                        // Exact, case-sensitive comparison, so a home named "xtu family" does not
                        // count.
                        if (homeBean.getName().equals(XTU_HOME_NAME)) {
                            list_filter_homes.add(homeBean);
                        }
                    }

                    // With no match the home is created; with several, the first in the returned
                    // order wins.
                    if (list_filter_homes.size() == 0) {
                        //create xtu home
                        createXTUHome(context, new ITuyaHomeResultCallback() {
                            @Override
                            public void onSuccess(HomeBean homeBean) {
                                // Caching the new home stops the next call from creating a second
                                // one.
                                xtu_home = homeBean;
                                tuyaHomeCallback.onSuccess(xtu_home);
                            }

                            @Override
                            public void onError(String errorCode, String errorMsg) {
                                tuyaHomeCallback.onFailure(errorMsg);
                            }
                        });
                    } else {
                        //return the first xtu home
                        xtu_home = list_filter_homes.get(0);
                        tuyaHomeCallback.onSuccess(xtu_home);
                    }
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    tuyaHomeCallback.onFailure(errorMsg);
                }
            });
        }
    }

    /**
     * Nothing is cached here: the first room named XTU_ROOM_NAME is returned, or a room with that
     * name is added through the SDK, and either way the same callback receives it.
     */
    public void xtuRoom(HomeBean homeBean,ITuyaRoomResultCallback tuyaRoomResultCallback) {
        List<RoomBean> roomBeanList = new ArrayList<>();

        List<RoomBean> roomBeans = homeBean.getRooms();

        for (RoomBean roomBean: roomBeans
             ) {
            if (roomBean.getName().equals(XTU_ROOM_NAME)){
                roomBeanList.add(roomBean);
            }
        }

        if (roomBeanList.size() > 0){
            tuyaRoomResultCallback.onSuccess(roomBeanList.get(0));
        }else {
            //create
            TuyaHomeSdk.newHomeInstance(homeBean.getHomeId()).addRoom(XTU_ROOM_NAME,tuyaRoomResultCallback);
        }
    }

    /**
     * Creates the home with a single room named XTU_ROOM_NAME, so xtuRoom later finds that room
     * instead of adding one; without a location address it fails with an empty error code.
     */
    private void createXTUHome(Context context, ITuyaHomeResultCallback iTuyaHomeResultCallback) {
        Address address = TuyaUtils.locationAddress(context);
        ArrayList<String> room_list = new ArrayList<>();
        room_list.add(XTU_ROOM_NAME);

        if (address == null) {
            iTuyaHomeResultCallback.onError("", "Location address unavailable");
            return;
        }
        TuyaHttp.registerHome(XTU_HOME_NAME, address.getLongitude(), address.getLatitude(), address.getFeatureName(), room_list, iTuyaHomeResultCallback);
    }
}
