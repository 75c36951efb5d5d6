/*
 * Connects the settings screen to a camera-specific settings model. View requests are forwarded
 * through SettingModelManage.getModel(). Results come back through the inner
 * SSettingModelCallback, which relays each one to the ISSetting view given to setView; results
 * that arrive with no view attached are dropped. The Wi-Fi edit dialog and the about screen are
 * posted to a Handler bound to the thread that builds the presenter, so the presenter is expected
 * to be created on the main thread. The dialog's OK button sends the edited name and password to
 * the model's setWiFi.
 */
package com.ralrovo.ui.setting;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.callario.xtugo.R;
import com.ralrovo.Interface.ISSetting;
import com.ralrovo.Interface.ISSettingModelCallBack;
import com.ralrovo.base.BaseSSActivity;
import com.ralrovo.bean.SSWiFiInfo;
import com.ralrovo.bean.SSecondItemBean;
import com.ralrovo.bean.SSettingItemBean;
import com.ralrovo.ui.SSCameraAboutActivity;
import com.ralrovo.util.HttpRequestUtils;
import com.ralrovo.widget.SSDialog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * description ：SigmasStar设置的主要功能全部实现的地方
 */

public class SSettingPresenter {
    private final static String TAG = "SSettingPresenter";
    private BaseSSActivity activity;
    /**
     * Built once in the constructor from the stored camera type, and every model call in this
     * class goes through it.
     */
    private SettingModelManage settingModelManage;
    private ISSetting settingView;//view消息通知
    /**
     * The no-argument Handler binds to the looper of the constructing thread, and posting to it
     * runs dialog and activity work on that thread.
     */
    private Handler mainHandler = new Handler();

    public SSettingPresenter(BaseSSActivity activity) {
        this.activity = activity;
        // The callback is created before any view is attached. setView can still be called later
        // because each callback method reads settingView at the moment a result arrives.
        settingModelManage = new SettingModelManage(new SSettingModelCallback());
    }


    public void setView(ISSetting view) {
        settingView = view;
    }

    /**
     * Relays every model result to the current view. The null check in each method turns results
     * that arrive before setView, or after setView(null), into no-ops.
     */
    class SSettingModelCallback implements ISSettingModelCallBack {
        @Override
        public void getWifiSucc(SSWiFiInfo wifiInfo, String name) {
            if (settingView == null) {
                return;
            }
            settingView.getWifiSucc(wifiInfo, name);
        }

        @Override
        public void setWiFiSucc(String response) {
            if (settingView == null) {
                return;
            }
            settingView.setWiFiSucc(response);
        }

        @Override
        public void formatSDSucc(String response) {
            if (settingView == null) {
                return;
            }
            settingView.formatSDSucc(response);
        }

        @Override
        public void resetSucc(String response) {
            if (settingView == null) {
                return;
            }
            settingView.resetSucc(response);
        }

        @Override
        public void getSecondMenuItemSucc(SSecondItemBean secondItemBean, String name) {
            if (settingView == null) {
                return;
            }
            settingView.getSecondMenuItemSucc(secondItemBean, name);
        }

        @Override
        public void setCurParamSucc(String response, String name, String value) {
            if (settingView == null) {
                return;
            }
            settingView.setCurParamSucc(response, name, value);
        }

        @Override
        public void getPrimaryMenuItemSucc(ArrayList<SSettingItemBean> primaryList) {
            if (settingView == null) {
                return;
            }
            settingView.getPrimaryMenuItemSucc(primaryList);
        }

        /**
         * Every failed request arrives here, so the view has only the method string to tell the
         * requests apart.
         */
        @Override
        public void getDataError(Exception e, String method) {
            if (settingView == null) {
                return;
            }
            settingView.getDataError(e, method);
        }

        @Override
        public void loadCameraInfoSucc() {
            if (settingView == null) {
                return;
            }
            settingView.loadCameraInfoSucc();
        }
    }

    /**
     * A null message is ignored rather than passed on to the activity's toast.
     */
    public void showToastTip(String str) {
        if (str == null) {
            return;
        }
        activity.showToast(str);
    }

    /**
     * noContentText is read as an SSID and a suffix joined by an underscore. Only the SSID part is
     * shown for editing, and the suffix is re-appended when OK is pressed.
     */
    public void showWiFiDialog(String titleText, String noContentText, String pwdContentText, HttpRequestUtils.StringCallBack callBack) {
        // If either text is null, the method returns before anything is posted, so no dialog
        // appears.
        if (noContentText == null | pwdContentText == null) {
            return;
        }
        // 在主线程中显示对话框
        mainHandler.post(() -> {

            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.layout_dialog_ss_wifi, null, false);
            TextView title = view.findViewById(R.id.ss_dialog_title);
            EditText ssidText = view.findViewById(R.id.ss_dialog_wifi_ssid_edit);
            EditText pwdText = view.findViewById(R.id.ss_dialog_wifi_password_edit);
            Button tv_cancel = view.findViewById(R.id.ss_dialog_wifi_cancel);
            Button tv_ok = view.findViewById(R.id.ss_dialog_wifi_ok);

            title.setText(titleText);
            // For "Cam_01" the split gives ssidName "Cam" and no "01". Only the first two pieces
            // are used, so "My_Cam_01" yields "My" and "Cam".
            String[] split = noContentText.split("_");
            String ssidName = split[0];
            String no = split[1];
            ssidText.setText(ssidName);
            ssidText.setSelection(ssidName.length() > 0 ? ssidName.length() - 1 : 0);

            pwdText.setText(pwdContentText);
            pwdText.setSelection(pwdContentText.length() > 0 ? pwdContentText.length() - 1 : 0);

            AlertDialog dialog = SSDialog.createSSDialog(activity, view, true, null);

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = ssidText.getText().toString();
                    String password = pwdText.getText().toString();
                    // The original suffix is re-attached, e.g. "Cam" + "_" + "01" gives "Cam_01".
                    // The dialog stays open after OK, and the result comes back through
                    // setWiFiSucc or getDataError.
                    name = name + "_" + no;
                    settingModelManage.getModel().setWiFi(name, password);
                }
            });
            ssidText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                // After each edit, every character that is not an ASCII letter is removed, e.g.
                // "Cam 1!" becomes "Cam". Writing the filtered text back triggers this watcher
                // again. The second pass finds nothing to strip, so the equals check ends the
                // cycle.
                @Override
                public void afterTextChanged(Editable s) {
                    String editStr = ssidText.getText().toString();
                    String regex = "[^a-zA-Z]";
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(s);
                    String trim = m.replaceAll("").trim();
                    if (!editStr.equals(trim)) {
                        ssidText.setText(trim);
                        // Places the cursor after the last kept letter once the text has been
                        // replaced.
                        ssidText.setSelection(trim.length());
                    }
                }
            });
            dialog.show();
        });
    }

    /**
     *  跳转到关于页面
     */
    public void dumpToInformation() {
        // Posted so the activity start runs on the handler's thread, even when this method is
        // called from another thread.
        mainHandler.post(() -> {
            SSCameraAboutActivity.startSSCameraAboutActivity(activity);
        });
    }


    /**
     * This method and the ones below only forward to the model. Results arrive later through
     * SSettingModelCallback. When no camera info was stored, the model's methods do nothing, and
     * no result ever arrives.
     */
    public void getWiFi(String name) {
        settingModelManage.getModel().getWifi(name);
    }

    public void formatSD() {
        settingModelManage.getModel().formatSD();
    }

    public void reset() {
        settingModelManage.getModel().reset();
    }

    public void setCurParam(String workMode, String itemName, String itemValue) {
        settingModelManage.getModel().setCurParam(workMode, itemName, itemValue);
    }

    public void getSecondMenuItem(String workMode, String name) {
        settingModelManage.getModel().getSecondMenuItem(workMode, name);
    }

    public void getPrimaryMenuItem(String workMode, String name) {
        settingModelManage.getModel().getPrimaryMenuItem(workMode, name);
    }

    public void loadCameraInfo() {
        settingModelManage.getModel().loadCameraInfo();
    }
}
