/*
 * Lets the user view and change a Wi-Fi channel. onCreate starts a background thread that reads
 * the current value through G.dv.getWifiChannel, and the button parses the typed number and starts
 * another thread that calls G.dv.setWifiChannel. Both threads report back only by sending messages
 * to the handler, which updates the label or shows a failure toast on the main thread.
 */
package com.selnelor.dv.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;

public class WifiChannelActivity extends Activity {

    private TextView textWifiChannel;
    private EditText editWifiChannel;
    private Button btnSetWifiChannel;

    /**
     * The read result and a successful set are handled alike, both carrying the channel in arg1; a
     * failed set carries no value.
     */
    private static final int MSG_GOT_WIFI_CHANNEL = 0;
    private static final int MSG_SET_OK = 1;
    private static final int MSG_SET_FAIL = 2;

    /**
     * @brief handles results posted by the worker threads
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GOT_WIFI_CHANNEL:
                case MSG_SET_OK: {
                    // Concatenation turns arg1 into decimal text, e.g. 6 becomes "6".
                    String channelString = "" + msg.arg1;
                    textWifiChannel.setText(channelString);
                    break;
                }
                case MSG_SET_FAIL: {
                    ToastManager.displayToast(WifiChannelActivity.this, R.string.operation_failed);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_channel);

        textWifiChannel = findViewById(R.id.textWifiChannel);
        editWifiChannel = findViewById(R.id.editWifiChannel);
        btnSetWifiChannel = findViewById(R.id.btnSetWifiChannel);
        btnSetWifiChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String channelString = editWifiChannel.getText().toString();
                // Empty input only changes the hint, which shows because the field is empty;
                // nothing is sent.
                if (channelString == null || channelString.isEmpty()) {
                    editWifiChannel.setHint("请输入数字");
                } else {
                    final int channel;
                    try {
                        // Any parse failure, such as "6a" or a number beyond int range, sets a
                        // hint and returns before a thread starts; negative input like "-3" parses
                        // and is sent.
                        channel = Integer.parseInt(channelString);
                    } catch (Exception e) {
                        editWifiChannel.setHint("输入数字不合法");
                        return;
                    }

                    new Thread() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            // Only a return of 0 counts as success, and then the requested channel
                            // is shown without rereading it; any other value leads to a toast.
                            if (G.dv.setWifiChannel(channel) == 0) {
                                msg.what = MSG_SET_OK;
                                msg.arg1 = channel;
                                handler.sendMessage(msg);
                            } else {
                                msg.what = MSG_SET_FAIL;
                                handler.sendMessage(msg);
                            }
                        }
                    }.start();
                }
            }
        });

        new Thread() {
            @Override
            public void run() {
                int channel = G.dv.getWifiChannel();
                // Only a positive channel is shown; 0 or a negative result leaves the label as it
                // is and shows no message.
                if (channel > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_GOT_WIFI_CHANNEL;
                    msg.arg1 = channel;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }
}
