/*
 * Lists the setting items of one work mode and lets the user change them. The mode name and a
 * preview-data object come in the launching Intent, and the preview data goes back as the activity
 * result. addData, run on create and again on restart, shows a progress dialog, creates a
 * presenter and requests the mode's primary menu. The rows are shown through initRecycleView over
 * the models given to setSettingItemModels. A tap records the row name and asks for its second
 * menu, and notifyData later writes the chosen value into that row.
 */
package com.ralvelix.ui.setting.mode_setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvelix.base.IjkBaseActivity;
import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.ui.LanguageUtil;
import com.ralvelix.ui.preview.AmbaPreviewDate;
import com.ralvelix.ui.setting.device_setting.AmbaDeviceSettingActivity;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.model.SettingItemModel;

import java.util.ArrayList;
import java.util.List;

public class AmbaWorkSettingActivity extends IjkBaseActivity {

    /**
     * Intent extra key for the work mode; addData calls exitCameraPage when it is empty.
     */
    public static final String AMBA_PRIMARY_SETTING_PAGE_MODE = "amba_setting_page_mode";

    ImageView icBack;
    TextView modeSetTv;

    public LinearLayoutManager layoutManager;
    public String workMode;
    public AmbaPreviewDate ambaPreviewDate;

    RecyclerView recyModel;
    private AmbaWorkSettingAdapter ambaWorkSettingAdapter;

    private AmbaWorkSettingPresenter ambaWorkSettingPresenter;

    private ArrayList<SettingItemModel> settingItemModels = new ArrayList<>();

    TextView deviceSetTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amba_work_setting);
        initView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ambaWorkSettingPresenter = new AmbaWorkSettingPresenter(this);
        setWifiDisconnectListener(() -> ambaWorkSettingPresenter.disconnect());
        addData();
    }

    private void initView() {

        icBack = findViewById(R.id.ic_back);
        modeSetTv = findViewById(R.id.mode_set_tv);
        recyModel = findViewById(R.id.amba_work_recy_model);
        deviceSetTv = findViewById(R.id.device_set_tv);

        icBack.setOnClickListener(view -> finish());
        modeSetTv.setText(LanguageUtil.getInstance().replaceLocaleString(G.dv.Strmode));

        deviceSetTv.setOnClickListener(view -> {

            Intent intent = new Intent(this, AmbaDeviceSettingActivity.class);
            startActivity(intent);

        });

        addData();
    }

    /**
     * Name of the row being changed; it is set on tap, and notifyData updates only the row with
     * this name.
     */
    public String currentClickItemName = null;
    /**
     * Blocks further taps while one item is being fetched or set; notifyData clears it.
     */
    public boolean isSettingMenuItem = false;
    public int curFirstPosition = 0;

    /**
     * The row's display value is localized while the raw value is kept as its current value. For
     * "Resolution", and for the row the presenter names for this workMode, the preview data is
     * updated and re-set as the result. The flag and name are cleared even when no row matched.
     */
    public void notifyData(String value) {
        Log.d("yunqi_debug", "notifyData: " + currentClickItemName);
        String currentRequestParam = ambaWorkSettingPresenter.currentRequestParam(workMode);
        List<SettingItemModel> tmpSettingItemModels = settingItemModels;
        for (SettingItemModel item : tmpSettingItemModels) {
            if (item.getItemName().equals(currentClickItemName)) {

                item.setOutValue(LanguageUtil.getInstance().replaceLocaleString(value));
                item.setCurrentValue(value);

                if(item.getItemName().equals("Resolution")){
                    ambaPreviewDate.setResolutionString(item.getOutValue());
                    Intent intent = new Intent();
                    intent.putExtra("amba_preview_save_date", ambaPreviewDate);
                    setResult(RESULT_OK, intent);
                }

                if(item.getItemName().equals(currentRequestParam)){
                    ambaPreviewDate.setFastSettingText(item.getOutValue());
                    Intent intent = new Intent();
                    intent.putExtra("amba_preview_save_date", ambaPreviewDate);
                    setResult(RESULT_OK, intent);
                }

                runOnUiThread(() -> ambaWorkSettingAdapter.notifyDataSetChanged());
                // Only the first row with the clicked name is updated.
                break;
            }
        }
        isSettingMenuItem = false;
        currentClickItemName = null;
    }

    /**
     * The adapter keeps the list reference current at this call, so setSettingItemModels must come
     * first for a new list to appear. primaryMenuName is captured for every later tap.
     */
    public void initRecycleView(String primaryMenuName) {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyModel.setLayoutManager(layoutManager);
        ambaWorkSettingAdapter = new AmbaWorkSettingAdapter(this, settingItemModels);
        recyModel.setAdapter(ambaWorkSettingAdapter);

        ambaWorkSettingAdapter.setOnItemClickListener(new AmbaWorkSettingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Taps are ignored while a previous selection is pending; the callback is empty,
                // so nothing here resets the flag on failure.
                if (!isSettingMenuItem) {
                    currentClickItemName = settingItemModels.get(position).getItemName();
                    isSettingMenuItem = true;
                    ambaWorkSettingPresenter.getSecondMenuItem(primaryMenuName, settingItemModels.get(position).getItemName(), new AmbaRequestCallback() {
                        @Override
                        public void failure() {

                        }

                        @Override
                        public void success() {

                        }
                    });
                }
            }
        });
    }

    public void setSettingItemModels(ArrayList<SettingItemModel> settingItemModels) {
        this.settingItemModels = settingItemModels;
    }

    private void addData() {
        showProgressDialog();
        workMode = getIntent().getStringExtra(AMBA_PRIMARY_SETTING_PAGE_MODE);
        ambaPreviewDate = getIntent().getParcelableExtra("amba_preview_save_date");
        // The preview data is set as the result at once, so leaving without changes still returns
        // it.
        Intent intent = new Intent();
        intent.putExtra("amba_preview_save_date", ambaPreviewDate);
        setResult(RESULT_OK, intent);

        if (TextUtils.isEmpty(workMode)) {
            exitCameraPage("take param workMode error", ambaWorkSettingPresenter);
            Log.d("yunqi_debug", "addData: " + workMode);
        } else {
            Log.d("yunqi_debug", "addData: workMode: " + workMode);
        }
        ambaWorkSettingPresenter = new AmbaWorkSettingPresenter(this);
        setWifiDisconnectListener(() -> ambaWorkSettingPresenter.disconnect());

        ambaWorkSettingPresenter.getPrimaryMenuItem(workMode, new AmbaRequestCallback() {

            @Override
            public void failure() {
                // A failed primary-menu request leaves the page.
                exitCameraPage("getPrimaryMenuItem error", ambaWorkSettingPresenter);
                Log.d("yunqi_debug", "onFailure: getPrimaryMenuItem");
            }

            @Override
            public void success() {

            }
        });
    }
}
