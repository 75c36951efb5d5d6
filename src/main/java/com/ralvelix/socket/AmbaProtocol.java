package com.ralvelix.socket;

/**
 * The one place that names the Ambarella Wi-Fi JSON protocol: the JSON keys, the message ids, the
 * reply codes, the notification types and the event numbers that CmdChannelWIFI and AmbaDataModel
 * hand to their IChannelListener. The wire format is described in plain words in
 * devtools/amba-protocol.md (kept in step with this class).
 * <p>
 * Command channel: TCP 7878, one JSON object per message. Data channel: TCP 8787, raw file bytes.
 */
public final class AmbaProtocol {

    private AmbaProtocol() {
    }

    /* ------------------------------------------------------------------ ports */
    public static final int CMD_PORT = 7878;
    public static final int DATA_PORT = 8787;

    /* ------------------------------------------------------------------ JSON keys */
    public static final String KEY_MSG_ID = "msg_id";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_PARAM = "param";
    public static final String KEY_RVAL = "rval";
    public static final String KEY_TYPE = "type";
    public static final String KEY_SIZE = "size";
    public static final String KEY_REM_SIZE = "rem_size";
    public static final String KEY_OFFSET = "offset";
    public static final String KEY_FETCH_SIZE = "fetch_size";
    public static final String KEY_MD5SUM = "md5sum";
    public static final String KEY_SENT_SIZE = "sent_size";
    /** Wi-Fi settings text of msg 1538/1539: "AP_SSID=<ssid>\nAP_PASSWD=<password>". */
    public static final String WIFI_KEY_SSID = "AP_SSID";
    public static final String WIFI_KEY_PASSWORD = "AP_PASSWD";

    /** Keys of one file-info entry (msg XTU_GET_FILE_INFO_LIST). */
    public static final String FILE_KEY_NAME = "fileName";
    public static final String FILE_KEY_CREATE_TIME = "fileCreateTime";
    public static final String FILE_KEY_TIME_LONG = "fileTimeLong";
    public static final String FILE_KEY_SIZE = "fileSize";

    /** Keys of the system work state (msg XTU_GET_SYSTEM_WORK_STATE, notification system_work_state). */
    public static final String STATE_KEY_MODE = "mode";
    public static final String STATE_KEY_STATE = "state";
    public static final String STATE_KEY_EVENT = "event";
    public static final String STATE_KEY_PASTTIME = "pasttime";

    /** Transport named in SET_CLNT_INFO. */
    public static final String CLIENT_TRANSPORT_TCP = "TCP";

    /* ------------------------------------------------------------------ message ids (public set) */
    public static final int MSG_FORMAT = 4;
    public static final int MSG_NOTIFICATION = 7;
    public static final int MSG_GET_DEVICE_INFO = 11;
    public static final int MSG_START_SESSION = 257;
    public static final int MSG_STOP_SESSION = 258;
    public static final int MSG_RESET_VF = 259;
    public static final int MSG_STOP_VF = 260;
    public static final int MSG_SET_CLNT_INFO = 261;
    public static final int MSG_RECORD_START = 513;
    public static final int MSG_RECORD_STOP = 514;
    public static final int MSG_TAKE_PHOTO = 769;
    public static final int MSG_STOP_PHOTO = 770;
    public static final int MSG_GET_THUMB = 1025;
    public static final int MSG_GET_FILE = 1285;
    public static final int MSG_PUT_FILE = 1286;
    public static final int MSG_CANCEL_FILE_XFER = 1287;
    public static final int MSG_SET_WIFI_SETTING = 1538;
    public static final int MSG_GET_WIFI_SETTING = 1539;

    /* ------------------------------------------------------------------ message ids (camera maker's set) */
    public static final int MSG_XTU_GET_ALL_WORK_MODE = 4097;
    public static final int MSG_XTU_GET_CUR_WORK_MODE = 4098;
    public static final int MSG_XTU_SET_CUR_WORK_MODE = 4099;
    public static final int MSG_XTU_GET_SYSTEM_WORK_STATE = 4100;
    public static final int MSG_XTU_GET_SD_STATE = 4101;
    public static final int MSG_XTU_GET_PRIMARY_MENU_ITEM = 4102;
    public static final int MSG_XTU_GET_FILE_COUNT = 4103;
    public static final int MSG_XTU_GET_FILE_INFO_LIST = 4104;
    public static final int MSG_XTU_GET_FILE_PATH_LIST = 4105;
    public static final int MSG_XTU_GET_FILE_INFO = 4106;
    public static final int MSG_XTU_DELETE_FILE = 4107;
    public static final int MSG_XTU_DELETE_ALL_TYPE_FILE = 4108;
    public static final int MSG_XTU_SYNC_SYSTEM_TIME = 4109;
    public static final int MSG_XTU_GET_SECOND_MENU_ITEM = 4110;
    public static final int MSG_XTU_SET_CUR_PARAMETER = 4111;
    public static final int MSG_XTU_RESET_FACTORY = 4112;
    public static final int MSG_XTU_GET_BATTERY_INFO = 4113;
    public static final int MSG_XTU_QS_ADD_TIME = 4114;

    /* ------------------------------------------------------------------ reply codes (rval) */
    public static final int RVAL_OK = 0;
    public static final int RVAL_UNKNOWN_ERROR = -1;
    /** START_SESSION refused: another client holds the camera. */
    public static final int RVAL_SESSION_START_FAIL = -3;
    public static final int RVAL_INVALID_TOKEN = -4;
    public static final int RVAL_OPERATION_UNSUPPORTED = -14;
    public static final int RVAL_SD_FULL = -17;
    public static final int RVAL_SD_ERROR = -18;
    public static final int RVAL_FILE_NOT_FOUND = -26;
    public static final int RVAL_NO_SD = -33;
    public static final int RVAL_PARAM_NOT_SUPPORTED = -34;

    /* ------------------------------------------------------------------ notification types (msg_id 7) */
    public static final String NOTIFY_GET_FILE_COMPLETE = "get_file_complete";
    public static final String NOTIFY_PUT_FILE_COMPLETE = "put_file_complete";
    public static final String NOTIFY_SYSTEM_WORK_STATE = "system_work_state";
    public static final String NOTIFY_START_PHOTO_CAPTURE = "start_photo_capture";
    public static final String NOTIFY_PHOTO_TAKEN = "photo_taken";
    public static final String NOTIFY_VF_START = "vf_start";
    public static final String NOTIFY_VF_STOP = "vf_stop";
    public static final String NOTIFY_ERROR = "error";
    public static final String NOTIFY_DEVICE_OCCUPIED = "device_occupied";

    /* ------------------------------------------------------------------ menu names */
    public static final String MENU_SYSTEM = "System";

    /* ------------------------------------------------------------------ events to IChannelListener */
    /** Transfer notification; data = the notification type text (e.g. "put_file_complete"). */
    public static final int EVENT_TRANSFER_NOTIFICATION = 4;
    /** GET_FILE accepted; params = {remote path, size}. */
    public static final int EVENT_GET_FILE = 7;
    /** Viewfinder (RTSP live stream) restarted; the player reconnects. */
    public static final int EVENT_LIVE_CLOSE = 9;
    /** Device info; data = JSONObject. */
    public static final int EVENT_GET_DEVICE_INFO = 17;
    /** Format done. */
    public static final int EVENT_FORMAT_SD = 18;
    /** PUT_FILE accepted; params = {remote path}. The data channel upload may start. */
    public static final int EVENT_PUT_FILE = 19;
    /** Session started; data = token (Integer). */
    public static final int EVENT_START_SESSION = 23;
    /** GET_THUMB accepted; params = {remote path, size}. */
    public static final int EVENT_GET_THUMB = 37;
    /** Wi-Fi settings; params = {ssid, password}. */
    public static final int EVENT_GET_WIFI_SETTING = 41;
    /** params = {photo modes JSON array text, video modes JSON array text}. */
    public static final int EVENT_GET_ALL_WORK_MODE = 48;
    /** params = {mode}. */
    public static final int EVENT_GET_CUR_WORK_MODE = 49;
    /** params = {mode}. */
    public static final int EVENT_SET_CUR_WORK_MODE = 50;
    /** params = {file name}. */
    public static final int EVENT_TAKE_PHOTO = 51;
    public static final int EVENT_STOP_PHOTO = 52;
    public static final int EVENT_START_RECORD = 53;
    public static final int EVENT_STOP_RECORD = 54;
    /** data = com.selnelor.dv.live.SyncStateMessageStr (reply or notification). */
    public static final int EVENT_SYSTEM_WORK_STATE = 55;
    /** params = {capacity, charge "1"/"0", ac "1"/"0"}. */
    public static final int EVENT_GET_BATTERY_INFO = 56;
    /** params = {state, free MB, total MB}. */
    public static final int EVENT_GET_SD_STATE = 57;
    /** params = {item names csv, current values csv}. */
    public static final int EVENT_GET_PRIMARY_MENU_ITEM = 58;
    /** params = {count}. */
    public static final int EVENT_GET_FILE_COUNT = 59;
    /** data = JSONArray of file-info objects. */
    public static final int EVENT_GET_FILE_INFO_LIST = 60;
    public static final int EVENT_SYNC_SYSTEM_TIME = 61;
    /** params = {remote path}. */
    public static final int EVENT_DELETE_FILE = 62;
    /** data = Integer rval. */
    public static final int EVENT_DELETE_ALL_TYPE_FILE = 63;
    /** data = String[] options, params = {current value}. */
    public static final int EVENT_GET_SECOND_MENU_ITEM = 64;
    /** params = {"Success"/"Failed", value}. */
    public static final int EVENT_SET_CUR_PARAMETER = 65;
    public static final int EVENT_RESET_FACTORY = 66;
    /** data = added seconds text ("5"). */
    public static final int EVENT_QS_ADD_TIME = 67;
    /** data = ArrayList of remote paths. */
    public static final int EVENT_GET_FILE_PATH_LIST = 68;
    /** data = "path;createTime;timeLong;size". */
    public static final int EVENT_GET_FILE_INFO = 69;
    /** Viewfinder stopped by the camera; params = {reason}. */
    public static final int EVENT_PREVIEW_STOP_REPORT = 129;
    /** A command was refused or the camera reported an error; data = Integer rval. */
    public static final int EVENT_ERROR_REPORT = 135;
    /** Another client holds the camera. */
    public static final int EVENT_DEVICE_OCCUPIED = 137;
    public static final int EVENT_PHOTO_START = 1027;
    public static final int EVENT_PHOTO_END = 1028;

    /* data channel events */
    public static final int DATA_EVENT_GET_START = 512;
    /** data = Integer percent. */
    public static final int DATA_EVENT_GET_PROGRESS = 513;
    /** data = local path of the received file. */
    public static final int DATA_EVENT_GET_FINISH = 514;
    public static final int DATA_EVENT_PUT_START = 515;
    /** data = Integer percent. */
    public static final int DATA_EVENT_PUT_PROGRESS = 516;
    /** data = local path of the sent file. */
    public static final int DATA_EVENT_PUT_FINISH = 517;
}
