/*
 * Walks the user through joining a camera's Wi-Fi in three guide pages, then shows a connected
 * state. The camera comes from the launching intent, and its name picks model-specific pictures.
 * The main button moves CurrentPage from 0 to 1 to 2 and on page 2 opens system Wi-Fi settings,
 * while the back key steps the pages backwards or leaves from page 0. A receiver registered for
 * the whole life of the screen records the connection result in NeedUpdate, and onResume turns
 * that into the connected view. Leaving through the title arrow, the back key on page 0 or the
 * finish button posts MessageEventModel(3) on the default EventBus.
 */
package com.selnelor.dv.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.callario.xtugo.R;
import com.selnelor.dv.ui.model.CameraInfor;
import com.selnelor.dv.ui.model.MessageEventModel;

import org.greenrobot.eventbus.EventBus;

public class ConnectCameraActivity extends AppCompatActivity {
    TextView cameraName;
    ImageView cameraImgTan;
    Button connectCameraBtn;
    TextView cameraNamePsd;
    ImageView cameraImg;
    TextView tipsNoConnect;
    ImageView icBack;
    ImageView centerLogo;
    ImageView ivSave;
    private String CameraName;
    private CameraInfor infor;
    /**
     * Values are 0, 1 and 2 for the guide pages and -1 once connected. -1 matches no branch in
     * onKeyDown, so the back key is consumed there but does nothing.
     */
    private int CurrentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_camera);
        // Binding must come before initTitleBar and initView, which dereference the bound view
        // fields; getData must also precede initView, which reads CameraName and infor.
        ButterKnife.bind(this);
        initTitleBar();
        getData();
        initView();
        register();
    }

    private void getData() {
        Intent intent = getIntent();
        // The intent must carry a CameraInfor under the key "camerainfor", since its name is read
        // from it at once.
        infor = intent.getParcelableExtra("camerainfor");
        CameraName = infor.getCameraName();
    }

    private void initTitleBar() {
        icBack.setVisibility(View.VISIBLE);
        icBack.setImageResource(R.drawable.icon_back);
        icBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectCameraActivity.this.finish();
                Log.d("45643213213", "onKeyDown:  --------------------   发消息");
                // Posted after finish() so listeners learn this screen is closing; the same event
                // is sent from the back key on page 0 and from the finish button.
                EventBus.getDefault().post(new MessageEventModel(3));
            }
        });
        ivSave.setVisibility(View.INVISIBLE);
    }

    private void initView() {
        // The substring checks run in the order X1, X2, S1, so the first match wins; a name with
        // none of them leaves the layout's default image. For example, "XTU X2" shows icon_xtux2.
        if(CameraName.contains("X1")){
            cameraImg.setImageResource(R.drawable.icon_xtux1);
        }else if(CameraName.contains("X2")){
            cameraImg.setImageResource(R.drawable.icon_xtux2);
        }else if(CameraName.contains("S1")){
            cameraImg.setImageResource(R.drawable.s1_shuoming1);
        }
        cameraName.setText(infor.getCameraName());
        connectCameraBtn.setText(R.string.next);
        tipsNoConnect.setText(R.string.no_connect_camera);
        cameraNamePsd.setVisibility(View.GONE);
        cameraImgTan.setVisibility(View.VISIBLE);
        connectCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 to 1 shows the open-Wi-Fi step with the warning icon and the
                // no-connection tip, again with a picture chosen by model.
                if (CurrentPage == 0) {
                    CurrentPage = 1;
                    cameraImgTan.setVisibility(View.VISIBLE);
                    tipsNoConnect.setVisibility(View.VISIBLE);
                    cameraName.setText(R.string.open_wifi);
                    if(CameraName.contains("X1")){
                        cameraImg.setImageResource(R.drawable.picture_camera_b_open_wifi_x1);
                    }else if(CameraName.contains("X2")){
                        cameraImg.setImageResource(R.drawable.picture_camera_b_open_wifi);
                    }else if(CameraName.contains("S1")){
                        cameraImg.setImageResource(R.drawable.s1_shuoming2);
                    }

                    connectCameraBtn.setText(R.string.next);
                    cameraNamePsd.setVisibility(View.GONE);
                } else if(CurrentPage == 1){
                    CurrentPage = 2;
                    tipsNoConnect.setVisibility(View.INVISIBLE);
                    cameraImgTan.setVisibility(View.INVISIBLE);
                    cameraName.setText(R.string.select_wifi);
                    cameraImg.setImageResource(R.drawable.picture_camera_link_wifi);
                    connectCameraBtn.setText(R.string.connect_camera);
                    cameraNamePsd.setVisibility(View.VISIBLE);
                    cameraNamePsd.setText(R.string.exp_psd);
                }else {
                    // From page 2 each press reopens system Wi-Fi settings. The page does not
                    // change here; only onResume moves on after a connection.
                    OpenWIFI();
                }
            }
        });

    }

    private void OpenWIFI() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    //点击返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Page 0 closes the screen, while pages 1 and 2 redraw the previous page exactly as the
        // forward path drew it, so these branches must be kept in step with the button handler.
        if (CurrentPage == 0){
            CurrentPage = 0;
            finish();
            Log.d("45643213213", "onKeyDown:  --------------------   发消息");
            EventBus.getDefault().post(new MessageEventModel(3));
        }else if(CurrentPage == 1){
            CurrentPage = 0;
            cameraImgTan.setVisibility(View.VISIBLE);
            cameraName.setText(infor.getCameraName());
            tipsNoConnect.setVisibility(View.VISIBLE);

            if(CameraName.contains("X1")){
                cameraImg.setImageResource(R.drawable.icon_xtux1);
            }else if(CameraName.contains("X2")){
                cameraImg.setImageResource(R.drawable.icon_xtux2);
            }else if(CameraName.contains("S1")){
                cameraImg.setImageResource(R.drawable.s1_shuoming1);
            }
            connectCameraBtn.setText(R.string.next);
            cameraNamePsd.setVisibility(View.GONE);
        }else if(CurrentPage == 2){
            CurrentPage = 1;
            cameraName.setText(R.string.open_wifi);
            tipsNoConnect.setVisibility(View.VISIBLE);
            cameraImgTan.setVisibility(View.VISIBLE);

            if(CameraName.contains("X1")){
                cameraImg.setImageResource(R.drawable.picture_camera_b_open_wifi_x1);
            }else if(CameraName.contains("X2")){
                cameraImg.setImageResource(R.drawable.picture_camera_b_open_wifi);
            }else if(CameraName.contains("S1")){
                cameraImg.setImageResource(R.drawable.s1_shuoming2);
            }

            connectCameraBtn.setText(R.string.next);
            cameraNamePsd.setVisibility(View.GONE);
        }
        // Returning true consumes the back key on every page, so the activity closes only through
        // the explicit finish() above.
        return true;
    }

    private boolean NeedUpdate;
    private MyReceiver receiver;

    private void register() {
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // "UpdateUI" is an app-defined action, and the sender must set the "isConnected" extra for
        // anything to change.
        filter.addAction("UpdateUI");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register() in onCreate; the receiver stays registered while the settings
        // screen is in front.
        unregisterReceiver(receiver);
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as false, and a false result clears a true flag set earlier,
            // so the latest broadcast wins.
            boolean isConnect = intent.getBooleanExtra("isConnected", false);
            if (isConnect) {
                NeedUpdate = true;
            }else {
                NeedUpdate = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (NeedUpdate){
            // Setting -1 takes the page flow out of play, and the back arrow is hidden. The
            // listener set below replaces the page-stepping one and becomes the way out.
            CurrentPage = -1;
            icBack.setVisibility(View.INVISIBLE);
            cameraImg.setImageResource(infor.getCameraImageID() );
            cameraName.setText(infor.getCameraName());
            connectCameraBtn.setText(R.string.finish);
            tipsNoConnect.setVisibility(View.VISIBLE);
            cameraImgTan.setVisibility(View.VISIBLE);
            cameraImgTan.setImageResource(R.drawable.icon_tick);
            tipsNoConnect.setText(R.string.connected_camera);
            connectCameraBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConnectCameraActivity.this.finish();
                    Log.d("45643213213", "onKeyDown:  --------------------   发消息");
                    EventBus.getDefault().post(new MessageEventModel(3));
                }
            });
        }
    }
}
