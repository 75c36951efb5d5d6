/*
 * Shows the camera's "System" settings as a list and sends each change through SSettingPresenter,
 * which reports back through the ISSetting callbacks in this class. initRecycle builds the list
 * and adapter, and addData creates the presenter and starts the first load. The loaded list
 * arrives in getPrimaryMenuItemSucc and refills itemList, which is shared with the adapter.
 * Selection rows open a choice dialog, switch rows send ON or OFF, and click rows run Wi-Fi, SD
 * format, factory reset or the information screen.
 */
package com.ralrovo.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.callario.xtugo.R;
import com.ralrovo.Interface.ISSetting;
import com.ralrovo.base.BaseSSActivity;
import com.ralrovo.bean.SSListDialogRecycleItemBean;
import com.ralrovo.bean.SSWiFiInfo;
import com.ralrovo.bean.SSecondItemBean;
import com.ralrovo.bean.SSettingItemBean;
import com.ralrovo.data.SSFileUtils;
import com.ralrovo.util.CameraInforLocalDataUtils;
import com.ralrovo.util.HttpRequestUtils;
import com.ralrovo.util.SystemBarTintManager;
import com.ralrovo.widget.SSDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SSDeviceSettingActivity extends BaseSSActivity implements ISSetting {
    public static final String TAG = SSDeviceSettingActivity.class.getSimpleName();
    /**
     * Mode name passed with every presenter request from this screen, so every menu and value read
     * or written here belongs to "System".
     */
    private static final String curMode = "System";
    Toolbar ss_device_setting_tool;
    RecyclerView ss_device_setting_recycle;

    private SettingRecycleAdapter adapter;

    private SSettingPresenter presenter;
    ArrayList<SSettingItemBean> itemList;

    /**
     * switch的开关列表
     */
    private static final String[] supportSwitchType = new String[]{
            "Inversion Mode",
            "Date Stamp",
            "Brand Stamp",
            "Key Tone",
            "Cap Tone",
            "Power Tone",
            "Remote Control",
            "Face Detection",
            "Grid",
            "Auto Sync Time",
            "Voice Control",
    };

    /**
     * Opens this screen with a plain intent and no extras, and nothing is returned to the caller.
     */
    public static void startSSDeviceSettingActivity(Context context) {
        Intent intent = new Intent(context, SSDeviceSettingActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onProgressCancelListener(DialogInterface dialog) {

    }
    @Override
    public void initView() {
        SystemBarTintManager.initWindowBar(this);
        ButterKnife.bind(this);
        setSupportActionBar(ss_device_setting_tool);

        initRecycle();

    }

    @Override
    public void addData() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            String actionBarTitle = getString(R.string.ss_device_setting);
            actionBar.setTitle(actionBarTitle);
        }

        presenter = new SSettingPresenter(this);
        presenter.setView(this);

        requestList();
    }

    /**
     * 设置列表
     */
    private void initRecycle() {
        // Without the recycler view, no list or adapter is created; updateList checks for the
        // missing adapter and stops.
        if (ss_device_setting_recycle == null) return;
        itemList = new ArrayList<>();

        ss_device_setting_recycle.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SettingRecycleAdapter(itemList, new SettingRecycleAdapter.OnSettingItemClickListener() {
            @Override
            public void onItemClick(SettingRecycleAdapter.SettingItemType type, String name) {
                // SELECT rows ask the presenter for the row's second-level options, which come
                // back in getSecondMenuItemSucc as a choice dialog.
                if (type == SettingRecycleAdapter.SettingItemType.SELECT) {
                    presenter.getSecondMenuItem(curMode,name);
                } else if (type == SettingRecycleAdapter.SettingItemType.CLICK) {
                    // CLICK rows are told apart only by name. Two spellings are accepted for Wi-Fi
                    // and for SD format, and a name matching none of the cases does nothing.
                    if (name.equals("Wi-Fi") ||
                            name.equals("WiFi")) {
                        presenter.getWiFi(name);
                    } else if (name.equals("SD Format") ||
                            name.equals("Format SD"))
                    {
                        // Formatting starts only from the confirm action of the tip dialog; the
                        // result comes back in formatSDSucc, or in getDataError with "formatSD".
                        SSDialog.showMessageTipDialog(SSDeviceSettingActivity.this, SSFileUtils.getInstance().changeStr(name),
                                SSDeviceSettingActivity.this.getString(R.string.ss_to_format_sd), v -> presenter.formatSD());
                    } else if (name.equals("Factory Reset")) {
                        //重置恢复到出厂设置
                        SSDialog.showMessageTipDialog(SSDeviceSettingActivity.this,SSFileUtils.getInstance().changeStr(name),
                                SSDeviceSettingActivity.this.getString(R.string.ss_to_reset), v -> presenter.reset());
                    } else if (name.equals("Information")) {
                        // A null cache means camera info has not been loaded yet, so the progress
                        // dialog stays up until loadCameraInfoSucc opens the information screen.
                        if (CameraInforLocalDataUtils.getInstance().getCameraInfors() == null){
                            showProgressDialog();
                            presenter.loadCameraInfo();
                        }else {
                            presenter.dumpToInformation();
                        }
                    }
                }
            }

            @Override
            public void onItemSwitch(String name, int adapterPosition, boolean isChecked) {
                Log.d(TAG, "onItemSwitch: " + String.format("name:%s, isChecked:%s", name, isChecked));
                // The switch state is sent as "ON" or "OFF", and the reply goes to
                // setCurParamSucc, which reloads the list on success.
                String value = isChecked ? "ON" : "OFF";
                presenter.setCurParam(curMode, name, value);
            }
        });
        ss_device_setting_recycle.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, but true is returned for every item, so every menu
        // selection counts as consumed.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public int setContentRes() {
        return R.layout.activity_s_s_device_setting;

    }

    @Override
    public void requestList() {
        // The progress dialog shown here is dismissed in getPrimaryMenuItemSucc, whether or not a
        // list arrives.
        showProgressDialog();
        presenter.getPrimaryMenuItem(curMode,null);
    }

    @Override
    public void formatList(ArrayList<SSettingItemBean> list) {
        // Changes item types in place. A SWITCH item keeps its switch only if its name is in
        // supportSwitchType: a SWITCH named "Grid" stays a switch, while any other switch becomes
        // a SELECT row that opens a choice dialog. Other types are left alone, and a null list is
        // ignored.
        if (list == null) return;
        List<String> switchTypeStrings = Arrays.asList(supportSwitchType);
        for (SSettingItemBean item : list) {
            if (item.getType() == SettingRecycleAdapter.SettingItemType.SWITCH) {
                if (!switchTypeStrings.contains(item.getItemName())) {
                    item.setType(SettingRecycleAdapter.SettingItemType.SELECT);
                }
            }
        }
    }

    @Override
    public void updateList(String name) {
        // The name is not used: any successful change reloads the full list, and nothing happens
        // before initRecycle has made the adapter.
        if (adapter == null)return;
        requestList();
    }

    @Override
    public void getWifiSucc(SSWiFiInfo mSSWiFiInfo,String name) {
        // A null Wi-Fi result is dropped silently. Otherwise the presenter shows a dialog filled
        // with the current SSID and password, and the callback passed to it ignores both outcomes.
        if (mSSWiFiInfo != null){
            presenter.showWiFiDialog(SSFileUtils.getInstance().changeStr(name),
                    mSSWiFiInfo.getSSID(), mSSWiFiInfo.getPassword(), new HttpRequestUtils.StringCallBack() {
                        @Override
                        public void onSuccess(String response) {

                        }

                        @Override
                        public void onError(Exception error) {

                        }
                    });
        }
    }

    @Override
    public void setWiFiSucc(String result) {
        Log.e("info","wifi设置成功");
    }

    @Override
    public void formatSDSucc(String result) {
        showToast(getString(R.string.ss_format_success));
    }

    @Override
    public void resetSucc(String result) {
        backHomeActivity();
    }

    @Override
    public void getSecondMenuItemSucc(SSecondItemBean mSSecondItemBean,String name) {
        if (mSSecondItemBean == null) return;
        // Builds one dialog row per option, and a row is pre-selected when its text equals
        // curValue, so the camera's current value shows as chosen.
        ArrayList<SSListDialogRecycleItemBean> dataList = new ArrayList<>();
        for (String str : mSSecondItemBean.itemList) {
            SSListDialogRecycleItemBean mSSListDialogRecycleItemBean = new SSListDialogRecycleItemBean(str);
            if (mSSecondItemBean.curValue.equals(str)) {
                mSSListDialogRecycleItemBean.setSelected(true);
            }
            dataList.add(mSSListDialogRecycleItemBean);
        }
        SSDialog.showListDialog(SSDeviceSettingActivity.this, SSDialog.SSListDialogRecycleAdapter.TYPE_SHOW_ITEM.SETTING, SSFileUtils.getInstance().changeStr(name), dataList, selectedItem -> {
            showProgressDialog();
            presenter.setCurParam(curMode,name, selectedItem.getName());
        }, dialog -> {});
    }

    @Override
    public void setCurParamSucc(String result,String name, String value) {
        dismissProgressDialog();
        // The reply is trimmed before the comparison, so " Success\n" counts as success. Null or
        // any other text shows the failure toast and leaves the list unchanged.
        String temp = result == null ? null : result.trim();
        if (temp != null && temp.equals("Success")) {
            updateList(name);
        } else {
            showToast(getString(R.string.ss_set_failure));
        }
    }

    @Override
    public void getPrimaryMenuItemSucc(ArrayList<SSettingItemBean> list) {
        dismissProgressDialog();
        // A null list means the load failed and offers a retry. Otherwise types are fixed by
        // formatList before the list is refilled and the adapter is notified.
        if (list == null){
            requestListRetryDialog(this);
        }else {
            itemList.clear();
            formatList(list);
            itemList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    public void requestListRetryDialog(Context context) {
        // runOnUiThread lets a presenter callback call this from any thread. OK reloads through
        // requestList, Cancel closes the screen, and touches outside the dialog do not dismiss it.
        runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> requestList());
            builder.setNegativeButton(android.R.string.cancel, (dialog1, which) -> {
                dialog1.dismiss();
                finish();
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);

            dialog.setTitle(R.string.ss_retry);
            String message = getString(R.string.ss_retry_tip);
            dialog.setMessage(message);

            dialog.show();
        });
    }

    @Override
    public void getDataError(Exception e,String method) {
        // Only "formatSD" and "setCurParam" show a toast; every other method name just closes the
        // progress dialog. method must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (method){
            case "formatSD":
                showToast(getString(R.string.ss_format_failure));
                break;
            case  "setCurParam":
                Log.d(TAG, "setCurParam: " + e.getMessage());
                showToast(getString(R.string.ss_set_failure));
                break;
        }
        dismissProgressDialog();
    }

    @Override
    public void loadCameraInfoSucc() {
        // Camera info is now cached: the spinner goes before the information screen is opened.
        dismissProgressDialog();
        presenter.dumpToInformation();
    }
}
