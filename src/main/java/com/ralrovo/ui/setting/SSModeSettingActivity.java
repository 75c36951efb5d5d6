/*
 * Lists the settings of one camera work mode as choice rows and hands updated preview values back
 * to the activity that started it. The mode and an SSPreviewSaveInfo arrive in the intent, and
 * onCreate sets them as the default result. Each successful change in setCurParamSucc rewrites the
 * save info and the result. Lists and options flow through SSettingPresenter, which calls back
 * into the ISSetting methods here. The menu item opens SSDeviceSettingActivity, loading camera
 * info first when it is not cached.
 */
package com.ralrovo.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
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
import com.ralrovo.bean.SSPreviewSaveInfo;
import com.ralrovo.bean.SSWiFiInfo;
import com.ralrovo.bean.SSecondItemBean;
import com.ralrovo.bean.SSettingItemBean;
import com.ralrovo.data.SSFileUtils;
import com.ralrovo.util.CameraInforLocalDataUtils;
import com.ralrovo.util.SSExchangeWorkMode;
import com.ralrovo.util.SystemBarTintManager;
import com.ralrovo.widget.SSDialog;

import java.util.ArrayList;

public class SSModeSettingActivity extends BaseSSActivity implements ISSetting {
    /**
     * Intent extra key for the work mode; when the value is missing, addData closes the screen.
     */
    public static final String TAG_MODE_SETTING_WORK_MODE = "mode_setting_work_mode";
    private SettingRecycleAdapter adapter;
    Toolbar ss_mode_setting_tool;
    RecyclerView ss_mode_setting_recycle;
    // 页面展示列表数据
    ArrayList<SSettingItemBean> mSettingList;
    // 表示从哪个模式下进入的页面
    private String workMode;

    private SSettingPresenter presenter;
    private SSPreviewSaveInfo saveInfo;

    /**
     * Started for result with request code 0. The save info travels under the "ss_preview_save"
     * key, which onCreate reads back.
     */
    public static void startSSModeSettingActivity(Activity context, String workMode, SSPreviewSaveInfo saveInfo) {
        Intent intent = new Intent(context, SSModeSettingActivity.class);
        intent.putExtra(TAG_MODE_SETTING_WORK_MODE, workMode);
        intent.putExtra("ss_preview_save", saveInfo);
        context.startActivityForResult(intent, 0);
    }

    @Override
    protected void onProgressCancelListener(DialogInterface dialog) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SystemBarTintManager.initWindowBar(this);
        // The result is set before super.onCreate, so leaving without any change still hands the
        // incoming save info back under the same key. A missing extra gives an empty result
        // intent.
        Intent result = new Intent();

        if (getIntent() != null) {
            SSPreviewSaveInfo savedValue = getIntent().getParcelableExtra("ss_preview_save");
            if (savedValue != null) {
                this.saveInfo = savedValue;
                result.putExtra("ss_preview_save", savedValue);
            }
        }
        setResult(RESULT_OK, result);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);
        setSupportActionBar(ss_mode_setting_tool);
        initRecycle();
    }

    @Override
    public void addData() {
        workMode = getIntent().getStringExtra(TAG_MODE_SETTING_WORK_MODE);
        // finish only schedules the close, so the rest of this method still runs, including
        // requestList with a null mode.
        if (workMode == null) {
            finish();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            String actionBarTitle = SSFileUtils.getInstance().changeStr(workMode);
            actionBar.setTitle(actionBarTitle);
        }
        presenter = new SSettingPresenter(this);
        presenter.setView(this);
        requestList();
    }

    public void requestListRetryDialog(Context context) {
        // Same retry prompt as the device screen: OK reloads through requestList, Cancel finishes,
        // and outside touches are ignored.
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

    private void initRecycle() {
        if (ss_mode_setting_recycle == null) return;
        mSettingList = new ArrayList<>();
        ss_mode_setting_recycle.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SettingRecycleAdapter(mSettingList, new SettingRecycleAdapter.OnSettingItemClickListener() {
            @Override
            public void onItemClick(SettingRecycleAdapter.SettingItemType type, String name) {
                // Only SELECT rows react. formatList turns every row into SELECT, so every row
                // opens the choice dialog for its options in this mode.
                if (type == SettingRecycleAdapter.SettingItemType.SELECT) {
                    presenter.getSecondMenuItem(workMode, name);
                }
            }

            @Override
            public void onItemSwitch(String itemName, int position, boolean isChecked) {
                // Switch changes are only logged here, and no value is sent to the camera.
                Log.d(TAG, "onItemSwitch: " + String.format("name:%s, isChecked:%s", itemName, isChecked));
            }
        });
        ss_mode_setting_recycle.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ss_device_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_ss_device_setting) {
            // With no cached camera info, the info is loaded first and loadCameraInfoSucc opens
            // the device screen; otherwise it opens at once. Every item returns true.
            if (CameraInforLocalDataUtils.getInstance().getCameraInfors() == null){
                showProgressDialog();
                presenter.loadCameraInfo();
            }else {
                SSDeviceSettingActivity.startSSDeviceSettingActivity(this);
            }

        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public int setContentRes() {
        return R.layout.activity_s_s_mode_setting;

    }

    @Override
    public void requestList() {
        showProgressDialog();
        // requestList passes no item name, while updateList passes the name of the item that was
        // just changed.
        presenter.getPrimaryMenuItem(workMode,null);
    }

    @Override
    public void formatList(ArrayList<SSettingItemBean> list) {
        if (list == null) return;
        for (SSettingItemBean item : list) {
            // Every row is forced to SELECT, whatever type the presenter gave it, so this screen
            // shows no switch or click rows.
            item.setType(SettingRecycleAdapter.SettingItemType.SELECT);
        }
    }

    @Override
    public void updateList(String name) {
        if (adapter == null) return;
        // Unlike the device screen, the name of the changed item is passed on with the reload.
        showProgressDialog();
        presenter.getPrimaryMenuItem(workMode, name);
    }

    @Override
    public void getWifiSucc(SSWiFiInfo mSSWiFiInfo, String name) {

    }

    @Override
    public void setWiFiSucc(String result) {

    }

    @Override
    public void formatSDSucc(String result) {

    }

    @Override
    public void resetSucc(String result) {

    }

    @Override
    public void getSecondMenuItemSucc(SSecondItemBean mSSecondItemBean, String name) {
        // The name is needed for the EIS check and the dialog title, so a null name returns
        // without showing a dialog.
        if (mSSecondItemBean == null || name == null) return;
        ArrayList<SSListDialogRecycleItemBean> dataList = new ArrayList<>();
        for (String str : mSSecondItemBean.itemList) {
            SSListDialogRecycleItemBean mSSListDialogRecycleItemBean = new SSListDialogRecycleItemBean(str);
            if (mSSecondItemBean.curValue.equals(str)) {
                mSSListDialogRecycleItemBean.setSelected(true);
            }
            dataList.add(mSSListDialogRecycleItemBean);
        }
        // At 120p only one EIS option is offered: drop "ON" if it comes first, otherwise the second entry
        if (name.contains("EIS") && adapter.is120p() && dataList.size() >= 2) {
            // For example, options ["ON", "OFF"] drop index 0 and options ["OFF", "ON"] drop index
            // 1, and both cases leave ["OFF"].
            if (dataList.get(0).getName().equals("ON")) {
                dataList.remove(0);
            } else {
                dataList.remove(1);
            }
        }
        SSDialog.showListDialog(this, SSDialog.SSListDialogRecycleAdapter.TYPE_SHOW_ITEM.SETTING, SSFileUtils.getInstance().changeStr(name), dataList, selectedItem -> {
            // The progress dialog opened on a choice is closed in setCurParamSucc or getDataError.
            showProgressDialog();
            presenter.setCurParam(workMode, name, selectedItem.getName());
        }, dialog -> {});
    }

    @Override
    public void setCurParamSucc(String result, String name, String value) {
        // The progress dialog is closed on every reply. Replies other than "Success" show a failure toast.
        String temp = result == null ? null : result.trim();
        if (temp != null && temp.equals("Success")) {
            dismissProgressDialog();
            updateList(name);
            // The save info changes only after a confirmed success. A "Resolution" change updates
            // the resolution text, and a change to the mode's fast setting name, as given by
            // SSExchangeWorkMode, updates the fast setting value. The result is replaced either
            // way, so the caller receives the latest values when this screen closes.
            if (saveInfo != null) {
                if (name.equals("Resolution")) {
                    saveInfo.setResolutionString(SSFileUtils.getInstance().changeStr(value));
                }
                if (name.equals(SSExchangeWorkMode.getFastSettingCurParamName(workMode))) {
                    saveInfo.setFastSettingValue(SSFileUtils.getInstance().changeStr(value));
                }
                Intent result1 = new Intent();
                result1.putExtra("ss_preview_save", saveInfo);
                setResult(RESULT_OK, result1);
            }
        } else {
            dismissProgressDialog();
            showToast(getString(R.string.ss_set_failure));
        }
    }

    @Override
    public void getPrimaryMenuItemSucc(ArrayList<SSettingItemBean> list) {
        // A null list offers a retry. Otherwise the list is formatted before it replaces the
        // contents of the shared mSettingList.
        dismissProgressDialog();
        if (list == null) {
            requestListRetryDialog(this);
        } else {
            formatList(list);
            mSettingList.clear();
            mSettingList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getDataError(Exception e, String method) {
        // A failed "getPrimaryMenuItem" offers the retry dialog, a failed "setCurParam" shows a
        // toast, and any other name only closes the progress dialog. method must not be null,
        // because a switch on a null String throws NullPointerException.
        switch (method) {
            case "setCurParam":
                showToast(getString(R.string.ss_set_failure));
                break;
            case "getPrimaryMenuItem":
                requestListRetryDialog(this);
                break;
        }
        dismissProgressDialog();
    }

    @Override
    public void loadCameraInfoSucc() {
        dismissProgressDialog();
        // Reached after loadCameraInfo from the menu item, so the device screen opens once loading
        // is done.
        SSDeviceSettingActivity.startSSDeviceSettingActivity(this);
    }
}
