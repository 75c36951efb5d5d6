/*
 * Base activity that inflates the subclass layout, watches Wi-Fi connectivity, and offers shared
 * progress-dialog, toast, screen-size and immersive-mode helpers. onCreate runs setContentRes,
 * bindToNetwork, initView and addData in that order, so the subclass's views exist before its data
 * is added. A Wi-Fi callback is registered in onCreate and released in onDestroy. It sends the
 * user back to HomeNewActivity when Wi-Fi is lost, or when the refreshed device IP differs from
 * CameraParmeras.CAMERA_HOST. The helpers share one progressDialog and one toast, and the screen
 * orientation is locked while the dialog is showing.
 */
package com.ralrovo.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.wifi.WifiUtils;
import com.ralrovo.HomeNewActivity;
import com.ralrovo.Interface.IStartView;
import com.ralrovo.widget.SSDialog;

public abstract class BaseSSActivity extends AppCompatActivity implements IStartView {
    protected String TAG = "yunqi_debug";
    private Toast toast;
    /**
     * One dialog instance is shared by both showProgressDialog variants. Whichever variant runs
     * first while it is null decides which layout gets built, and dismissProgressDialog clears it
     * so the next call builds a fresh one.
     */
    private AlertDialog progressDialog;
    /**
     * Subclasses set this to true so that onWindowFocusChanged re-applies the immersive
     * full-screen flags.
     */
    protected boolean fullScreen = false; //界面是否是全屏展示
    ConnectivityManager connectivityManager;
    /**
     * Created only on API 21 and above, which is why onDestroy checks it for null before
     * unregistering.
     */
    ConnectivityManager.NetworkCallback networkCallback;

    protected void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = SSDialog.createProgressDialog(BaseSSActivity.this, this::onProgressCancelListener);
            progressDialog.setCanceledOnTouchOutside(false);
            // Back closes both the dialog and the activity, and returning true consumes the key;
            // other keys fall through to default handling. Outside touches are already ignored by
            // setCanceledOnTouchOutside(false).
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        progressDialog.dismiss();
                        finish();
                        return true;
                    }
                    return false;
                }
            });
        }
        runOnUiThread(() -> {
            // The isShowing check keeps repeated calls from showing the dialog again, and the
            // isFinishing check avoids showing it on an activity that is closing.
            if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
                progressDialog.show();
                Window window = progressDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // A dim amount of 0 leaves the screen behind the dialog undimmed. The orientation
                // is then locked so a rotation cannot recreate the activity under the open dialog;
                // dismissProgressDialog restores full-sensor orientation.
                lp.dimAmount = 0.0f;
                window.setAttributes(lp);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        });

    }

    protected void showProgressDialog(int progress) {
        if (progressDialog == null) {
            progressDialog = SSDialog.createProgressDialogHasText(BaseSSActivity.this, this::onProgressCancelListener);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        progressDialog.dismiss();
                        finish();
                        return true;
                    }
                    return false;
                }
            });
        }
        runOnUiThread(() -> {
            if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
                progressDialog.show();
                TextView tv_progress = progressDialog.findViewById(R.id.tv_progress);
                // The label is set on first show, so a progress of 42 renders as "42%".
                tv_progress.setText(progress + "%");
                Window window = progressDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount = 0.0f;
                window.setAttributes(lp);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            } else {
                TextView tv_progress = progressDialog.findViewById(R.id.tv_progress);
                tv_progress.setText(progress + "%");
            }
        });

    }

    /**
     * Only a showing dialog is dismissed and cleared; a dialog that exists but is not showing
     * stays cached in the field.
     */
    protected void dismissProgressDialog() {
        runOnUiThread(() -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        });
    }

    /**
     * Subclass hook that is passed to SSDialog as the progress dialog's cancel callback.
     */
    protected abstract void onProgressCancelListener(DialogInterface dialog);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setContentRes());
        bindToNetwork();
        initView();
        addData();
    }

    /**
     * Shows the Wi-Fi-disconnected message and opens HomeNewActivity. CLEAR_TOP removes the
     * activities stacked above an existing HomeNewActivity, and finish closes this one as well.
     */
    public void backHomeActivity() {
        Toast.makeText(this, getString(R.string.ss_wifi_disconnected), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, HomeNewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Reads the Wi-Fi remote IP through WifiUtils, copies it into G.dv.ip and G.DEFAULTE_IP, and
     * returns it.
     */
    private String guessDeviceIP() {
        String ip = WifiUtils.getWifiRemoteIp(this);
        //设备IP
        G.dv.ip = ip;
        G.DEFAULTE_IP = ip;
        return ip;
    }


    private void bindToNetwork() {
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();

            // Only networks with Wi-Fi transport trigger the callbacks below.
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    //网络切换回调
                    guessDeviceIP();
                    // A refreshed IP that does not equal the camera host sends the user home; a
                    // matching IP leaves the current screen open.
                    if(!G.dv.ip.equals(com.selnelor.dv.ui.config.CameraParmeras.CAMERA_HOST)){
                        Log.d("1231546456", "connectivityManager网络有变化了1111  " + network);
                        backHomeActivity();
                    }
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    // Losing a Wi-Fi network always sends the user home, without any IP check.
                    backHomeActivity();
                }
            };
            //网络请求
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields stay null below API 21, where no callback was registered.
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    public void showToast(String info) {
        runOnUiThread(() -> {
            // Cancelling the previous toast makes a new message replace the old one at once
            // instead of queuing behind it; all four toast helpers share this one field.
            if (toast != null) toast.cancel();
            toast = Toast.makeText(BaseSSActivity.this, info, Toast.LENGTH_SHORT);
            toast.show();
        });

    }

    public void showToast(int resID) {
        runOnUiThread(() -> {
            if (toast != null) toast.cancel();
            toast = Toast.makeText(BaseSSActivity.this, resID, Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    public void showCenterToast(String info) {
        runOnUiThread(() -> {
            if (toast != null) toast.cancel();
            toast = Toast.makeText(BaseSSActivity.this, info, Toast.LENGTH_SHORT);
            // Same as showToast, but the toast is centred on screen with zero offsets.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }

    public void showCenterToast(int resID) {
        runOnUiThread(() -> {
            if (toast != null) toast.cancel();
            toast = Toast.makeText(BaseSSActivity.this, resID, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }

    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the default display's metrics, so the value is in pixels for the current
        // orientation.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.heightPixels;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are re-applied on every focus gain because the system bars can come back while
        // focus is away, for example behind a dialog. IMMERSIVE_STICKY lets a swipe reveal the
        // bars only for a moment.
        if (hasFocus && fullScreen) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


}
