/*
 * Runs the camera app's home screen: a title bar, a bottom tab bar and a frame that shows one of
 * five fragments at a time, plus the logic that finds and connects to the camera over Wi-Fi.
 * onCreate binds the views, styles the tabs, adds the first fragment and then requests a Wi-Fi
 * network. When that network appears, checkConnection probes its address over HTTP; if nothing
 * answers and no camera is marked connected, ambaConnect opens an Amba socket session whose device
 * info is handled in onChannelEvent. Each successful path writes the camera info to shared static
 * fields and SharedPreferences. updateConnectFragment then returns to the camera tab and
 * broadcasts UpdateUI. File-selection mode is coordinated with the fragments through numbered
 * MessageFileEvent codes on EventBus.
 */
package com.ralrovo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.ralvelix.model.AmbaCmdModel;
import com.ralvelix.model.AmbaDataModel;
import com.ralvelix.socket.AmbaProtocol;
import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.socket.IChannelListener;
import com.ralvelix.socket.bean.CameraInfoBean;
import com.ralvelix.ui.AmbaFWUtil;
import com.ralvelix.ui.LanguageUtil;
import com.callario.xtugo.R;
import com.google.gson.Gson;
import com.selnelor.UpdateManager.UpgradeInterface;
import com.selnelor.UpdateManager.UpgradePresenter;
import com.selnelor.UpdateManager.model.UpgradeModel;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.localimage.obj.MessageFileEvent;
import com.selnelor.dv.localimage.utils.ToastUtils;
import com.selnelor.dv.net.HttpRequest;
import com.selnelor.dv.remote_live.DisplayUtil;
import com.selnelor.dv.remote_live.custom.CustomLiveActivity;
import com.selnelor.dv.ui.UpdateVersionReadyActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.FileUtils;
import com.selnelor.dv.ui.data.ResultResIDUtils;
import com.selnelor.dv.ui.fragment.FragmentConnectedCamera;
import com.selnelor.dv.ui.fragment.FragmentDisConnectCamera;
import com.selnelor.dv.ui.fragment.FragmentPhotos;
import com.selnelor.dv.ui.fragment.FragmentUserCenter;
import com.selnelor.dv.ui.fragment.FragmentVideos;
import com.selnelor.dv.ui.model.CameraInfors;
import com.selnelor.dv.ui.weight.BottomButtomItem;
import com.selnelor.dv.wifi.WifiUtils;
import com.ralrovo.data.SSFileUtils;
import com.ralrovo.util.CameraInforLocalDataUtils;
import com.ralrovo.util.SystemBarTintManager;
import com.ralrovo.videoedit.CutVideoDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements IChannelListener to receive Amba socket events and UpgradeInterface so
 * UpgradePresenter can hand back an upgrade model.
 */
public class HomeNewActivity extends FragmentActivity implements IChannelListener, UpgradeInterface, IHomeView {

    /**
     * The view fields from here to selectFilesLayout, except upgradePresenter, are assigned by the
     * generated ViewBinder inside ButterKnife.bind.
     */
    RelativeLayout titleLayout;
    ImageView icBack;
    ImageView centerLogo;
    BottomButtomItem bottomCamera;
    BottomButtomItem bottomVideo;
    BottomButtomItem bottomPhoto;
    BottomButtomItem bottomUser;
    LinearLayout bottomLinear;
    ImageView ivSave;
    ImageView iv_upgrade;
    ImageView iv_video_cut;

    /**
     * Created lazily on the first tap of iv_upgrade, which is only wired for the YUTU app type.
     */
    UpgradePresenter upgradePresenter;
    FrameLayout framelayout;
    ImageView remote_live_in;
    RelativeLayout bottomRela;
    Button deleteFiles;
    Button selectAllFiles;
    LinearLayout selectFilesLayout;
    private FragmentManager supportFragmentManager;
    /**
     * Static and set in onCreate. toUpdateTheCamera uses it as the Context when starting the
     * update screen.
     */
    public static Context mContext;
    private FragmentConnectedCamera fragmentConnectedCamera;
    private FragmentDisConnectCamera fragmentDisConnectCamera;
    private FragmentVideos fragmentVideos;
    private FragmentPhotos fragmentPhotos;
    private FragmentUserCenter fragmentUserCenter;
    private ProgressDialog progressDialog;
    /**
     * Guards checkConnection so a new HTTP probe thread is started only when none is marked
     * running. It is set before the thread starts and cleared when the thread ends, on success or
     * exception.
     */
    boolean IsChecking;
    private boolean IsOutLink;
    /**
     * Both refer to the "modelNameAndSoftVersion" preferences file. That file holds modelName,
     * softVersion and isAmba, which are written after each successful identification.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor edit ;

    /**
     * Private message codes for ambaReconnectHandler. SUCCESS is defined as FAILURE plus one, so
     * the two codes always differ.
     */
    private static final int WHAT_AMBA_RECONNECT_FAILURE = 1141100 + 448;
    private static final int WHAT_AMBA_RECONNECT_SUCCESS = WHAT_AMBA_RECONNECT_FAILURE + 1;
    /**
     * Created with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that builds the activity, the main thread. Its messages and posted runnables run there.
     */
    private Handler ambaReconnectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent from onChannelEvent only when the connecting dialog was showing, so the
                // connected-camera fragment runs ConnectCamera after a user-started retry.
                case WHAT_AMBA_RECONNECT_SUCCESS:
                    if (fragmentConnectedCamera!=null){
                        fragmentConnectedCamera.ConnectCamera();
                    }
                    break;
                case WHAT_AMBA_RECONNECT_FAILURE:
                    // Opens the system Wi-Fi settings so the user can choose a network.
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(null);
        SystemBarTintManager.initWindowBar(this);
        setContentView(R.layout.activity_home);
        // Must precede every use of the view fields; each method called below reads them.
        ButterKnife.bind(this);
        pref= getSharedPreferences("modelNameAndSoftVersion",MODE_PRIVATE);
        edit=pref.edit();
        G.initFileDataPath(getApplicationContext());
        G.initUpdateFileDataPath(getApplicationContext());

        mContext = this;
        supportFragmentManager = getSupportFragmentManager();
        // Tabs are styled before setDefault highlights the camera tab, and guessDeviceIP stores
        // the current Wi-Fi address before anything asks for it.
        setDefaultBottom();
        resetTitle();
        setDefault();
        guessDeviceIP();
        // Registers onMessageEvent for MessageFileEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // Only the XTU app type shows the remote-live entry; the video-cut button is hidden in
        // both branches.
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
            remote_live_in.setVisibility(View.VISIBLE);
            iv_video_cut.setVisibility(View.GONE);
        } else {
            remote_live_in.setVisibility(View.INVISIBLE);
            iv_video_cut.setVisibility(View.GONE);
        }
        // Called last, so the network callback, which can switch fragments and tabs, finds the
        // views and the first fragment already in place.
        bindToNetwork();
    }

    /**
     * Requests a Wi-Fi network and reacts as networks come and go. Below Lollipop nothing is
     * registered, so no connection check starts from here.
     */
    private void bindToNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            // The callback methods run on a ConnectivityManager thread rather than the main
            // thread. That is why checkConnection and updateConnectFragment move UI work onto the
            // main thread.
            connectivityManager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {//当连接到该网络
                    Log.d("1231546456", "connectivityManager网络有变化了" + network);
                    guessDeviceIP();
                    Log.d("1231546456", "ip=" + G.dv.ip);

                    // An address equal to CameraParmeras.CAMERA_HOST is taken as the camera's own
                    // Wi-Fi. The process is bound to that network so later sockets go through it
                    // even without internet access, and then checkConnection(false) probes the
                    // camera.
                    if (G.dv.ip.equals(CameraParmeras.CAMERA_HOST)) {
                        // bindProcessToNetwork exists from API 23; older versions use the static
                        // setProcessDefaultNetwork, hence the split.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            connectivityManager.bindProcessToNetwork(null);
                            Log.d("1231546456", "connectivityManager网络有变化了1111  " + network);
                            connectivityManager.bindProcessToNetwork(network);
                        } else {
                            ConnectivityManager.setProcessDefaultNetwork(null);
                            Log.d("1231546456", "connectivityManager网络有变化了11111   " + network);
                            ConnectivityManager.setProcessDefaultNetwork(network);
                        }
                        checkConnection(false);
                    } else {//改变了其他wifi  我们认为不是这个设备了
                        Log.d("1231546456", "connectivityManager网络有变化了 连接到其他wifi 去了   " + network);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            connectivityManager.bindProcessToNetwork(null);
                        } else {
                            ConnectivityManager.setProcessDefaultNetwork(null);
                        }
                        checkConnection(true);
                    }
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    // Losing the network marks the camera disconnected and closes both the Amba
                    // command and data channels.
                    checkConnection(true);
                    AmbaCmdModel.getInstance(null).disConnect();
                    AmbaDataModel.getInstance(null).disConnect();
                    Log.d("1231546456", "connectivityManager网络有变化了 断开了22222   " + network);
                }
            });
        }
    }

    /**
     * One non-cancelable dialog is created on first use and reused after that. It is shown
     * directly, so callers must be on the main thread.
     */
    private void showConnectingProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.connecting));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * The dismiss is posted to the main thread, so worker threads and socket callbacks can call
     * this directly. A null dialog means none was ever shown.
     */
    private void hideConnectingProgressDialog() {
        runOnUiThread(() -> {
            if (progressDialog != null)
                progressDialog.dismiss();
        });
    }

    /**
     * Handles Amba socket events. For EVENT_GET_DEVICE_INFO, obj is the device-info JSONObject. UI
     * work here goes through ambaReconnectHandler or runOnUiThread.
     */
    @Override
    public void onChannelEvent(int event, Object obj, String... errorMsgs) {
        Log.d("yunqi_debug", "onChannelEvent: type: " + event);
        switch (event) {
            case AmbaProtocol.EVENT_START_SESSION:
                Log.d("yunqi_debug", "onChannelEvent: 获取session\n" + obj);
                break;
            case AmbaProtocol.EVENT_GET_DEVICE_INFO:
                // 获取到设备信息
                JSONObject jsonObject = (JSONObject) obj;
                Log.e("yunqi_debug", "onChannelEvent: 获取相机信息\n"+jsonObject.toString());
                CameraInforLocalDataUtils cameraInforLocalDataUtils = CameraInforLocalDataUtils.getInstance();
                CameraInfors cameraInfors =new CameraInfors();
                Gson gson = new Gson();
                // Gson maps the JSON into CameraInfoBean, which is then copied field by field into
                // the CameraInfors type the rest of the app reads.
                CameraInfoBean cameraInfoBean = gson.fromJson(jsonObject.toString(), CameraInfoBean.class);

                cameraInfors.setName(cameraInfoBean.getName());
                cameraInfors.setType(cameraInfoBean.getType());
                cameraInfors.setSoftversion(cameraInfoBean.getSoftversion());
                cameraInfors.setModel(cameraInfoBean.getModel());
                cameraInfors.setHardversion(cameraInfoBean.getHardversion());
                cameraInfors.setNetworkstatus(cameraInfoBean.getNetworkstatus());
                cameraInfors.setRuntimes(cameraInfoBean.getRuntimes());
                // Integer.parseInt throws if the serial number is null or not a plain decimal
                // integer, and that ends this event's handling.
                cameraInfors.setSerialnum(Integer.parseInt(cameraInfoBean.getSerialnum()));
                cameraInfors.setStartdate(String.valueOf(cameraInfoBean.getStartdate()));
                cameraInfors.setTimeout(cameraInfoBean.getTimeout());
                // The model name is the device name up to its first hyphen. For example, "ABC-01"
                // gives "ABC", and a name without a hyphen is kept whole.
                String modelName = cameraInfors.getName().split("-")[0];
                // isAmba true records that this camera was identified over the Amba socket;
                // checkConnection writes false for HTTP cameras.
                edit.putBoolean("isAmba", true);
                edit.putString("modelName",modelName);
                edit.putString("softVersion",cameraInfors.getSoftversion());
                // commit writes synchronously, so the values are stored before the upgrade button
                // reads them back.
                edit.commit();
                cameraInforLocalDataUtils.setCameraInfors(cameraInfors);
                DV.cameraInfors = cameraInfors;
                DV.IsConnectCamera = true;
                CameraParmeras.IsNewAPP = true;
                CameraParmeras.IsAmbaDevice = true;
                Log.e("yunqi_debug", "onChannelEvent: 获取相机信息\n"+DV.cameraInfors.toString());
                Looper.prepare();
                // 获取到设备信息后 拉语言包
                LanguageUtil languageUtil = LanguageUtil.getInstance();
                // Fetches the camera's language file. Both outcomes are only logged, and the
                // connection continues either way.
                languageUtil.pullLanguageFile(new AmbaRequestCallback() {
                    @Override
                    public void success() {
                        Log.e("yunqi_debug", "获取语言包成功");
                    }

                    @Override
                    public void failure() {
                        Log.e("yunqi_debug", "获取语言包失败");

                    }
                });
                // Posted to the main-thread handler so fragment switching and the broadcast happen
                // on the UI thread.
                ambaReconnectHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateConnectFragment(true);

                        // In the shown code the dialog is only opened by connectByRetry, so only a
                        // user-started retry sends the success message that runs ConnectCamera.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            hideConnectingProgressDialog();
                            ambaReconnectHandler.sendEmptyMessage(WHAT_AMBA_RECONNECT_SUCCESS);
                        }
                    }
                });
                break;
            // The device already has another client: a toast says so and the connecting dialog
            // closes.
            case AmbaProtocol.EVENT_DEVICE_OCCUPIED:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HomeNewActivity.this, getString(R.string.amba_device_occupied), Toast.LENGTH_SHORT).show();
                        hideConnectingProgressDialog();
                    }
                });

                break;
        }
    }


    /**
     * User-started retry. It shows the dialog and probes the camera's CGI endpoint on a new
     * thread. If that fails and no camera is connected yet, it falls back to the Amba socket.
     * Unlike checkConnection, it ignores IsChecking.
     */
    public void connectByRetry() {
        showConnectingProgressDialog();
        String ip = guessDeviceIP();
        CameraParmeras.baseIp = ip;

        String url = "http://" + ip + "/cgi-bin/hi3510/";
        new Thread(new Runnable() {
            public void run() {
                Log.i("connectByRetry", "-----start ");
                CameraInfors cameraInfors = null;
                // Any exception from the request leaves cameraInfors null, which is handled the
                // same as no answer.
                try {
                    cameraInfors = new HttpRequest().getDeviceAttrCameraInfo(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("connectByRetry", "-----info: " + cameraInfors);
                if (cameraInfors != null) {
                    CameraInforLocalDataUtils cameraInforLocalDataUtils = CameraInforLocalDataUtils.getInstance();
                    cameraInforLocalDataUtils.setCameraInfors(cameraInfors);
                    DV.cameraInfors = cameraInfors;
                    DV.IsConnectCamera = true;
                    CameraParmeras.VersionNo = cameraInfors.getSoftversion();
                    // A hardversion of "NewAPP" turns IsNewAPP on; any other value turns it off.
                    if (cameraInfors.getHardversion().equals("NewAPP")) {
                        CameraParmeras.IsNewAPP = true;
                    } else {
                        CameraParmeras.IsNewAPP = false;
                    }
                    // The three SSC types get their language data as JSON through SSFileUtils;
                    // every other type gets XML through FileUtils.
                    if (
                            DV.cameraInfors.getType().equals("SSC8838")
                                    || DV.cameraInfors.getType().equals("SSC8826")
                                    || DV.cameraInfors.getType().equals("SSC8838C")
                    ) {
                        SSFileUtils.getInstance().getLanguageJson(HomeNewActivity.this);
                    } else {
                        FileUtils.getInstance().getLanguageXml(HomeNewActivity.this);
                    }
                    CameraParmeras.BaseUrl = url;

                    boolean noConnectDvWifi = cameraInfors != null ? false : true;

                    // Back on the main thread: switch to the camera tab, close the dialog, then
                    // start the connected fragment's connection.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateConnectFragment(true);
                            hideConnectingProgressDialog();
                            if (noConnectDvWifi) {
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }else {
                                if (fragmentConnectedCamera!=null){
                                    fragmentConnectedCamera.ConnectCamera();
                                }
                            }
                        }
                    });
                } else if (!DV.IsConnectCamera) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateConnectFragment(false);
                            ambaConnect();
                        }
                    });
                } else {
                    // A camera is already counted as connected, so only the dialog is closed.
                    hideConnectingProgressDialog();
                }
            }
        }).start();
    }

    /**
     * Central switch after each check. On failure it first clears the shared camera info and
     * connected flag, because bottomClick(0) reads DV.IsConnectCamera to choose between the
     * connected and disconnected camera fragments. Must run on the main thread.
     */
    private void updateConnectFragment(boolean isSuccess) {
        if (!isSuccess){
            Log.e("info","断开连接了DV.cameraInfors = null");
            DV.cameraInfors = null;
            DV.IsConnectCamera = false;
        }
        bottomClick(0);
        //刷新下当前界面
        Intent intent = new Intent();
        // Broadcasts action "UpdateUI" with the boolean extra "isConnected" so other components
        // can refresh after the change.
        intent.setAction("UpdateUI");
        intent.putExtra("isConnected", isSuccess);
        sendBroadcast(intent);

    }

    /**
     * Adds rather than replaces, so each fragment stays in the container once created and
     * visibility is handled with hide and show.
     */
    private void addViews(Fragment fragment, FragmentTransaction fragmentTransaction) {
        fragmentTransaction.add(R.id.framelayout, fragment);
    }


    /**
     * Adds the first fragment at startup. XTU gets the connected or disconnected fragment
     * according to DV.IsConnectCamera; other app types always get the connected one. The camera
     * tab is then highlighted.
     */
    private void setDefault() {
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
            if (DV.IsConnectCamera) {
                fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                addViews(fragmentConnectedCamera, fragmentTransaction);
            } else {
                fragmentDisConnectCamera = FragmentDisConnectCamera.newInstance();
                addViews(fragmentDisConnectCamera, fragmentTransaction);
            }
        } else {
            fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
            addViews(fragmentConnectedCamera, fragmentTransaction);
        }
        fragmentTransaction.commit();
        // ResultResIDUtils.resultID is called with 1 as the second argument for the highlighted
        // tab and with 0 in setDefaultBottom for normal tabs.
        setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0, 1));

    }

    /**
     * Title used on the camera and user tabs: no back or detail icon, and the logo is shown. For
     * CADDX and CUTECAM it also clears the top margin that changeTitle(1) sets to minus 47dp.
     */
    private void resetTitle() {
        icBack.setVisibility(View.INVISIBLE);

        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX || CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CUTECAM) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) framelayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_6);
        } else {
            titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_2);
        }
        setCenterLogo(true);
        ivSave.setVisibility(View.INVISIBLE);
    }

    /**
     * Picks the logo for each app type and shows or hides it. SUPERMO always hides it, UVEX also
     * paints the title bar black, and YUTU also shows the upgrade button. An app type not listed
     * leaves the logo unchanged.
     */
    private void setCenterLogo(boolean isVisible) {
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
            centerLogo.setImageResource(R.drawable.logo_main_xtu);
            if (isVisible) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YUTU) {
            showUpgrade();
            centerLogo.setImageResource(R.drawable.logo_main_yutu);
            if (isVisible) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YINGYAN) {
            centerLogo.setImageResource(R.drawable.logo_main_yingyan);
            if (isVisible) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_UVEX) {
            centerLogo.setImageResource(R.drawable.logo_main_uvex);
            titleLayout.setBackgroundColor(Color.BLACK);
            if (isVisible) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_LAMAX) {
            centerLogo.setImageResource(R.drawable.lamax_main_logo_1);
            if (isVisible) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_X9) {
            centerLogo.setImageResource(R.drawable.logo_main_x9);
            if (isVisible) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_SUPERMO) {

            centerLogo.setVisibility(View.INVISIBLE);
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX || CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CUTECAM) {

            centerLogo.setImageResource(R.drawable.logo_main_caddx);
            if (isVisible) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Title used on the file tabs, 1 for videos and 2 for photos. It hides the logo and shows
     * ivSave as the selection toggle. For CADDX and CUTECAM on the video tab it gives the frame a
     * negative top margin of 47dp converted to pixels, so the content moves up under the title
     * bar.
     */
    private void changeTitle(int titleIndex) {
        icBack.setVisibility(View.INVISIBLE);
        ivSave.setVisibility(View.VISIBLE);
        setCenterLogo(false);
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX || CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CUTECAM) {
            if (titleIndex == 1) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) framelayout.getLayoutParams();
                layoutParams.setMargins(0, -DisplayUtil.dip2px(HomeNewActivity.this, 47), 0, 0);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) framelayout.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
            }

            titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_6);
        } else {
            titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_2_1);
        }
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX || CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CUTECAM) {
            ivSave.setImageResource(R.drawable.menu_icon_detail_caddx);
            ivSave.setColorFilter(Color.BLACK);
        } else {
            ivSave.setImageResource(R.drawable.menu_icon_detail);
        }

        // The listener is set again on every changeTitle call and toggles
        // CameraParmeras.IsSelectFiles. Leaving selection restores the normal icon, hides the
        // delete and select-all bar, brings back the bottom bar and posts event 3. Entering
        // selection posts event 2, swaps in the exit icon and shows the delete and select-all bar.
        ivSave.setOnClickListener(v -> {
            if (CameraParmeras.IsSelectFiles) {
                CameraParmeras.IsSelectFiles = false;
                //已经按了  转换成正常状态

                if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX || CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CUTECAM) {
                    ivSave.setImageResource(R.drawable.menu_icon_detail_caddx);
                    ivSave.setColorFilter(Color.BLACK);
                } else {
                    ivSave.setImageResource(R.drawable.menu_icon_detail);
                }
                selectFilesLayout.setVisibility(View.GONE);
                bottomRela.setVisibility(View.VISIBLE);
                MessageFileEvent messageFileEvent = new MessageFileEvent();
                messageFileEvent.setMESSAGE_EVENT(3);
                EventBus.getDefault().post(messageFileEvent);

            } else {
                CameraParmeras.IsSelectFiles = true;
                MessageFileEvent messageFileEvent = new MessageFileEvent();
                messageFileEvent.setMESSAGE_EVENT(2);
                EventBus.getDefault().post(messageFileEvent);
                //由正现状态转换成  选择状态
                ivSave.setImageResource(R.drawable.icon_select_out);
                selectFilesLayout.setVisibility(View.VISIBLE);
                bottomRela.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Only YUTU gets the upgrade button. Each tap reads the saved model name and soft version,
     * which are empty strings before any camera was identified, and passes them to the presenter.
     * The presenter holds this activity as its UpgradeInterface.
     */
    private void showUpgrade() {
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YUTU) {
            iv_upgrade.setVisibility(View.VISIBLE);
            iv_upgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (upgradePresenter == null) {
                        upgradePresenter = new UpgradePresenter(HomeNewActivity.this, HomeNewActivity.this);
                    }
                    SharedPreferences pref = getSharedPreferences("modelNameAndSoftVersion",MODE_PRIVATE);
                    String modelName = pref.getString("modelName","");
                    String softVersion = pref.getString("softVersion","");
                    upgradePresenter.gotoUpdateTheCamera(modelName,softVersion);
                }
            });
        }
    }

    /**
     * Hides the upgrade button on the non-camera tabs.
     */
    private void hintUpgrade() {
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YUTU) {
            iv_upgrade.setVisibility(View.GONE);
        }
    }

    /**
     * Single handler for the eight bound click views, chosen by view id. The tabs map to positions
     * 0 to 3, and delete and select-all post MessageFileEvent codes 0 and 1 for the file
     * fragments.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bottom_camera:
                bottomClick(0);

                break;
            case R.id.bottom_video:
                bottomClick(1);
                break;
            case R.id.bottom_photo:
                bottomClick(2);
                break;
            case R.id.bottom_user:
                bottomClick(3);
                break;
            case R.id.iv_video_cut:
                CutVideoDialog cutVideoDialog = new CutVideoDialog(this);
                cutVideoDialog.show();
                break;
            case R.id.remote_live_in:
                // 手机摄像头远程直播
                Intent intent = new Intent(this, CustomLiveActivity.class);
                startActivity(intent);
                break;

            case R.id.delete_files:
                MessageFileEvent messageFileEvent = new MessageFileEvent();
                messageFileEvent.setMESSAGE_EVENT(0);
                EventBus.getDefault().post(messageFileEvent);
                break;
            case R.id.select_all_files:
                MessageFileEvent messageFileEvent0 = new MessageFileEvent();
                messageFileEvent0.setMESSAGE_EVENT(1);
                EventBus.getDefault().post(messageFileEvent0);
                break;
        }
    }


    //按钮点击响应
    private void bottomClick(int position) {
        // Hides every existing fragment in its own committed transaction, then builds a second
        // transaction. That transaction resets the title and tabs, highlights the chosen tab and
        // adds or shows its fragment. Positions are 0 camera, 1 videos, 2 photos and 3 user
        // center. Any other value leaves the camera tab highlighted and no fragment shown.
        hideFragment();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        resetTitle();
        setDefaultBottom();
        setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0, 1));
        if (position == 0) {
            // For XTU the camera tab shows the connected or disconnected fragment according to
            // DV.IsConnectCamera. Both can exist at once, and hideFragment has already hidden the
            // other.
            if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
                if (DV.IsConnectCamera) {
                    if (fragmentConnectedCamera == null) {
                        fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                        addViews(fragmentConnectedCamera, fragmentTransaction);
                    } else {
                        fragmentTransaction.show(fragmentConnectedCamera);
                    }
                } else {
                    if (fragmentDisConnectCamera == null) {
                        fragmentDisConnectCamera = FragmentDisConnectCamera.newInstance();
                        addViews(fragmentDisConnectCamera, fragmentTransaction);
                    } else {
                        fragmentTransaction.show(fragmentDisConnectCamera);
                    }
                }
                remote_live_in.setVisibility(View.VISIBLE);

            } else {
                // Other app types always use the connected fragment, whether or not a camera is
                // connected.
                showUpgrade();
                if (fragmentConnectedCamera == null) {
                    fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                    addViews(fragmentConnectedCamera, fragmentTransaction);
                } else {
                    fragmentTransaction.show(fragmentConnectedCamera);
                }
                remote_live_in.setVisibility(View.INVISIBLE);
            }
            if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {

            } else {

            }
        } else if (position == 1) {
            // Maps the video sub-page to CameraParmeras.CURRENT_PAGES: sub-page 0 gives 1 and
            // sub-page 1 gives 0. Any other sub-page leaves CURRENT_PAGES unchanged.
            if (CameraParmeras.CURRENT_PAGES_SUB == 0) {
                CameraParmeras.CURRENT_PAGES = 1;
                Log.d("yunqi_debug", "onViewClicked: 视频");
            } else if (CameraParmeras.CURRENT_PAGES_SUB == 1) {
                CameraParmeras.CURRENT_PAGES = 0;
                Log.d("yunqi_debug", "onViewClicked: 高清视频");
            }
            changeTitle(1);
            // Called after changeTitle because, for YUTU, changeTitle's setCenterLogo call makes
            // the upgrade button visible again.
            hintUpgrade();
            // Runs again so the camera highlight applied at the top is cleared before this tab is
            // highlighted.
            setDefaultBottom();
            setBottomClick(bottomVideo.getTextView(), bottomVideo.getImage(), ResultResIDUtils.getInstance().resultID(1, 1));
            if (fragmentVideos == null) {
                fragmentVideos = FragmentVideos.newInstance();
                addViews(fragmentVideos, fragmentTransaction);
            } else {
                fragmentTransaction.show(fragmentVideos);
            }
            remote_live_in.setVisibility(View.INVISIBLE);
            iv_video_cut.setVisibility(View.GONE);
        } else if (position == 2) {
            CameraParmeras.CURRENT_PAGES = 2;
            changeTitle(2);
            hintUpgrade();
            setDefaultBottom();
            setBottomClick(bottomPhoto.getTextView(), bottomPhoto.getImage(), ResultResIDUtils.getInstance().resultID(2, 1));
            if (fragmentPhotos == null) {
                fragmentPhotos = FragmentPhotos.newInstance();
                addViews(fragmentPhotos, fragmentTransaction);
            } else {
                fragmentTransaction.show(fragmentPhotos);
            }
            remote_live_in.setVisibility(View.INVISIBLE);

            iv_video_cut.setVisibility(View.GONE);
        } else if (position == 3) {
            hintUpgrade();
            // The user center exists only for XTU, so for other app types position 3 shows no
            // fragment.
            if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
                resetTitle();
                setDefaultBottom();
                setBottomClick(bottomUser.getTextView(), bottomUser.getImage(), ResultResIDUtils.getInstance().resultID(3, 1));
                if (fragmentUserCenter == null) {
                    fragmentUserCenter = FragmentUserCenter.newInstance();
                    addViews(fragmentUserCenter, fragmentTransaction);

                } else {
                    fragmentTransaction.show(fragmentUserCenter);
                }
                remote_live_in.setVisibility(View.INVISIBLE);
            }
            iv_video_cut.setVisibility(View.GONE);
        }
        // commitAllowingStateLoss lets this run after onSaveInstanceState, as can happen when it
        // is triggered from network callbacks. The change may then be lost if the state is
        // restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void hideFragment() {
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        if (fragmentConnectedCamera != null) {
            fragmentTransaction.hide(fragmentConnectedCamera);
        }
        if (fragmentDisConnectCamera != null) {
            fragmentTransaction.hide(fragmentDisConnectCamera);
        }
        if (fragmentVideos != null) {
            fragmentTransaction.hide(fragmentVideos);
        }
        if (fragmentPhotos != null) {
            fragmentTransaction.hide(fragmentPhotos);
        }
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
            if (fragmentUserCenter != null) {
                fragmentTransaction.hide(fragmentUserCenter);
            }
        }

        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * For each app type, returns the gradient's start colour for position 0 and its end colour for
     * any other position. Returns -1 for app types not listed.
     */
    private int resultColorID(int position) {

        if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_XTU) {
            if (position == 0) {
                return R.color.text_deep_blue;
            } else {
                return R.color.text_light_blue;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_YUTU || ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_UVEX || ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_YINGYAN) {
            if (position == 0) {
                return R.color.yutu_deep_red;
            } else {
                return R.color.yutu_light_red;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_LAMAX) {
            if (position == 0) {
                return R.color.lamax_deep_black;
            } else {
                return R.color.lamax_light_black;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_X9) {
            if (position == 0) {
                return R.color.x9_deep_red;
            } else {
                return R.color.x9_light_red;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_SUPERMO) {
            if (position == 0) {
                return R.color.lamax_deep_black;
            } else {
                return R.color.lamax_light_black;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_CADDX || ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_CUTECAM) {
            if (position == 0) {
                return R.color.lamax_deep_black;
            } else {
                return R.color.lamax_light_black;
            }
        } else {
            return -1;
        }
    }

    //更换文本内容颜色渐变，图标高亮显示
    private void setBottomClick(TextView textView, ImageView imageView, int ID) {
        // Vertical gradient from y=0 to the text size in pixels, clamped beyond that. For example,
        // with 36px text the label blends from resultColorID(0) to resultColorID(1) over 36 pixels
        // of height.
        LinearGradient mLinearGradient = new LinearGradient(0, 0, 0, textView.getPaint().getTextSize(), getResources().getColor(resultColorID(0)), getResources().getColor(resultColorID(1)), Shader.TileMode.CLAMP);
        textView.getPaint().setShader(mLinearGradient);
        imageView.setImageResource(ID);
    }

    private void setTextNormalColor(TextView textView) {
        if (CameraParmeras.CURRENT_APP_TYPE != CameraParmeras.APP_CADDX && CameraParmeras.CURRENT_APP_TYPE != CameraParmeras.APP_CUTECAM) {
            textView.setTextColor(getResources().getColor(R.color.gray_text));
        } else {
            textView.setTextColor(getResources().getColor(R.color.gray_text_caddx));
        }
    }

    /**
     * Clearing the shader lets the plain colour from setTextNormalColor show. Without it a label
     * highlighted earlier would keep its gradient.
     */
    private void reMoveShard(TextView textView) {
        textView.getPaint().setShader(null);
    }

    private void setBottomButtomItem(BottomButtomItem bottomItem, int ID, int resID) {
        bottomItem.setImage(ID);
        bottomItem.setBtnText(getResources().getString(resID));
        setTextNormalColor(bottomItem.getTextView());
        reMoveShard(bottomItem.getTextView());
    }

    /**
     * Resets the tabs to the normal icon, label and grey text. The user tab is styled only for XTU
     * and set to GONE otherwise.
     */
    private void setDefaultBottom() {
        setBottomButtomItem(bottomCamera, ResultResIDUtils.getInstance().resultID(0, 0), R.string.camera);
        setBottomButtomItem(bottomVideo, ResultResIDUtils.getInstance().resultID(1, 0), R.string.videos);
        setBottomButtomItem(bottomPhoto, ResultResIDUtils.getInstance().resultID(2, 0), R.string.photos);
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
            setBottomButtomItem(bottomUser, ResultResIDUtils.getInstance().resultID(3, 0), R.string.usercenter);
        } else {
            bottomUser.setVisibility(View.GONE);
        }
    }


    @Override
    public void toUpdateTheCamera(UpgradeModel model) {
        boolean isAmba = getSharedPreferences("modelNameAndSoftVersion",MODE_PRIVATE).getBoolean("isAmba",Boolean.parseBoolean(""));
        // A null model means there is nothing to update.
        if (model==null) return;
        // For either source, the firmware path and version name are stored in CameraParmeras, and
        // then UpdateVersionReadyActivity is started to read them.
        if (isAmba){
            CameraParmeras.CurrentCameraNeedUpdate = true;
            CameraParmeras.UpdateFirmSource = model.updateFilePath;
            CameraParmeras.UpdateFirmVersionName = model.updateVersionName;
            startActivity(new Intent(mContext, UpdateVersionReadyActivity.class));
        }else {
            CameraParmeras.CurrentCameraNeedUpdate = true;
            CameraParmeras.UpdateFirmVersionName = model.updateVersionName;
            CameraParmeras.UpdateFirmSource = model.updateFilePath;
            startActivity(new Intent(mContext, UpdateVersionReadyActivity.class));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Ends the whole process after unregistering, so no static camera state carries over to a
        // later launch.
        System.exit(0);
    }

    /**
     * With isExit true, it marks the camera disconnected on the main thread and clears IsChecking.
     * With false, it probes the current Wi-Fi address over HTTP on a new thread unless a probe is
     * marked running. A reply makes the camera an HTTP camera and saves its info; no reply
     * switches to the disconnected state and may try the Amba socket.
     */
    public void checkConnection(boolean isExit) {
        if (isExit) {
            Log.d("1231546456", "run:  ---------------------   检查完了  不是链接的对应设备V.cameraInfors = null");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateConnectFragment(false);
                }
            });
            IsChecking = false;
        } else {
            String ip = guessDeviceIP();
            CameraParmeras.baseIp = ip;
            Log.d("1231546456", "onReceive:  ---------------------  开始验证网络" + Thread.currentThread().getName());

            String url = "http://" + ip + "/cgi-bin/hi3510/";
            String finalUrl = url + "getdeviceattr.cgi";
            Log.d("1231546456", "onReceive:  ---------------------  开始验证网络    :" + IsChecking);
            // Skips starting a second probe while one is marked in flight.
            if (!IsChecking) {
                IsChecking = true;
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            CameraInfors cameraInfors = new HttpRequest().getDeviceAttrCameraInfo(url);
                            Log.d("1231546456", "run:  ---------------------   检查完:cameraInfors:" + cameraInfors);
                            Log.d("1231546456", "run:  ---------------------   检查完:finalUrl:" + finalUrl);
                            if (cameraInfors != null) {
                                CameraInforLocalDataUtils cameraInforLocalDataUtils = CameraInforLocalDataUtils.getInstance();
                                cameraInforLocalDataUtils.setCameraInfors(cameraInfors);
                                DV.cameraInfors = cameraInfors;
                                Log.d("1231546456", "run:  --------Home----------------    连上相机了");

                                DV.IsConnectCamera = true;
                                CameraParmeras.IsAmbaDevice = false; // found over HTTP: not the Amba camera of an earlier connection
                                CameraParmeras.VersionNo = cameraInfors.getSoftversion();
                                if (cameraInfors.getHardversion().equals("NewAPP")) {
                                    CameraParmeras.IsNewAPP = true;
                                } else {
                                    CameraParmeras.IsNewAPP = false;
                                }
                                if (
                                        DV.cameraInfors.getType().equals("SSC8838")
                                                || DV.cameraInfors.getType().equals("SSC8826")
                                                || DV.cameraInfors.getType().equals("SSC8838C")
                                ) {
                                    SSFileUtils.getInstance().getLanguageJson(HomeNewActivity.this);
                                } else {
                                    FileUtils.getInstance().getLanguageXml(HomeNewActivity.this);
                                }
                                CameraParmeras.BaseUrl = url;
                                Log.d("1231546456", "run:  ---------------------   检查完了  是链接的对应设备");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateConnectFragment(true);
                                    }
                                });

                                // As in onChannelEvent, the model name is the text before the
                                // first hyphen. isAmba false records that this camera answered
                                // over HTTP.
                                String modelName = cameraInfors.getName().split("-")[0];
                                String softVersion = cameraInfors.getSoftversion();

                                edit.putString("modelName", modelName);
                                edit.putString("softVersion",softVersion);
                                edit.putBoolean("isAmba",false);
                                Log.e("editinfo","edit保存了数据"+modelName+"  "+softVersion);
                                edit.commit();
                            } else {
                                Log.d("1231546456", "run:  ---------------------   检查完检查是否是amba设备DV.cameraInfors = null");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateConnectFragment(false);
                                    }
                                });

                                // This is read on the worker thread, and the
                                // updateConnectFragment(false) queued above may not have run yet.
                                // A camera counted as connected earlier therefore skips the Amba
                                // attempt here.
                                if (!DV.IsConnectCamera) {
                                    // Posting through framelayout runs ambaConnect on the main
                                    // thread.
                                    framelayout.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ambaConnect();
                                        }
                                    });
                                }

                                // When a camera is still counted as connected,
                                // AmbaFWUtil.checkUpdate is consulted, and a non-null result makes
                                // the connected fragment show its update hint.
                                if (DV.IsConnectCamera & true) {
                                    Pair<String, String> pair = AmbaFWUtil.checkUpdate(HomeNewActivity.this);
                                    if (fragmentConnectedCamera != null && pair != null)
                                        fragmentConnectedCamera.updateTips(true);
                                }

                            }
                            Log.d("1231546456", "run:  ---------------------   检查完了");
                            IsChecking = false;
                        } catch (Exception e) {
                            // Any exception ends the probe and clears IsChecking, so a later
                            // network event can start a new one.
                            e.printStackTrace();
                            IsChecking = false;
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Drops any previous Amba command session, starts a new one and, on success, requests the
     * device info. That info is handled in onChannelEvent's EVENT_GET_DEVICE_INFO case, so the
     * inner success callback does nothing.
     */
    private void ambaConnect() {
        //建立连接
        AmbaCmdModel.getInstance(this).disConnect();
        AmbaCmdModel.getInstance(this).startSession(new AmbaRequestCallback() {
            @Override
            public void success() {
                AmbaCmdModel.getInstance(HomeNewActivity.this).getDeviceInfo(new AmbaRequestCallback() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void failure() {
                        // A failed device-info request only closes the dialog, with no message.
                        hideConnectingProgressDialog();
                    }
                });
            }

            @Override
            public void failure() {
                // A failed session closes the dialog and shows a connect-error toast on the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideConnectingProgressDialog();
                        ToastUtils.show(getBaseContext(), getString(R.string.connect_error_hint));
                    }
                });
            }
        });
    }

    /**
     * Reads the address from WifiUtils and stores it in G.dv.ip and G.DEFAULTE_IP before returning
     * it, so every caller also refreshes those values.
     */
    private String guessDeviceIP() {

        String baseIp = WifiUtils.getWifiRemoteIp(HomeNewActivity.this);
        G.dv.ip = baseIp;
        G.DEFAULTE_IP = baseIp;
        return baseIp;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When HomeActivity.IsOutLink is set in the XTU build, the flag is consumed so the
        // user-center tab opens only once per set.
        if (com.selnelor.dv.ui.HomeActivity.IsOutLink && CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
            com.selnelor.dv.ui.HomeActivity.IsOutLink = false;
            bottomClick(3);
            setBottomClick(bottomUser.getTextView(), bottomUser.getImage(), ResultResIDUtils.getInstance().resultID(3, 1));
        }

    }

    /**
     * Time of the last back press that showed the quit toast; 0 means none yet.
     */
    private long lastBackPressedTime = 0;

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Press back twice to quit. Presses at t=10000 and t=11500 are 1500 ms apart and finish
        // the activity. Presses at t=10000 and t=12500 only show the toast again and restart the
        // 2000 ms window.
        if (currentTime - lastBackPressedTime < 2000) {
            finish();
        } else {
            ToastManager.displayToast(this, R.string.press_again_quit);
            lastBackPressedTime = currentTime;
        }
    }

    /**
     * Delivered on the main thread. Code 4 shows the count of entries in CameraParmeras.deleteMap
     * on the delete button; three entries give the localized word followed by "(3)". Code 5 leaves
     * selection mode like ivSave's toggle does, without posting event 3, and resets the label.
     * Other codes, including 0 to 3 that this class posts itself, are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageFileEvent event) {
        if (event.getMESSAGE_EVENT() == 4) {
            //Button显示
            Log.d("4531231032", "main:  ------------------  收到刷新Button    " + CameraParmeras.deleteMap.size());
            String delete = getResources().getString(R.string.delete);
            deleteFiles.setText(delete + "(" + CameraParmeras.deleteMap.size() + ")");
        } else if (event.getMESSAGE_EVENT() == 5) {
            CameraParmeras.IsSelectFiles = false;

            if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX || CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CUTECAM) {
                ivSave.setImageResource(R.drawable.menu_icon_detail_caddx);
                ivSave.setColorFilter(Color.BLACK);
            } else {
                ivSave.setImageResource(R.drawable.menu_icon_detail);
            }
            selectFilesLayout.setVisibility(View.GONE);
            bottomRela.setVisibility(View.VISIBLE);
            String delete = getResources().getString(R.string.delete);
            deleteFiles.setText(delete);
        }
    }
}
