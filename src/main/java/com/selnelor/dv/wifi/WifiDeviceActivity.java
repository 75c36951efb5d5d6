/*
 * Shows nearby WiFi networks in a scrolling list and keeps that list current. findView creates the
 * HiWifiManager, wires the refresh Handler into HiWifiScrollView and runs the first scan. Later
 * scans come from the refresh button, from messages on hanRefresh, and from the broadcast receiver
 * when the phone connects or disconnects. mBfreshWifiList, toggled through the scroll view's
 * callback, gates the Handler-driven rescans, and the receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.selnelor.dv.wifi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.biz.Utility;

import java.util.List;

// 配置网络总页面
public class WifiDeviceActivity extends Activity
{
    private final String TAG = "WifiDeviceActivity";

    private List<ScanResult> mListScanResult;

    private HiWifiScrollView mWifiScrollView;

    // 重新搜索
    private ImageView imgScanRefresh;

    private ImageView imgBack; //返回

    // 是否允许刷新WiFi列表
    private boolean mBfreshWifiList = true;

    private HiWifiManager mWifiManager;

    private wifiStateBrodcast mWifiStateBrodcast = null;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.wifi_device_list);

        mWifiStateBrodcast = new wifiStateBrodcast();
        // The receiver is registered before findView creates mWifiManager. Because it is delivered
        // on the main thread, it cannot fire until onCreate returns, and by then mWifiManager
        // exists.
        registerReceiver(mWifiStateBrodcast, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        // Must run before the listeners below, which dereference the views it looks up.
        findView();

        imgScanRefresh.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                startScan();
            }
        });

        mWifiScrollView.setActivity(new HiWifiScrollView.OnSetActivity()
        {
            public void setEnable(boolean status)
            {
                imgScanRefresh.setEnabled(status);
                // Turning this off blocks both the manual refresh button and the rescans that
                // hanRefresh would run.
                mBfreshWifiList = status;
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                finish();
            }
        });

    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

    private void findView()
    {
        mWifiScrollView = (HiWifiScrollView)findViewById(R.id.wifi_scroll_view);
        mWifiScrollView.setActivity(this);
        mWifiManager = new HiWifiManager(this);

        // The same Handler that the broadcast receiver posts to is handed to the scroll view along
        // with the manager.
        mWifiScrollView.setHandler(hanRefresh, mWifiManager);
        imgScanRefresh = (ImageView) findViewById(R.id.ibScanWifi);
        imgBack = (ImageView) findViewById(R.id.ibback);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The initial scan runs here, so the list is filled by the time onCreate finishes.
        startScan();
    }

    /**
     * Any message, whatever its what value, triggers a rescan unless mBfreshWifiList is false.
     */
    private Handler hanRefresh = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            if (mBfreshWifiList)
            {
                startScan();
            }
        }
    };

    /**
     * Requests a scan, then reads the manager's current results, clears the view and refills it.
     * The connected network is also passed to setScanWifi, but only when all of these hold: its
     * name is non-empty, getDevicePassword returns a value for it, findScanResult finds it at
     * index 0 or above, and Utility.isCameraWifi rejects its SSID. setListScanWifi receives the
     * list even when it is null or empty.
     */
    private void startScan()
    {
        mWifiManager.startScan();
        mListScanResult = mWifiManager.getWifiScanResult();
        mWifiScrollView.clearList();

        if (mListScanResult != null && mListScanResult.size() > 0)
        {
            String connectedSsid = mWifiManager.getConnectWifiName();
            if (connectedSsid != null && !connectedSsid.equals("") && mWifiManager.getDevicePassword(connectedSsid) != null)
            {
                int index = mWifiManager.findScanResult(connectedSsid);
                Log.d(TAG, "startScan " + connectedSsid);
                if (index >= 0)
                {
                    // The index comes from the manager's findScanResult but is used on
                    // mListScanResult, so both must refer to the same ordering of results.
                    if(!Utility.isCameraWifi(mListScanResult.get(index).SSID))
                    {
                        mWifiScrollView.setScanWifi(mListScanResult.get(index));
                    }
                }
            }
        }
        
        mWifiScrollView.setListScanWifi(mListScanResult);
    }

    @Override
    protected void onDestroy()
    {
        if (mWifiStateBrodcast != null)
        {
            unregisterReceiver(mWifiStateBrodcast);
            // Nulling the field makes a repeated pass skip unregisterReceiver, which throws
            // IllegalArgumentException for a receiver that is no longer registered.
            mWifiStateBrodcast = null;
        }

        super.onDestroy();
    }

    /**
     * Reacts to WiFi network state changes by posting to hanRefresh rather than scanning directly,
     * so the mBfreshWifiList gate applies here too.
     */
    class wifiStateBrodcast extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
            {

                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                DetailedState state = info.getDetailedState();
                Log.d(TAG, "info.state = " + state + ":" + mWifiManager.getConnectWifiName());
                // Only the CONNECTED and DISCONNECTED states post a refresh; intermediate states
                // such as CONNECTING or AUTHENTICATING reach default and are ignored. The shared
                // block falls through into default's break, which has no further effect.
                switch (state)
                {
                case CONNECTED:
                case DISCONNECTED:
                {
                    hanRefresh.sendEmptyMessage(0);
                }

                default:
                    break;
                }

            }
        }

    }
}
