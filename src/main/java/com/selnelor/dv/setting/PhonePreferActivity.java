/*
 * Hosts the phone-side settings screen and starts camera firmware updates from it. onCreate
 * creates an UpgradePresenter with this activity as its callback, sets up a custom action bar with
 * a back control, stores itself in the static mContext, and shows SettingsFragment. The fragment
 * links the sound-prompt checkbox to G.dv.prefer and opens the privacy agreement. Its update item
 * reads the stored model name and soft version and passes them to the presenter.
 * toUpdateTheCamera, the UpgradeInterface callback, records the update details in CameraParmeras
 * and opens UpdateVersionReadyActivity.
 */
package com.selnelor.dv.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.callario.xtugo.R;
import com.selnelor.UpdateManager.UpgradeInterface;
import com.selnelor.UpdateManager.UpgradePresenter;
import com.selnelor.UpdateManager.model.UpgradeModel;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.UpdateVersionReadyActivity;
import com.selnelor.dv.ui.config.CameraParmeras;

/**
 * This activity enables user to set preference in DV parameters.
 */
public class PhonePreferActivity extends Activity implements UpgradeInterface{
    private static final String TAG = "PhonePreferActivity";
    /**
     * Static so the static nested fragment can reach it; each onCreate replaces it, so it belongs
     * to the most recently created activity.
     */
    private static UpgradePresenter upgradePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the fragment's update item can be clicked, because its listener calls
        // this presenter.
        upgradePresenter = new UpgradePresenter(this,this);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            ActionBar.LayoutParams actionbarLayout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER);
            // Inflated without a parent, then given MATCH_PARENT, centred layout params when it is
            // set as the custom view.
            View actionView = LayoutInflater.from(this).inflate(R.layout.setting_actionbar,null);
            actionBar.setCustomView(actionView,actionbarLayout);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // Assigned before the fragment is added, because the fragment builds its intents with this
        // context.
        mContext = this;
        // The back control is in the custom action bar view set above, not in the content, so this
        // lookup relies on that view being in place.
        findViewById(R.id.actionback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // There is no setContentView; the fragment becomes the whole content area.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    /**
     * Holds the latest activity instance for the static fragment and for toUpdateTheCamera.
     */
    private static Context mContext ;

    static public  class SettingsFragment extends PreferenceFragment {
        private CheckBoxPreference cbpSoundPrompt;
        private HiListPreference lpPreviewVideo;
        private HiListPreference lpDownloadVideo;
        private Preference setting_privacy_agreement;
        private Preference UpdateVersion;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.photopreferences);
            // The checkbox starts from the in-memory G.dv.prefer.soundPrompt value.
            cbpSoundPrompt = (CheckBoxPreference) findPreference("sound_prompt");
            cbpSoundPrompt.setChecked(G.dv.prefer.soundPrompt);
            cbpSoundPrompt.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Returning true lets the checkbox accept and store the new state as well.
                    G.dv.prefer.soundPrompt = (boolean) newValue;
                    return true;
                }
            });



            //隐私协议
            setting_privacy_agreement = findPreference("setting_privacy_agreement");
            setting_privacy_agreement.setOnPreferenceClickListener((preference) -> {
                Intent intent = new Intent(mContext, PrivacyAgreementActivity.class);
                startActivity(intent);
                // Returning false leaves the click open to the preference's default handling.
                return false;
            });

            //版本信息
            UpdateVersion = findPreference("update_version");
            UpdateVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Missing keys give empty strings, and those empty strings are still passed to
                    // the presenter.
                    SharedPreferences sp = getActivity().getSharedPreferences("modelNameAndSoftVersion", Activity.MODE_PRIVATE);
                    String modelName = sp.getString("modelName","");
                    String softVersion = sp.getString("softVersion","");
                    sp.getBoolean("isAmba", Boolean.parseBoolean(""));

                    upgradePresenter.gotoUpdateTheCamera(modelName,softVersion);
                    return false;
                }
            });
        }
    }

    @Override
    public void toUpdateTheCamera(UpgradeModel upgradeModel) {
        SharedPreferences sp = getSharedPreferences("modelNameAndSoftVersion", Activity.MODE_PRIVATE);
        // Boolean.parseBoolean("") is false, so a missing key counts as non-Amba.
        boolean isAmba = sp.getBoolean("isAmba", Boolean.parseBoolean(""));
        // A null model stops here without changing CameraParmeras.
        if (upgradeModel == null){return;}
        // Both branches set the same three CameraParmeras fields and open the same screen; they
        // differ only in the order of the assignments.
        if (isAmba){
            CameraParmeras.CurrentCameraNeedUpdate = true;
            CameraParmeras.UpdateFirmSource = upgradeModel.updateFilePath;
            CameraParmeras.UpdateFirmVersionName = upgradeModel.updateVersionName;
            Intent intent = new Intent(mContext, UpdateVersionReadyActivity.class);
            startActivity(intent);
        }else {
            CameraParmeras.CurrentCameraNeedUpdate = true;
            CameraParmeras.UpdateFirmVersionName = upgradeModel.updateVersionName;
            CameraParmeras.UpdateFirmSource = upgradeModel.updateFilePath;
            Intent intent = new Intent(mContext, UpdateVersionReadyActivity.class);
            startActivity(intent);
        }
    }
}
