/*
 * Shows the app's own version and a second version string, and lets the user check for an app
 * update. onCreate binds the logo fields, fills the texts once, and sets the logos in the same way
 * as AboutCameraActivity, except that the fallback name is always the same. A tap on the
 * check-update text fetches server info on a new background thread. That thread posts the outcome
 * to a main-thread Handler, which either opens DownloadActivity with the info or shows a
 * network-failure toast.
 */
package com.selnelor.dv.setting;

import androidx.appcompat.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.ResultResIDUtils;
import com.selnelor.dv.updateapp.DownloadActivity;
import com.selnelor.dv.updateapp.UpgradeManager;
import com.ralrovo.util.CameraInforLocalDataUtils;

public class AboutClientActivity extends AppCompatActivity {
    ImageView logoIconClient;
    ImageView logoMainClient;
    TextView clientName;
    /**
     * Message codes sent from the update-check thread to the handler.
     */
    private static final int MSG_GET_SERVER_INFO_SUCCESS = 0x1001;
    private static final int MSG_GET_SERVER_INFO_FAILED = 0x1002;

    private PackageManager packageManager;
    private PackageInfo packageInfo;
    /**
     * Written by the worker thread before it sends the success message, then read by the handler
     * when it builds the DownloadActivity intent.
     */
    private String serverInfo;
    private TextView textClientVersion;
    private TextView textBuildDate;
    private TextView textCheckUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_client);
        ButterKnife.bind(this);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(false);
        }
        // Must be assigned before setTextViews below, which reads it.
        packageManager = getPackageManager();

        // Runs before setTextViews and the listener setup, which both use these views.
        findViews();
        setTextViews();
        textCheckUpdate.setOnClickListener(clickListener);
        logoIconClient.setImageResource(ResultResIDUtils.getInstance().resultID(5, 0));

        int mainID = ResultResIDUtils.getInstance().resultID(5, 1);
        // When resultID returns -1001, the image is hidden and a fixed name is shown in its place.
        if(mainID!=-1001){
            logoMainClient.setImageResource(mainID);
        }else {
            logoMainClient.setVisibility(View.GONE);
            clientName.setVisibility(View.VISIBLE);
            clientName.setText("Supremo Conquest");
        }
    }

    /**
     * The action bar's up arrow simply closes this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    private void findViews() {
        textClientVersion = findViewById(R.id.textClientVersion);
        textBuildDate =  findViewById(R.id.textBuildDate);
        textCheckUpdate =  findViewById(R.id.textCheckUpdate);
    }

    /**
     * Nothing is written unless versionName has a '-' after its first character, e.g.
     * "2.3.1-release" shows "2.3.1".
     */
    private void setTextViews() {
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String ver = packageInfo.versionName;
            int toIdx = ver.indexOf('-');
            if (toIdx > 0) {
                String displayVer = ver.substring(0, toIdx);
                textClientVersion.setText(displayVer);
                // For non-Amba devices the build-date text shows CameraParmeras.VersionNo;
                // otherwise it shows the stored camera version up to its last '.'.
                if (!CameraParmeras.IsAmbaDevice){
                    textBuildDate.setText(CameraParmeras.VersionNo);
                }else {
                    String cameraVersion = CameraInforLocalDataUtils.getInstance().getCameraInfors().getSoftversion();
                    // Expects the stored version to contain a '.', e.g. "1.05.7" becomes "1.05";
                    // substring(0, -1) would throw StringIndexOutOfBoundsException.
                    String softversion = cameraVersion.substring(0,cameraVersion.lastIndexOf("."));
                    textBuildDate.setText(softversion);
                }
 
 
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The network call runs off the main thread, and each tap starts a fresh thread.
            new Thread(() -> {
                serverInfo = UpgradeManager.getServerInfo();
                // A null result is the only failure signal, and it selects the toast path.
                handler.sendEmptyMessage(serverInfo != null ? MSG_GET_SERVER_INFO_SUCCESS : MSG_GET_SERVER_INFO_FAILED);
            }).start();
        }
    };

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and can
     * start activities and show toasts.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_SERVER_INFO_SUCCESS: {
                    Intent intent = new Intent(AboutClientActivity.this, DownloadActivity.class);
                    intent.putExtra("ServerInfo", serverInfo);
                    startActivity(intent);
                    break;
                }
                case MSG_GET_SERVER_INFO_FAILED: {
                    ToastManager.displayToast(AboutClientActivity.this, R.string.get_server_info_fail_check_network);
                    break;
                }
            }
            // Unknown codes are ignored apart from this call.
            super.handleMessage(msg);
        }
    };
}
