/*
 * Shows a live camera preview for one device and hides its overlay controls after a delay. On
 * creation it reads a device id from the launching intent, fetches the home and its device list
 * through TuyaAuthHomeManager, and for the matching device builds a P2P camera object and a video
 * view. It then chains camera info, device creation, connection and preview start, each begun only
 * after the previous step succeeds. The activity is also the video view callback, which binds the
 * created view to the camera object. Taps on the video toggle the toolbar, control row and
 * settings icon, and a Handler message hides them three seconds after they are shown.
 */
package com.selnelor.dv.tuya.preview.mainlive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.callario.xtugo.R;
import com.selnelor.dv.tuya.TuyaHomeCallback;
import com.selnelor.dv.tuya.home.TuyaAuthHomeManager;
import com.selnelor.dv.tuya.preview.setting.TuyaSettingActivity;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.camera.camerasdk.typlayer.callback.OnP2PCameraListener;
import com.tuya.smart.camera.camerasdk.typlayer.callback.OperationDelegateCallBack;
import com.tuya.smart.camera.ipccamerasdk.bean.ConfigCameraBean;
import com.tuya.smart.camera.ipccamerasdk.p2p.ICameraP2P;
import com.tuya.smart.camera.middleware.p2p.ICameraConfig;
import com.tuya.smart.camera.middleware.p2p.TuyaSmartCameraP2P;
import com.tuya.smart.camera.middleware.p2p.TuyaSmartCameraP2PFactory;
import com.tuya.smart.camera.middleware.widget.TuyaCameraView;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuyasmart.camera.devicecontrol.model.PTZDirection;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TuyaPreviewActivity extends AppCompatActivity implements TuyaCameraView.CreateVideoViewCallback, OperationDelegateCallBack {

    private TuyaCameraView tuya_preview_camera_view;

    private LinearLayout tuya_control_linear;

    private Button tuya_review_button, tuya_control_button, tuya_mode_button;

    private ImageView tuya_setting_button;

    private Toolbar tuya_preview_tool_bar;

    /**
     * Delivers AUTH_DISMISS_ICON messages on the main thread; created in addData, so showButtons
     * and dismissButtons must not run before onCreate finishes.
     */
    private Handler handler;

    /**
     * Only isAllShow is read, by the two tap handlers, to decide whether a tap shows or hides the
     * overlay controls.
     */
    private boolean isAllShow = true, isToolbarShow = true, isControlLinearShow = true;

    private static final int AUTH_DISMISS_ICON = 0x393;

    /**
     * Taken from the "device_bean_id" intent extra and used both to pick the device from the home
     * list and as the key for the camera info request.
     */
    private String device_id;

    /**
     * Stays null until initCameraView runs, so every lifecycle method checks it before use.
     */
    private ICameraP2P mCameraP2P;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuya_preview);
        initView();
        addData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When onStart runs before initCameraView has assigned the camera, this is skipped and the
        // chained startPreview in initCameraView starts the first preview instead; later starts
        // resume it after onStop.
        if (mCameraP2P != null){
            mCameraP2P.startPreview(2, this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mCameraP2P != null){
            mCameraP2P.stopPreview(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCameraP2P != null){
            // The P2P session is destroyed before the camera view.
            mCameraP2P.destroyP2P();
            mCameraP2P.destroyCameraView();
        }
    }

    private void addData() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == AUTH_DISMISS_ICON){
                    dismissButtons();
                }
            }
        };
        // Arms the first auto-hide, so the controls disappear three seconds after launch unless a
        // tap intervenes.
        handler.sendEmptyMessageDelayed(AUTH_DISMISS_ICON, 3000);
        // Runs after the handler exists, because dismissButtons, which the handler calls, must not
        // be reached first.
        currentDevice();
    }

    private void initView() {
        tuya_preview_tool_bar = (Toolbar) findViewById(R.id.tuya_preview_tool_bar);
        setSupportActionBar(tuya_preview_tool_bar);
        // setSupportActionBar must run first so that getSupportActionBar returns the toolbar;
        // requireNonNull throws instead of continuing without an action bar. The up arrow enabled
        // here is handled in onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tuya_preview_camera_view = (TuyaCameraView) findViewById(R.id.tuya_preview_camera_view);
        tuya_preview_camera_view.setOnClickListener( view -> {
            if (isAllShow){
                dismissButtons();
            }else {
                showButtons();
            }
        });
        tuya_control_linear = (LinearLayout) findViewById(R.id.tuya_control_linear);
        tuya_review_button = (Button) findViewById(R.id.tuya_review_button);
        tuya_control_button = (Button) findViewById(R.id.tuya_control_button);
        tuya_mode_button = (Button) findViewById(R.id.tuya_mode_button);
        tuya_review_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        tuya_setting_button = (ImageView) findViewById(R.id.tuya_setting_button);
        tuya_setting_button.setOnClickListener( view -> {
            // Taps are ignored until an id has arrived, so the settings screen is never opened
            // without a device.
            if (device_id == null){
                return;
            }
            Intent intent = new Intent(TuyaPreviewActivity.this, TuyaSettingActivity.class);
            // The settings screen receives the id under "device_id", a different key from the one
            // this activity reads.
            intent.putExtra("device_id", device_id);
            startActivity(intent);
        });
    }

    private void currentDevice(){
        device_id = getIntent().getStringExtra("device_bean_id");
        Log.d("camera_debug", "initCameraView: " + device_id);
        // Two nested asynchronous lookups: first the home from xtuHome, then its full details by
        // home id, and only then the device list; failures at either stage are only logged.
        TuyaAuthHomeManager.getInstance().xtuHome(this, new TuyaHomeCallback() {
            @Override
            public void onSuccess(HomeBean result) {
                TuyaAuthHomeManager.getInstance().homeDetail(result.getHomeId(), new ITuyaHomeResultCallback() {
                    @Override
                    public void onSuccess(HomeBean homeBean) {
                        List<DeviceBean> deviceBeanList = homeBean.getDeviceList();
                        // The loop does not stop at the first match, so every entry whose id
                        // matches starts initCameraView; when device_id is null, equals returns
                        // false for each entry and no camera is set up.
                        for (DeviceBean deviceBean : deviceBeanList) {
                            if (deviceBean.getDevId().equals(device_id)){
                                Log.d("camera_debug", "currentDevice onSuccess: current device:" + device_id);
                                initCameraView(deviceBean);
                            }
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        Log.d("camera_debug", "homeDetail onError: " + String.format("%s, %s", errorCode, errorMsg));
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                Log.d("camera_debug", "xtuHome onFailure: " + error);
            }
        });
    }

    private void initCameraView(DeviceBean cameraDevice){
        // Stays -1 when the device reports no skills, which the check below turns into camera type
        // 2.
        int p2pType = -1;

        Map<String, Object> skills = cameraDevice.getSkills();
        if (skills != null && skills.size() != 0) {
            p2pType = (int) skills.get("p2pType");
        }

        // p2pType 1 selects camera type 1, anything else type 2
        int type = 2;
        if (p2pType == 1) {
            type = 1;
        }

        // The same type drives both the P2P object and the video view so that they match; for
        // example p2pType 1 gives type 1 for both.
        mCameraP2P = TuyaSmartCameraP2PFactory.generateTuyaSmartCamera(type);
        // The callback is registered before createVideoView so that onCreated reaches this
        // activity and binds the view to mCameraP2P.
        tuya_preview_camera_view.setCameraViewCallback(this);
        tuya_preview_camera_view.createVideoView(type);
        // All four listener methods are empty, so raw frame, session and echo events are dropped
        // here.
        mCameraP2P.registorOnP2PCameraListener(new OnP2PCameraListener() {
            @Override
            public void onReceiveFrameYUVData(int sessionId, ByteBuffer y, ByteBuffer u, ByteBuffer v, int frameWidth, int frameHeight, int frameRate, int isKeyFrame, long timestamp, long progress, long duration, Object camera) {

            }

            @Override
            public void receiveFrameDataForMediaCodec(int type, byte[] buffer, int length, int i, byte[] obj, boolean bIsKey, int sessionID) {

            }

            @Override
            public void onSessionStatusChanged(Object o, int sessionId, int param) {

            }

            @Override
            public void onReceiveSpeakerEchoData(ByteBuffer pPcmData, int PcmDataLength) {

            }
        });
        //获取设备信息
        new TuyaSmartCameraP2P().requestCameraInfo(device_id, new ICameraConfig() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ConfigCameraBean cameraBean, String errorMsg) {
                Log.d("camera_debug", "onFailure: " + errorMsg);
            }

            // Each step starts only in the previous step's success callback: createDevice with the
            // returned cameraBean, then connect, then startPreview. A failure at any step only
            // logs and ends the chain.
            @Override
            public void onSuccess(BusinessResponse bizResponse, ConfigCameraBean cameraBean, String errorMsg) {
                Log.d("camera_debug", "onSuccess: 获取设备信息成功, " + errorMsg);
                mCameraP2P.createDevice(new OperationDelegateCallBack() {
                    @Override
                    public void onSuccess(int sessionId, int requestId, String data) {
                        Log.d("camera_debug", "onSuccess: 创建设备成功, " + data);
                        mCameraP2P.connect(new OperationDelegateCallBack() {
                            @Override
                            public void onSuccess(int sessionId, int requestId, String data) {
                                Log.d("camera_debug", "onSuccess: 连接p2p通道成功, " + data);
                                mCameraP2P.startPreview(2, new OperationDelegateCallBack() {
                                    @Override
                                    public void onSuccess(int sessionId, int requestId, String data) {
                                        Log.d("camera_debug", "onSuccess: 播放实时视频, " + data);

                                    }

                                    @Override
                                    public void onFailure(int sessionId, int requestId, int errCode) {
                                        Log.d("camera_debug", "onSuccess: 播放实时视频失败");
                                    }

                                });
                            }

                            @Override
                            public void onFailure(int sessionId, int requestId, int errCode) {
                                Log.d("camera_debug", "onSuccess: 连接p2p通道失败");
                            }
                        });
                    }

                    @Override
                    public void onFailure(int sessionId, int requestId, int errCode) {
                        Log.d("camera_dewbug", "onSuccess: 创建设备失败");
                    }
                }, cameraBean);
            }
        });
    }

    public void showButtons(){
        // Resetting translations to 0 puts each control back at its layout position.
        tuya_preview_tool_bar.animate().translationY(0);
        isAllShow = true;
        isToolbarShow = true;
        isControlLinearShow = true;
        tuya_control_linear.animate().translationY(0);
        tuya_setting_button.animate().translationX(0);
        // Clearing any pending message before re-arming restarts the three-second countdown from
        // this tap, so an older message cannot hide the controls early.
        handler.removeMessages(AUTH_DISMISS_ICON);
        handler.sendEmptyMessageDelayed(AUTH_DISMISS_ICON, 3000);
    }

    public void dismissButtons(){
        int widthPixels = getWindowManager().getDefaultDisplay().getWidth();
        int heightPixels = getWindowManager().getDefaultDisplay().getHeight();
        // Moving the toolbar up by its own measured height places it just above the top edge.
        tuya_preview_tool_bar.animate().translationY(-tuya_preview_tool_bar.getMeasuredHeight());
        isAllShow = false;
        isToolbarShow = false;
        isControlLinearShow = false;
        // Shifting down by display height minus the row's top puts its top at the bottom edge; for
        // example, height 1920 and top 1600 give a translation of 320, so the top lands at 1920.
        tuya_control_linear.animate().translationY(heightPixels - tuya_control_linear.getTop());
        // Same idea horizontally: width 1080 and left 1000 give 80, which pushes the icon's left
        // edge to the right edge of the display.
        tuya_setting_button.animate().translationX(widthPixels - tuya_setting_button.getLeft());
        // The pending auto-hide is cancelled because the controls are already hidden.
        handler.removeMessages(AUTH_DISMISS_ICON);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreated(Object type) {
        // mCameraP2P is assigned in initCameraView before createVideoView is called, so it is set
        // when this callback binds the created view.
        mCameraP2P.generateCameraView(tuya_preview_camera_view.createdView());
    }

    @Override
    public void videoViewClick() {
        // Same toggle as the camera view's click listener.
        if (isAllShow){
            dismissButtons();
        }else {
            showButtons();
        }
    }

    @Override
    public void startCameraMove(PTZDirection ptzDirection) {

    }

    @Override
    public void onActionUP() {

    }

    /**
     * Receives the results of the startPreview and stopPreview calls made with this activity in
     * onStart and onStop; both outcomes are ignored.
     */
    @Override
    public void onSuccess(int sessionId, int requestId, String data) {

    }

    @Override
    public void onFailure(int sessionId, int requestId, int errCode) {

    }
}
