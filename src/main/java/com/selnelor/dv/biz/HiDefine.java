/*
 * Holds app-wide integer and string codes, plus PathConnection, a Parcelable record that carries a
 * path, a selection flag, an ID, a length and a MediaModel between components. Codes are distinct
 * only inside their own group, and several values repeat across groups. For example, REFRESH_HEAD
 * and NEXT_PAGE are both 2, and NOT_DV and INTERNET_LINK are both 1. Two static Object instances
 * act as shared locks. The FILEBROESER_TYPE values are not final, so any code can reassign them.
 */
package com.selnelor.dv.biz;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnelor.dv.filebrowser.obj.MediaModel;

public class HiDefine {

    public static final int NOT_CONNECT = 2;

    public static final int OPERATE_WIFI_DISCONNECT = 0x01;
    public static final int OPERATE_WIFI_CONNECT = 0x02;

    public static final int HIDE_TOOLBAR = 0x03;

    //超时后自动隐藏toolbar的时间
    public static final int MENU_SHOW_TIME = 10;
    /**
     * Five distinct values, 0x01 to 0x05, each tagging one sub-view of a list item.
     */
    public static final int PLAY_ICON_ID = 0x05;
    public static final int VIDEO_TIME_TEXT_ID = 0x01;
    public static final int SELECT_STATUS_IMG_ID = 0x02;
    public static final int SELECT_MASK_LAYER_ID = 0x04;
    public static final int SHOW_PICTURE_IMG_ID = 0x03;

    /**
     * Same folder name that GetLocalPath.getImagePath appends as a literal "/cache/".
     */
    public static final String CHACH_PATH = "cache";

    public final static int SHORT_CLICK = 0x01;
    public final static int LONG_CLICK = 0x02;

    public static final int BROWSER_MENU = 0x00;
    public static final int POPUP_MENU = 0x01;

    /**
     * Wi-Fi operation codes 1 to 4. They overlap with OPERATE_WIFI_* and the click codes, so
     * compare them only against each other.
     */
    public static final int WIFI_UNDO = 0x01;
    public static final int WIFI_CONNECT = 0x02;
    public static final int WIFI_FORGET = 0x03;
    public static final int WIFI_REVERIFY = 0x04;

    //连接时wifi错误返回值
    public static final int WIFI_NO_ERROR = 0x0; //没有错误，连接成功
    public static final int WIFI_NO_CONFIG = -1; //没有配置ssid id号
    public static final int WIFI_NO_SCAN = -2; // 扫描失败
    public static final int WIFI_NO_SSID = -3; // 没有扫描到ssid 信号

    public static final int DOWNLOAD_CONNECT_TIMEOUT = 5000;
    public static final int DOWNLOAD_READ_TIMEOUT = 6000;

    public final static int TYPE_DELETE = 1;    // 删除文件
    public final static int TYPE_SHARE = 2;        // 分享文件
    public final static int TYPE_DOWNLOAD = 3;    // 下载文件
    public final static int TYPE_FILEINFO = 4;    // 文件信息
    public final static int TYPE_DLNA_PUSH = 5; // 推送至DMR
    public final static int TYPE_EDIT = 6; // 编辑文件
    public final static int TYPE_NO_NULL = 0;    // 无任何选择


    /**
     * Shares the value 0x02 with NEXT_PAGE, so the two cannot be told apart in one switch.
     */
    public final static int REFRESH_HEAD = 0x02;
    public final static int NEXT_PAGE = 0x02;
    public final static int BACK_PAGE = 0x01;
    // -----------------file paths---------------
    public static final String DOWNLOAD_PATH = "download";
    public static final String DOWNLOAD_APK_PATH = "apk";

    public static final String DV_NETWORK_PREFIX = "3516A";
    public static final String DV_NETWORK_PREFIX2 = "himc";
    public static final String DV_NETWORK_PREFIX3 = "YUTU";

    /**
     * Suffixes are upper case. getFileAttr matches FILE_SUFIX_JPG with a case-sensitive endsWith,
     * so "a.jpg" does not match.
     */
    public static final String FILE_SUFIX_JPG = ".JPG";
    public static final String FILE_SUFFIX_THM = ".THM";
    public static final String FILE_SUFIX_LRV = ".LRV";
    public static final String FILE_SUFIX_MP4 = ".MP4";

    // ----------------Loading Dlg class-----------------
    public final static int DLG_SWITCH_IMAGE = 0x02;
    /**
     * Dialog codes 0x01 to 0x05 are distinct within this group.
     */
    public final static int DLG_POPUP_FOR_WINDOW = 0x01;
    public final static int DLG_FOR_DELETE_CONFIRM = 0x03;
    public final static int DLG_FOR_PROGRESS_PATH_LIST = 0x04;
    public final static int DLG_FOR_DOWNLOAD_EXCEPTION = 0x05;


    // ----------------Deletefile dlg progress type-----
    public final static int PROGRESS_DELETE = 0x01;
    /**
     * HiDeleteFile sends PROGRESS_DELETE as the "progressType" extra.
     */
    public final static int PROGRESS_DOWNLOAD = 0x02;

    public final static int DOUBLE_CLICK_TIME = 350;
    public final static int ERROR_TOUCH_MOVE = 10;

    //---lock object for mFileListing
    public final static Object mFileListLock = new Object();

    //---lock object for mBmpListAbstract
    public final static Object mBmpAbsLock = new Object();

    //----定义是连接HiCam 还是连接其他设备 连接方式用于同一套代码按照不同的连接方式分别处理网络动画-------
    public final static int NOT_DV = 0x01;
    /**
     * Has the same value as NOT_DV's counterpart INTERNET_LINK, so a stored value 1 could mean
     * either NOT_DV or INTERNET_LINK.
     */
    public final static int DV_DEVICE_LINK = 0x02;
    public final static int INTERNET_LINK = 0x01;

    //-----------文件浏览的方式-DV SD文件／ 手机文件------------------------------------------------
    public static int FILEBROESER_TYPE_PHONE = 0x01;
    /**
     * Unlike the other codes, these two are mutable statics.
     */
    public static int FILEBROESER_TYPE_DV = 0x02;
    // -----------------------文件路径连接，包含选中标志和文件的唯一ID，方便进行业务处理
    public static class PathConnection implements Parcelable {
        public String strPath;
        /**
         * Selection flag, false until set by the caller.
         */
        public boolean bSelect = false;
        public int nPathID;
        public long length;
        public MediaModel mediaModel;

        public PathConnection() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing one order
         * means changing the other.
         */
        protected PathConnection(Parcel in) {
            strPath = in.readString();
            bSelect = in.readByte() != 0;
            nPathID = in.readInt();
            length = in.readLong();
            // Passing MediaModel's class loader lets the parcel rebuild that object; a null
            // written by writeParcelable reads back as null.
            mediaModel = in.readParcelable(MediaModel.class.getClassLoader());
        }

        /**
         * Android needs this public static CREATOR to rebuild PathConnection objects and arrays
         * from a Parcel.
         */
        public static final Creator<PathConnection> CREATOR = new Creator<PathConnection>() {
            @Override
            public PathConnection createFromParcel(Parcel in) {
                return new PathConnection(in);
            }

            @Override
            public PathConnection[] newArray(int size) {
                return new PathConnection[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(strPath);
            // The boolean travels as one byte, 1 or 0, and is read back with != 0.
            dest.writeByte((byte) (bSelect ? 1 : 0));
            dest.writeInt(nPathID);
            dest.writeLong(length);
            dest.writeParcelable(mediaModel, flags);
        }
    }

    //--------刷新文件方式---------------------
    public static final int RELOAD_OP = 1;    //重新加载文件
    public static final int RENAME_OP = 2;    //改名刷新文件
    public static final int SKIP_OP = 3;    // 转跳刷新

    //--------循环查询预览文件方式---------------
    public final static int PREVIEW_GET_REMAINDER_FILE = 0x05;
    public final static int PREVIEW_PULL_TO_REFRESH = 0x06;
    public final static int PREVIEW_GET_FILE_LIST = 0x07;
    public final static int PREVIEW_GET_SD_STATE = 0x08;
    public final static int PREVIEW_SWITCH_TO_WIFI = 0x0A;

    /**
     * Same value, 0x06, as PREVIEW_PULL_TO_REFRESH.
     */
    public final static int PLAY_STATUS_DOWNLOAD = 0x06;

}
