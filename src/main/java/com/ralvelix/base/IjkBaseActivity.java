/*
 * Base for camera pages that watches the Wi-Fi link and manages a shared progress dialog. onCreate
 * registers a WifiDisconnectReceiver only when Wi-Fi is on, and otherwise finishes at once. On a
 * DISCONNECTED status the receiver notifies the optional WifiDisconnectListener first, then routes
 * back to HomeActivity. Subclasses may show and dismiss the progress dialog from any thread, since
 * both calls hop to the UI thread. onDestroy dismisses the dialog and, only if a receiver was
 * registered, releases and unregisters it.
 */
package com.ralvelix.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ralvelix.socket.IChannelListener;
import com.ralvelix.ui.AmbaErrorDialogFragment;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;

public class IjkBaseActivity extends AppCompatActivity {
    /**
     * Stays null when Wi-Fi was off in onCreate, which is how onDestroy knows there is nothing to
     * unregister.
     */
    public WifiDisconnectReceiver disconnectReceiver;
    /**
     * Rebuilt on every showProgressDialog call; only the newest dialog is held here.
     */
    protected AlertDialog loadingDialog;
    protected static ScanResultReceiver scanResultReceiver;
    /**
     * Optional hook run before the jump back to HomeActivity; when null, only the navigation
     * happens.
     */
    private WifiDisconnectListener wifiDisconnectListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disconnectReceiver = new WifiDisconnectReceiver(this);
        // Registering only in this branch keeps registerReceiver and unregisterReceiver paired,
        // because the else branch nulls the field so onDestroy skips the unregister.
        if (disconnectReceiver.mHiWifiManager.isWifiEnabled()) {
            IntentFilter intent = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intent.addAction("com.callario.xtugo.DV_ISALIVE_ACTION");
            registerReceiver(disconnectReceiver, intent);
            // Only DISCONNECTED acts; every other status is ignored. The listener is called before
            // backHomeActivity starts the navigation.
            disconnectReceiver.setOnWifilistener(status -> {
                switch (status) {
                    case DISCONNECTED:
                        Log.d("yunqi_debug", "onWifiStateChanged: 网络断开了");
                        if(wifiDisconnectListener != null) {
                            wifiDisconnectListener.disconnect();
                        }
                        IjkBaseActivity.this.backHomeActivity();
                        break;
                    default:
                        break;
                }
            });
        } else {
            disconnectReceiver = null;
            finish();
        }
    }

    protected void setWifiDisconnectListener(WifiDisconnectListener wifiDisconnectListener) {
        this.wifiDisconnectListener = wifiDisconnectListener;
    }

    /**
     * The message is only logged; the dialog always shows the fixed init-failed string and
     * receives the listener. The DV connection flags are cleared before the dialog appears, so
     * code reading them afterwards sees no connected camera.
     */
    public void exitCameraPage(String message, IChannelListener listener) {
        Log.d("yunqi_debug", "exitCameraPage: " + message);
        DV.cameraInfors = null;
        DV.IsConnectCamera = false;
        AmbaErrorDialogFragment dialogFragment = new AmbaErrorDialogFragment(getString(R.string.amba_init_failed), listener);
        dialogFragment.show(getSupportFragmentManager(), "amba_init_failed");
    }

    public void backHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        // With CLEAR_TOP, if HomeActivity is already in the task, the activities above it, this
        // one included, are finished rather than a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 自定义进度dialog
     * 只创建dialog，不显示
     *
     * @return dialog
     */
    @SuppressLint("InflateParams")
    protected AlertDialog initUniversalProgressDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_amba_progress, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog);
        builder.setCancelable(false);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void showProgressDialog() {
        runOnUiThread(() -> {
            // A dialog that is still showing is dismissed before the field is overwritten, so a
            // second call never leaves an unreachable dialog on screen.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = initUniversalProgressDialog();
            loadingDialog.show();
            // Orientation stays locked while the dialog is up. Only dismissProgressDialog unlocks
            // it again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        });
    }

    public void dismissProgressDialog() {
        // The showing check and the dismiss both run on the UI thread, after any posted show.
        runOnUiThread(() -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                // Rotation is unlocked only when a dialog was actually showing, so a dismiss with
                // nothing shown leaves the orientation as it was.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still open at teardown so it does not outlive its activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (disconnectReceiver != null) {
            // release runs before unregisterReceiver, and the field is nulled afterwards, so a
            // repeated teardown finds null and does nothing.
            disconnectReceiver.release();
            unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }

    }


    public class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo netWInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (netWInfo != null) {
                    NetworkInfo.DetailedState netState = netWInfo.getDetailedState();

                    switch (netState) {
                        case DISCONNECTED:
                            if(wifiDisconnectListener != null) {
                                wifiDisconnectListener.disconnect();
                            }
                            IjkBaseActivity.this.backHomeActivity();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Single callback fired from the disconnect path, before the return to HomeActivity.
     */
    public interface WifiDisconnectListener {
        void disconnect();
    }
}
