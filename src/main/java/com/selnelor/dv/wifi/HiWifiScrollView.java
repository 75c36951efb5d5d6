/*
 * Builds a scrollable list of Wi-Fi networks, lets the user pick one, and drives the phone and the
 * device onto that network, reporting progress in the row that was tapped. Each scan result
 * becomes a row with a status line, a lock and signal icon, and a click handler; saved networks
 * that are out of range get a simpler row. Tapping a row either joins at once, opens a password
 * dialog or opens a details dialog, and each dialog reports back through the handler field. A
 * connect runs setWifiToSta on a worker thread, joins the network on the UI looper, then polls
 * runWifiConnect until success or timeout. The outcome is reported to the caller's handler, to the
 * OnSetActivity callback and by finishing the activity.
 */
package com.selnelor.dv.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.dlg.Wifilinkfrag;
import com.selnelor.dv.dlg.Wifipasswdinputfrag;
import com.selnelor.dv.ui.Verifydvfrag;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.List;

/**
 * Callers must supply the handler and manager through setHandler, and the activity through
 * setActivity, before filling the list or handling a click, because those paths use both without
 * null checks.
 */
public class HiWifiScrollView extends ScrollView{

    private static final String TAG = "HiWifiScrollView";

    /**
     * Break-line margins are in dp and are multiplied by the display density in addBreakLine.
     */
    private static final int BREAK_LINE_TOP = 5;
    private static final int BREAK_LINE_BOTTOM = 5;

    private static final int BREAK_LINE_LEFT = 30;
    private static final int BREAK_LINE_RIGHT = 4;

    /**
     * Message codes handled by handVerifyDV; codes 2 to 5 set the status text of the row passed in
     * msg.obj.
     */
    private static final int CHECK_POPUP_DLG = 1;
    private static final int CHECK_LINKING = 2;
    private static final int CHECK_GET_IP = 3;
    private static final int CHECK_VERIFY = 4;
    private static final int CHECK_IDENTIFING = 5;

    private static final String ENCRY_WPA = "WPA-";
    private static final String ENCRY_WPA2 = "WPA2-";

    /**
     * Row sizes are in dp except the text sizes, which TextView.setTextSize takes in sp.
     */
    private static final int CHECK_TEXT_SIZE = 14;
    private static final int DEVICE_LEFT_MARGIN = 15;
    private static final int DEVICE_MARGIN = 1;
    private static final int DEVICE_TEXT_SIZE = 18;
    private static final int DEVICE_HEIGHT = 55;
    private static final int DEVICE_RIGHT_MARGIN = 20;

    /**
     * With polls 60 ms apart, MIN_COUNT_TIMEOUT marks about 6 s and MAX_COUNT_TIMEOUT about 15 s
     * of waiting.
     */
    private static final int CHECK_CONNECT_INTERVAL_MS = 60;
    private static final int MAX_COUNT_TIMEOUT = 250;
    private static final int MIN_COUNT_TIMEOUT = 100;

    /**
     * View id given to the status TextView of every row, so handVerifyDV and the click handlers
     * can find it with findViewById on the row.
     */
    private static final int CHECK_PWD_ID = 1;
    private static final int ERROR_VALUE = 10;

    private Verifydvfrag mVerify_dv;

    private Wifilinkfrag mWifiLink;
    private Wifipasswdinputfrag mWifi_passwdInput;

    private Handler mHandler;
    /**
     * Poll counter for runWifiConnect; joinDeviceNetwork resets it to 0, and setting it to
     * MAX_COUNT_TIMEOUT makes the next missed poll the last.
     */
    private int mCountTimeout = 0;

    /**
     * mstrSSID is the network the user last tapped; mstrConnectSSID is the phone's current
     * network, refreshed whenever rows are added.
     */
    private String mstrSSID = "";
    private String mstrConnectSSID = "";

    /**
     * Null or empty means no password was typed; connectDevice then falls back to the password
     * stored by the manager, or to an empty string.
     */
    private String mstrPassWord = "";
    private Context mContext;
    private LinearLayout layoutColumn;

    private HiWifiManager mWifiManager;
    private Activity mActvitity;

    /**
     * Row tapped last; runWifiConnect passes it to handVerifyDV so progress text appears in that
     * row.
     */
    private View mVCurSelect;

    private DisplayMetrics mDispalyMetrix;

    /**
     * Network id returned by connectNetwork; runWifiConnect accepts success only when the current
     * connection has this id.
     */
    private int mNetID;
    private boolean mBcheckDV = false;

    /**
     * Last supplicant state seen, kept only so that a state is logged once when it changes.
     */
    private SupplicantState mLastSupplican = null;

    /**
     * Runs on the looper of the thread that built the view and writes progress text into a row, so
     * runWifiConnect can hand off updates by message code.
     */
    private Handler handVerifyDV = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CHECK_POPUP_DLG:
                mVerify_dv = Verifydvfrag.newInstance(mstrSSID);
                mVerify_dv.setHandler(handler);
                mVerify_dv.show(mActvitity.getFragmentManager(), null);
                break;
            
            case CHECK_LINKING:
                // msg.obj must be a row built by addWifiDevice or addNotRangeDevice; otherwise the
                // lookup by CHECK_PWD_ID finds no status text.
                TextView text = (TextView)((View)msg.obj).findViewById(CHECK_PWD_ID);
                text.setText(R.string.linking);
                
                break;
            
            case CHECK_GET_IP:
                TextView textip = (TextView)((View)msg.obj).findViewById(CHECK_PWD_ID);
                textip.setText(R.string.verify_get_ip);

                break;

            case CHECK_VERIFY:
                TextView textverify = (TextView)((View)msg.obj).findViewById(CHECK_PWD_ID);
                textverify.setText(R.string.verify_checking);
                break;

            case CHECK_IDENTIFING:
                TextView textidentify = (TextView)((View) msg.obj).findViewById(CHECK_PWD_ID);
                textidentify.setText(R.string.verify_identifing);
                break;
                
            default:
                break;
            }
        }
    };

    /**
     * Receives the results of the password and link dialogs, which are given this handler, and it
     * also carries the poll runnable and the post from connectDevice.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Wifilinkfrag.MSG_DISCONNECT: {
                // Disconnects the current network, if there is one, and then notifies the caller's
                // handler with an empty message.
                WifiInfo wifiInfo = mWifiManager.getConnectWifiInfo();
                if (wifiInfo != null) {
                    mWifiManager.disconnectCurWifi(wifiInfo.getNetworkId());
                }
                if (mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage());
                }
                break;
            }

            case Wifilinkfrag.MSG_CONNECT_OR_AP: {
                // msg.obj carries the password typed in the dialog; connectDevice reads it from
                // mstrPassWord.
                mstrPassWord = (String) msg.obj;
                Log.d(TAG, "msg.arg1:" + msg.arg1);
                if (msg.arg1 == Wifilinkfrag.ARG_CONNECT) {
                    TextView text = (TextView)mVCurSelect.findViewById(CHECK_PWD_ID);
                    text.setText(R.string.linking);
                    connectDevice();
                } else {
                    // The other choice is the device's AP mode; it runs off the UI thread, resets
                    // the device IP to G.DEFAULTE_IP, drops the phone's Wi-Fi, then notifies the
                    // caller.
                    new Thread(new Runnable() {
                        public void run() {
                            Log.d(TAG, "case WIFI_DISCONNECT setWifiToAp");
                            int ret = G.dv.setWifiToAp();

                            G.dv.setIP(G.DEFAULTE_IP);
                            Log.d(TAG, "setWifiToAp ret:" + ret);
                            mWifiManager.disconnectWifi();

                            if (mHandler != null) {
                                mHandler.sendMessage(mHandler.obtainMessage());
                            }
                        }
                    }).start();
                }
                break;
            }

            case Wifilinkfrag.MSG_FORGET: {
                // Removes the stored device entry named in msg.obj and the phone's saved
                // configuration for the selected SSID.
                mWifiManager.removeDeviceInfo((String) msg.obj);

                mWifiManager.clearConfigure(mstrSSID);

                if (mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage());
                }
                break;
            }

            case Wifilinkfrag.MSG_VERIFY:
                // Setting the counter to the maximum allows exactly one poll: if that poll fails,
                // countMissedPoll raises the counter to 251 and reports failure at once.
                mCountTimeout = MAX_COUNT_TIMEOUT;
                handler.postDelayed(runWifiConnect, CHECK_CONNECT_INTERVAL_MS);

                break;
            default:
                break;
            }
        }
    };

    /**
     * Polls the connection every CHECK_CONNECT_INTERVAL_MS ms (60) on the UI looper until it succeeds or
     * mCountTimeout reaches MAX_COUNT_TIMEOUT. Starting from 0, that allows 250 polls, about 15 s.
     */
    Runnable runWifiConnect = new Runnable() {
        @Override
        public void run() {
            // Set to 1 only when the supplicant reports COMPLETED; success also needs the network
            // id to equal mNetID and a non-zero IP.
            int completed = 0;
            WifiInfo wifiInfo = mWifiManager.getConnectWifiInfo();
            
            // With no connection info the poll counts as a miss and is rescheduled until the
            // timeout ends the wait with the failure toast.
            if (wifiInfo == null) {
                countMissedPoll();
                return;
            }

            // Obtained on every poll but sent only for the three states that update the row text.
            Message msg = handVerifyDV.obtainMessage();

            SupplicantState supplican = wifiInfo.getSupplicantState();
            if (mLastSupplican == null || !mLastSupplican.equals(supplican)) {
                Log.d(TAG, "supplican:" + supplican);
                mLastSupplican = supplican;                
            }
            
            switch (supplican) {
            case SCANNING: {
                msg.what = CHECK_LINKING;
                msg.obj = mVCurSelect;
                handVerifyDV.sendMessage(msg);
                break;
            }

            case COMPLETED:
                completed = 1;
                break;

            case AUTHENTICATING: {
                msg.what = CHECK_GET_IP;
                msg.obj = mVCurSelect;
                handVerifyDV.sendMessage(msg);
                break;
            }
            
            case FOUR_WAY_HANDSHAKE: {
                msg.what = CHECK_IDENTIFING;
                msg.obj = mVCurSelect;
                handVerifyDV.sendMessage(msg);
                break;
            }

            // A drop is tolerated during the first 100 polls (about 6 s), while the link may still
            // be forming. After that, the counter jumps to the maximum, so the miss counted below
            // ends the wait. For example, DISCONNECTED at poll 120 ends the attempt on that poll.
            case DISCONNECTED:
            case INACTIVE:
                if (mCountTimeout >= MIN_COUNT_TIMEOUT) {
                    mCountTimeout = MAX_COUNT_TIMEOUT;
                }

                break;
            default:
                break;
            }

            // Checking the network id keeps a link to some other network that completes first from
            // counting as success.
            if (wifiInfo.getNetworkId() == mNetID && completed == 1
                            && wifiInfo.getIpAddress() != 0) {
                Thread mThread = null;
                Runnable run = new Runnable() {
                    public void run() {
                        if (mWifiManager.getDevicePassword(mstrSSID) != null) {
                            mBcheckDV = true;
                            mWifiManager.saveDeviceInfo(mstrSSID, mstrPassWord);
                        } else {

                            mBcheckDV = true;
                            mWifiManager.saveDeviceInfo(mstrSSID, mstrPassWord);
                        }
                    }
                };
                // join makes the poll wait until the device info has been saved, and makes the
                // worker's write to mBcheckDV visible here, before the caller is notified and the
                // activity closes.
                mThread = new Thread(run);
                mThread.start();
                try {
                    mThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage());
                }

                // mBcheckDV is true after the worker runs, so once a link succeeds the activity
                // finishes.
                if (!mBcheckDV) {
                    if (mOnsetAct != null) {
                        mOnsetAct.setEnable(true);
                    }
                    ToastManager.displayToast(mContext, R.string.wifi_connect_failed);
                } else {
                    mActvitity.finish();
                }

                return;
            } else {
                countMissedPoll();
            }
        }
    };

    /**
     * A poll without success: polls again, or at MAX_COUNT_TIMEOUT ends the wait with the failure
     * toast.
     */
    private void countMissedPoll() {
        // Each call adds one poll, so the counter decides whether runWifiConnect is posted again
        // or the attempt ends.
        mCountTimeout ++;

        if (mCountTimeout >= MAX_COUNT_TIMEOUT) {
            // Re-enables what connectDevice disabled, notifies the caller's handler and shows the
            // failure toast; nothing else is posted, so polling stops.
            if (mOnsetAct != null) {
                mOnsetAct.setEnable(true);
            }

            if (mHandler != null) {
                mHandler.sendMessage(mHandler.obtainMessage());
            }
            ToastManager.displayToast(mContext, R.string.wifi_connect_failed);
        } else {
            handler.postDelayed(runWifiConnect, CHECK_CONNECT_INTERVAL_MS);
        }
    }

    /**
     * Optional callback; every use checks for null. It is set false while a connect is in progress
     * and true when the attempt fails.
     */
    private OnSetActivity mOnsetAct;
    public HiWifiScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        if (mDispalyMetrix == null) {
            mDispalyMetrix = new DisplayMetrics();
        }     
        
        // The resources' metrics replace the object made above; their density converts dp to px
        // throughout, so 55 dp at density 2.0 gives 110 px.
        mDispalyMetrix = context.getResources().getDisplayMetrics();  

        Log.d(TAG, "mDispalyMetrix.density = " + mDispalyMetrix.density);
    }

    public void setHandler(Handler h, HiWifiManager wifiManager) {
        mHandler = h;
        mWifiManager = wifiManager;
    }

    public void setActivity(Activity act) {
        mActvitity = act;
    }
    
    public void setActivity(OnSetActivity act) {
        mOnsetAct = act;
    }

    /**
     * Appends rows without clearing existing ones; call clearList first to rebuild. Every row is
     * followed by a divider.
     */
    public void setListScanWifi(List<ScanResult> list) {
        if (list == null) {
            return;
        }
        
        if (layoutColumn == null) {
            layoutColumn = (LinearLayout)findViewById(R.id.device_column);
        }

        mstrConnectSSID = mWifiManager.getConnectWifiName();
        for (int i = 0; i < list.size(); i++) {
            // Skips the current network when the manager has a stored password for it, and skips
            // names that Utility.isCameraWifi accepts.
            if (mstrConnectSSID != null && mstrConnectSSID.equals(list.get(i).SSID)
                            && mWifiManager.getDevicePassword(mstrConnectSSID) != null) {
                continue;
            }
            
            if (Utility.isCameraWifi(list.get(i).SSID)) {
                continue;
            }
            
            addWifiDevice(list.get(i));
            addBreakLine();
        }

        // Saved SSIDs that findScanResult does not find among the scan results get an out-of-range
        // row, except those starting with "3516A".
        String[] ssids = mWifiManager.getAllSSID();
        if (ssids != null) {
            for (int i = 0; i < ssids.length; i ++) {
                if (mWifiManager.findScanResult(ssids[i]) < 0 && !ssids[i].startsWith("3516A")) {
                    addNotRangeDevice(ssids[i]);
                    addBreakLine();
                }
            }
        }
    }

    /**
     * Does nothing if no rows were ever added, since layoutColumn is looked up only when rows are
     * added.
     */
    public void clearList() {
        if (layoutColumn == null) {
            return;
        }

        layoutColumn.removeAllViews();
    }

    /**
     * Adds one scan result. Unlike setListScanWifi, it does not skip the current network.
     */
    public void setScanWifi(ScanResult scan) {
        if (layoutColumn == null) {
            layoutColumn = (LinearLayout)findViewById(R.id.device_column);
        }

        mstrConnectSSID = mWifiManager.getConnectWifiName();

        if (Utility.isCameraWifi(scan.SSID)) {
            return;
        }
        
        addWifiDevice(scan);
        addBreakLine();
    }

    /**
     * Both WPA markers are needed, because "WPA2-" does not contain "WPA-"; WEP and SAE also count
     * as locked. Anything with none of these counts as open and is joined without asking for a
     * password.
     */
    private boolean judgeEncryption(String capabilities) {
        if (capabilities.contains(ENCRY_WPA)
                        || capabilities.contains(ENCRY_WPA2)
                        || capabilities.contains("WEP")
                        || capabilities.contains("SAE")) {
        return true;
        }

        return false;
    }

    /**
     * A password counts as saved when the default SharedPreferences hold a string under the SSID
     * as key; any value, even an empty one, counts.
     */
    private boolean judgeCheckPassword(String SSID) {
        SharedPreferences wifiPrefs = PreferenceManager
                        .getDefaultSharedPreferences(mContext);
        String pwd = wifiPrefs.getString(SSID, null);
        if (pwd == null) {
            return false;
        }
        return true;
    }

    private void addWifiDevice(final ScanResult scan) {
        // Hidden networks report an empty SSID and get no row.
        if (scan.SSID.equals("")) {
            return;
        }
        RelativeLayout.LayoutParams param =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(DEVICE_HEIGHT * mDispalyMetrix.density));

        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(param);

        layout.setBackgroundResource(R.drawable.selector_wifi_list);
        // Padding is 15 dp left and 20 dp right; at density 3.0 that is 45 px and 60 px.
        layout.setPadding((int)(DEVICE_LEFT_MARGIN * mDispalyMetrix.density), 0, (int)(DEVICE_RIGHT_MARGIN * mDispalyMetrix.density), 0);

        RelativeLayout.LayoutParams paramSSID =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramSSID.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        paramSSID.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramSSID.setMargins((int)(DEVICE_RIGHT_MARGIN * mDispalyMetrix.density), (int)(5 * mDispalyMetrix.density), 0, 0);

        TextView textSSID = new TextView(getContext());
        textSSID.setTextColor(getResources().getColor(R.color.dialog_item_text));
        textSSID.setLayoutParams(paramSSID);
        textSSID.setTextSize(DEVICE_TEXT_SIZE);
        textSSID.setText(scan.SSID);
        layout.addView(textSSID);

        RelativeLayout.LayoutParams paramPwd =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramPwd.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        paramPwd.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramPwd.setMargins((int)(DEVICE_RIGHT_MARGIN * mDispalyMetrix.density), 0, 0, (int)(5 * mDispalyMetrix.density));

        TextView check = new TextView(getContext());
        check.setLayoutParams(paramPwd);
        check.setTextColor(getResources().getColor(R.color.gray_text));
        check.setTextSize(CHECK_TEXT_SIZE);
        // Status text: with a saved password, the row shows either connected or password-saved.
        // Otherwise it shows the WPA family found in capabilities.
        if (judgeCheckPassword(scan.SSID)) {
            if (mstrConnectSSID != null && mstrConnectSSID.equals(scan.SSID)) {
                check.setText(R.string.verify_connected_device);
            } else {
                check.setText(R.string.verify_password_yes);
            }
        } else {
            String securityLabel = "";
            // The label takes the first 3 or 4 chars of the marker constants.
            // "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives "WPA/WPA2", WPA2 alone gives "WPA2", and open,
            // WEP-only or SAE-only networks give an empty label.
            if (scan.capabilities.contains(ENCRY_WPA)) {
                securityLabel = ENCRY_WPA.substring(0, 3);
                if (scan.capabilities.contains(ENCRY_WPA2)) {
                    securityLabel = securityLabel + "/" + ENCRY_WPA2.substring(0, 4);
                }
            } else if (scan.capabilities.contains(ENCRY_WPA2)) {
                securityLabel = ENCRY_WPA2.substring(0, 4);
            }

            // An empty label is set as is, so only WPA networks get the formatted no-password
            // text.
            if (securityLabel.equals("")) {
                check.setText(securityLabel);
            } else {
                check.setText(String.format(mContext.getString(R.string.verify_password_no), securityLabel));
            }
        }
        check.setId(CHECK_PWD_ID);
        layout.addView(check);

        RelativeLayout.LayoutParams paramImage =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramImage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramImage.addRule(RelativeLayout.CENTER_VERTICAL);
        ImageView sigImage = new ImageView(getContext());
        sigImage.setLayoutParams(paramImage);
        // The lock tag set here decides in the click handler whether to join directly or ask for a
        // password.
        if (false == judgeEncryption(scan.capabilities)) {
            sigImage.setImageResource(R.drawable.wifi_unlock_level);
            layout.setTag(R.string.wifi_lock, false);
        } else {
            sigImage.setImageResource(R.drawable.wifi_lock_level);
            layout.setTag(R.string.wifi_lock, true);
        }
        // scan.level is a negative dBm value, so negating it gives 0 for the strongest signal and
        // larger numbers for weaker ones. -55 dBm becomes 55, which sets the image level and falls
        // in the level-3 bucket of getSingnalLevel.
        sigImage.setImageLevel(-scan.level);
        layout.setTag(R.string.wifi_singnal, -scan.level);
        layout.addView(sigImage);

        layout.setTag(R.string.wifi_name, scan.SSID);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> keyList = new ArrayList<String>();
                ArrayList<String> codeList = new ArrayList<String>();
                mstrSSID = (String) v.getTag(R.string.wifi_name);
                // Three outcomes: with no saved password, an open network is joined with no dialog
                // and a locked one opens the password dialog. With a saved password, the link
                // dialog opens showing details.
                boolean bPassword = judgeCheckPassword(mstrSSID);
                if (false == bPassword) {
                    if (!(Boolean)v.getTag(R.string.wifi_lock)) {
                        // A null password makes connectDevice look up a stored password before
                        // falling back to an empty one.
                        mstrPassWord = null;
                        TextView text = (TextView)v.findViewById(CHECK_PWD_ID);
                        text.setText(R.string.linking);
                        connectDevice();
                    } else {
                        mWifi_passwdInput = Wifipasswdinputfrag.newInstance(mstrSSID);
                        mWifi_passwdInput.setHandler(handler);

                        mWifi_passwdInput.show(mActvitity.getFragmentManager(), null);
                    }
                } else {
                    WifiInfo wifiInfo = mWifiManager.getConnectWifiInfo();

                    Log.d(TAG, "wifiInfo.toString():" + wifiInfo);
                    // For the current network, the flag passed to the dialog is forced to false
                    // and the dialog shows live link details; for other saved networks it shows
                    // the saved state and signal.
                    if (mstrSSID.equals(mWifiManager.getConnectWifiName())) {
                        bPassword = false;
                        getConnectKeyAndCodeList(v, wifiInfo, keyList, codeList);
                    } else {
                        getCheckKeyAndCodelist(v, keyList, codeList);
                    }
                    

                    mWifiLink = Wifilinkfrag.newInstance(keyList, codeList,
                                    bPassword, false, mstrSSID);
                    mWifiLink.setHanlder(handler);
                    mWifiLink.show(mActvitity.getFragmentManager(), null);
                }

                // Recorded after the dialog is shown; the dialog's replies arrive later through
                // the looper, so the field is set by the time they are handled.
                mVCurSelect = v;
            }
        });

        layoutColumn.addView(layout);
    }

    /**
     * Rows for saved networks absent from the scan: no pressed-state background, no signal icon
     * and no lock tag, and a tap only opens the link dialog flagged as out of range.
     */
    private void addNotRangeDevice(String SSID) {
        RelativeLayout.LayoutParams param =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(DEVICE_HEIGHT * mDispalyMetrix.density));
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(param);

        layout.setPadding((int)(DEVICE_LEFT_MARGIN * mDispalyMetrix.density), 0, (int)(DEVICE_RIGHT_MARGIN * mDispalyMetrix.density), 0);

        RelativeLayout.LayoutParams paramSSID =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT  );
        paramSSID.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        paramSSID.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramSSID.setMargins((int)(DEVICE_RIGHT_MARGIN * mDispalyMetrix.density), (int)(5 * mDispalyMetrix.density), 0, 0);

        TextView textSSID = new TextView(getContext());
        textSSID.setTextColor(getResources().getColor(R.color.dialog_item_text));
        textSSID.setLayoutParams(paramSSID);
        textSSID.setTextSize(DEVICE_TEXT_SIZE);
        textSSID.setText(SSID);
        layout.addView(textSSID);

        RelativeLayout.LayoutParams ParamNotRange =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ParamNotRange.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ParamNotRange.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ParamNotRange.setMargins((int)(DEVICE_RIGHT_MARGIN * mDispalyMetrix.density), 0, 0, (int)(5 * mDispalyMetrix.density));

        TextView NotRange = new TextView(getContext());
        NotRange.setLayoutParams(ParamNotRange);
        NotRange.setTextColor(getResources().getColor(R.color.gray_text));
        NotRange.setTextSize(CHECK_TEXT_SIZE);
        NotRange.setText(R.string.verify_not_range);
        layout.addView(NotRange);

        // Given the same id as scan rows, so progress text can also be written into an
        // out-of-range row.
        NotRange.setId(CHECK_PWD_ID);

        layout.setTag(R.string.wifi_name, SSID);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> keyList = new ArrayList<String>();
                ArrayList<String> codeList = new ArrayList<String>();

                mstrSSID = (String) v.getTag(R.string.wifi_name);
                getNotRangeKeyAndCodeList(keyList, codeList);

                mWifiLink = Wifilinkfrag.newInstance(keyList, codeList, false, true, mstrSSID);
                mWifiLink.setHanlder(handler);
                mWifiLink.show(mActvitity.getFragmentManager(), null);
            }
        });

        layoutColumn.addView(layout);
    }

    /**
     * Buckets a negated dBm value: 0–25 gives level 1, up to 40 level 2, up to 60 level 3, up to
     * 85 level 4, anything weaker level 5.
     */
    private void getSingnalLevel(ArrayList<String> list, int value) {                
        if (value <= 25) {
            list.add(mContext.getString(R.string.wifi_connect_singnal_level1));
        } else if (value <= 40) {
            list.add(mContext.getString(R.string.wifi_connect_singnal_level2));
        } else if (value <= 60) {
            list.add(mContext.getString(R.string.wifi_connect_singnal_level3));
        } else if (value <= 85) {
            list.add(mContext.getString(R.string.wifi_connect_singnal_level4));
        } else {
            list.add(mContext.getString(R.string.wifi_connect_singnal_level5));
        }
    }

    /**
     * keyList and codeList are parallel: each label added to keyList is paired with exactly one
     * value in codeList, and getSingnalLevel always adds one entry.
     */
    private void getCheckKeyAndCodelist(View v, ArrayList<String> keyList, ArrayList<String> codeList) {
        keyList.add(mContext.getString(R.string.wifi_connect_state));
        codeList.add(mContext.getString(R.string.verify_password_yes));

        // The tag holds the negated dBm value stored in addWifiDevice; these rows only come from
        // scan results, so the tag is present.
        int nSingnal = (Integer)v.getTag(R.string.wifi_singnal);

        keyList.add(mContext.getString(R.string.wifi_connect_singnal));
        getSingnalLevel(codeList, nSingnal);                
    }

    private void getNotRangeKeyAndCodeList(ArrayList<String> keyList, ArrayList<String> codeList) {
        keyList.add(mActvitity.getString(R.string.wifi_connect_state));
        codeList.add(mActvitity.getString(R.string.verify_not_range));
    }

    /**
     * Builds five label/value pairs: state, link speed in Mbps, signal bucket, IPv4 address and
     * BSSID.
     */
    private void getConnectKeyAndCodeList(View v, WifiInfo wifiInfo, ArrayList<String> keyList, ArrayList<String> codeList) {
        keyList.add(mContext.getString(R.string.wifi_connect_state));
        codeList.add(mContext.getString(R.string.verify_connected_device));

        keyList.add(mContext.getString(R.string.wifi_connect_speed));
        codeList.add(wifiInfo.getLinkSpeed() + "Mbps");

        int nSingnal = (Integer)v.getTag(R.string.wifi_singnal);
        keyList.add(mContext.getString(R.string.wifi_connect_singnal));
        getSingnalLevel(codeList, nSingnal);

        keyList.add(mContext.getString(R.string.wifi_connect_ip));
        codeList.add(getIPFromInt(wifiInfo.getIpAddress()));

        keyList.add(mContext.getString(R.string.wifi_connect_mac));
        codeList.add(wifiInfo.getBSSID());
    }

    // The int address holds the lowest octet in its lowest byte.
    private String getIPFromInt(int addr) {
        try {
            return Inet4Address.getByAddress(new byte[]{
                (byte) (0xff & addr),
                (byte) (0xff & (addr >> 8)),
                (byte) (0xff & (addr >> 16)),
                (byte) (0xff & (addr >> 24)),}).getHostAddress();
        } catch (Exception ex) {
            return "0.0.0.0";
        }
    }

    private void addBreakLine() {
        // The divider is DEVICE_MARGIN, which is 1 px high and not scaled by density, with 30 dp
        // left and 4 dp right margins.
        LinearLayout.LayoutParams layoutParmas =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DEVICE_MARGIN);

        ImageView image = new ImageView(getContext());
        layoutParmas.setMargins((int)(BREAK_LINE_LEFT * mDispalyMetrix.density), 0, (int)(BREAK_LINE_RIGHT * mDispalyMetrix.density), 0);

        image.setLayoutParams(layoutParmas);

        image.setBackgroundColor(getResources().getColor(R.color.dialog_item_divider));

        layoutColumn.addView(image);
    }

    /**
     * Disables the caller's control, then runs setWifiToSta off the UI thread. The result of
     * setWifiToSta is only logged, so the phone tries to join whether or not the device accepted
     * the request.
     */
    private void connectDevice() {
        if (mOnsetAct != null) {
            mOnsetAct.setEnable(false);
        }
        Thread mThread = null;
        Runnable run = new Runnable() {
            public void run() {
                // Password order: the value typed or passed in, then the one stored by the
                // manager, then an empty string.
                if (mstrPassWord == null || mstrPassWord.equals("")) {
                    mstrPassWord =  mWifiManager.getDevicePassword(mstrSSID);
                }

                if (mstrPassWord == null) {
                    mstrPassWord = "";
                }
                Log.d(TAG, "setWifiToSta start");
                int ret = G.dv.setWifiToSta(mstrSSID, mstrPassWord);

                Log.d(TAG, "setWifiToSta ret:" + ret);
                // Continues on the UI looper once setWifiToSta returns, so the device has been
                // told to switch before the phone drops its current link and joins the new one.
                handler.post(new Runnable() {
                    public void run() {
                        joinDeviceNetwork();
                    }
                });
            }
        };

        mThread = new Thread(run);
        mThread.start();
    }

    /**
     * Runs on the UI looper; it drops the current link and wraps both SSID and password in double
     * quotes before handing them to connectNetwork, so "Cam1" becomes "\"Cam1\"".
     */
    private void joinDeviceNetwork() {
        mWifiManager.disconnectWifi();
        mNetID = mWifiManager.connectNetwork("\"" + mstrSSID + "\"",
                        "\"" + mstrPassWord + "\"");

        // A negative id means the network could not be added; the control is re-enabled and the
        // caller notified, and no polling starts.
        if (mNetID < 0) {
            Log.d(TAG, "mNetID = " + mNetID);
            if (mOnsetAct != null) {
                mOnsetAct.setEnable(true);
            }
            
            if (mHandler != null) {
                mHandler.sendMessage(mHandler.obtainMessage());
            }
            
            return;
        }
        Log.d(TAG, "connectDevice:" + mstrSSID);
        // Polling starts from zero, giving the full 250 polls described on runWifiConnect.
        mCountTimeout = 0; 
        handler.postDelayed(runWifiConnect, CHECK_CONNECT_INTERVAL_MS);
    }

    /**
     * Lets the host enable or disable its own controls: false when a connect starts, true when it
     * fails or times out.
     */
    public interface OnSetActivity{
        void setEnable(boolean bEnable);
    }
}
