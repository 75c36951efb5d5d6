/*
 * Runs the app's main screen: a title bar, a bottom bar of tab buttons, and one container
 * (framelayout) whose fragments are created on first need and then shown or hidden as tabs are
 * tapped. Camera detection follows connectivity broadcasts: ScanResultReceiver calls
 * checkConnection, which probes the Wi-Fi gateway over HTTP and, if nothing answers, asks
 * AmbaCmdModel for device info; onChannelEvent fills the same state from an Amba device-info
 * event. Every outcome is published through sendInfor, whose "UpdateUI" broadcast reaches
 * MyReceiver and becomes handler message 10001, which swaps the connected and disconnected camera
 * fragments. The first time the video or photo tab opens, stored files are moved to a new folder,
 * and success is recorded by the "sync" flag in the "File" preferences. Camera state is kept in
 * static fields on DV and CameraParmeras.
 */
package com.selnelor.dv.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.selnelor.dv.Event.DvDisconnectionEvent;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.dlg.Wifipasswdinputfrag;
import com.selnelor.dv.filebrowser.obj.MediaModel;
import com.selnelor.dv.localimage.obj.MessageFileEvent;
import com.selnelor.dv.net.HttpRequest;
import com.selnelor.dv.refesh.AlbumItemModel;
import com.selnelor.dv.refesh.MediaScanTask;
import com.selnelor.dv.remote_live.DisplayUtil;
import com.selnelor.dv.remote_live.custom.CustomLiveActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.FileUtils;
import com.selnelor.dv.ui.data.ResultResIDUtils;
import com.selnelor.dv.ui.fragment.FragmentConnectedCamera;
import com.selnelor.dv.ui.fragment.FragmentDisConnectCamera;
import com.selnelor.dv.ui.fragment.FragmentPhotos;
import com.selnelor.dv.ui.fragment.FragmentUserCenter;
import com.selnelor.dv.ui.fragment.FragmentVideos;
import com.selnelor.dv.ui.model.CameraInfors;
import com.selnelor.dv.ui.model.MessageEventModel;
import com.selnelor.dv.ui.weight.BottomButtomItem;
import com.selnelor.dv.wifi.WifiUtils;
import com.ralrovo.data.SSFileUtils;
import com.ralrovo.util.CameraInforLocalDataUtils;
import com.ralrovo.util.SystemBarTintManager;
import com.ralrovo.videoedit.CutVideoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import static com.selnelor.dv.ui.config.CameraParmeras.APP_CADDX;
import static com.selnelor.dv.ui.config.CameraParmeras.APP_CUTECAM;
import static com.selnelor.dv.ui.config.CameraParmeras.APP_LAMAX;
import static com.selnelor.dv.ui.config.CameraParmeras.APP_SUPERMO;
import static com.selnelor.dv.ui.config.CameraParmeras.APP_UVEX;
import static com.selnelor.dv.ui.config.CameraParmeras.APP_X9;
import static com.selnelor.dv.ui.config.CameraParmeras.APP_XTU;
import static com.selnelor.dv.ui.config.CameraParmeras.APP_YINGYAN;
import static com.selnelor.dv.ui.config.CameraParmeras.APP_YUTU;
import static com.selnelor.dv.ui.config.CameraParmeras.CURRENT_APP_TYPE;
import static com.selnelor.dv.ui.config.CameraParmeras.CURRENT_PAGES;
import static com.selnelor.dv.ui.config.CameraParmeras.CURRENT_PAGES_SUB;

/**
 * As the IChannelListener it receives onChannelEvent. As the UpgradeInterface it receives
 * toUpdateTheCamera, and upgradePresenter is constructed with this activity in that role.
 */
public class HomeActivity extends FragmentActivity implements IChannelListener, UpgradeInterface {

    /**
     * Created in onCreate before checkWifi starts the scan loop. It is used by that loop, by both
     * connect threads, and by NetworkStateReceiver.
     */
    private HiWifiManager mHiWifiManager;
    private Wifipasswdinputfrag mWifi_passwdInput;
    private List<ScanResult> wifiScanList;
    /**
     * Static flag read and cleared in onResume; when it is set on an APP_XTU build, resuming jumps
     * straight to the user-center tab.
     */
    public static boolean IsOutLink = false;
    private NetworkStateReceiver networkStateReceiver;
    /**
     * Message codes for handler. The same handler also acts on the bare codes 2 and 10001.
     */
    public static final int MSG_SCAN_WIFI = 5000;
    public static final int MSG_CONNECT_TIMEOUT = 5001;
    public static final int MSG_CONNECT_AP = 5002;
    /**
     * Keeps checkConnection to one HTTP probe thread at a time. The probe thread resets it when it
     * finishes or throws, and a disconnect event resets it directly.
     */
    boolean IsChecking = false;
    private MyReceiver receiver;
    /**
     * Last isConnected value seen by MyReceiver; handler message 10001 reads it to choose which
     * camera fragment to show on APP_XTU builds.
     */
    private boolean NeedUpdateUI;
    /**
     * Static reference to the activity, set in onCreate; toUpdateTheCamera builds its intents from
     * it.
     */
    public static Context mContext;
    /**
     * Static list of local media, refilled by scanFile's callback.
     */
    public static ArrayList<MediaModel> list = new ArrayList<>();
    /**
     * Private codes used only with ambaReconnectHandler.
     */
    private static final int WHAT_AMBA_RECONNECT_FAILURE = 1141548;
    private static final int WHAT_AMBA_RECONNECT_SUCCESS = 1141549;
    /**
     * Shared by the connecting dialog and the sync dialog. showProgressDialog replaces it with a
     * new instance, so hideConnectingProgressDialog dismisses whichever dialog is current.
     */
    private ProgressDialog progressDialog;
    /**
     * Created when the activity is constructed, so it handles messages on the main thread.
     * Background threads post to it to finish a reconnect on the UI: success asks the
     * connected-camera fragment to connect, failure opens the system Wi-Fi settings.
     */
    private Handler ambaReconnectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case WHAT_AMBA_RECONNECT_SUCCESS:
                    if (fragmentConnectedCamera != null)
                        fragmentConnectedCamera.ConnectCamera();
                    break;
                case WHAT_AMBA_RECONNECT_FAILURE:
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState discards the saved state, so fragments from
        // before a restart are not restored and setDefault adds fresh ones.
        super.onCreate(null);

        SystemBarTintManager.initWindowBar(HomeActivity.this);
        setContentView(R.layout.activity_home);
        // Must come before any of the calls below, because they all use the bound view fields.
        ButterKnife.bind(this);
        // pref and edit hold the last camera's model name, software version and whether it was an
        // Amba device; showUpgrade and toUpdateTheCamera read these back.
        pref = getSharedPreferences("modelNameAndSoftVersion", MODE_PRIVATE);
        edit = pref.edit();
        G.initFileDataPath(getApplicationContext());
        G.initUpdateFileDataPath(getApplicationContext());
        // Starts the background media scan that refills the static list.
        scanFile();

        mContext = this;
        // The fragment manager must be set before setDefault. setDefaultBottom puts every tab in
        // its unselected look before setDefault highlights the camera tab.
        supportFragmentManager = getSupportFragmentManager();
        setDefaultBottom();
        resetTitle();
        initBottomFileSelect();
        setDefault();
        // Records the current Wi-Fi gateway address before any probe or connect uses it.
        guessDeviceIP();
        mHiWifiManager = new HiWifiManager(this, true);
        // Connectivity changes drive camera detection from here on; this receiver is unregistered
        // in onDestroy.
        scanResultReceiver = new ScanResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(scanResultReceiver, filter);
        // Starts a Wi-Fi scan loop that repeats every 2000 ms until handler's queue is cleared.
        checkWifi();
        // Listens for the "UpdateUI" broadcast that sendInfor sends.
        register();
        // Subscribes both onMessageEvent handlers; onDestroy undoes this.
        EventBus.getDefault().register(this);
        remote_live_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, CustomLiveActivity.class));
            }
        });
        iv_video_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                CutVideoDialog cutVideoDialog = new CutVideoDialog(HomeActivity.this);
                cutVideoDialog.show();


            }
        });
        // Only APP_XTU builds show the live-view and video-cut buttons. Other builds keep the
        // live-view button's space (INVISIBLE) but remove the video-cut button from the layout
        // (GONE).
        if (CURRENT_APP_TYPE == APP_XTU) {
            remote_live_in.setVisibility(View.VISIBLE);
            iv_video_cut.setVisibility(View.VISIBLE);
        } else {
            remote_live_in.setVisibility(View.INVISIBLE);
            iv_video_cut.setVisibility(View.GONE);
        }

    }

    /**
     * Reuses progressDialog when one exists and refreshes its message. It is not cancelable, so
     * the user waits for connectByRetry's outcome. It must be called on the UI thread.
     */
    private void showConnectingProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getString(R.string.connecting));
        progressDialog.show();
    }

    /**
     * Posts the dismissal through runOnUiThread, so the background thread in connectByRetry and
     * its Amba failure callback can call it directly.
     */
    private void hideConnectingProgressDialog() {
        runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onChannelEvent(int what, Object msg, String... param) {
        Log.d("dev_debug", "onChannelEvent: type: " + what);
        switch (what) {
            case AmbaProtocol.EVENT_GET_DEVICE_INFO:
                JSONObject jsonObject = (JSONObject) msg;
                Log.e("dev_debug", "onChannelEvent: 获取相机信息\n" + jsonObject.toString());
                CameraInfors cameraInfors = new CameraInfors();
                Gson gson = new Gson();
                CameraInfoBean cameraInfoBean = gson.fromJson(jsonObject.toString(), CameraInfoBean.class);
                cameraInfors.setName(cameraInfoBean.getName());
                cameraInfors.setType(cameraInfoBean.getType());
                cameraInfors.setSoftversion(cameraInfoBean.getSoftversion());
                cameraInfors.setModel(cameraInfoBean.getModel());
                cameraInfors.setHardversion(cameraInfoBean.getHardversion());
                cameraInfors.setNetworkstatus(cameraInfoBean.getNetworkstatus());
                cameraInfors.setRuntimes(cameraInfoBean.getRuntimes());
                // Integer.parseInt throws NumberFormatException unless the serial number is a
                // plain decimal integer.
                cameraInfors.setSerialnum(Integer.parseInt(cameraInfoBean.getSerialnum()));
                cameraInfors.setStartdate(String.valueOf(cameraInfoBean.getStartdate()));
                cameraInfors.setTimeout(cameraInfoBean.getTimeout());
                // The model name is the part of the device name before the first '-': a name
                // "AB12-01" gives "AB12", and a name with no '-' is kept whole.
                String modelName = cameraInfors.getName().split("-")[0];
                String softVersion = cameraInfors.getSoftversion();
                edit.putBoolean("isAmba", true);
                edit.putString("modelName", modelName);
                edit.putString("softVersion", softVersion);
                edit.commit();
                CameraInforLocalDataUtils.getInstance().setCameraInfors(cameraInfors);
                DV.cameraInfors = cameraInfors;
                DV.IsConnectCamera = true;
                CameraParmeras.IsNewAPP = true;
                CameraParmeras.IsAmbaDevice = true;
                // sendInfor(true) broadcasts "UpdateUI", and MyReceiver turns that into the switch
                // to the connected-camera fragment.
                sendInfor(true);
                Log.e("dev_debug", "onChannelEvent: 获取相机信息\n" + DV.cameraInfors.toString());
                // Gives this thread a looper before LanguageUtil is called; Looper.prepare may
                // only be called once per thread, and a second call throws.
                Looper.prepare();
                LanguageUtil.getInstance().pullLanguageFile(new AmbaRequestCallback() {
                    @Override
                    public void success() {
                        Log.e("dev_debug", "获取语言包成功");
                    }

                    @Override
                    public void failure() {
                        Log.e("dev_debug", "获取语言包失败");
                    }
                });
                // Only when connectByRetry's dialog is still showing does this event finish that
                // reconnect, by hiding the dialog and asking the fragment to connect.
                if (progressDialog != null && progressDialog.isShowing()) {
                    hideConnectingProgressDialog();
                    ambaReconnectHandler.sendEmptyMessage(WHAT_AMBA_RECONNECT_SUCCESS);
                }
                break;
            case AmbaProtocol.EVENT_START_SESSION:
                Log.d("dev_debug", "onChannelEvent: 获取session\n" + msg);
                break;
            case AmbaProtocol.EVENT_DEVICE_OCCUPIED:
                // Posted through runOnUiThread so that the toast is shown from the UI thread,
                // whichever thread delivers the event.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HomeActivity.this, HomeActivity.this.getString(R.string.amba_device_occupied), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Shows a blocking dialog and probes the gateway on a new thread, with three outcomes. If
     * camera info comes back, the state is stored, the language file is loaded and the fragment
     * connects. If nothing answers and no camera is marked connected, a disconnect is published
     * and AmbaCmdModel is asked for device info; its failure opens Wi-Fi settings through
     * ambaReconnectHandler. If nothing answers but DV.IsConnectCamera is already true, only the
     * dialog closes.
     */
    public void connectByRetry() {
        showConnectingProgressDialog();
        CameraParmeras.baseIp = guessDeviceIP();
        String BaseUrl = "http://" + CameraParmeras.baseIp + "/cgi-bin/hi3510/";
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("connectByRetry", "-----start ");
                CameraInfors cameraInfors = null;
                // Any exception, such as a network timeout, leaves cameraInfors null, so the code
                // continues with the no-answer branches below.
                try {
                    HttpRequest httpRequest = new HttpRequest();
                    cameraInfors = httpRequest.getDeviceAttrCameraInfo(BaseUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("connectByRetry", "-----info: " + cameraInfors);
                if (cameraInfors != null) {
                    CameraInforLocalDataUtils.getInstance().setCameraInfors(cameraInfors);
                    DV.cameraInfors = cameraInfors;
                    DV.IsConnectCamera = true;
                    CameraParmeras.VersionNo = cameraInfors.getSoftversion();
                    // Only a hardversion of exactly "NewAPP" sets IsNewAPP; any other value clears
                    // it.
                    if (cameraInfors.getHardversion().equals("NewAPP")) {
                        CameraParmeras.IsNewAPP = true;
                    } else {
                        CameraParmeras.IsNewAPP = false;
                    }
                    // The three listed SSC types fetch a JSON language file through SSFileUtils;
                    // every other type fetches XML through FileUtils.
                    if (DV.cameraInfors.getType().equals("SSC8838") || DV.cameraInfors.getType().equals("SSC8826") || DV.cameraInfors.getType().equals("SSC8838C")) {
                        SSFileUtils.getInstance().getLanguageJson(HomeActivity.this);
                    } else {
                        FileUtils.getInstance().getLanguageXml(HomeActivity.this);
                    }
                    CameraParmeras.BaseUrl = BaseUrl;
                    sendInfor(true);


                    boolean noConnectDvWifi = cameraInfors == null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideConnectingProgressDialog();
                            if (noConnectDvWifi) {
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            } else {
                                if (fragmentConnectedCamera != null)
                                    fragmentConnectedCamera.ConnectCamera();
                            }
                        }
                    });
                } else if (!DV.IsConnectCamera) {
                    // Prepares a looper for this worker thread before AmbaCmdModel is used from
                    // it.
                    Looper.prepare();
                    //non hisi wifis is connected
                    sendInfor(false);
                    AmbaCmdModel.getInstance(HomeActivity.this).getDeviceInfo(new AmbaRequestCallback() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void failure() {
                            // The failure callback closes the dialog and hands over to
                            // ambaReconnectHandler, which opens Wi-Fi settings on the main thread.
                            hideConnectingProgressDialog();
                            ambaReconnectHandler.sendEmptyMessage(WHAT_AMBA_RECONNECT_FAILURE);
                        }
                    });
                } else {
                    // A camera was already marked connected, so only the dialog is closed.
                    hideConnectingProgressDialog();
                }

            }
        }).start();
    }

    /**
     * View fields filled by HomeActivity$$ViewBinder; they are package-private so that the binder
     * can assign them directly.
     */
    Button deleteFiles;
    Button selectAllFiles;
    LinearLayout selectFilesLayout;
    FrameLayout framelayout;
    ImageView remote_live_in;
    RelativeLayout titleLayout;
    RelativeLayout bottomRela;
    LinearLayout bottomLinear;
    ImageView centerLogo;
    ImageView icBack;
    ImageView ivSave;
    /**
     * Index of the selected tab: 0 camera, 1 videos, 2 photos, 3 user. showProgressDialog reads it
     * to open the right tab once a sync finishes.
     */
    private int CurrentPosition;

    /**
     * Static, so it can be called without an instance. It scans the media path with MediaScanTask,
     * and the callback replaces list's contents with one MediaModel per item, keeping each item's
     * path and length. Clearing before the refill keeps entries from piling up across scans.
     */
    public static void scanFile() {
        Log.d("dev_debug", "scanFile: " + com.selnelor.dv.refesh.FileUtils.getMediaPath());
        MediaScanTask mediaScanTask = new MediaScanTask(mContext, com.selnelor.dv.refesh.FileUtils.getMediaPath(), 5);
        mediaScanTask.setResultCallback(new MediaScanTask.CallBack() {
            @Override
            public void onScanResultCallback(List<AlbumItemModel> items) {
                if (list.size() != 0) {
                    list.clear();
                }
                for (int i = 0; i < items.size(); i++) {
                    list.add(new MediaModel(items.get(i).getPath(),"",0,items.get(i).getLength()));
                }

            }
        });
        mediaScanTask.execute();
    }


    /**
     * Unregisters both receivers registered in onCreate and the EventBus subscription;
     * System.exit(0) then ends the whole process.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        unregisterReceiver(scanResultReceiver);
        EventBus.getDefault().unregister(this);
        System.exit(0);
    }


    /**
     * Starts the self-repeating scan loop in handler.
     */
    private void checkWifi() {
        handler.sendEmptyMessage(MSG_SCAN_WIFI);
    }

    ImageView iv_upgrade;
    ImageView iv_video_cut;

    /**
     * Bottom tab items. setBottomButtomItem and setBottomClick restyle each one's image and label.
     */
    BottomButtomItem bottomCamera;
    BottomButtomItem bottomVideo;
    BottomButtomItem bottomPhoto;
    BottomButtomItem bottomUser;

    /**
     * Cached copy of the "sync" preference. It is reread on each video or photo tap and passed
     * back into synchronizationFile after a permission grant.
     */
    boolean isSynchronization;


    /**
     * Each fragment is created on first need and then kept, so null means it was never added.
     * hideFragment hides every non-null one before a tab shows its own.
     */
    private FragmentManager supportFragmentManager;
    private FragmentPhotos fragmentPhotos;
    private FragmentUserCenter fragmentUserCenter;

    private FragmentConnectedCamera fragmentConnectedCamera;
    private FragmentDisConnectCamera fragmentDisConnectCamera;
    private FragmentVideos fragmentVideos;
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;

    /**
     * Uses add rather than replace, so several fragments stay in framelayout together and only
     * hide and show decide which one is visible.
     */
    private void addViews(Fragment fragment, FragmentTransaction fragmentTransaction) {
        fragmentTransaction.add(R.id.framelayout, fragment);
    }

    /**
     * Adds the first camera fragment at startup. On APP_XTU it depends on DV.IsConnectCamera at
     * that moment; other builds always get the connected view. It then highlights the camera tab.
     */
    private void setDefault() {
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        if (CURRENT_APP_TYPE == APP_XTU) {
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
        // resultID(tab, 1) is the form used with setBottomClick for a selected icon;
        // setDefaultBottom uses resultID(tab, 0) for the unselected look.
        setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(),ResultResIDUtils.getInstance().resultID(0, 1));
    }

    private void initTitleBar() {
        icBack.setVisibility(View.INVISIBLE);
        ivSave.setVisibility(View.INVISIBLE);
    }

    /**
     * Delete posts MessageFileEvent code 0 and select-all posts code 1, for EventBus subscribers
     * elsewhere. This activity itself acts only on codes 4 and 5.
     */
    private void initBottomFileSelect() {
        deleteFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MessageFileEvent homeMessageEvent = new MessageFileEvent();
                homeMessageEvent.setMESSAGE_EVENT(0);
                EventBus.getDefault().post(homeMessageEvent);

            }
        });

        selectAllFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageFileEvent homeMessageEvent = new MessageFileEvent();
                homeMessageEvent.setMESSAGE_EVENT(1);
                EventBus.getDefault().post(homeMessageEvent);
            }
        });
    }

    /**
     * Restores the title bar used on the camera and user tabs: back icon and ivSave hidden, logo
     * shown. On APP_CADDX and APP_CUTECAM it also sets framelayout's margins to zero, undoing the
     * negative top margin that changeTitle(1) applies.
     */
    private void resetTitle() {
        icBack.setVisibility(View.INVISIBLE);
        if (CURRENT_APP_TYPE == APP_CADDX || CURRENT_APP_TYPE == APP_CUTECAM) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) framelayout.getLayoutParams();
            //设置位置
            params.setMargins(0, 0, 0, 0);
            titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_6);
        } else {
            titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_2);
        }
        setCenterLogo(true);
        ivSave.setVisibility(View.INVISIBLE);
    }

    /**
     * Picks the logo drawable for the app type and shows or hides it. APP_SUPERMO always hides it,
     * APP_UVEX also turns the title bar black, and APP_YUTU also reveals the upgrade button. An
     * app type not listed leaves the logo untouched.
     */
    private void setCenterLogo(boolean isShow) {
        if (CURRENT_APP_TYPE == APP_XTU) {
            centerLogo.setImageResource(R.drawable.logo_main_xtu);
            if (isShow) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CURRENT_APP_TYPE == APP_YUTU) {
            showUpgrade();
            centerLogo.setImageResource(R.drawable.logo_main_yutu);
            if (isShow) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }

        } else if (CURRENT_APP_TYPE == APP_YINGYAN) {
            centerLogo.setImageResource(R.drawable.logo_main_yingyan);
            if (isShow) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CURRENT_APP_TYPE == APP_UVEX) {
            centerLogo.setImageResource(R.drawable.logo_main_uvex);
            titleLayout.setBackgroundColor(Color.BLACK);
            if (isShow) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CURRENT_APP_TYPE == APP_LAMAX) {
            centerLogo.setImageResource(R.drawable.lamax_main_logo_1);
            if (isShow) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CURRENT_APP_TYPE == APP_X9) {
            centerLogo.setImageResource(R.drawable.logo_main_x9);
            if (isShow) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CURRENT_APP_TYPE == APP_SUPERMO) {
            centerLogo.setVisibility(View.INVISIBLE);
        } else if (CURRENT_APP_TYPE == APP_CADDX || CURRENT_APP_TYPE == APP_CUTECAM) {
            centerLogo.setImageResource(R.drawable.logo_main_caddx);
            if (isShow) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Title bar for the video tab (type 1) and the photo tab (type 2): logo hidden and ivSave
     * shown as the select-mode toggle. On APP_CADDX and APP_CUTECAM, type 1 gives framelayout a
     * top margin of minus 47 dp so its content moves up under the title bar; any other type resets
     * the margin to zero.
     */
    private void changeTitle(int type) {
        icBack.setVisibility(View.INVISIBLE);
        ivSave.setVisibility(View.VISIBLE);
        setCenterLogo(false);
        if (CURRENT_APP_TYPE == APP_CADDX || CURRENT_APP_TYPE == APP_CUTECAM) {
            if (type == 1) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) framelayout.getLayoutParams();
                //设置位置
                params.setMargins(0, -DisplayUtil.dip2px(this, 47), 0, 0);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) framelayout.getLayoutParams();
                //设置位置
                params.setMargins(0, 0, 0, 0);
            }
            titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_6);
        } else {
            titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_2_1);
        }
        if (CURRENT_APP_TYPE == APP_CADDX || CURRENT_APP_TYPE == APP_CUTECAM) {
            ivSave.setImageResource(R.drawable.menu_icon_detail_caddx);
            ivSave.setColorFilter(Color.BLACK);
        } else {
            ivSave.setImageResource(R.drawable.menu_icon_detail);
        }
        // Toggles select mode. Entering it posts code 2 and swaps the bottom bar for the delete
        // and select-all bar; leaving it posts code 3 and restores the bottom bar. Each
        // changeTitle call sets a new listener, replacing the previous one.
        ivSave.setOnClickListener(v -> {
            // CameraParmeras.IsSelectFiles is shared state; while it is true, onViewClicked
            // ignores every tab tap.
            if (CameraParmeras.IsSelectFiles) {
                CameraParmeras.IsSelectFiles = false;
                if (CURRENT_APP_TYPE == APP_CADDX || CURRENT_APP_TYPE == APP_CUTECAM) {
                    ivSave.setImageResource(R.drawable.menu_icon_detail_caddx);
                    ivSave.setColorFilter(Color.BLACK);
                } else {
                    ivSave.setImageResource(R.drawable.menu_icon_detail);
                }
                selectFilesLayout.setVisibility(View.GONE);
                bottomRela.setVisibility(View.VISIBLE);

                MessageFileEvent homeMessageEvent = new MessageFileEvent();
                homeMessageEvent.setMESSAGE_EVENT(3);
                EventBus.getDefault().post(homeMessageEvent);
            } else {
                CameraParmeras.IsSelectFiles = true;
                MessageFileEvent homeMessageEvent = new MessageFileEvent();
                homeMessageEvent.setMESSAGE_EVENT(2);
                EventBus.getDefault().post(homeMessageEvent);
                ivSave.setImageResource(R.drawable.icon_select_out);
                selectFilesLayout.setVisibility(View.VISIBLE);
                bottomRela.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Created on the first tap of the upgrade button and reused after that.
     */
    UpgradePresenter upgradePresenter;

    /**
     * Only APP_YUTU shows the upgrade button. A tap asks the presenter to check for firmware using
     * the model name and version saved by the last camera probe, or empty strings if none was
     * saved.
     */
    private void showUpgrade() {
        if (CURRENT_APP_TYPE == APP_YUTU) {
            iv_upgrade.setVisibility(View.VISIBLE);
            iv_upgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (upgradePresenter == null) {
                        upgradePresenter = new UpgradePresenter(HomeActivity.this, HomeActivity.this);
                    }
                    SharedPreferences versionPrefs = getSharedPreferences("modelNameAndSoftVersion", MODE_PRIVATE);
                    String modelName = versionPrefs.getString("modelName", "");
                    String softVersion = versionPrefs.getString("softVersion", "");

                    upgradePresenter.gotoUpdateTheCamera(modelName, softVersion);
                }
            });
        }
    }

    /**
     * Hides the upgrade button on the video, photo and user tabs; for other app types it does
     * nothing.
     */
    private void hintUpgrade() {
        if (CURRENT_APP_TYPE == APP_YUTU) {
            iv_upgrade.setVisibility(View.GONE);
        }
    }

    /**
     * Tab handler reached through the binder's listeners. It returns at once in select mode.
     * Otherwise it hides every fragment in one transaction, then builds a second transaction that
     * adds or shows the chosen tab's fragment and commits it at the end. commitAllowingStateLoss
     * lets a tap after onSaveInstanceState go through instead of throwing.
     */
    public void onViewClicked(View view) {
        if (CameraParmeras.IsSelectFiles) {
            return;
        }
        hideFragment();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        switch (view.getId()) {
            case R.id.bottom_camera:
                resetTitle();
                CurrentPosition = 0;
                setDefaultBottom();
                setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0, 1));
                // On APP_XTU the camera tab shows whichever fragment matches DV.IsConnectCamera
                // right now; other builds always show the connected fragment and may reveal the
                // upgrade button.
                if (CURRENT_APP_TYPE == APP_XTU) {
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
                    if (CURRENT_APP_TYPE == APP_XTU) {
                        iv_video_cut.setVisibility(View.VISIBLE);
                    }
                } else {
                    showUpgrade();
                    if (fragmentConnectedCamera == null) {
                        fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                        addViews(fragmentConnectedCamera, fragmentTransaction);
                    } else {
                        fragmentTransaction.show(fragmentConnectedCamera);
                    }
                    remote_live_in.setVisibility(View.INVISIBLE);

                }
                break;
            case R.id.bottom_video:
                // CURRENT_PAGES_SUB decides CURRENT_PAGES: sub 0 gives 1 and sub 1 gives 0; any
                // other value leaves it unchanged.
                if (CURRENT_PAGES_SUB == 0) {
                    CURRENT_PAGES = 1;
                    Log.d("dev_debug", "onViewClicked: 视频");
                } else if (CURRENT_PAGES_SUB == 1) {
                    CURRENT_PAGES = 0;
                    Log.d("dev_debug", "onViewClicked: 高清视频");
                }
                changeTitle(1);
                hintUpgrade();
                CurrentPosition = 1;
                sp = getSharedPreferences("File", MODE_PRIVATE);
                editor = sp.edit();
                isSynchronization = sp.getBoolean("sync", false);
                // Until a sync has succeeded, no fragment is added here. synchronizationFile
                // starts the move, and showProgressDialog opens this tab afterwards by reading
                // CurrentPosition.
                if (!isSynchronization) {
                    synchronizationFile(isSynchronization);
                } else {

                    setDefaultBottom();
                    setBottomClick(bottomVideo.getTextView(), bottomVideo.getImage(), ResultResIDUtils.getInstance().resultID(1, 1));
                    // The flag is already true in this branch, so checkSync only rereads it and
                    // starts nothing.
                    checkSync();
                    if (fragmentVideos == null) {
                        fragmentVideos = FragmentVideos.newInstance();
                        addViews(fragmentVideos, fragmentTransaction);
                    } else {
                        fragmentTransaction.show(fragmentVideos);
                    }

                }
                remote_live_in.setVisibility(View.INVISIBLE);
                iv_video_cut.setVisibility(View.GONE);
                break;
            case R.id.bottom_photo:
                // The photo tab sets CURRENT_PAGES to 2 whatever CURRENT_PAGES_SUB is.
                CURRENT_PAGES = 2;
                changeTitle(2);
                hintUpgrade();
                CurrentPosition = 2;
                sp = getSharedPreferences("File", MODE_PRIVATE);
                editor = sp.edit();
                isSynchronization = sp.getBoolean("sync", false);
                if (!isSynchronization) {
                    synchronizationFile(isSynchronization);
                } else {
                    setDefaultBottom();
                    setBottomClick(bottomPhoto.getTextView(), bottomPhoto.getImage(), ResultResIDUtils.getInstance().resultID(2, 1));
                    checkSync();
                    if (fragmentPhotos == null) {
                        fragmentPhotos = FragmentPhotos.newInstance();
                        addViews(fragmentPhotos, fragmentTransaction);
                    } else {
                        fragmentTransaction.show(fragmentPhotos);
                    }
                }
                remote_live_in.setVisibility(View.INVISIBLE);
                iv_video_cut.setVisibility(View.GONE);
                break;
            case R.id.bottom_user:
                // Only APP_XTU shows a user tab (setDefaultBottom hides it elsewhere), so only
                // that build adds or shows a fragment here.
                hintUpgrade();
                if (CURRENT_APP_TYPE == APP_XTU) {
                    resetTitle();

                    CurrentPosition = 3;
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
                break;
            default:
                break;
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Commits its own transaction, separate from the caller's. fragmentUserCenter is hidden only
     * on APP_XTU, the one build where onViewClicked and onResume create it.
     */
    private void hideFragment() {
        FragmentTransaction fragmentTransaction = this.supportFragmentManager.beginTransaction();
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
        if (CURRENT_APP_TYPE == APP_XTU) {
            if (fragmentUserCenter != null) {
                fragmentTransaction.hide(fragmentUserCenter);
            }
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Returns the gradient's start color (type 0) or end color (any other type) for the app type
     * reported by ResultResIDUtils. APP_YUTU, APP_UVEX and APP_YINGYAN share one red pair;
     * APP_LAMAX, APP_SUPERMO, APP_CADDX and APP_CUTECAM share one black pair. An unlisted app type
     * gets -1.
     */
    private int resultColorID(int type) {
        if (ResultResIDUtils.getInstance().resultCurrentAppType() == APP_XTU) {
            if (type == 0) {
                return R.color.text_deep_blue;
            } else {
                return R.color.text_light_blue;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == APP_YUTU || ResultResIDUtils.getInstance().resultCurrentAppType() == APP_UVEX || ResultResIDUtils.getInstance().resultCurrentAppType() == APP_YINGYAN) {
            if (type == 0) {
                return R.color.yutu_deep_red;
            } else {
                return R.color.yutu_light_red;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == APP_LAMAX) {
            if (type == 0) {
                return R.color.lamax_deep_black;
            } else {
                return R.color.lamax_light_black;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == APP_X9) {
            if (type == 0) {
                return R.color.x9_deep_red;
            } else {
                return R.color.x9_light_red;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == APP_SUPERMO) {
            if (type == 0) {
                return R.color.lamax_deep_black;
            } else {
                return R.color.lamax_light_black;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == APP_CADDX || ResultResIDUtils.getInstance().resultCurrentAppType() == APP_CUTECAM) {
            if (type == 0) {
                return R.color.lamax_deep_black;
            } else {
                return R.color.lamax_light_black;
            }
        }
        return -1;
    }

    /**
     * Marks a tab as selected. The label gets a vertical gradient from the start color to the end
     * color spanning one text-size height, so 14 px text gets the gradient from y 0 to 14, with
     * the end colors held beyond it by CLAMP. The icon is swapped to imageID.
     */
    private void setBottomClick(TextView textView, ImageView image, int imageID) {
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, textView.getPaint().getTextSize(), getResources().getColor(resultColorID(0)), getResources().getColor(resultColorID(1)), Shader.TileMode.CLAMP);
        textView.getPaint().setShader(linearGradient);
        image.setImageResource(imageID);
    }

    /**
     * APP_CADDX and APP_CUTECAM use their own gray for unselected labels.
     */
    private void setTextNormalColor(TextView textView) {
        if (CURRENT_APP_TYPE == APP_CADDX || CURRENT_APP_TYPE == APP_CUTECAM) {
            textView.setTextColor(getResources().getColor(R.color.gray_text_caddx));
        } else {
            textView.setTextColor(getResources().getColor(R.color.gray_text));
        }
    }

    /**
     * Clearing the shader lets the plain color from setTextNormalColor show again.
     */
    private void reMoveShard(TextView textView) {
        textView.getPaint().setShader(null);
    }

    /**
     * Returns one tab to its unselected look: icon, label text, gray color and no gradient.
     */
    private void setBottomButtomItem(BottomButtomItem bottomButtomItem, int imageID, int stringID) {
        bottomButtomItem.setImage(imageID);
        bottomButtomItem.setBtnText(getResources().getString(stringID));
        setTextNormalColor(bottomButtomItem.getTextView());
        reMoveShard(bottomButtomItem.getTextView());
    }

    /**
     * Called before each highlight so that only one tab looks selected. On builds other than
     * APP_XTU the user tab is removed with GONE.
     */
    private void setDefaultBottom() {
        setBottomButtomItem(bottomCamera, ResultResIDUtils.getInstance().resultID(0, 0), R.string.camera);
        setBottomButtomItem(bottomVideo, ResultResIDUtils.getInstance().resultID(1, 0), R.string.videos);
        setBottomButtomItem(bottomPhoto, ResultResIDUtils.getInstance().resultID(2, 0), R.string.photos);
        if (CURRENT_APP_TYPE == APP_XTU) {
            setBottomButtomItem(bottomUser, ResultResIDUtils.getInstance().resultID(3, 0), R.string.usercenter);
        } else {
            bottomUser.setVisibility(View.GONE);
        }
    }

    /**
     * Rereads "sync" into isSynchronization and starts a sync if it is still false.
     */
    private void checkSync() {
        sp = getSharedPreferences("File", MODE_PRIVATE);
        editor = sp.edit();
        isSynchronization = sp.getBoolean("sync", false);
        if (!isSynchronization) {

            synchronizationFile(isSynchronization);
        }
    }

    /**
     * Reassigned on every read of the "File" preferences; showProgressDialog's worker thread
     * writes "sync" through editor.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Does nothing when already synced. Without WRITE_EXTERNAL_STORAGE it requests that permission
     * with request code 6, and onRequestPermissionsResult calls back in here once it is granted;
     * with the permission it starts showProgressDialog.
     */
    private void synchronizationFile(boolean isSynchronization) {
        if (!isSynchronization) {
            if (ContextCompat.checkSelfPermission(HomeActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(HomeActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
            } else {
                showProgressDialog();
            }
        }
    }

    /**
     * Moves files from localDataPath into localUpdateDataPath and records success in "sync". The
     * move runs on a worker thread, so the dialog is dismissed after this call returns.
     */
    private void showProgressDialog() {
        // Replaces progressDialog with a new non-cancelable dialog, so this one shows even if a
        // connecting dialog object already exists.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.sync_ing));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(() -> {
        boolean moved = moveFile();
        // On success "sync" is saved as true, so later video and photo taps skip the move.
        if (moved) {
            progressDialog.dismiss();
            editor.putBoolean("sync", true);
            editor.commit();
            try {
                // Waits 1500 ms on the worker thread, then opens the tab recorded in
                // CurrentPosition on the UI thread (1 for videos, 2 for photos). Any other
                // position commits an empty transaction.
                Thread.sleep(1500);
                Log.d("456464132", "synchronizationFile: --------同步-----------    同步文件完毕");
                runOnUiThread(() -> {
                FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                if (CurrentPosition == 1) {
                    setDefaultBottom();
                    setBottomClick(bottomVideo.getTextView(), bottomVideo.getImage(), ResultResIDUtils.getInstance().resultID(1, 1));
                    checkSync();
                    if (fragmentVideos == null) {
                        fragmentVideos = FragmentVideos.newInstance();
                        addViews(fragmentVideos, fragmentTransaction);
                    } else {
                        fragmentTransaction.show(fragmentVideos);
                    }

                } else if (CurrentPosition == 2) {
                    setDefaultBottom();
                    setBottomClick(bottomPhoto.getTextView(), bottomPhoto.getImage(), ResultResIDUtils.getInstance().resultID(2, 1));
                    checkSync();
                    if (fragmentPhotos == null) {
                        fragmentPhotos = FragmentPhotos.newInstance();
                        addViews(fragmentPhotos, fragmentTransaction);
                    } else {
                        fragmentTransaction.show(fragmentPhotos);
                    }
                }
                fragmentTransaction.commitAllowingStateLoss();
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // On failure a toast is shown, and if localDataPath is set, syncTryAgain offers to run
            // the move again. "sync" stays false, so the next video or photo tap also retries.
            progressDialog.dismiss();
            runOnUiThread(() -> {
            Toast.makeText(this, getResources().getString(R.string.sync_failed), Toast.LENGTH_SHORT).show();
            if (G.localDataPath != null) {
                syncTryAgain();
            }
            });
        }
        }).start();
    }

    /**
     * Returns true when the source folder could be listed, including when it is empty, and every
     * file reached the new folder. Both data paths must be set.
     */
    private boolean moveFile() {
        if (G.localDataPath == null) {
            Log.e("dev_debug", "moveFile: localDataPath is null");
            return false;
        }
        String existFileName = G.localDataPath.getAbsolutePath() + "/";
        if (G.localUpdateDataPath == null) {
            Log.e("dev_debug", "moveFile: localUpdateDataPath is null");
            return false;
        }
        String newPath = G.localUpdateDataPath.getAbsolutePath() + "/";
        // GetFileName returns null when the folder cannot be listed, for example when it does not
        // exist, and that counts as failure.
        Vector<String> v = GetFileName(existFileName);
        if (v != null) {
            // Stops at the first file whose name is not in newPath after move. Files moved before
            // that stay moved, and a file already present at the target counts as success even
            // though move skipped it.
            for (int i = 0; i < v.size(); i++) {
                //移动文件到新安装包路径
                move(v.get(i), newPath);
                if (!new File(newPath + new File(v.get(i)).getName()).exists()) {
                    return false;
                }
            }
            return true;
        } else {
            Log.e("dev_debug", "moveFile: moveFile method return file is null");
            return false;
        }
    }

    /**
     * Creates endPath's folder if needed, then renames startPath into it under the same name, and
     * does nothing if that name already exists. endPath must end with a separator, because the
     * file name is appended by string concatenation; moveFile passes a path ending in "/".
     */
    public void move(String startPath, String endPath) {
        File startFile = new File(startPath);
        File endFile = new File(endPath);
        if (!endFile.exists()) {
            endFile.mkdirs();
        }
        endFile = new File(endPath + startFile.getName());
        if (endFile.exists()) {
            return;
        }
        // renameTo's result is not checked here; moveFile checks afterwards whether the target
        // exists. The media-scanner broadcast then announces the new file.
        startFile.renameTo(endFile);
        Uri data = Uri.fromFile(endFile);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
        this.sendBroadcast(scanFileIntent);

    }

    /**
     * Lists direct children only, as absolute paths, folders included. It returns null when
     * listFiles returns null, which happens when the path is not a readable folder.
     */
    public Vector<String> GetFileName(String fileAbsolutePath) {
        Vector<String> vecFile = new Vector<>();
        File file = new File(fileAbsolutePath);
        if (file.listFiles() == null) {
            return null;
        }
        File[] subFile = file.listFiles();

        for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
            String filename = subFile[iFileLength].getAbsolutePath();
            vecFile.add(filename);
        }
        return vecFile;
    }


    /**
     * Yes runs the whole move again through showProgressDialog; No only closes the dialog.
     */
    private void syncTryAgain() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getResources().getString(R.string.sync_again)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
            }
        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void toUpdateTheCamera(UpgradeModel model) {
        SharedPreferences versionPrefs = getSharedPreferences("modelNameAndSoftVersion", MODE_PRIVATE);
        boolean isAMBADevice = versionPrefs.getBoolean("isAmba", Boolean.parseBoolean(""));
        if (model == null) return;
        if (isAMBADevice) {
            CameraParmeras.CurrentCameraNeedUpdate = true;
            CameraParmeras.UpdateFirmSource = model.updateFilePath;
            CameraParmeras.UpdateFirmVersionName = model.updateVersionName;
            startActivity(new Intent(mContext, UpdateVersionReadyActivity.class));
        } else {
            CameraParmeras.CurrentCameraNeedUpdate = true;
            CameraParmeras.UpdateFirmVersionName = model.updateVersionName;
            CameraParmeras.UpdateFirmSource = model.updateFilePath;
            startActivity(new Intent(mContext, UpdateVersionReadyActivity.class));
        }
    }

    /**
     * Serializes two paths over bConnecting: the timeout handling in handler and the success
     * handling in NetworkStateReceiver.
     */
    public static final Object mConnectLock = new Object();
    /**
     * True from the start of a connect attempt until success, timeout, or an early return in
     * connectAP.
     */
    private boolean bConnecting = false;
    /**
     * connectingSSID and connectingKey feed startConnectThread, and handler message 2 supplies the
     * key. The waitforToConnect pair feeds connectAP, which looks the key up from saved device
     * info.
     */
    private String connectingSSID = "";
    private String connectingKey = "";
    private String waitforToConnectSSID = "";
    private String waitforToConnectKey = "";
    /**
     * Main-thread handler for the scan loop, the connect steps, connect timeouts, and the UI
     * refresh that MyReceiver asks for with code 10001.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SCAN_WIFI:
                    mHiWifiManager.startScan();
                    // Re-posts itself every 2000 ms; only removeCallbacksAndMessages(null), in
                    // onBackPressed or onMessageEvent, stops the loop.
                    this.sendEmptyMessageDelayed(MSG_SCAN_WIFI, 2000);
                    break;
                // Message 2 carries the Wi-Fi key in obj; the connection starts only when arg1 is
                // also 2.
                case 2:
                    connectingKey = (String) msg.obj;
                    if (msg.arg1 == 2) {
                        startConnectThread();
                    }
                    break;
                case MSG_CONNECT_TIMEOUT:
                    synchronized (mConnectLock) {

                        // A timeout that arrives after the attempt has already ended
                        // does nothing.
                        if (!bConnecting) return;
                        // Reached only while an attempt is pending: it clears the attempt, closes
                        // the wait dialog and reports the timeout.
                        bConnecting = false;
                        closeWaitDialog();
                        ToastManager.displayToast(HomeActivity.this, R.string.connect_timeout);
                    }
                    break;
                case MSG_CONNECT_AP:
                    connectAP();
                    break;
                // Sent by MyReceiver after each "UpdateUI" broadcast. APP_XTU builds pick the
                // connected or disconnected camera fragment from NeedUpdateUI; other builds always
                // show the connected one. Every branch hides all fragments first, so a connection
                // change brings the camera fragment forward from any tab and highlights the camera
                // tab.
                case 10001:
                    if (CURRENT_APP_TYPE == APP_XTU) {
                        if (NeedUpdateUI) {
                            Log.d("4564641352", "handleMessage:  ------------------   显示已连接");
                            hideFragment();
                            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                            if (fragmentDisConnectCamera != null) {
                                fragmentTransaction.hide(fragmentDisConnectCamera);
                            }
                            setDefaultBottom();
                            if (fragmentConnectedCamera == null) {
                                fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                                addViews(fragmentConnectedCamera, fragmentTransaction);
                            }
                            fragmentTransaction.show(fragmentConnectedCamera);
                            fragmentTransaction.commitAllowingStateLoss();
                            setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0, 1));
                        } else {
                            Log.d("4564641352", "handleMessage:  ------------------   显示未连接");
                            hideFragment();
                            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                            if (fragmentConnectedCamera != null) {
                                fragmentTransaction.hide(fragmentConnectedCamera);

                            }
                            setDefaultBottom();
                            if (fragmentDisConnectCamera == null) {
                                fragmentDisConnectCamera = FragmentDisConnectCamera.newInstance();
                                addViews(fragmentDisConnectCamera, fragmentTransaction);
                            }
                            fragmentTransaction.show(fragmentDisConnectCamera);
                            fragmentTransaction.commitAllowingStateLoss();
                            setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0, 1));
                        }
                    } else {
                        Log.d("4564641352", "handleMessage:  ------------------   显示已连接");
                        hideFragment();
                        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                        if (fragmentDisConnectCamera != null) {
                            fragmentTransaction.hide(fragmentDisConnectCamera);
                        }
                        setDefaultBottom();
                        if (fragmentConnectedCamera == null) {
                            fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                            addViews(fragmentConnectedCamera, fragmentTransaction);
                        }
                        fragmentTransaction.show(fragmentConnectedCamera);
                        fragmentTransaction.commitAllowingStateLoss();
                        setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0, 1));
                    }
            }
        }
    };

    /**
     * On a new thread, disconnects and joins connectingSSID with connectingKey, both wrapped by
     * Utility.doubleQuote. Meanwhile it arms a 13000 ms timeout, sets bConnecting and shows the
     * wait dialog. NetworkStateReceiver is registered only on first use.
     */
    private void startConnectThread() {
        new Thread() {
            public void run() {
                mHiWifiManager.disconnectWifi();
                mHiWifiManager.connectNetwork(Utility.doubleQuote(connectingSSID), Utility.doubleQuote(connectingKey));
                if (networkStateReceiver == null) {
                    networkStateReceiver = new NetworkStateReceiver();
                    IntentFilter filterNetwork = new IntentFilter();
                    filterNetwork.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    registerReceiver(networkStateReceiver, filterNetwork);
                }
            }
        }.start();
        // Removing any earlier timeout first leaves only the latest attempt's 13-second countdown
        // running.
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 13000);
        bConnecting = true;
        showWaitDialog();
    }

    private CustomDialog_Progress mProgressdlg;

    /**
     * Nulls mProgressdlg after dismissing it so that showWaitDialog builds a fresh one; it does
     * nothing while the activity is finishing.
     */
    private void closeWaitDialog() {
        if (mProgressdlg != null && !isFinishing()) {
            mProgressdlg.dismiss();
            mProgressdlg = null;
        }
    }

    /**
     * Resets the device IP to its default, looks up the saved key for waitforToConnectSSID, and
     * connects the same way as startConnectThread. A null SSID or a missing saved key ends the
     * attempt at once and closes the wait dialog.
     */
    protected void connectAP() {
        G.dv.setIP(G.dv.getDefaultIP());
        if (waitforToConnectSSID == null) {
            bConnecting = false;
            closeWaitDialog();
            return;
        }
        waitforToConnectKey = mHiWifiManager.getDevicePassword(waitforToConnectSSID);
        if (waitforToConnectKey == null) {
            bConnecting = false;
            closeWaitDialog();
            return;
        }
        new Thread() {
            public void run() {
                mHiWifiManager.disconnectWifi();
                mHiWifiManager.connectNetwork(Utility.doubleQuote(waitforToConnectSSID), Utility.doubleQuote(waitforToConnectKey));
                if (networkStateReceiver == null) {
                    networkStateReceiver = new NetworkStateReceiver();
                    IntentFilter filterNetwork = new IntentFilter();
                    filterNetwork.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    registerReceiver(networkStateReceiver, filterNetwork);
                }
            }
        }.start();
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 13000);
        bConnecting = true;

        showWaitDialog();
    }

    private void showWaitDialog() {//显示正在连接
        // Builds the dialog only once per attempt. Back inside it is forwarded to onBackPressed,
        // so two presses within 2000 ms close the activity even while connecting.
        if (mProgressdlg == null) {
            CustomDialog_Progress.Builder customBuilder = new CustomDialog_Progress.Builder(this);
            customBuilder.setTitle(getString(R.string.device_connect));
            customBuilder.setMessage(getString(R.string.please_wait));
            mProgressdlg = customBuilder.create();
            mProgressdlg.setCanceledOnTouchOutside(false);
            mProgressdlg.setCancelable(false);
            mProgressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            onBackPressed();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        mProgressdlg.show();
    }

    /**
     * Turns the "UpdateUI" broadcast into NeedUpdateUI plus handler message 10001; a missing
     * isConnected extra counts as disconnected.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("isConnected", false)) {
                NeedUpdateUI = true;
            } else {
                NeedUpdateUI = false;
            }
            handler.sendEmptyMessage(10001);
        }
    }

    private ScanResultReceiver scanResultReceiver;

    /**
     * On DISCONNECTED it closes both Amba links and publishes the disconnect; on CONNECTED it
     * starts a probe. Other states and a missing NetworkInfo are ignored.
     */
    class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d("1231546456", "onReceive:  ---------------------  网络状态有变化了");
                NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (netInfo != null) {
                    NetworkInfo.DetailedState currentState = netInfo.getDetailedState();
                    switch (currentState) {
                        case DISCONNECTED:
                            AmbaCmdModel.getInstance(null).disConnect();
                            AmbaDataModel.getInstance(null).disConnect();
                            Log.d("1231546456", "onReceive:  ---------------------  DISCONNECTED");
                            checkConnection(true);
                            break;
                        case CONNECTED:
                            checkConnection(false);
                            Log.d("1231546456", "onReceive:  ---------------------  网络状态有变化了" + "CONNECTED");
                            //连接成功后，检查是否是IPC的AP，同时，检查是否能读取到IPC信息。手机一旦连接上AP,即使AP下无设备，仍然会保持连接状态。
                            break;
                        default:
                            break;
                    }
                }
                Log.d("1231546456", "onReceive:  ---------------------  网络状态有变化了 end");
            }
        }
    }

    /**
     * A disconnect clears the camera state through sendInfor(false) and releases IsChecking.
     * Otherwise the gateway is probed on a new thread unless a probe is already running. A camera
     * that answers is stored, its language file is fetched, and its name and version are saved as
     * a non-Amba device. No answer publishes a disconnect and asks AmbaCmdModel for device info if
     * no camera is marked connected.
     */
    public void checkConnection(final boolean IsDisConnect) {
        if (IsDisConnect) {
            Log.d("1231546456", "run:  ---------------------   检查完了  不是链接的对应设备V.cameraInfors = null");
            sendInfor(false);
            // Resetting IsChecking here lets the next CONNECTED event start a probe even if an
            // earlier probe thread is still running.
            IsChecking = false;
            return;
        }
        CameraParmeras.baseIp = guessDeviceIP();
        Log.d("1231546456", "onReceive:  ---------------------  开始验证网络" + Thread.currentThread().getName());
        final String BaseUrl = "http://" + CameraParmeras.baseIp + "/cgi-bin/hi3510/";
        final String finalUrl = BaseUrl + "getdeviceattr.cgi";
        Log.d("1231546456", "onReceive:  ---------------------  开始验证网络    :" + IsChecking);
        if (!IsChecking) {
            IsChecking = true;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        HttpRequest httpRequest = new HttpRequest();
                        CameraInfors cameraInfors = httpRequest.getDeviceAttrCameraInfo(BaseUrl);
                        Log.d("1231546456", "run:  ---------------------   检查完:cameraInfors:" + cameraInfors);
                        Log.d("1231546456", "run:  ---------------------   检查完:finalUrl:" + finalUrl);
                        if (cameraInfors != null) {
                            CameraInforLocalDataUtils.getInstance().setCameraInfors(cameraInfors);
                            DV.cameraInfors = cameraInfors;
                            Log.d("1231546456", "run:  --------Home----------------    连上相机了");
                            DV.IsConnectCamera = true;
                            String localVersion = cameraInfors.getSoftversion();
                            CameraParmeras.VersionNo = cameraInfors.getSoftversion();
                            if (cameraInfors.getHardversion().equals("NewAPP")) {
                                CameraParmeras.IsNewAPP = true;
                            } else {
                                CameraParmeras.IsNewAPP = false;
                            }
                            if (DV.cameraInfors.getType().equals("SSC8838") || DV.cameraInfors.getType().equals("SSC8826") || DV.cameraInfors.getType().equals("SSC8838C")) {
                                SSFileUtils.getInstance().getLanguageJson(HomeActivity.this);
                            } else {
                                FileUtils.getInstance().getLanguageXml(HomeActivity.this);
                            }
                            CameraParmeras.BaseUrl = BaseUrl;

                            Log.d("1231546456", "run:  ---------------------   检查完了  是链接的对应设备");
                            sendInfor(true);
                            // Same model-name rule as onChannelEvent: the text before the first
                            // '-' of the device name.
                            String modelName = cameraInfors.getName().split("-")[0];
                            String softVersion = cameraInfors.getSoftversion();
                            edit.putString("modelName", modelName);
                            edit.putString("softVersion", softVersion);
                            edit.putBoolean("isAmba", false);
                            Log.e("editinfo", "edit保存了数据" + modelName + "  " + softVersion);
                            edit.commit();
                            if (!isMainThread()) {
                                mHandler.sendEmptyMessage(100);
                            }

                        } else {
                            Log.d("1231546456", "run:  ---------------------   检查完检查是否是amba设备DV.cameraInfors = null");
                            sendInfor(false);
                            if (!DV.IsConnectCamera) {
                                Looper.prepare();
                                AmbaCmdModel.getInstance(HomeActivity.this).getDeviceInfo(null);
                            }
                            // isAMBADevice is simply DV.IsConnectCamera after the request above.
                            // When it is true and AmbaFWUtil reports firmware information, the
                            // connected-camera fragment shows its update tip.
                            boolean isAMBADevice = DV.IsConnectCamera & true;
                            if (isAMBADevice) {
                                Pair<String, String> firmwareInfo = AmbaFWUtil.checkUpdate(HomeActivity.this);
                                if (fragmentConnectedCamera != null && firmwareInfo != null) {
                                    fragmentConnectedCamera.updateTips(true);
                                }
                            }
                        }
                        Log.d("1231546456", "run:  ---------------------   检查完了");
                        IsChecking = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        IsChecking = false;
                    }
                }
            }.start();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    };

    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * On a disconnect it first clears DV.cameraInfors and DV.IsConnectCamera. It always broadcasts
     * "UpdateUI" with isConnected, and on a disconnect it also posts DvDisconnectionEvent on
     * EventBus.
     */
    private void sendInfor(boolean isConn) {
        if (!isConn) {
            Log.e("info", "断开连接了DV.cameraInfors = null");
            DV.cameraInfors = null;
            DV.IsConnectCamera = false;
        }
        Intent intent = new Intent();
        intent.setAction("UpdateUI");
        intent.putExtra("isConnected", isConn);
        sendBroadcast(intent);
        if (!isConn) {
            EventBus.getDefault().post(new DvDisconnectionEvent());
        }
    }

    /**
     * Uses the Wi-Fi remote address from WifiUtils as the camera address, stores it in G.dv.ip and
     * G.DEFAULTE_IP, and returns it for building the base address.
     */
    private String guessDeviceIP() {
        String gatewayip = WifiUtils.getWifiRemoteIp(this);
        G.dv.ip = gatewayip;
        G.DEFAULTE_IP = gatewayip;
        return gatewayip;
    }

    private void register() {
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UpdateUI");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (IsOutLink & CURRENT_APP_TYPE == APP_XTU) {
            IsOutLink = false;
            hideFragment();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            setDefaultBottom();
            if (fragmentUserCenter == null) {
                fragmentUserCenter = FragmentUserCenter.newInstance();
                addViews(fragmentUserCenter, fragmentTransaction);
            }
            fragmentTransaction.show(fragmentUserCenter);
            fragmentTransaction.commitAllowingStateLoss();
            setBottomClick(bottomUser.getTextView(), bottomUser.getImage(), ResultResIDUtils.getInstance().resultID(3, 1));
        }
    }

    /**
     * Watches Wi-Fi state during a connect. CONNECTED or OBTAINING_IPADDR on the awaited SSID,
     * compared with its quotes removed, ends the attempt. A connectingSSID match also needs a
     * nonzero IP address; under mConnectLock it then stops the timeout, saves the key and
     * refreshes the device IP. Any other state clears CameraParmeras.IsAmbaDevice.
     */
    class NetworkStateReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState currentState = netInfo.getDetailedState();
                if (currentState == NetworkInfo.DetailedState.CONNECTED || currentState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    String currentConnectSSID = mHiWifiManager.getConnectWifiName();
                    // waitforToConnectSSID is cleared after a match, so a later CONNECTED event
                    // cannot match it again.
                    if (!waitforToConnectSSID.equals("") && currentConnectSSID.equals(Utility.removeDoubleQuote(waitforToConnectSSID))) {
                        handler.removeMessages(MSG_CONNECT_TIMEOUT);
                        waitforToConnectSSID = "";
                        waitforToConnectKey = "";
                        bConnecting = false;
                        closeWaitDialog();
                        return;
                    }
                    if (!connectingSSID.equals("")) {
                        if (currentConnectSSID.equals(Utility.removeDoubleQuote(connectingSSID)) && mHiWifiManager.getConnectWifiInfo().getIpAddress() != 0) {
                            // Rechecking bConnecting under the lock makes a success that arrives
                            // after the timeout do nothing.
                            synchronized (mConnectLock) { // 与msg_connect_timeout互斥
                                if (!bConnecting) {
                                    return;
                                }
                                handler.removeMessages(MSG_CONNECT_TIMEOUT);
                                bConnecting = false;
                                closeWaitDialog();
                                saveKey();
                                guessDeviceIP();
                            }
                        }
                    }
                } else {
                    CameraParmeras.IsAmbaDevice = false;
                }
            }
        }
    }

    private void saveKey() {
        // Saves the SSID and key only when all three are non-null.
        if (mHiWifiManager != null && connectingSSID != null && connectingKey != null) {
            mHiWifiManager.saveDeviceInfo(connectingSSID, connectingKey);
        }
    }

    private long lastBackPressedTime = 0L;

    @Override
    public void onBackPressed() {//当点击两次间隔两秒，退出程序
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastBackPressedTime) < 2000) {
            handler.removeCallbacksAndMessages(null);
            finish();
        } else {
            ToastManager.displayToast(this, R.string.press_again_quit);
            lastBackPressedTime = currentTime;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && requestCode == 6) {
            synchronizationFile(isSynchronization);
        } else {
            Toast.makeText(this, R.string.no_file_search, Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel messageEventModel) {
        if (messageEventModel.getMESSAGE_TYPE() == 1) {
            handler.removeCallbacksAndMessages(null);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageFileEvent fileEvent) {
        if (fileEvent.getMESSAGE_EVENT() == 4) {
            Log.d("4531231032", "main:  ------------------  收到刷新Button    " + CameraParmeras.deleteMap.size());
            String deleteStr = getResources().getString(R.string.delete);
            deleteFiles.setText(deleteStr + "(" + CameraParmeras.deleteMap.size() + ")");
        } else if (fileEvent.getMESSAGE_EVENT() == 5) {
            CameraParmeras.IsSelectFiles = false;
            if (CURRENT_APP_TYPE == APP_CADDX || CURRENT_APP_TYPE == APP_CUTECAM) {
                ivSave.setImageResource(R.drawable.menu_icon_detail_caddx);
                ivSave.setColorFilter(Color.BLACK);
            } else {
                ivSave.setImageResource(R.drawable.menu_icon_detail);
            }
            selectFilesLayout.setVisibility(View.GONE);
            bottomRela.setVisibility(View.VISIBLE);
            String deleteStr = getResources().getString(R.string.delete);
            deleteFiles.setText(deleteStr);

        }
    }
}
