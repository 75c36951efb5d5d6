/*
 * Shows the camera's device settings as a list. onCreate finds the views and calls addData, which
 * shows a progress dialog, creates the AmbaDeviceSettingPresenter, links a Wi-Fi disconnect to
 * presenter.disconnect() and requests the system settings; if that request fails, the page closes
 * through exitCameraPage. initRecycleView takes the built rows and each item's option list and
 * installs the adapter with its tap and switch handlers. notifyData writes a newly applied value
 * into the presenter's settingItemModels. The tap handlers and notifyData share isSettingMenuItem
 * and currentClickItemName: a tap records the item name, and notifyData uses that name to find the
 * row and then clears both.
 */
package com.ralvelix.ui.setting.device_setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvelix.base.IjkBaseActivity;
import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.ui.LanguageUtil;
import com.ralvelix.ui.setting.AmbaSettingUtil;
import com.callario.xtugo.R;
import com.selnelor.dv.setting.AboutCameraActivity;
import com.selnelor.dv.ui.model.SettingItemModel;

import java.util.ArrayList;
import java.util.HashMap;

public class AmbaDeviceSettingActivity extends IjkBaseActivity {

    ImageView icBack;
    RecyclerView recyModel;
    private AmbaDeviceSettingAdapter ambaDeviceSettingAdapter;
    private AmbaDeviceSettingPresenter ambaDeviceSettingPresenter;
    /**
     * Name of the row last tapped or toggled; notifyData finds the row to update by this name and
     * afterwards resets it to null.
     */
    private String currentClickItemName = null;
    /**
     * Busy flag that causes further taps to be ignored while a dialog or change is under way.
     * Every branch of the tap handler clears it, except a new value chosen in the selection
     * dialog, which stays flagged until notifyData runs.
     */
    public boolean isSettingMenuItem = false;
    /**
     * First visible row, saved before a change is sent so the list can scroll back to it after
     * success.
     */
    public int curFirstPosition = 0;
    TextView modeSetTv;
    TextView deviceSetTv;
    public LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amba_device_setting);
        initView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each time the activity comes back from being stopped, a new presenter is made and the
        // disconnect listener is registered again so that it calls the new instance.
        ambaDeviceSettingPresenter = new AmbaDeviceSettingPresenter(AmbaDeviceSettingActivity.this);
        setWifiDisconnectListener(() -> ambaDeviceSettingPresenter.disconnect());
    }

    private void initView() {
        icBack = findViewById(R.id.ic_back);
        modeSetTv = findViewById(R.id.mode_set_tv);
        recyModel = findViewById(R.id.amba_system_recy_model);
        deviceSetTv = findViewById(R.id.device_set_tv);

        icBack.setOnClickListener(view -> {
            finish();
        });
        modeSetTv.setText(getString(R.string.device_set));
        deviceSetTv.setVisibility(View.INVISIBLE);
        addData();
    }


    /**
     * value is the raw value: the matching row stores the localized text as outValue and the raw
     * text as currentValue. If the list is null or empty, the method returns early and leaves
     * isSettingMenuItem and currentClickItemName unchanged.
     */
    public void notifyData(String value) {
        Log.d("yunqi_debug", "notifyData: " + currentClickItemName);
        if (ambaDeviceSettingPresenter.settingItemModels == null || ambaDeviceSettingPresenter.settingItemModels.size() == 0) {
            Log.e("yunqi_debug", "notifyData: settingItemModels is null");
            return;
        }
        for (SettingItemModel currentSettingItemModel : ambaDeviceSettingPresenter.settingItemModels) {
            if (!currentSettingItemModel.getItemName().equals(this.currentClickItemName)) {
                continue;
            }
            currentSettingItemModel.setOutValue(LanguageUtil.getInstance().replaceLocaleString(value));
            currentSettingItemModel.setCurrentValue(value);
            // Switch rows already show their new state on screen, so only text and arrow rows need
            // a redraw.
            if (currentSettingItemModel.getType() != 3) {
                this.ambaDeviceSettingAdapter.notifyDataSetChanged();
            }
            break;
        }
        this.isSettingMenuItem = false;
        this.currentClickItemName = null;
    }

    public void initRecycleView(ArrayList<SettingItemModel> mDatas, HashMap<String, String[]> deviceSettingItem) {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyModel.setLayoutManager(layoutManager);
        ambaDeviceSettingAdapter = new AmbaDeviceSettingAdapter(this, mDatas);
        recyModel.setAdapter(ambaDeviceSettingAdapter);
        // The adapter attaches row clicks only to rows that are not switches, so only those reach
        // this handler.
        ambaDeviceSettingAdapter.setOnItemClickListener(position -> {
            if (isSettingMenuItem) {
                return;
            }
            isSettingMenuItem = true;
            // itemsTemp holds the raw option values, and strEnters holds their localized forms at
            // the same indexes.
            String[] itemsTemp = deviceSettingItem.get(mDatas.get(position).getItemName());
            String currentValue = mDatas.get(position).getCurrentValue();
            currentClickItemName = mDatas.get(position).getItemName();
            // A row with no option list or no current value cannot open a chooser, so the busy
            // flag is released and nothing else happens.
            if (itemsTemp == null | currentValue == null) {
                isSettingMenuItem = false;
                return;
            }
            String[] strEnters = new String[itemsTemp.length];
            String cmdLocalStr = currentValue;
            cmdLocalStr = LanguageUtil.getInstance().replaceLocaleString(cmdLocalStr);

            for (int i = 0; i < itemsTemp.length; i++) {
                String s = itemsTemp[i];
                strEnters[i] = LanguageUtil.getInstance().replaceLocaleString(s);
            }
            // These five item names open their own flows instead of the option list, and each one
            // releases the busy flag right away.
            if (currentClickItemName.equals("WiFi")) {
                ambaDeviceSettingPresenter.getWifiSetting(new AmbaRequestCallback() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void failure() {

                    }
                });
                isSettingMenuItem = false;
            } else if (currentClickItemName.equals("Time Set")) {
                // The numbers 1, 2 and 3 tell the presenter which device dialog to show: time set,
                // factory reset or SD card format.
                this.ambaDeviceSettingPresenter.showDeviceDialog(1, currentClickItemName);
                isSettingMenuItem = false;
            } else if (currentClickItemName.equals("Factory Reset")) {
                this.ambaDeviceSettingPresenter.showDeviceDialog(2, currentClickItemName);
                isSettingMenuItem = false;
            } else if (currentClickItemName.equals("Format SD")) {
                this.ambaDeviceSettingPresenter.showDeviceDialog(3, currentClickItemName);
                isSettingMenuItem = false;
            } else if (currentClickItemName.equals("Information")) {

                Intent intent = new Intent(this, AboutCameraActivity.class);
                startActivity(intent);

                isSettingMenuItem = false;
            } else {
                AmbaSettingUtil ambaSettingUtil = new AmbaSettingUtil();
                // The dialog puts the check mark on the option whose localized text equals the
                // localized current value.
                ambaSettingUtil.showSelectItemDialog(AmbaDeviceSettingActivity.this, strEnters, getString(R.string.device_set), cmdLocalStr, (parent, view, position1, id) -> {
                    // position1 indexes itemsTemp directly, so the raw value, not the localized
                    // label, is compared and sent. Picking the value already set only releases the
                    // busy flag.
                    if (currentValue.equals(itemsTemp[position1])) {
                        isSettingMenuItem = false;
                        return;
                    }
                    if (layoutManager != null) {
                        curFirstPosition = layoutManager.findFirstVisibleItemPosition();
                    }
                    this.ambaDeviceSettingPresenter.setCurParameter(this.currentClickItemName, itemsTemp[position1], new AmbaRequestCallback() {
                        @Override
                        public void success() {
                            if (layoutManager != null) {
                                // runOnUiThread makes the scroll run on the main thread, whichever
                                // thread calls success().
                                runOnUiThread(() -> {
                                    layoutManager.scrollToPositionWithOffset(curFirstPosition, 0);
                                });
                            }
                        }

                        @Override
                        public void failure() {

                        }
                    });
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        isSettingMenuItem = false;
                        dialogInterface.dismiss();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        isSettingMenuItem = false;
                    }
                });
            }
        });
        // Switch changes do not check the busy flag. They record the item name and send ON or OFF
        // only when the new state differs from the stored value, so a switch that matches the
        // model sends nothing.
        ambaDeviceSettingAdapter.setOnItemSwitchChangeListener((position, isOpen) -> {
            this.currentClickItemName = mDatas.get(position).getItemName();
            String value = isOpen ? "ON" : "OFF";
            if (!mDatas.get(position).getCurrentValue().equals(value)) {
                this.ambaDeviceSettingPresenter.setCurParameter(this.currentClickItemName, (isOpen ? "ON" : "OFF"), new AmbaRequestCallback() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void failure() {

                    }
                });
            }
        });
    }

    private void addData() {
        Log.d("yunqi_debug", "addData: device setting");
        showProgressDialog();
        ambaDeviceSettingPresenter = new AmbaDeviceSettingPresenter(this);
        setWifiDisconnectListener(() -> ambaDeviceSettingPresenter.disconnect());
        // success() does nothing here. On failure, exitCameraPage is called with the presenter to
        // leave the page.
        ambaDeviceSettingPresenter.getSystemSetting(new AmbaRequestCallback() {
            @Override
            public void success() {
            }

            @Override
            public void failure() {
                exitCameraPage("getSystemSetting error", ambaDeviceSettingPresenter);
                Log.d("yunqi_debug", "onFailure: getSystemSetting");
            }
        });
    }

}
