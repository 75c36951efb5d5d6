/*
 * Sends a firmware image to the camera, shows its progress, and then lets the user return to the
 * home screen. onCreate picks one of two paths from CameraParmeras.IsAmbaDevice. The Amba path
 * issues a put-file command and then moves forward through events delivered to onChannelEvent. The
 * other path runs FwUpload with progress and finish callbacks. Both paths report completion by
 * posting message 0 to a main-looper handler, which swaps the image and text and shows the finish
 * button.
 */
package com.selnelor.dv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.ralvelix.socket.AmbaProtocol;
import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.socket.IChannelListener;
import com.ralvelix.ui.AmbaFWUtil;
import com.callario.xtugo.R;
import com.allelin.hisiFW.FwUpload;
import com.selnelor.dv.ui.config.CameraParmeras;

/**
 * 固件发送界面
 */
public class UpdateSendFirmActivity extends AppCompatActivity implements IChannelListener {

    ImageView icBack;
    ImageView centerLogo;
    ImageView ivSave;
    RelativeLayout layoutTitle;
    View centerPoint;
    ImageView sendingImage;
    TextView sendingText;
    Button updateFinish;
    /**
     * Holds the firm_sending string split at newlines. Both progress paths read indexes 0 and 1,
     * so the string needs at least two lines.
     */
    String[] arraySending;//显示格式：Sending xxx(70%)
    private AmbaFWUtil ambaFWUtil;

    /**
     * Tied to the main looper, so message 0 can be posted from upload callbacks on any thread
     * while handleMessage still changes views on the UI thread. Any other what value is ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                sendingImage.setImageResource(R.drawable.icon_update_sent);
                sendingText.setText(R.string.firm_sent);
                updateFinish.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Set true on DATA_EVENT_PUT_START and false on every EVENT_TRANSFER_NOTIFICATION.
     */
    private boolean isUpdating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_firm_send);
        ButterKnife.bind(this);
        sendingImage.setImageResource(R.drawable.icon_update_sending);
        arraySending = getString(R.string.firm_sending).split("\\n");
        sendingText.setText(R.string.firm_sending);
        if (CameraParmeras.IsAmbaDevice) {
//            amba平台升级固件
            Log.d("update_debug", "onCreate: amba update fw");
            // Without a firmware name, nothing is sent on the Amba path and the screen stays in
            // its sending state.
            if (CameraParmeras.UpdateFirmVersionName != null) {
                ambaFWUtil = new AmbaFWUtil(this);
                // The command carries the target path under /tmp/SD0/ and the MD5 sum and size of
                // the local firmware source. putFirmware is only called later, when EVENT_PUT_FILE
                // reaches onChannelEvent.
                ambaFWUtil.putFileCmd("/tmp/SD0/" + CameraParmeras.UpdateFirmVersionName,
                        AmbaFWUtil.md5sum(this, CameraParmeras.UpdateFirmSource),
                        AmbaFWUtil.getSize(CameraParmeras.UpdateFirmSource),
                        new AmbaRequestCallback() {
                            @Override
                            public void success() {

                            }

                            @Override
                            public void failure() {

                            }
                        });
            }
        } else {
//            海思平台固件升级
            FwUpload fwUpload = new FwUpload(this, CameraParmeras.UpdateFirmSource, new FwUpload.Event() {
                @Override
                public void onFwUploadFinish(Exception e) {
                    // A null exception counts as success and posts message 0. On failure only the
                    // finish button appears, so the image and text stay in the sending state while
                    // the user can still leave.
                    if (e == null) {
                        handler.sendEmptyMessage(0);
                    } else {
                        Log.e("update_debug", "onFwUploadFinish: upload failed", e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateFinish.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
            fwUpload.setProgressBack(new FwUpload.ProgressBack() {
                /**
                 * @param precent 上传进度（0~1）
                 */
                @Override
                public void progress(float precent) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {//显示格式：Sending xxx(70%)
                            // precent runs from 0 to 1 and is scaled as a float, so 0.5 shows
                            // "(50.0%)" between the first and second lines of firm_sending.
                            sendingText.setText(arraySending[0] + "(" + precent*100 + "%)" + "\n" + arraySending[1]);
                        }
                    });
                }

                @Override
                public void finish() {

                    // finish also posts message 0, so completion can be reported both here and
                    // from onFwUploadFinish; a second message just repeats the same view changes.
                    handler.sendEmptyMessage(0);
                }
            });
            fwUpload.upload();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Opens HomeActivity and finishes this screen, so back does not return to the upload view.
     */
    public void onViewClicked() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * Looks up a raw resource by name in this package; getIdentifier returns 0 when no resource
     * has that name.
     */
    public int getResId(String variableName) {
        return getResources().getIdentifier(variableName, "raw", getPackageName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called, so the Activity's default key-down handling is skipped
        // for every key.
        return false;
    }

    @Override
    public void onChannelEvent(int event, Object data, String... args) {
        switch (event) {
            case AmbaProtocol.EVENT_PUT_FILE:
                // 推送固件
                if (ambaFWUtil != null) {
                    ambaFWUtil.putFirmware(this);
                }
                break;
            case AmbaProtocol.EVENT_TRANSFER_NOTIFICATION:
                // data must be a String here. Only "put_file_complete" leads to the sent state;
                // any other notification only clears isUpdating.
                String notify = (String) data;
                isUpdating = false;
                if (notify.equals("put_file_complete")) {
                    handler.sendEmptyMessage(0);
                }
                break;

            case AmbaProtocol.DATA_EVENT_PUT_START:
                Log.d("update_debug", "onChannelEvent: put start");
                isUpdating = true;
                break;

            case AmbaProtocol.DATA_EVENT_PUT_PROGRESS:
                // data must be an Integer percent, as the cast shows. For example, 42 shows as
                // "(42%)", with no decimal, unlike the FwUpload path.
                Log.d("update_debug", "onChannelEvent: put progress:" + (int) data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendingText.setText(arraySending[0] + "(" + String.valueOf(data) + "%)" + "\n" + arraySending[1]);
                    }
                });
                break;
            case AmbaProtocol.DATA_EVENT_PUT_FINISH:
                Log.d("update_debug", "onChannelEvent: put finish");
                // Nothing is shown here; the sent state waits for the "put_file_complete"
                // notification.
                break;
            default:
                break;
        }
    }
}
