/*
 * Maps an icon kind and a state to an Android drawable resource ID for the app type set in
 * CameraParmeras.CURRENT_APP_TYPE. Callers get the shared object from getInstance() and call
 * resultID(). That method picks a branch by iconKind, then compares the app type, read through
 * resultCurrentAppType(), against the CameraParmeras constants. The class holds no data of its
 * own, so a result depends only on the two arguments and that static field at the time of the
 * call. Combinations with no icon come back as -1, and two selected-state cases in the app-icon
 * kind return -1001.
 */
package com.selnelor.dv.ui.data;

import com.callario.xtugo.R;
import com.selnelor.dv.ui.config.CameraParmeras;

/**
 * 按应用类型获取图标资源ID
 */
public class ResultResIDUtils {

    /**
     * Created lazily by getInstance() and kept afterwards; the constructor is private, so this
     * field is the only way to reach an instance.
     */
    private static ResultResIDUtils instance;

    /**
     * The first call creates the object and later calls return that same one; because the object
     * carries no state, which instance is used never changes a result.
     */
    public static ResultResIDUtils getInstance() {
        if (instance == null) {
            instance = new ResultResIDUtils();
        }
        return instance;
    }

    //私有化无参构造函数
    private ResultResIDUtils() {

    }

    /**
     * iconKind: 0 拍照, 1 录像, 2 图片, 3 个人中心, 4 主界面图标, 5 应用图标
     * state == 0  普通状态
     * state != 0  选中状态
     *
     * @return 图标资源ID, 没有对应图标时返回 -1
     */
    public int resultID(int iconKind, int state) {
        //Photo
        if (iconKind == 0) {
            // Every comparison reads the app type again through resultCurrentAppType(). Any
            // state other than 0, negative values included, selects the selected-state
            // icon. An app type that no branch matches falls through to the -1 at the bottom.
            if (resultCurrentAppType() == CameraParmeras.APP_XTU) {
                // Worked example: iconKind 0 with app type XTU returns icon_camara_normal for
                // state 0, and icon_camara_ing for state 1 or -5.
                if (state == 0) {
                    return R.drawable.icon_camara_normal;
                } else {
                    return R.drawable.icon_camara_ing;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_YUTU || resultCurrentAppType() == CameraParmeras.APP_UVEX || resultCurrentAppType() == CameraParmeras.APP_YINGYAN) {
                // UVEX and YINGYAN share YUTU's icons for photo, video and picture, but have their
                // own drawables for iconKind 4 and 5.
                if (state == 0) {
                    return R.drawable.icon_camara_normal_yutu;
                } else {
                    return R.drawable.icon_camara_select_yutu;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_LAMAX) {
                if (state == 0) {
                    return R.drawable.icon_camara_normal_lamax;
                } else {
                    return R.drawable.icon_camara_ing_lamax;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_X9) {
                if (state == 0) {
                    // X9, like the YUTU group, names its selected-state drawables with select,
                    // while XTU, LAMAX, SUPERMO and CADDX use ing.
                    return R.drawable.icon_camera_normal_x9;
                } else {
                    return R.drawable.icon_camera_select_x9;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_SUPERMO) {
                if (state == 0) {
                    return R.drawable.icon_camara_normal_supermo;
                } else {
                    return R.drawable.icon_camara_ing_supermo;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_CADDX || resultCurrentAppType() == CameraParmeras.APP_CUTECAM) {
                // CUTECAM shares CADDX's icons here and for video and picture. It uses YUTU's
                // drawables for iconKind 5 and gets -1 for iconKind 4.
                if (state == 0) {
                    return R.drawable.icon_camara_normal_caddx;
                } else {
                    return R.drawable.icon_camara_ing_caddx;
                }
            }
            //Video
        } else if (iconKind == 1) {
            // Video uses the same app-type grouping as photo; for example, LAMAX with state 2
            // returns icon_video_ing_lamax.
            if (resultCurrentAppType() == CameraParmeras.APP_XTU) {
                if (state == 0) {
                    return R.drawable.icon_video_normal;
                } else {
                    return R.drawable.icon_video_ing;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_YUTU || resultCurrentAppType() == CameraParmeras.APP_UVEX || resultCurrentAppType() == CameraParmeras.APP_YINGYAN) {
                if (state == 0) {
                    return R.drawable.icon_video_normal_yutu;
                } else {
                    return R.drawable.icon_video_select_yutu;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_LAMAX) {
                if (state == 0) {
                    return R.drawable.icon_video_normal_lamax;
                } else {
                    return R.drawable.icon_video_ing_lamax;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_X9) {
                if (state == 0) {
                    return R.drawable.icon_video_normal_x9;
                } else {
                    return R.drawable.icon_video_select_x9;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_SUPERMO) {
                if (state == 0) {
                    return R.drawable.icon_video_normal_supermo;
                } else {
                    return R.drawable.icon_video_ing_supermo;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_CADDX || resultCurrentAppType() == CameraParmeras.APP_CUTECAM) {
                if (state == 0) {
                    return R.drawable.icon_video_normal_caddx;
                } else {
                    return R.drawable.icon_video_ing_caddx;
                }
            }
            //Picture
        } else if (iconKind == 2) {
            // In the picture kind, the YUTU group and X9 resolve to drawables named photo rather
            // than picture, while the other types use picture names.
            if (resultCurrentAppType() == CameraParmeras.APP_XTU) {
                if (state == 0) {
                    return R.drawable.icon_picture_normal;
                } else {
                    return R.drawable.icon_picture_ing;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_YUTU || resultCurrentAppType() == CameraParmeras.APP_UVEX || resultCurrentAppType() == CameraParmeras.APP_YINGYAN) {
                if (state == 0) {
                    return R.drawable.icon_photo_normal_yutu;
                } else {
                    return R.drawable.icon_photo_select_yutu;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_LAMAX) {
                if (state == 0) {
                    return R.drawable.icon_picture_normal_lamax;
                } else {
                    return R.drawable.icon_picture_ing_lamax;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_X9) {
                if (state == 0) {
                    return R.drawable.icon_photo_normal_x9;
                } else {
                    return R.drawable.icon_photo_select_x9;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_SUPERMO) {
                if (state == 0) {
                    return R.drawable.icon_picture_normal_supermo;
                } else {
                    return R.drawable.icon_picture_ing_supermo;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_CADDX || resultCurrentAppType() == CameraParmeras.APP_CUTECAM) {
                if (state == 0) {
                    return R.drawable.icon_picture_normal_caddx;
                } else {
                    return R.drawable.icon_picture_ing_caddx;
                }
            }
            //Personal
        } else if (iconKind == 3) {
            // For the personal kind only XTU gets a drawable. The next branch matches YUTU,
            // YINGYAN, LAMAX, X9, SUPERMO, CADDX and CUTECAM but has an empty body, so those types
            // leave the chain and reach the final -1, as UVEX and KBX do because neither is
            // listed.
            if (resultCurrentAppType() == CameraParmeras.APP_XTU) {
                if (state == 0) {
                    return R.drawable.icon_personal_normal;
                } else {
                    return R.drawable.icon_personal_ing;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_YUTU || resultCurrentAppType() == CameraParmeras.APP_YINGYAN || resultCurrentAppType() == CameraParmeras.APP_LAMAX || resultCurrentAppType() == CameraParmeras.APP_X9 || resultCurrentAppType() == CameraParmeras.APP_SUPERMO || resultCurrentAppType() == CameraParmeras.APP_CADDX || resultCurrentAppType() == CameraParmeras.APP_CUTECAM) {
            }

        } else if (iconKind == 4) {     //主界面图标
            // The main-screen logo ignores state. SUPERMO, CADDX, CUTECAM and KBX return
            // -1 here, the same value an unmatched type gets.
            if (resultCurrentAppType() == CameraParmeras.APP_XTU) {
                // Worked example: iconKind 4 with app type UVEX fails the earlier comparisons and
                // returns logo_main_uvex, whatever state is passed.
                return R.drawable.logo_main_xtu;
            } else if (resultCurrentAppType() == CameraParmeras.APP_YUTU) {
                return R.drawable.yutupro_main_logo;
            } else if (resultCurrentAppType() == CameraParmeras.APP_YINGYAN) {
                return R.drawable.yingyan_main_logo;
            } else if (resultCurrentAppType() == CameraParmeras.APP_LAMAX) {
                return R.drawable.lamax_main_logo;
            } else if (resultCurrentAppType() == CameraParmeras.APP_X9) {
                return R.drawable.logo_main_x9;
            } else if (resultCurrentAppType() == CameraParmeras.APP_SUPERMO || resultCurrentAppType() == CameraParmeras.APP_CADDX || resultCurrentAppType() == CameraParmeras.APP_CUTECAM) {
                // This -1 and the one for KBX return before the final return statement but give
                // callers the same value, so the result alone cannot tell them apart from an
                // unmatched type.
                return -1;
            } else if (resultCurrentAppType() == CameraParmeras.APP_UVEX) {
                return R.drawable.logo_main_uvex;
            } else if (resultCurrentAppType() == CameraParmeras.APP_KBX) {
                return -1;
            }
        } else if (iconKind == 5) {
            // KBX returns the same drawable in both states. No branch for iconKind 0 to 3
            // names KBX, so those types return -1 for it.
            if (resultCurrentAppType() == CameraParmeras.APP_KBX) {
                return R.drawable.logo_icon_kbx600;
            } else if (resultCurrentAppType() == CameraParmeras.APP_XTU) {
                // In the selected state, XTU, YUTU, YINGYAN, X9 and UVEX reuse their main-screen
                // logo from iconKind 4. LAMAX instead uses lamax_main_logo_1, not
                // lamax_main_logo.
                if (state == 0) {
                    return R.drawable.logo_icon_xtu;
                } else {
                    return R.drawable.logo_main_xtu;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_YUTU || resultCurrentAppType() == CameraParmeras.APP_CUTECAM) {
                // CUTECAM takes YUTU's app icons here: resultID(5, 0) gives logo_icon_yutu and
                // resultID(5, 1) gives yutupro_main_logo.
                if (state == 0) {
                    return R.drawable.logo_icon_yutu;
                } else {
                    return R.drawable.yutupro_main_logo;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_YINGYAN) {
                if (state == 0) {
                    return R.drawable.logo_icon_yingyan;
                } else {
                    return R.drawable.yingyan_main_logo;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_LAMAX) {
                if (state == 0) {
                    return R.drawable.logo_icon_lamax;
                } else {
                    return R.drawable.lamax_main_logo_1;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_X9) {
                if (state == 0) {
                    return R.drawable.logo_icon_x9;
                } else {
                    return R.drawable.logo_main_x9;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_SUPERMO) {
                if (state == 0) {
                    return R.drawable.logo_icon_supermo;
                } else {
                    // The selected state for SUPERMO, and for CADDX below, returns -1001, a value
                    // distinct from the -1 used for unmatched cases, so a caller can test for each
                    // separately.
                    return -1001;

                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_CADDX) {
                if (state == 0) {
                    return R.drawable.ic_deviceinfo_logo_caddx;
                } else {
                    return -1001;

                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_UVEX) {
                // UVEX's normal app icon is launcher_uvex, and its selected state reuses
                // logo_main_uvex from iconKind 4.
                if (state == 0) {
                    return R.drawable.launcher_uvex;
                } else {
                    return R.drawable.logo_main_uvex;

                }
            }

        }


        // Reached for iconKind outside 0 to 5 and for any app type that the chosen
        // iconKind branch does not handle.
        return -1;
    }


    /**
     * 返回当前应用的类型
     */
    public int resultCurrentAppType() {
        // The static field is read on every call rather than cached, so a change to
        // CameraParmeras.CURRENT_APP_TYPE takes effect on the next resultID() call.
        return CameraParmeras.CURRENT_APP_TYPE;
    }
}
