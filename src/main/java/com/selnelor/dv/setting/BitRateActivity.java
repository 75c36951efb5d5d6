/*
 * Shows the device bit rate and lets the user set a new one. onCreate starts a background thread
 * that reads the current rate from G.dv and, if it is positive, posts it to a main-thread Handler.
 * The button parses the typed text and sets the rate on another thread. The handler shows the rate
 * in kbps after a read or a successful set, and shows a failure toast otherwise.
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

public class BitRateActivity extends Activity {

    /**
     * MSG_GOT_BITRATE and MSG_SET_OK carry the rate in arg1; MSG_SET_FAIL carries nothing.
     */
    private static final int MSG_GOT_BITRATE = 0;
    private static final int MSG_SET_OK = 1;
    private static final int MSG_SET_FAIL = 2;

    private TextView textBitRate;
    private EditText editBitRate;
    private Button btnBitRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bit_rate);
        textBitRate = findViewById(R.id.textBitRate);
        editBitRate = findViewById(R.id.editBitRate);

        btnBitRate = findViewById(R.id.btnBitRate);
        btnBitRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String bitRateText = editBitRate.getText().toString();
                // Empty input only changes the hint, which is visible because the field is empty,
                // and nothing is sent.
                if (bitRateText == null || bitRateText.isEmpty()) {
                    editBitRate.setHint("请输入数字");
                    return;
                }
                int parsedBitRate = 0;
                try {
                    // Zero and negative numbers pass this check; only text such as "12a", or a
                    // number beyond int range such as "3000000000", is rejected.
                    parsedBitRate = Integer.parseInt(bitRateText);
                } catch (Exception e) {
                    editBitRate.setHint("输入数字不合法");
                    return;
                }
                // Copied into a final local so the anonymous thread below can capture it.
                final int bitrate = parsedBitRate;
                new Thread() {
                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage();
                        // Only a return of 0 counts as success. The screen then shows the typed
                        // value, e.g. 4000 shows "4000 kbps", without reading it back from the
                        // device.
                        if (G.dv.setBitRate(bitrate) == 0) {
                            msg.what = MSG_SET_OK;
                            msg.arg1 = bitrate;
                            handler.sendMessage(msg);
                        } else {
                            msg.what = MSG_SET_FAIL;
                            handler.sendMessage(msg);
                        }
                    }
                }.start();
            }
        });

        new Thread() {
            @Override
            public void run() {
                int bitrate = G.dv.getBitRate();
                // A read of zero or less sends no message, so the text keeps its layout value.
                if (bitrate > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_GOT_BITRATE;
                    msg.arg1 = bitrate;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Built on the main thread during construction, so the view updates below happen on the UI
     * thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_GOT_BITRATE:
                case MSG_SET_OK:
                {
                    // Reads and successful sets share one display path, since both carry the rate
                    // in arg1.
                    textBitRate.setText(msg.arg1 + " kbps");
                    break;
                }
                case MSG_SET_FAIL: {
                    ToastManager.displayToast(BitRateActivity.this, R.string.operation_failed);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
}
