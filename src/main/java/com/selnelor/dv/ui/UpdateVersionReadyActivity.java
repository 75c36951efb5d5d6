/*
 * Shows the firmware version that is ready to install and lets the user either go on to send it or
 * cancel. onCreate fills in the version text and starts a background thread that calls
 * getSdCardInfo and getBatteryInfo on G.dv. The send button goes on only when
 * WifiUtils.getWifiRemoteIp returns CameraParmeras.CAMERA_HOST; otherwise it shows a toast and
 * opens the system Wi-Fi settings.
 */
package com.selnelor.dv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.localimage.utils.ToastUtils;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.wifi.WifiUtils;

import java.util.Locale;

public class UpdateVersionReadyActivity extends AppCompatActivity {

    ImageView icBack;
    ImageView centerLogo;
    ImageView ivSave;
    RelativeLayout layoutTitle;
    VideoView centerPoint;
    TextView updateFirmVersionText;
    Button sendFirm;
    Button sendFirmCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_version_ready_activity);
        ButterKnife.bind(this);
        // For Chinese, the version name comes before the version_name label, and for other
        // languages after it. For a name V2 this gives "V2 " + label versus label + " V2", each on
        // a second line after "\r\n".
        if (Locale.getDefault().getLanguage().equals("zh")) {
            updateFirmVersionText.setText(getResources().getString(R.string.check_newest_cam_firm) + "\r\n" + CameraParmeras.UpdateFirmVersionName + " " + getResources().getString(R.string.version_name));
        } else {
            updateFirmVersionText.setText(getResources().getString(R.string.check_newest_cam_firm) + "\r\n" + getResources().getString(R.string.version_name) + " " + CameraParmeras.UpdateFirmVersionName);
        }

        // The two calls run on a new thread so they do not hold up onCreate; nothing in this class
        // reads their results.
        new Thread() {
            @Override
            public void run() {
                super.run();
                G.dv.getSdCardInfo();
                G.dv.getBatteryInfo();
            }
        }.start();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.send_firm:
                // On a match, UpdateSendFirmActivity opens on top of this screen, which is not
                // finished and so stays in the back stack.
                if (WifiUtils.getWifiRemoteIp(this).equals(com.selnelor.dv.ui.config.CameraParmeras.CAMERA_HOST))
                    startActivity(new Intent(this, UpdateSendFirmActivity.class));
                else {
                    ToastUtils.show(this, getString(R.string.connect_camera_network));
                    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                }
                break;
            case R.id.send_firm_cancel:
                finish();
                break;
        }
    }


}
