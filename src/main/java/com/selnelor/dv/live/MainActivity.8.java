package com.selnelor.dv.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.ui.BaseActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {

    private ImageView ivWifiSignal;
    private ImageView ivPower;


    private LinearLayout layoutInfoBar;
    private RelativeLayout layoutSettingBar;
    private RelativeLayout layoutCommandBar;
    private TextView tvRecordTime;
    private TextView tvCountDownTime;

    private boolean isShowOverlay = true;

    private boolean deviceAttrLoaded = false;
    private boolean remotePreferLoaded = false;
    /**
     * SSID of the first network seen connected; later connections to a different SSID are ignored.
     */
    private String mStrSSID;

    private final MsgHandler handler = new MsgHandler(this);

    class FullScreenTask implements Runnable {
        public void run() {
            Log.d("MainActivity", "Set FullScreen");
            // Clears the overlay flag along with hiding the bars, so the flag tracks what is on
            // screen.
            isShowOverlay = false;
            layoutInfoBar.setVisibility(View.INVISIBLE);
            layoutSettingBar.setVisibility(View.INVISIBLE);
            layoutCommandBar.setVisibility(View.INVISIBLE);
            ivPower.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * WIFI状态刷新
     */
    class WifiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(WIFI_SERVICE);
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                int level = wifiManager.getConnectionInfo().getRssi();
                // Maps RSSI to levels 0 to 4 for the signal icon's image level.
                int signalLevel = WifiManager.calculateSignalLevel(level, 5);
                MainActivity.this.ivWifiSignal.setImageLevel(signalLevel);
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                // 获取联网状态的NetWorkInfo对象
                NetworkInfo networkInfo = (NetworkInfo) intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Log.d("MainActivity", "networkInfo.getDetailedState:" + networkInfo.getDetailedState());
                // 获取看联网状态的对应的DetailedState对象
                NetworkInfo.DetailedState state = networkInfo.getDetailedState();
                NetworkInfo.DetailedState connected = NetworkInfo.DetailedState.CONNECTED;
                // 判断是否联网，如果连接到一个wifi热点，则变成连接上网络
                if (state == connected) {
                    // A connection to another SSID returns early, so the stored MAC address stays
                    // that of the first network.
                    String currentSsid = disconnectReceiver.mHiWifiManager.getConnectWifiName();
                    if (mStrSSID == null || mStrSSID.equals("")) {
                        mStrSSID = currentSsid;
                    } else if (currentSsid != null && !mStrSSID.equals(currentSsid)) {
                        Log.d("MainActivity", "startWifiSet");
                        return;
                    }
                    WifiInfo wi = wifiManager.getConnectionInfo();
                    if (wi != null) {
                        // The access point BSSID is kept as the device MAC address.
                        G.dv.macAddress = wi.getBSSID();
                    }
                }
            }
        }
    }

    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            Message message;
            // The parser and the type of message.obj must match: the new-app parser pairs with
            // SyncStateMessageStr, the old one with SyncStateMessage.
            if (CameraParmeras.IsNewAPP) {
                message = SyncMessageManager.parseSyncMessageStr(data);
            } else {
                message = SyncMessageManager.parseSyncMessage(data);
            }
            // Data that does not parse is dropped without logging.
            if (message == null) {
                return;
            }
            Log.d("yunqi_debug", "onReceive: receiver data: " + data);
            // Only what == 0, a state sync, is handled; other message types are ignored.
            if (message.what == 0) {
                if (CameraParmeras.IsNewAPP) {
                    SyncStateMessageStr stateStr = (SyncStateMessageStr) message.obj;
                    processMsgSyncStateStr(stateStr);
                } else {
                    SyncStateMessage state = (SyncStateMessage) message.obj;
                    processMsgSyncState(state);
                }
            }
        }
    }

    class UpdateStateTask extends TimerTask {
        public void run() {
            // Nothing is polled until the LED state is available.
            if (G.dv.getLedState() == null) {
                return;
            }

            G.dv.getSdCardInfo();
            G.dv.getBatteryInfo();


            // Device attributes are retried on every run until the call returns 0.
            if (deviceAttrLoaded == false) {
                if (G.dv.getDeviceAttr(G.dv.deviceAttr) == 0) {
                    deviceAttrLoaded = true;
                }
            }

            if (remotePreferLoaded == false) {
                if (CameraParmeras.IsNewAPP) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Waits one second before loading the current mode's settings.
                            SystemClock.sleep(1000);
                            MainActivity.this.initCurModeSetItem(1);
                        }
                    }).start();
                } else {
                    G.dv.loadRemotePreferences();
                }
                // Set at once, so preferences are requested only one time even though the new-app
                // path loads them later on its own thread.
                remotePreferLoaded = true;
            }

            // Sent on every run that gets past the LED check, whether or not anything new was
            // loaded.
            handler.sendEmptyMessage(1);
        }
    }

    class SecondTimer extends CountDownTimer {
        /**
         * Seconds shown by the timer. It counts up while recording and down during a timer photo.
         */
        int time;

        public SecondTimer(int time) {
            // Passing Long.MAX_VALUE as the total makes the timer tick every 1000 ms with no
            // practical end, so onFinish is never relied on; the tick count lives in time, not in
            // the millisecond argument.
            super(Long.MAX_VALUE, 1000);
            this.time = time;
        }

        @Override
        public void onTick(long arg0) {
            if (CameraParmeras.IsNewAPP) {
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR && !G.dv.Strmode.equals(CameraParmeras.TimerPhoto)
                        && !G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto) &&
                        !G.dv.Strmode.equals(CameraParmeras.PhotoLapse) && !G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)
                        && !G.dv.Strmode.equals(CameraParmeras.VideoLapse) && !G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)) {
                    tvRecordTime.setText(Utility.time2String(time));
                    time++;
                } else if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR && G.dv.Strmode.equals(CameraParmeras.PhotoLapse)
                        || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse) || G.dv.Strmode.equals(CameraParmeras.VideoLapse) || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)) {
                    tvRecordTime.setText(String.format("%s",
                            Utility.time2String(time)));
                    time++;
                } else if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR && G.dv.Strmode.equals(CameraParmeras.TimerPhoto) || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)) {
                    // flag defers message 5 until after the labels and counter are updated for
                    // this tick.
                    int flag = 0;
                    if (time <= 0) {
                        G.dv.workStateStr = 3;
                        tvCountDownTime.setText("");
                        updateUIByModeAndWorkState();
                        if (G.dv.prefer.soundPrompt) {
                            Utility.playSound(MainActivity.this, R.raw.sound_camera_click);
                        }
                        promptSaved();
                        flag = 1;
                    }
                    tvCountDownTime.setText(Integer.toString(time));
                    tvRecordTime.setText(Utility.time2String(time));
                    time--;
                    if (flag == 1) {
                        handler.sendEmptyMessage(5);
                    }
                }
            } else {
                int flag = 0;
                switch (G.dv.workState) {
                case 0:
                    tvRecordTime.setText(Utility.time2String(time));
                    time++;
                    break;
                case 1:
                    // Legacy time-lapse label adds one so the first photo counts at second zero:
                    // with interval 5 and time 12 it shows 12/5+1 = 3P.
                    tvRecordTime.setText(String.format("%s/%dP",
                            Utility.time2String(time), time
                                    / G.dv.prefer.timelapseInterval + 1));
                    time++;
                    break;
                case 2:
                    if (time <= 0) {
                        // Reaching zero marks the countdown photo as taken (state 3) before the UI
                        // is refreshed for it.
                        G.dv.workState = 3;
                        tvCountDownTime.setText("");
                        updateUIByModeAndWorkState();
                        if (G.dv.prefer.soundPrompt) {
                            Utility.playSound(MainActivity.this, R.raw.sound_camera_click);
                        }
                        promptSaved();
                        flag = 1;
                    }
                    tvCountDownTime.setText(Integer.toString(time));
                    time--;
                    break;
                case 4:
                case 5:
                    tvRecordTime.setText(Utility.time2String(time));
                    time++;
                    break;
                default:
                    // Any legacy work state other than 0, 1, 2, 4 or 5 sends message 5 on every
                    // tick.
                    flag = 1;
                    break;
                }
                if (flag == 1) {
                    handler.sendEmptyMessage(5);
                }
            }
        }

        /**
         * 主屏幕视频录制 or 退出录制刷新
         */
        public void refreshUi() {
            if (CameraParmeras.IsNewAPP) {
                if (G.dv.Strmode.equals(CameraParmeras.NormalVideo) || G.dv.Strmode.equals(CameraParmeras.NewNormalVideo) || G.dv.Strmode.equals(CameraParmeras.CarMode)
                        || G.dv.Strmode.equals(CameraParmeras.VideoLoop) || G.dv.Strmode.equals(CameraParmeras.NewCarLooping) || G.dv.Strmode.equals(CameraParmeras.VideoLapse)
                        || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo) || G.dv.Strmode.equals(CameraParmeras.NewUnderWater)
                ) {
                    tvRecordTime.setText(Utility.time2String(time));

                } else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto)) {
                    // Unlike onTick this label has no +1: with interval 5 and time 12 it shows 2P.
                    tvRecordTime.setText(String.format("%s/%dP",
                            Utility.time2String(time), time
                                    / G.dv.prefer.timelapseInterval));
                } else if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto) || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)) {
                    tvCountDownTime.setText(Integer.toString(time));
                }
            } else {
                switch (G.dv.workState) {
                case 0:
                    tvRecordTime.setText(Utility.time2String(time));
                    break;
                case 1:
                    tvRecordTime.setText(String.format("%s/%dP",
                            Utility.time2String(time), time
                                    / G.dv.prefer.timelapseInterval));
                    break;
                case 2:
                    tvCountDownTime.setText(Integer.toString(time));
                    break;
                case 4:
                case 5:
                    tvRecordTime.setText(Utility.time2String(time));
                    break;
                default:
                    break;
                }
            }


        }

        @Override
        public void onFinish() {
        }

    }
}
