/*
 * Singleton that drives the camera settings screens: option-list dialogs, confirm dialogs for
 * actions that carry no value (time sync, factory reset, SD format), a Wi-Fi name and password
 * editor, and update prompts. Each change is sent to the camera through HttpProxy on its own new
 * thread, so the UI never blocks on the network. The result comes back as a message to the shared
 * handler, which closes the shared progress dialog and may show a toast. Model changes also post a
 * MessageEventModel on EventBus, and plain device changes call the static OnSetFinishListener. The
 * set methods overwrite mContext and the handler reads it later, so the context of the most recent
 * call is the one used.
 */
package com.selnelor.dv.ui.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.dlg.CustomDialog;
import com.selnelor.dv.dlg.CustomDialogStr;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.setting.AboutCameraActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui._interface.GetWifiInforListener;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.model.MessageEventModel;
import com.selnelor.dv.ui.model.SettingItemModel;

import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

public class SetDataUIUtils {
    /**
     * Written by each set or show method that starts a request, and read later on the handler's
     * thread for resources and for starting HomeActivity. When two requests overlap, the one that
     * started last decides which context is used.
     */
    private Context mContext;

    private SetDataUIUtils() {

    }

    /**
     * The single progress dialog used by showProgressDialog and dismissProgressDialog. Any
     * replacement is dismissed first, so at most one of them is on screen.
     */
    private AlertDialog loadingDialog;

    /**
     * Kept from create until cancel, so showSelectItemDialog returns early while the dialog is on
     * screen and never stacks a second one.
     */
    private CustomDialogStr modeDialog = null;
    /**
     * Works the same way as modeDialog, but for device parameter lists shown by
     * showDeviceSelectItemDialog.
     */
    private CustomDialogStr settingDialog = null;

    /**
     * Receives the chosen value after a device parameter was set successfully. It is called on the
     * worker thread, not the main thread.
     */
    public interface OnSetFinishListener {
        void onItemClick(String value);
    }

    /**
     * Static, so the last registered listener is the one called, whichever caller set it.
     */
    public static OnSetFinishListener mOnSetFinishListener;

    public static void setOnSetFinishListener(OnSetFinishListener mOnSetFinishListener) {
        SetDataUIUtils.mOnSetFinishListener = mOnSetFinishListener;
    }

    private static SetDataUIUtils instance;

    /**
     * The instance is created lazily on the first call. The handler field is built then, so the
     * first call must come from a thread that has a Looper.
     */
    public static SetDataUIUtils getInstance() {
        if (instance == null) {
            synchronized (SetDataUIUtils.class) {
                if (instance == null) {
                    instance = new SetDataUIUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Shows a list of model parameter values with the current one marked. Picking a different
     * value shows the progress dialog and sends the value with type 0, so a success posts event
     * code 3 carrying the position. The position lets the receiver update the right row.
     */
    public void showSelectItemDialog(Context mContext, final String[] itemValue, String title, final String cdmStr, String CurrentValue, final int position) {
        // Guards against a second list opening on a double tap while the first is still visible.
        if (modeDialog != null && modeDialog.isShowing()) {
            return;
        }

        final String actionStr = CurrentValue;
        CustomDialogStr.Builder builder = new CustomDialogStr.Builder(mContext);
        builder.setTitle(title);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clears the reference so the next call is not blocked by a dialog that is already
                // gone.
                modeDialog = null;
            }
        });


        builder.setCurSelected(actionStr);
        builder.setEntres(itemValue, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                                    long id) {
                // Picking the value that is already active sends nothing. The list stays open and
                // no progress dialog appears.
                if (!itemValue[index].equals(actionStr)) {
                    showProgressDialog(mContext);
                    setModelData(cdmStr, itemValue[index], mContext, 0, position);
                }
            }
        });


        modeDialog = builder.create();
        // Back or cancel also clears the reference, the same as the cancel button does.
        modeDialog.setOnCancelListener((d) -> modeDialog = null);
        modeDialog.setCanceledOnTouchOutside(false);
        modeDialog.show();
    }

    /**
     * Device-level version of the list dialog. The chosen value goes through setDeviceData, which
     * reports to OnSetFinishListener instead of EventBus.
     */
    public void showDeviceSelectItemDialog(Context mContext, final String[] itemValue, String title, final String cmdStr, String CurrentValue) {
        if (settingDialog != null && settingDialog.isShowing()) {
            return;
        }
        final String actionStr = CurrentValue;
        CustomDialogStr.Builder builder = new CustomDialogStr.Builder(mContext);
        builder.setTitle(title);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                settingDialog = null;
            }
        });


        builder.setCurSelected(actionStr);
        builder.setEntres(itemValue, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                                    long id) {
                // A choice equal to CurrentValue is ignored, as in showSelectItemDialog.
                if (!itemValue[index].equals(actionStr)) {
                    showProgressDialog(mContext);
                    setDeviceData(cmdStr, itemValue[index], mContext);

                }
            }
        });


        settingDialog = builder.create();
        settingDialog.setCanceledOnTouchOutside(false);
        settingDialog.setOnCancelListener((d) -> settingDialog = null);
        settingDialog.show();
    }

    /**
     * Sends one parameter on a new thread. type 0 marks a list choice and type 1 a switch toggle.
     * On success it posts MessageEventModel code 3 (type 0) or 4 (type 1) with the position and
     * value, then sends message 0. On failure it sends message 1, and the handler then closes the
     * progress dialog.
     */
    private void setModelData(final String itemName, final String value, final Context mContext, final int type, final int position) {
        this.mContext = mContext;
        new Thread() {
            @Override
            public void run() {
                super.run();
                boolean ret = HttpProxy.setModelPamarsStr(value, itemName, type);
                Log.d("4543513213", "run:  ----------------------   设置   " + itemName + "       " + value);
                if (ret) {
                    // The event code tells subscribers which UI the change came from. For example,
                    // setDeviceSwtichData passes type 1, so this gives code 4.
                    MessageEventModel mEventModel = new MessageEventModel(type == 0 ? 3 : 4);
                    Log.d("4543513213", "run:  ----------------------   设置成功   " + itemName + "       " + value);
                    mEventModel.setPosition(position);
                    mEventModel.setSelectValue(value);
                    // The event is posted from the worker thread. Delivery follows each
                    // subscriber's EventBus thread mode.
                    EventBus.getDefault().post(mEventModel);
                    handler.sendEmptyMessage(0);
                } else {
                    Log.d("4543513213", "run:  ----------------------   设置失败   " + itemName + "       " + value);
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }


    /**
     * Builds the loading dialog for the current app type. The YINGYAN type uses its own layout
     * with an image that spins 360 degrees around its centre every 2000 ms, forever. Other types
     * use the plain layout. Neither back nor an outside touch can cancel it.
     */
    private AlertDialog initUniversalProgressDialog(Context context) {
        View view;

        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YINGYAN) {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_hisi_yingyan_progress, null, false);
            ImageView imageView = view.findViewById(R.id.yingyan_loading_image);
            RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(2000);//动画时间，如果数值太小会闪得很快
            rotateAnimation.setInterpolator(context, android.R.anim.linear_interpolator);
            rotateAnimation.setRepeatCount(Animation.INFINITE);//设置循环
            imageView.setAnimation(rotateAnimation);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_amba_progress, null, false);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog);
        builder.setCancelable(false);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    /**
     * Safe to call from any thread, because the dialog work is posted to the main Looper. An old
     * dialog still showing is dismissed before it is replaced, so it cannot be left without a
     * reference.
     */
    public void showProgressDialog(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = initUniversalProgressDialog(context);
            loadingDialog.show();
        });
    }

    public void dismissProgressDialog() {
        // The showing check and the dismiss both run on the main thread, after any posted show.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Receives the outcome codes from the worker threads. 0 is success and 1 is failure, and both
     * toast only for an SD format. 2 clears the saved Wi-Fi setup for the last device and returns
     * to HomeActivity. 3 is a successful time sync. Every code closes the progress dialog first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            switch (msg.what) {
                case 0:
                    Log.d("yingxinquanabc", "handleMessage:  -------------   ????");
                    // isFormatSd tells an SD-format result apart from an ordinary setting result,
                    // since both use codes 0 and 1.
                    if (isFormatSd)
                    Toast.makeText(ActionCamApp.getContext(), mContext.getResources().getString(R.string.format_sd_success), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    if (isFormatSd)
                        Toast.makeText(ActionCamApp.getContext(), mContext.getResources().getString(R.string.format_sd_failure), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    HiWifiManager manager = new HiWifiManager(mContext);
                    String ssid = manager.getLastConnectDeviceInfo();
                    // Clears the stored configuration and device record for the last connected
                    // SSID, then clears the activity stack back to HomeActivity.
                    manager.clearConfigure(ssid);
                    manager.removeDeviceInfo(ssid);
                    Intent intent = new Intent(mContext, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                    break;

                case 3:
                    Toast.makeText(ActionCamApp.getContext(), mContext.getResources().getString(R.string.synec_time), Toast.LENGTH_SHORT).show();
                    break;
            }
            // Cleared after every message, so one format result cannot make a later ordinary
            // setting show a format toast.
            isFormatSd = false;
        }
    };

    /**
     * Sends one device parameter on a new thread. On success it queues message 0 and then calls
     * OnSetFinishListener with the value, still on the worker thread. On failure it sends only
     * message 1.
     */
    private void setDeviceData(final String itemName, final String value, final Context mContext) {
        this.mContext = mContext;
        new Thread() {
            @Override
            public void run() {
                super.run();
                boolean ret = HttpProxy.setDevicePamarsStr(value, itemName);
                if (ret) {
                    handler.sendEmptyMessage(0);
                    if (mOnSetFinishListener != null) {
                        mOnSetFinishListener.onItemClick(value);
                    }
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Handles a tap on a device settings row. Type 1 rows are actions chosen by their command
     * string. Wi-Fi opens the editor, Time Set, Factory Reset and SD Format open confirm dialogs 1
     * to 3, and Information opens AboutCameraActivity. Type 2 rows fetch their allowed values off
     * the main thread and then show a list. Other types, and command strings not listed, do
     * nothing.
     */
    public void setDeviceData(final Context mContext, final SettingItemModel itemMode, Activity activity) {
        this.mContext = mContext;
        if (itemMode.getType() == 1) {
            Log.d("45413212222", "setDeviceData:  ----------------   " + itemMode.getCMDStr());
            if (itemMode.getCMDStr().equals("Wi-Fi")) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Starts the Wi-Fi read in the background. The map comes back through the
                        // listener set just below.
                        SetDataUtils.getInstance().getWifiInfor();
                    }
                }.start();

                SetDataUtils.getInstance().setGetWifiInforListener(new GetWifiInforListener() {
                    @Override
                    public void getWifiIsFinish(TreeMap<String, String> tempMap) {
                        // The editor opens only when the camera returned both the SSID and the
                        // key. Otherwise nothing is shown.
                        if (tempMap.containsKey("wifissid") && tempMap.containsKey("wifikey")) {
                            // Runs on the main Looper of the given context, after 500 ms, because
                            // the listener may be called on a background thread.
                            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    String SSID_title = (getSSid(tempMap.get("wifissid")));
                                    String pswValue = (tempMap.get("wifikey"));
                                    // The lengths of the editable title and the password become
                                    // fixed rules that the editor checks on apply.
                                    int SSID_TITLE_Length = SSID_title.length();
                                    int PSW_Length = tempMap.get("wifikey").length();
                                    String SSID = tempMap.get("wifissid");
                                    showWifiSetDialog(mContext, SSID_TITLE_Length, PSW_Length, SSID_title, pswValue, SSID);
                                }
                            }, 500);

                        }
                    }
                });
            } else if (itemMode.getCMDStr().equals("Time Set")) {
                showDeviceDialog(1, itemMode.getItemName(), mContext);
            } else if (itemMode.getCMDStr().equals("Factory Reset")) {
                showDeviceDialog(2, itemMode.getItemName(), mContext);
            } else if (itemMode.getCMDStr().equals("SD Format")) {
                showDeviceDialog(3, itemMode.getItemName(), mContext);
            } else if (itemMode.getCMDStr().equals("Information")) {
                Intent mIntent = new Intent(mContext, AboutCameraActivity.class);
                mContext.startActivity(mIntent);
            }
        } else if (itemMode.getType() == 2) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // A null result means no list is available, and in that case no dialog
                    // appears.
                    String[] itemvalue = SetDataUtils.getInstance().getDeviceSupportParms(itemMode.getCMDStr());
                    if (itemvalue != null) {
                        // Dialogs must be shown on the UI thread, so the activity posts the
                        // display back from the worker.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDeviceSelectItemDialog(mContext, itemvalue, itemMode.getItemName(), itemMode.getCMDStr(), itemMode.getCurrentValue());
                            }
                        });
                    }
                }
            }.start();
        }
    }

    public void getWifiInformation() {


    }

    /**
     * Returns the SSID up to its last underscore, which is the part the user may edit. For
     * example, "Cam_01" gives "Cam" and "A_B_C" gives "A_B". A name with no underscore is returned
     * whole.
     */
    public String getSSid(String s) {
        int p = s.lastIndexOf("_");
        if (p == -1) {
            return s;
        }
        return s.substring(0, p);
    }

    /**
     * Edits the Wi-Fi name and password. Apply is refused with a toast unless the title keeps
     * exactly SSID_TITLE_Length characters and the password exactly PSW_Lenth. For example, with
     * title "Cam" and password "12345678", "Dog" passes but "Dogs" does not.
     */
    private void showWifiSetDialog(Context mContext, int SSID_TITLE_Length, int PSW_Lenth, String SSID_title, String pswValue, final String SSID) {
        Dialog mDialog = new Dialog(mContext);
        View view1 = LayoutInflater.from(mContext).inflate(R.layout.dialog_modify_wifi, null);
        mDialog.setContentView(view1);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window dialogWindow = mDialog.getWindow();
        lp.copyFrom(dialogWindow.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mDialog.show();
        // The window attributes are applied after show(), so the wrap-content size takes effect on
        // the shown window.
        dialogWindow.setAttributes(lp);
        mDialog.setCancelable(false);
        Button confir = view1.findViewById(R.id.btnDialogApply);
        Button cancel = view1.findViewById(R.id.btnDialogCancel);
        final EditText SSIDED = view1.findViewById(R.id.etSSID);
        final EditText PSWED = view1.findViewById(R.id.etPassword);

        SSIDED.setText(SSID_title);
        PSWED.setText(pswValue);
        confir.setEnabled(true);
        confir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SSIDED.getText().length() != SSID_TITLE_Length) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.wifi_ssid_tips_1) + SSID_TITLE_Length + mContext.getResources().getString(R.string.wifi_ssid_tips_2), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (PSWED.getText().length() != PSW_Lenth) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.wifi_psd_tips_1) + PSW_Lenth + mContext.getResources().getString(R.string.wifi_psd_tips_2), Toast.LENGTH_SHORT).show();
                    return;
                }

                String newTitle = SSIDED.getText().toString();
                String pwds = PSWED.getText().toString();
                // The suffix is kept by replacing the title at the start of the full SSID: "Cam_01"
                // with title "Cam" edited to "Dog" gives "Dog_01". Only that leading part is
                // replaced.
                String newSSID = newTitle + SSID.substring(SSID_title.length());
                // Sends the change and closes the dialog at once. No result is reported back to
                // this editor.
                setDeviceWiFi(newSSID, pwds);
                mDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Used for switch rows. Type 1 makes a success post event code 4. No progress dialog is shown
     * here, but the handler still calls dismissProgressDialog, which does nothing when none is
     * showing.
     */
    public void setDeviceSwtichData(final SettingItemModel itemModel, final String value, Context mContext, int position) {
        setModelData(itemModel.getCMDStr(), value, mContext, 1, position);
    }

    /**
     * Asks for confirmation before an action with no value. type 1 is time sync, 2 is factory
     * reset and 3 is SD format. Any other type shows an empty message. OK passes the same type on
     * to setNoValueDevice.
     */
    public void showDeviceDialog(final int type, String title, final Context mContext) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        String message = "";
        if (type == 1) {
            message = mContext.getString(R.string.set_datetime);
        } else if (type == 2) {
            message = mContext.getString(R.string.restore_tip);
        } else if (type == 3) {
            message = mContext.getString(R.string.format_tip);
        }
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(mContext.getString(R.string.ok),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set only when the user confirms the format.
                        if (type == 3) {
                            isFormatSd = true;
                        }
                        setNoValueDevice(type, mContext);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(mContext.getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Set only between a confirmed format and the next handler message, which clears it.
     */
    boolean isFormatSd = false;

    /**
     * Sends the action code on a new thread. A successful time sync (type 1) leads to message 3
     * and its toast. Any other success leads to message 0, and any failure to message 1.
     */
    public void setNoValueDevice(final int type, final Context mContext) {
        this.mContext = mContext;
        new Thread() {
            @Override
            public void run() {
                super.run();
                boolean ret = HttpProxy.setDevicePamarsStrNoValue(type);
                if (ret) {
                    if (type == 1) {
                        Log.d("4543513213   ", "run: 同步时间成功    -           - ------ - -- -     " + type);
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Sends the new SSID and password through G.dv on a new thread. The result is not checked, and
     * no handler message is sent.
     */
    private void setDeviceWiFi(final String SSID, final String PSW) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Log.d("78524210", "run:  ---------------------  设置wifi");
                G.dv.setWifiSsidPassword(SSID, PSW);
            }
        }.start();
    }

    /**
     * Asks whether to update. OK only posts MessageEventModel code 1, leaving the subscribers to
     * start the update. The platform AlertDialog buttons close the dialog themselves.
     */
    public void showUpdateDialog(final Context mContext, final boolean isDownload) {
        this.mContext = mContext;
        android.app.AlertDialog.Builder update = new android.app.AlertDialog.Builder(mContext);
        update.setTitle(mContext.getResources().getString(R.string.update_dialog_remind))
                .setMessage(mContext.getResources().getString(R.string.update_dialog_message))
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EventBus.getDefault().post(new MessageEventModel(1));

                    }
                }).setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        update.setCancelable(false);
        update.create();
        update.show();
    }

    /**
     * Update prompt with a "don't show again" checkbox. Cancel saves that choice if it is ticked,
     * then opens HomeActivity for Type 0 or MainActivity for Type 1, and nothing for other values.
     * OK closes the prompt and calls showNormalUpdateProgress.
     */
    public void showNormalUpdateDialog(final Context mContext, final int Type) {
        this.mContext = mContext;
        android.app.AlertDialog.Builder update = new android.app.AlertDialog.Builder(mContext);
        // 引入窗口配置文件
        final View view = View.inflate(mContext, R.layout.update_dialog_layout, null);
        update.setView(view);
        update.setCancelable(false);
        update.create();
        // show() builds and shows the dialog from the builder. The button handlers dismiss the
        // dialog it returns.
        final Dialog dialog = update.show();
        Button cancel = view.findViewById(R.id.cancel);
        Button ok = view.findViewById(R.id.ok);
        final CheckBox checkBox = view.findViewById(R.id.dialog_check);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    // Saved only on Cancel, so ticking the box and pressing OK stores nothing.
                    SharedPreferencesUtils.getInstance(mContext).saveDataNeitherShow(true);
                }
                dialog.dismiss();
                if (Type == 0) {
                    Intent i = new Intent();
                    i.setClass(mContext, HomeActivity.class);
                    mContext.startActivity(i);
                } else if (Type == 1) {
                    Intent i = new Intent();
                    i.setClass(mContext, MainActivity.class);
                    mContext.startActivity(i);
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showNormalUpdateProgress(mContext);
            }
        });
    }

    public void showNormalUpdateProgress(final Context context) {
        new Thread() {
            @Override
            public void run() {
                super.run();
            }
        }.start();
    }
}
