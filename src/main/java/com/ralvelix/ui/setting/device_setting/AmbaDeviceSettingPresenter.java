/*
 * Runs the device ("System") settings screen over a socket command channel. Requests go out
 * through the shared AmbaCmdModel, and their results come back later as events in onChannelEvent,
 * not through the callbacks passed with each request. Loading the menu is a chain:
 * getSystemSetting asks for the primary item list, the primary-menu event stores names and current
 * values, and selfGetSecondMenuItem then fetches one option list per item, one request at a time.
 * Once every name has options, the row list is built and handed to the activity on the UI thread.
 * The same event path reports format, factory reset, Wi‑Fi and parameter-change results, which the
 * Wi‑Fi and confirm dialogs start.
 */
package com.ralvelix.ui.setting.device_setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvelix.model.AmbaCmdModel;
import com.ralvelix.socket.AmbaProtocol;
import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.socket.IChannelListener;
import com.ralvelix.ui.LanguageUtil;
import com.ralvelix.ui.setting.AmbaSettingUtil;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.dlg.CustomDialog;
import com.selnelor.dv.ui.model.SettingItemModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The constructor registers this presenter as the model's channel listener, so replies for this
 * connection arrive in onChannelEvent, where most UI changes are posted with runOnUiThread.
 */
public class AmbaDeviceSettingPresenter implements IChannelListener {

    /**
     * Category name sent with every primary-menu, second-menu and set-parameter request, so all of
     * them address the same group on the device.
     */
    public static final String AMBA_GET_SYSTEM_SETTING_LIST = "System";

    private AmbaDeviceSettingActivity ambaDeviceSettingActivity;

    private AmbaCmdModel ambaCmdModel;

    public AmbaDeviceSettingPresenter(AmbaDeviceSettingActivity ambaDeviceSettingActivity) {
        this.ambaDeviceSettingActivity = ambaDeviceSettingActivity;
        // Passing this as the listener is what routes the model's replies back to onChannelEvent.
        ambaCmdModel = AmbaCmdModel.getInstance(G.DEFAULTE_IP,AmbaProtocol.CMD_PORT,this);
    }

    public void disconnect(){
        ambaCmdModel.disConnect();
    }

    @Override
    public void onChannelEvent(int cmd_code, Object object, String... values) {
        switch (cmd_code) {
            // SD卡格式化成功
            case AmbaProtocol.EVENT_FORMAT_SD:
                ambaDeviceSettingActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ActionCamApp.getContext(), ambaDeviceSettingActivity.getResources().getString(R.string.format_sd_success), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            // 恢复出厂设置后返回主页
            case AmbaProtocol.EVENT_RESET_FACTORY:
                ambaDeviceSettingActivity.backHomeActivity();
                break;
            // 命令应答失败
            case AmbaProtocol.EVENT_ERROR_REPORT:
                // For error reports the payload is an int return code; only the
                // unsupported-parameter code shows a toast, and other codes are ignored.
                int val = (int) object;
                switch (val) {
                    // 参数不支持
                    case AmbaProtocol.RVAL_PARAM_NOT_SUPPORTED:
                        ambaDeviceSettingActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ambaDeviceSettingActivity, ambaDeviceSettingActivity.getString(R.string.setting_failure_not_support_param), Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                }
                break;
            // 当前wifi的ssid和密码
            case AmbaProtocol.EVENT_GET_WIFI_SETTING:
                // values[0] is the SSID and values[1] the password; the dialog is built inside a
                // runOnUiThread post.
                String ssid = values[0];
                String password = values[1];
                ambaDeviceSettingActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWiFiSetDialog(password, ssid);
                    }
                });
                break;
            // 一级菜单
            case AmbaProtocol.EVENT_GET_PRIMARY_MENU_ITEM:
                // values[0] holds item names and values[1] their current values, both comma
                // separated and matched by position. fillNullParam keeps empty slots so both
                // arrays line up, and the '-' placeholders become empty strings. For example,
                // names "A,B,C" with values "x,," give ["x","",""] instead of ["x"].
                String[] names = values[0].split(",");
                String[] currentValues = fillNullParam(values[1]).split(",");
                for (int i = 0; i < currentValues.length; i++) {
                    if (currentValues[i].equals("-")) {
                        currentValues[i] = "";
                    }
                }

                // A fresh list and an empty option map make each primary-menu reply restart the
                // second-menu chain from the first item.
                settingItemModels = new ArrayList<>();
                secondMenuItem = new HashMap<>();

                itemValues = currentValues;
                itemNames = names;
                selfGetSecondMenuItem();
                break;
            // 二级菜单
            case AmbaProtocol.EVENT_GET_SECOND_MENU_ITEM:
                // Options arrive without their item name, so they are filed under curRequestName,
                // the name last requested. The pairing relies on the chain sending the next
                // request only after the previous reply.
                String[] menuValues = (String[]) object;
                String cmd = values[0];
                if (curRequestName != null) {
                    secondMenuItem.put(curRequestName , menuValues);
                    // With three names this takes three request/reply rounds. The rows are built,
                    // shown and the progress dialog closed only after the third reply; until then
                    // the next missing item is requested.
                    if (secondMenuItem.size() == itemNames.length) {
                        settingItemModels = AmbaSettingUtil.getDeviceItem(ambaDeviceSettingActivity, itemNames, itemValues, secondMenuItem);
                        ambaDeviceSettingActivity.runOnUiThread(() -> {
                            ambaDeviceSettingActivity.initRecycleView(settingItemModels, secondMenuItem);
                            ambaDeviceSettingActivity.dismissProgressDialog();
                        });
                    } else {
                        selfGetSecondMenuItem();
                    }
                }
                break;
            // 设置参数结果
            case AmbaProtocol.EVENT_SET_CUR_PARAMETER:
                // values[0] is the result word, compared case-insensitively with "success", and
                // values[1] is the value that was set. Any other result changes nothing here.
                cmd = values[0];
                String tmpSetting = values[1];
                Log.d("yunqi_debug", "onChannelEvent: CMD_CHANNEL_EVENT_SET_CUR_PARAMETER: " + cmd);
                if (cmd.toLowerCase().equals("success")) {
                    ambaDeviceSettingActivity.runOnUiThread(() -> {
                        ambaDeviceSettingActivity.notifyData(tmpSetting);
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing if either string is empty. Only the part of the SSID before its last underscore
     * can be edited, and the new prefix and password must keep the exact lengths of the old ones.
     */
    public void showWiFiSetDialog(String password, String ssid) {
        if (TextUtils.isEmpty(ssid) | TextUtils.isEmpty(password)) {
            return;
        }

        Dialog wifiSetDlg = new Dialog(ambaDeviceSettingActivity);

        LayoutInflater inflater = LayoutInflater.from(ambaDeviceSettingActivity);
        View wifiSetDlgView = inflater.inflate(R.layout.dialog_modify_wifi, null);

        wifiSetDlg.setContentView(wifiSetDlgView);

        Window dialogWindow = wifiSetDlg.getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialogWindow.getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        wifiSetDlg.show();
        // The window size is set after show(). Making the dialog non-cancelable means back and
        // outside taps don't close it, only its two buttons do.
        dialogWindow.setAttributes(params);
        wifiSetDlg.setCancelable(false);

        Button apply = (Button) wifiSetDlgView.findViewById(R.id.btnDialogApply);
        Button cancel = (Button) wifiSetDlgView.findViewById(R.id.btnDialogCancel);

        EditText ssidEt = (EditText) wifiSetDlgView.findViewById(R.id.etSSID);
        EditText passwordEt = (EditText) wifiSetDlgView.findViewById(R.id.etPassword);
        // split[0] is the editable prefix and split[1], if present, a fixed suffix; for "cam_1234"
        // the field shows "cam".
        String[] split = splitSSID(ssid);
        ssidEt.setText(split[0]);
        passwordEt.setText(password);

        apply.setEnabled(true);
        apply.setOnClickListener(v -> {
            // With prefix "cam" and password "12345678", a new prefix must have 3 characters and
            // the password 8. Otherwise a toast states the required length and the dialog stays
            // open.
            if (ssidEt.getText().length() != split[0].length()) {
                Toast.makeText(ambaDeviceSettingActivity, ambaDeviceSettingActivity.getResources().getString(R.string.wifi_ssid_tips_1) + split[0].length() + ambaDeviceSettingActivity.getResources().getString(R.string.wifi_ssid_tips_2), Toast.LENGTH_SHORT).show();
            } else if (passwordEt.getText().length() != password.length()) {
                Toast.makeText(ambaDeviceSettingActivity, ambaDeviceSettingActivity.getResources().getString(R.string.wifi_psd_tips_1) + password.length() + ambaDeviceSettingActivity.getResources().getString(R.string.wifi_psd_tips_2), Toast.LENGTH_SHORT).show();
            } else {
                // The suffix is reattached with an underscore, so typing "abc" for "cam_1234"
                // sends "abc_1234". The dialog closes right after sending; only a success reply
                // leads back to the home activity.
                setWifiSetting(split.length > 1 ? String.format("%s_%s", ssidEt.getText().toString(), split[1]) : ssidEt.getText().toString(), passwordEt.getText().toString(), new AmbaRequestCallback() {

                    @Override
                    public void failure() {

                    }

                    @Override
                    public void success() {
                        ambaDeviceSettingActivity.backHomeActivity();
                    }
                });
                wifiSetDlg.dismiss();
            }

        });

        cancel.setOnClickListener(v -> {
            wifiSetDlg.dismiss();
        });
    }

    /**
     * Splits at the last underscore: "my_cam_1234" gives ["my_cam","1234"]. With one underscore or
     * none, the plain split is returned, so "cam_1234" gives ["cam","1234"] and "cam" gives the
     * one-element ["cam"]. Callers tell these apart by the array length.
     */
    private String[] splitSSID(String ssid) {
        String[] splitInfo = new String[2];
        String[] split = ssid.split("_");
        if (split.length > 2) {
            StringBuilder ssidSb = new StringBuilder();
            for (int i = 0; i < split.length - 1; i++) {
                ssidSb.append(split[i]);
                if (i < split.length - 2) {
                    ssidSb.append("_");
                }
            }
            splitInfo[0] = ssidSb.toString();
            splitInfo[1] = split[split.length - 1];
        } else {
            splitInfo = split;
        }
        return splitInfo;
    }

    /**
     * Puts "-" into every empty comma-separated field. Without it, String.split would drop
     * trailing empty fields and return fewer entries than there are fields. A null input returns
     * null.
     */
    public String fillNullParam(String value) {
        if (value == null) {
            return null;
        }
        // One replace can't fill runs of three or more commas, because matches don't overlap.
        // "a,,,b" becomes "a,-,,b" on the first pass and "a,-,-,b" on the second, hence the loop.
        while (value.contains(",,")) {
            value = value.replace(",,", ",-,");
        }
        // Edge fields have only one comma, so they are handled apart: ",a," becomes "-,a,-".
        if (value.startsWith(",")) {
            value = String.format("-%s", value);
        }
        if (value.endsWith(",")) {
            value = String.format("%s-", value);
        }
        return value;
    }

    /**
     * 获取系统一级菜单
     */
    public void getSystemSetting(AmbaRequestCallback callback) {
        // The answer arrives as EVENT_GET_PRIMARY_MENU_ITEM in onChannelEvent, which then starts
        // the second-menu chain.
        ambaCmdModel.getPrimaryMenuItem(AMBA_GET_SYSTEM_SETTING_LIST, callback);
    }

    /**
     * 获取系统二级菜单
     */
    public void getSystemSecondMenuItem(String cmdParam, AmbaRequestCallback callback) {
        // An empty item name fails through the callback without contacting the device.
        if (TextUtils.isEmpty(cmdParam)) {
            callback.failure();
            return;
        }
        ambaCmdModel.getSecondMenuItem(AMBA_GET_SYSTEM_SETTING_LIST, cmdParam, callback);
    }

    /**
     * 设置参数
     */
    public void setCurParameter(String item_param, String item_value, AmbaRequestCallback callback) {
        // Both parts must be non-empty, or failure() is called and nothing is sent. The result
        // returns as EVENT_SET_CUR_PARAMETER.
        if (TextUtils.isEmpty(item_param) | TextUtils.isEmpty(item_value)) {
            callback.failure();
            return;
        }
        ambaCmdModel.setCurParameter(AMBA_GET_SYSTEM_SETTING_LIST, item_param, item_value, callback);
    }

    /**
     * 格式化sd卡
     */
    public void formatSD(AmbaRequestCallback callback) {
        // Success is shown by the EVENT_FORMAT_SD handler; failure is shown through the callback.
        ambaCmdModel.formatSD(callback);
    }

    /**
     * 恢复出厂设置
     */
    public void resetFactory(AmbaRequestCallback callback) {
        // Completion arrives as EVENT_RESET_FACTORY, which returns the activity to the home
        // screen.
        ambaCmdModel.resetFactory(callback);
    }

    /**
     * 获取wifi的信息，当前密码和ssid
     */
    public void getWifiSetting(AmbaRequestCallback callback) {
        ambaCmdModel.getWifiSetting(callback);
    }

    /**
     * 重新设置wifi的密码和ssid
     */
    public void setWifiSetting(String ssid, String password, AmbaRequestCallback callback) {
        // Unlike the other setters, empty input returns without calling the callback.
        if (TextUtils.isEmpty(ssid) | TextUtils.isEmpty(password)) {
            return;
        }
        ambaCmdModel.setWifiSetting(ssid, password, callback);
    }

    /**
     * NO selects the message and the OK action. 1 shows the date-time text and does nothing on OK,
     * 2 restores factory settings, and 3 formats the SD card. Any other value gives an empty
     * message and no action.
     */
    public void showDeviceDialog(int NO, String title) {
        CustomDialog.Builder tDialog = new CustomDialog.Builder(ambaDeviceSettingActivity);
        String strMsg = "";

        // 设置Message文本
        switch (NO) {
            case 1: {
                strMsg = ambaDeviceSettingActivity.getString(R.string.set_datetime);
            }
            break;
            case 2: {
                strMsg = ambaDeviceSettingActivity.getString(R.string.restore_tip);
            }
            break;
            case 3: {
                strMsg = ambaDeviceSettingActivity.getString(R.string.format_tip);
            }
            break;
            default:
                strMsg = "";
                break;
        }
        tDialog.setMessage(strMsg);

        //先把标题换了
        title = LanguageUtil.getInstance().replaceLocaleString(title);

        tDialog.setTitle(title);
        // 设置确定按钮
        tDialog.setPositiveButton(ambaDeviceSettingActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (NO) {

                    case 1: {
                    }
                    break;
                    case 2: {
                        resetFactory(new AmbaRequestCallback() {
                            @Override
                            public void failure() {

                            }

                            @Override
                            public void success() {

                            }
                        });
                    }
                    break;
                    case 3: {
                        formatSD(new AmbaRequestCallback() {
                            @Override
                            public void failure() {
                                Toast.makeText(ActionCamApp.getContext(), ambaDeviceSettingActivity.getResources().getString(R.string.format_sd_failure), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void success() {

                            }
                        });
                    }
                    break;
                    default:
                        break;
                }

                // The dialog closes once the request is sent; the outcome comes later through
                // channel events or the callback.
                dialog.dismiss();
            }
        });

        // 设置“否”按钮
        tDialog.setNegativeButton(ambaDeviceSettingActivity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel clears the activity's isSettingMenuItem flag so another item can
                        // be selected; OK leaves the flag as it is.
                        ambaDeviceSettingActivity.isSettingMenuItem = false;
                        dialog.dismiss();
                    }
                });

        tDialog.create().show();
    }

    // 拉二级菜单
    private String[] itemNames, itemValues;

    /**
     * Empty after each primary-menu reply, then replaced by the rows AmbaSettingUtil builds once
     * every option list is in.
     */
    public ArrayList<SettingItemModel>  settingItemModels ;

    /**
     * Second-menu options keyed by item name. The menu is complete when the map's size equals
     * itemNames.length.
     */
    private HashMap<String, String[]> secondMenuItem;

    /**
     * Name whose options were last requested. Second-menu replies are filed under it and ignored
     * while it is null.
     */
    private String curRequestName;

    /**
     * Scans itemNames for the first name missing from secondMenuItem and requests its options; if
     * none is missing, nothing is sent. Needs itemNames and secondMenuItem set by a primary-menu
     * reply first. The callback is empty, so the chain moves on only through the reply event.
     */
    public void selfGetSecondMenuItem() {
        int index = 0;
        while (index < itemNames.length) {
            curRequestName = itemNames[index];
            if (!secondMenuItem.containsKey(curRequestName)) {
                break;
            }
            index++;
        }
        // 所有二级菜单都已获取
        if (index >= itemNames.length) {
            return;
        }
        getSystemSecondMenuItem(curRequestName, new AmbaRequestCallback() {
            @Override
            public void failure() {

            }

            @Override
            public void success() {

            }
        });
    }

}
