/*
 * Base screen that watches Wi-Fi while any subclass is alive. onCreate builds a
 * WifiDisconnectReceiver and closes the screen at once if Wi-Fi is off; otherwise it registers the
 * receiver for network-state and keep-alive broadcasts. onDestroy then releases and unregisters
 * it, and a non-null receiver field is what marks it as registered.
 */
package com.selnelor.dv.ui;

import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;

public class BaseActivity extends AppCompatActivity {

    public WifiDisconnectReceiver disconnectReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionCamApp.IsSkip = false;
        disconnectReceiver = new WifiDisconnectReceiver(this);
        if(!disconnectReceiver.mHiWifiManager.isWifiEnabled()){
            // Nulling the field before finish() tells onDestroy the receiver was never registered,
            // so onDestroy skips release and unregister.
            disconnectReceiver = null;
            finish();
            return;
        }
        IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction("com.callario.xtugo.DV_ISALIVE_ACTION");
        registerReceiver(disconnectReceiver, intentFilter );
        // Only DISCONNECTED is acted on, and only by logging; every other state falls through.
        disconnectReceiver.setOnWifilistener(new WifiDisconnectReceiver.setNetworkListener() {
            @Override
            public void onWifiStateChanged(NetworkInfo.DetailedState state) {
                switch (state){
                    case DISCONNECTED:
                        Log.d("tagying", "onWifiStateChanged:  ----------------------   网络断开了");
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(disconnectReceiver != null){
            disconnectReceiver.release();
            unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }
    }
}
