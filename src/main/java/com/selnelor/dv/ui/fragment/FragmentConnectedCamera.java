/*
 * Shows the home screen's camera card: whether a camera is connected over Wi‑Fi, which model it
 * is, a button that opens the camera, and a tip when a version update is pending. The layout and
 * most texts and images depend on the static CameraParmeras.CURRENT_APP_TYPE and on the shared
 * static DV connection state. initView renders them, and the "UpdateUI" broadcast receiver
 * re-renders them through the main-thread handler. The button runs connect, which checks device
 * and Wi‑Fi state on a worker thread and then starts a preview activity. An EventBus message of
 * type 3 recomputes the shared update flag, and onResume reads that flag.
 */
package com.selnelor.dv.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.SharedPreferencesUtils;
import com.selnelor.dv.ui.data.UpdateVersionUtils;
import com.selnelor.dv.ui.model.MessageEventModel;
import com.ralrovo.HomeNewActivity;
import com.ralrovo.ui.preview.SSPreviewNewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentConnectedCamera extends Fragment {
    /**
     * These view fields are filled by FragmentConnectedCamera$$ViewBinder and are non-null only
     * between ButterKnife.bind in onCreateView and ButterKnife.unbind in onDestroyView.
     */
    TextView cameraName;
    TextView cameraConnectedState;
    ImageView cameraImgState;
    Button enterCameraBtn;
    ImageView cameraImage;
    TextView UpdateTips;

    TextView ConnectState;

    /**
     * Attaches an empty argument Bundle; nothing is put into it.
     */
    public static FragmentConnectedCamera newInstance() {
        Bundle args = new Bundle();
        FragmentConnectedCamera fragment = new FragmentConnectedCamera();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // CADDX and CUTECAM builds use their own layout. Both layouts must contain every id that
        // the ViewBinder requires.
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX || CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CUTECAM)
            view = inflater.inflate(R.layout.layout_connected_camera_caddx, container, false);
        else
            view = inflater.inflate(R.layout.layout_connected_camera, container, false);
        //注册
        ButterKnife.bind(this, view);
        //返回创建好的View
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView needs the bound views, and onActivityCreated runs only after onCreateView has
        // bound them. The EventBus subscription made here is released in onDestroy, and the
        // "UpdateUI" receiver in onDestroyView.
        initView();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        register();
    }

    private void initView() {
        // For these three app types only the camera picture is set here; everything else follows
        // the non-XTU branch below.
        if(CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YUTU
                || CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_UVEX
                || CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YINGYAN) {
            cameraImage.setImageResource(R.drawable.yutupro_main_camera);
        }
        // In XTU builds nothing is rendered here while no camera is connected, so the layout's
        // defaults stay and the button gets no click listener.
        if(CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
            if (DV.IsConnectCamera) {
                // The name checks run in order and the first match wins, so a name containing both
                // "XTU" and "X1" takes the XTU branch.
                if(DV.cameraInfors.getName().contains("XTU")){
                    // For a name such as "XTU360-AB", split gives "XTU360", and substring(3, 6)
                    // drops the first three characters to give "360". That is the model shown in
                    // the welcome text.
                    String cameraName1 = DV.cameraInfors.getName().split("-")[0];
                    String cameraName2 = DV.cameraInfors.getName().substring(3,cameraName1.length());
                    cameraName.setText(getResources().getString(R.string.camera_welcome) + cameraName2 +" "+getResources().getString(R.string.camera_action));
                    // When G.dv.isDrive is false, the text just set is replaced with the
                    // camera_just variant.
                    if(!G.dv.isDrive)
                        cameraName.setText(getResources().getString(R.string.camera_welcome) + cameraName2+" "+getResources().getString(R.string.camera_just));
                    cameraImage.setImageResource(R.drawable.picture_camera_select);
                    cameraConnectedState.setVisibility(View.INVISIBLE);
                }else if (DV.cameraInfors.getName().contains("View1")){
                    cameraName.setText(getResources().getString(R.string.camera_s1));
                    cameraImage.setImageResource(R.drawable.picture_camera_select);
                    cameraConnectedState.setVisibility(View.INVISIBLE);
                }else if (DV.cameraInfors.getName().contains("X1")){
                    cameraName.setText(getResources().getString(R.string.camera_xu1));
                    cameraImage.setImageResource(R.drawable.picture_camera_select);
                    cameraConnectedState.setVisibility(View.INVISIBLE);
                }else if (DV.cameraInfors.getName().contains("MaxPro")){
                    cameraName.setText(getResources().getString(R.string.camera_maxpro));
                    cameraImage.setImageResource(R.drawable.picture_camera_select);
                    cameraConnectedState.setVisibility(View.INVISIBLE);
                }else if (DV.cameraInfors.getName().contains("S3Pro")){
                    cameraName.setText(getResources().getString(R.string.camera_s3pro));
                    cameraImage.setImageResource(R.drawable.picture_camera_select);
                    cameraConnectedState.setVisibility(View.INVISIBLE);
                } else {
                    cameraImage.setImageResource(R.drawable.picture_camera_nor);
                    cameraName.setText(getResources().getString(R.string.camera_xtu));
                    cameraConnectedState.setVisibility(View.VISIBLE);
                    cameraConnectedState.setText(getResources().getString(R.string.no_connected_camera_xtu));
                }
                // In XTU builds the tick/warning icon and the connection text are hidden; only the
                // name line reports the state.
                cameraImgState.setVisibility(View.GONE);
                ConnectState.setVisibility(View.GONE);
                enterCameraBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The lost-connection check comes first, so a broken link is retried
                        // through the host activity instead of opening the camera. If the host is
                        // not a HomeNewActivity, the click does nothing in that case.
                        if (DV.isLostConnectByBug(getContext())) {
                            if(getActivity() instanceof  HomeNewActivity)
                                ((HomeNewActivity)getActivity()).connectByRetry();
                        } else {
                            ConnectCamera();
                        }

                    }
                });

            }
        }else {

            if(CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_LAMAX)
                cameraImage.setImageResource(R.drawable.lamax_main_camera);
            if(CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_X9)
                cameraImage.setImageResource(R.drawable.yutupro_main_camera);
            if(CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_SUPERMO)
                cameraImage.setImageResource(R.drawable.supermo_main_camera);

            enterCameraBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DV.isLostConnectByBug(getContext())) {
                        if(getActivity() instanceof  HomeNewActivity)
                            ((HomeNewActivity)getActivity()).connectByRetry();
                    } else {
                        // When no camera is connected, the button opens the system Wi‑Fi settings
                        // so the user can join the camera's network.
                        if (DV.IsConnectCamera) {
                            ConnectCamera();
                        } else {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    }
                }
            });

            cameraName.setVisibility(View.GONE);
            // Other app types get the plain gray button styling. CADDX and CUTECAM keep the button
            // style of their own layout.
            if (CameraParmeras.CURRENT_APP_TYPE != CameraParmeras.APP_CADDX && CameraParmeras.CURRENT_APP_TYPE != CameraParmeras.APP_CUTECAM){
                enterCameraBtn.setBackgroundResource(R.drawable.button_normal);
                enterCameraBtn.setTextColor(getResources().getColor(R.color.gray_text));
            }
            //如果连接上了摄像头
            if (DV.IsConnectCamera) {
                cameraImgState.setImageResource(R.drawable.icon_tick);
                ConnectState.setText(R.string.connected_camera_1);
                enterCameraBtn.setText(R.string.enter_camera);
                // Only CADDX switches to a connected picture; CUTECAM keeps its current image when
                // connected.
                if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX)
                    cameraImage.setImageResource(R.drawable.caddx_main_camera_connect);
                //没有连接上摄像头
            } else {
                cameraImgState.setImageResource(R.drawable.icon_tan);
                ConnectState.setText(R.string.no_connected);
                enterCameraBtn.setText(R.string.connect_camera);
                if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX || CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CUTECAM)
                    cameraImage.setImageResource(R.drawable.caddx_main_camera);
            }
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes register() from onActivityCreated and drops any pending message 1 before
        // ButterKnife.unbind nulls the views. This keeps the handler from touching a view field
        // after it has been cleared.
        getActivity().unregisterReceiver(receiver);
        handler.removeMessages(1);
        ButterKnife.unbind(this);
    }

    /**
     * Public entry used by the XTU button. It sends message 0, but handleMessage only acts on
     * message 1, and then it starts the connection checks.
     */
    public void ConnectCamera() {
        handler.sendEmptyMessage(0);
        connect();
    }

    private void connect() {
        // Wi‑Fi state is read once here, on the calling thread. The worker thread below decides
        // from this snapshot, not from the live state.
        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
        new Thread() {

            public void run() {

                // The checks run in this order. A camera typed H75N opens the preview at once,
                // before the device-attribute and Wi‑Fi checks. After that, a result of -1 from
                // getNewDeviceAttr, missing camera information, a Wi‑Fi state other than CONNECTED
                // or OBTAINING_IPADDR, or an IP address of 0 each end in the same not-found toast.
                if (DV.cameraInfors.getType() != null && DV.cameraInfors.getType().equals("H75N")) {
                    SSPreviewNewActivity.startSSPreviewNewActivity(getContext());
                } else if (G.dv.getNewDeviceAttr(G.dv.deviceAttr) == -1) {
                    // Toasts must be shown on the UI thread, so the worker hands them to
                    // runOnUiThread.
                    getActivity().runOnUiThread(() -> {
                        ToastManager.displayToast(FragmentConnectedCamera.this.getContext(), R.string.do_not_find_devices);
                    });
                } else if (DV.cameraInfors == null || DV.cameraInfors.getName() == null
                        || !(state == NetworkInfo.DetailedState.CONNECTED
                        || state == NetworkInfo.DetailedState.OBTAINING_IPADDR)
                        || wifiInfo.getIpAddress() == 0) {
                    getActivity().runOnUiThread(() -> {
                        ToastManager.displayToast(FragmentConnectedCamera.this.getContext(), R.string.do_not_find_devices);
                    });
                } else {
                    // Stores the camera name in the shared preference object before any activity
                    // is started.
                    G.dv.prefer.dvName = DV.cameraInfors.getName();
                    Log.d("4534132131", "run:  ---------------------------   " + CameraParmeras.IsNewAPP);
                    // The three SSC types go to the new preview screen. Any other type opens
                    // MainActivity, whichever hardversion value it reports.
                    if ("SSC8838".equals(DV.cameraInfors.getType()) || "SSC8826".equals(DV.cameraInfors.getType()) || "SSC8838C".equals(DV.cameraInfors.getType())) {
                        SSPreviewNewActivity.startSSPreviewNewActivity(getContext());
                    } else {
                        if (DV.cameraInfors.getHardversion().equals("NewAPP")) {
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Delivered on the main thread because it posts to a view. Type 3 is the only message acted
     * on, and checkUpdate is delayed by 1000 ms through ConnectState's message queue.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel messageEvent) {
        if (messageEvent.getMESSAGE_TYPE() == 3) {
            ConnectState.postDelayed(new Runnable() {
                @Override
                public void run() {

                    checkUpdate();

                }
            }, 1000);
        }

    }


    /**
     * Sets the shared CurrentCameraNeedUpdate flag to true only when all of these hold: a camera
     * is connected, the stored "neither show" preference is false, CameraParmeras.HasUpdateVersion
     * is set, and UpdateVersionUtils reports a newer version. Every other combination resets the
     * flag to false. The tip itself is shown later, by onResume.
     */
    private void checkUpdate() {
        //如果已经连接上了摄像头，并且允许检测升级，并且有新版本可以升级，则标记当前摄像头需要更新
        if (DV.IsConnectCamera && !SharedPreferencesUtils.getInstance(getContext()).getDataNeitherShow()) {
            if (CameraParmeras.HasUpdateVersion) {
                if (UpdateVersionUtils.getInstance(getContext()).IsNeedUpdateNewVersion()) {
                    Log.d("45643213213", "setUserVisibleHint:  ------------------   检测到需要升级");
                    CameraParmeras.CurrentCameraNeedUpdate = true;
                } else {
                    CameraParmeras.CurrentCameraNeedUpdate = false;
                }
            } else {
                CameraParmeras.CurrentCameraNeedUpdate = false;
            }
        } else {
            CameraParmeras.CurrentCameraNeedUpdate = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded EventBus register call in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // This only ever shows the tip; a false flag leaves its current visibility unchanged.
        if (CameraParmeras.CurrentCameraNeedUpdate) {
            Log.d("5656321111", "onResume:  --------------  需要更新");
            UpdateTips.setVisibility(View.VISIBLE);
        } else {
            Log.d("5656321111", "onResume:  --------------  不需要更新");
        }
    }

    /**
     * Can be called from any thread, because the visibility change is posted to the UI thread.
     * false leaves the tip as it is. The fragment must be attached, since getActivity is
     * dereferenced.
     */
    public void updateTips(boolean isNeedUpdate) {
        getActivity().runOnUiThread(() -> {
            Log.d("yunqi_debug", "updateTips: isNeedUpdate:" + isNeedUpdate);
            if (isNeedUpdate) {
                UpdateTips.setVisibility(View.VISIBLE);
            }
        });
    }

    private MyReceiver receiver;
    /**
     * Listens for the "UpdateUI" action, which FragmentDisConnectCamera.sendInfor broadcasts. Each
     * call creates a new receiver, and the field keeps only the latest one for onDestroyView to
     * unregister.
     */
    private void register() {
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("UpdateUI");
        getActivity().registerReceiver(receiver, filter);
    }

    /***
     * 自定義廣播接收者
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's isConnected extra is not read; the handler checks DV.IsConnectCamera
            // itself.
            handler.sendEmptyMessage(1);
        }


    }

    /**
     * Built without an explicit Looper, so messages run on the Looper of the thread that creates
     * the fragment, which is where the view updates below happen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The connected case also reruns initView, which reapplies the model-specific
                // texts and replaces the button's click listener. The disconnected case only
                // updates the three status views.
                if (DV.IsConnectCamera) {
                    cameraImgState.setImageResource(R.drawable.icon_tick);
                    ConnectState.setText(R.string.connected_camera_1);
                    enterCameraBtn.setText(R.string.enter_camera);
                    initView();
                } else {
                    cameraImgState.setImageResource(R.drawable.icon_tan);
                    ConnectState.setText(R.string.no_connected);
                    enterCameraBtn.setText(R.string.connect_camera);
                }
            }
        }
    };


}
