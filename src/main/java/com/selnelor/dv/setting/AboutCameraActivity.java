/*
 * Shows details of the connected camera and offers a firmware upgrade. onCreate binds the views,
 * sets the logo images from ResultResIDUtils, and shows a text name instead of the main logo when
 * none is available. onStart fills the text fields each time the screen becomes visible. For
 * non-Amba devices it uses a FirmwareInfo built from the shared G.dv.deviceAttr; for Amba devices
 * it uses the version stored by CameraInforLocalDataUtils. Tapping the upgrade text looks for
 * firmware matching the device, then opens the upgrade screen or shows a toast.
 */
package com.selnelor.dv.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.ResultResIDUtils;
import com.selnelor.dv.updateapp.FirmwareInfo;
import com.selnelor.dv.updateapp.UpgradeFirmwareActivity;
import com.selnelor.dv.updateapp.UpgradeManager;
import com.ralrovo.util.CameraInforLocalDataUtils;

public class AboutCameraActivity extends Activity {
    /**
     * These three fields are set by the generated ViewBinder during ButterKnife.bind, so they stay
     * package-private and are null until that call.
     */
    ImageView logoIconCamera;
    ImageView logoMainCamera;
    TextView aboutCameraName;
    /**
     * Rebuilt on every onStart for non-Amba devices, so it reflects G.dv.deviceAttr as it is when
     * the screen is shown.
     */
    private FirmwareInfo firmwareInfo;
    private TextView textDeviceChip;
    private TextView textDeviceSensor;
    private TextView textDeviceOS;
    private TextView textFirmwareVersion;
    private TextView textBuildDate;
    private TextView textUpgradeFirmware;
    private TextView textHardwareFeature;
    private TextView textAppVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_camera);
        // Must follow setContentView, because the binder looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(false);
        }

        // Must run before the listener is attached below, because textUpgradeFirmware is null
        // until findViews assigns it.
        findViews();
        textUpgradeFirmware.setOnClickListener(upgradeListener);

        // The icon is always set; only the main logo below has a fallback.
        logoIconCamera.setImageResource(ResultResIDUtils.getInstance().resultID(5, 0));
        int mainID = ResultResIDUtils.getInstance().resultID(5, 1);
        // When resultID returns -1001, the image is hidden and the name text is shown in its
        // place, with wording chosen by CURRENT_APP_TYPE.
        if(mainID!=-1001){
            logoMainCamera.setImageResource(mainID);
        }else {
            logoMainCamera.setVisibility(View.GONE);
            aboutCameraName.setVisibility(View.VISIBLE);
            // Types other than 4 and 5 get an empty name, so the view is visible but blank.
            if (CameraParmeras.CURRENT_APP_TYPE== 4){
                aboutCameraName.setText("Supremo Conquest");
            }else if (CameraParmeras.CURRENT_APP_TYPE== 5){
                aboutCameraName.setText("CaddxFPV");
            }else {
                aboutCameraName.setText("");
            }
        }
    }

 

    @Override
    protected void onStart() {
        // G.dv.deviceAttr must not be null here, since toString is called on it directly.
        Log.d("yunqi_debug", "onStart: "+ G.dv.deviceAttr.toString());
        // Refilling in onStart rather than onCreate means the texts are refreshed whenever the
        // user comes back, e.g. from the upgrade screen.
        if (!CameraParmeras.IsAmbaDevice){
            firmwareInfo = FirmwareInfo.getInstanceFromDeviceAttr(G.dv.deviceAttr);
            setTextViews(firmwareInfo);
        }else {
            String ver = CameraInforLocalDataUtils.getInstance().getCameraInfors().getSoftversion();
            // Splits the stored version at its last '.', e.g. "1.05.7" gives "1.05" as the version
            // and "7" as the build date. A version with no '.' gives no date, so the texts stay.
            int lastDot = ver.lastIndexOf(".");
            setAmbaTextViews(lastDot >= 0 ? ver.substring(0,lastDot) : ver, lastDot >= 0 ? ver.substring(lastDot+1) : null);
        }



        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * textAppVersion comes from the id textAppVer; every other field matches its id name.
     */
    private void findViews() {
        textDeviceChip = findViewById(R.id.textDeviceChip);
        textDeviceSensor = findViewById(R.id.textDeviceSensor);
        textDeviceOS = findViewById(R.id.textDeviceOS);
        textFirmwareVersion = findViewById(R.id.textFirmwareVersion);
        textBuildDate = findViewById(R.id.textBuildDate);
        textUpgradeFirmware = findViewById(R.id.textUpgradeFirmware);
        textHardwareFeature = findViewById(R.id.textHardwareFeature);
        textAppVersion = findViewById(R.id.textAppVer);
    }

    /**
     * Sets only the firmware version, build date and app version; the chip, sensor, OS and feature
     * texts keep their layout values for Amba devices.
     */
    private void setAmbaTextViews(String softversion, String softcreatedate) {
        if(textFirmwareVersion == null ||textBuildDate==null ||textAppVersion==null){
            return;
        }
        // Either string being empty leaves all three texts unchanged, including the app version;
        // the single | evaluates both checks, which gives the same result as || here.
        if(TextUtils.isEmpty(softversion) |TextUtils.isEmpty(softcreatedate)){
            return;
        }
        textFirmwareVersion.setText(softversion);
        textBuildDate.setText(softcreatedate);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String ver = pInfo.versionName;
            // Only the part before the first '-' is shown, e.g. "2.3.1-release" shows "2.3.1"; a
            // name with no '-', or one that starts with '-', leaves the text as it was.
            int toIdx = ver.indexOf('-');
            if (toIdx > 0) {
                String displayVer = ver.substring(0, toIdx);
                textAppVersion.setText(displayVer);
            }

        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package, and any texts already set above stay in
            // place.
            e.printStackTrace();
        }
    }

    /**
     * A null info leaves every text unchanged; otherwise all six device fields are copied, then
     * the app version is trimmed as in setAmbaTextViews.
     */
    private void setTextViews(FirmwareInfo firmwareInfo) {
        if (firmwareInfo == null) {
            Log.d("yunqi_debug", "setTextViews: firmwareInfo null");
            return;
        }

        textDeviceChip.setText(firmwareInfo.chip);
        textDeviceSensor.setText(firmwareInfo.sensor);
        textDeviceOS.setText(firmwareInfo.OS);
        textHardwareFeature.setText(firmwareInfo.hardwareFeature);
        textFirmwareVersion.setText(firmwareInfo.firmwareVersion);
        textBuildDate.setText(firmwareInfo.buildDate);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String ver = pInfo.versionName;
            int toIdx = ver.indexOf('-');
            if (toIdx > 0) {
                String displayVer = ver.substring(0, toIdx);
                textAppVersion.setText(displayVer);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private final View.OnClickListener upgradeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Null and an empty array both mean no firmware matches this device.
            String[] matchedFirmware = UpgradeManager.getMatchedFirmware(AboutCameraActivity.this, G.dv.deviceAttr);
            if (matchedFirmware != null && matchedFirmware.length != 0) {
                // The intent carries no extras, so the upgrade screen gets nothing about the
                // matched firmware from here.
                Intent intent = new Intent(AboutCameraActivity.this, UpgradeFirmwareActivity.class);
                startActivity(intent);
            } else {
                //Toast message.
                ToastManager.displayToast(AboutCameraActivity.this, R.string.no_matched_firmware_found);
            }
        }
    };
}
