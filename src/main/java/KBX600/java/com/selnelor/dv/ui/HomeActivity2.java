/*
 * Hosts the home screen. A bottom bar switches camera, video, photo and user-centre fragments
 * inside one container by hiding all of them and then showing or adding one, with title and icons
 * styled per CameraParmeras.CURRENT_APP_TYPE. Connectivity broadcasts trigger an HTTP
 * device-attribute query on a worker thread; the result is stored in DV and CameraParmeras and
 * rebroadcast as "UpdateUI", which MyReceiver turns into handler message 10001 to swap the
 * connected and disconnected camera fragments. Opening videos or photos first needs a one-time
 * local file move, remembered by the "sync" flag. The main-thread handler also rescans Wi-Fi every
 * two seconds and arms connection timeouts.
 */
package KBX600.java.com.selnelor.dv.ui;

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
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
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

import com.callario.xtugo.R;
import com.selnelor.dv.Event.DvDisconnectionEvent;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.dlg.Wifipasswdinputfrag;
import com.selnelor.dv.filebrowser.obj.MediaModel;
import com.selnelor.dv.localimage.obj.MessageFileEvent;
import com.selnelor.dv.localimage.utils.ToastUtils;
import com.selnelor.dv.net.HttpRequest;
import com.selnelor.dv.refesh.AlbumItemModel;
import com.selnelor.dv.refesh.MediaScanTask;
import com.selnelor.dv.ui.CustomDialog_Progress;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class HomeActivity2 extends FragmentActivity{
    private FragmentManager supportFragmentManager;
    /**
     * Fragments are created lazily and then kept for the activity's life; null means the fragment
     * has not yet been added to the container.
     */
    private FragmentDisConnectCamera fragmentDisConnectCamera;
    private FragmentConnectedCamera fragmentConnectedCamera;
    private FragmentUserCenter fragmentUserCenter;
    private FragmentPhotos fragmentPhotos;
    private FragmentVideos fragmentVideos;
    RelativeLayout titleLayout;
    ImageView icBack;
    ImageView centerLogo;
    BottomButtomItem bottomCamera;
    BottomButtomItem bottomVideo;
    BottomButtomItem bottomPhoto;
    BottomButtomItem bottomUser;
    LinearLayout bottomLinear;
    ImageView ivSave;
    FrameLayout framelayout;
    RelativeLayout bottomRela;
    Button deleteFiles;
    Button selectAllFiles;
    LinearLayout selectFilesLayout;
    /**
     * Last isConnected value received by MyReceiver, read when handler message 10001 is processed.
     */
    private boolean NeedUpdateUI;
    /**
     * Static flag checked in onResume; under APP_XTU a set flag opens the user centre tab and is
     * then reset.
     */
    public static boolean IsOutLink;
    /**
     * Static reference to the latest created instance; the static scanFile passes it to
     * MediaScanTask, so it must be set before scanFile runs.
     */
    public static Context mContext;
    private CustomDialog_Progress mProgressdlg;
    /**
     * Static media list that scanFile's callback replaces wholesale with one MediaModel per
     * scanned item.
     */
    public static ArrayList<MediaModel> list = new ArrayList<>();
    /**
     * Guards checkConnection: while true, a further CONNECTED broadcast starts no second device
     * query thread.
     */
    boolean IsChecking;
    /**
     * Handler message codes; the handler also processes codes 2 and 10001, which have no named
     * constant.
     */
    public static final int MSG_SCAN_WIFI = 5000;
    public static final int MSG_CONNECT_TIMEOUT = 5001;
    public static final int MSG_CONNECT_AP= 5002;
    /**
     * Both the timeout message and NetworkStateReceiver's success path hold this lock while
     * changing connection state and closing the wait dialog.
     */
    public static final Object mConnectLock = new Object();

    private MyReceiver receiver;
    private Wifipasswdinputfrag mWifi_passwdInput;
    private HiWifiManager mHiWifiManager;
    private List<ScanResult> wifiScanList;
    private ProgressDialog progressDialog;

    /**
     * connecting* describe an attempt that uses a key delivered by handler message 2, and
     * waitforToConnect* describe one started by connectAP with a stored password.
     * NetworkStateReceiver matches the joined SSID against both; the empty string means no such
     * attempt.
     */
    private String connectingSSID = "";
    private String connectingKey = "";
    private String waitforToConnectSSID = "";
    private String waitforToConnectKey = "";
    /**
     * True from the start of an attempt until it succeeds or connectAP finds nothing to join;
     * NetworkStateReceiver ignores a matching typed-key SSID while this is false.
     */
    private boolean bConnecting = false;
    private ScanResultReceiver scanResultReceiver;
    private NetworkStateReceiver networkStateReceiver;

    boolean isSynchronization;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Tab index from 0 to 3 last chosen in onViewClicked; showProgressDialog uses 1 or 2 to pick
     * which file fragment to open once syncing ends.
     */
    private int CurrentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means no fragments are restored, so
        // setDefault always builds the container from scratch.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        // Must come before any use of the view fields below, because the generated binder is what
        // fills them.
        ButterKnife.bind(this);
        mContext = this;
        // Only needs mContext, which is set on the line above; it does not depend on the fragment
        // manager.
        scanFile();
        //部署Fragment，以及更换底部导航栏
        supportFragmentManager = getSupportFragmentManager();
        // Resets every bottom item to its unselected look so that setDefault can then highlight
        // only the camera item.
        setDefaultBottom();
        //重置标题栏
        resetTitle();
        initBottomFileSelect();
        //初始化Fragment
        setDefault();

        // Primes the shared IP fields from the current Wi-Fi link before the Wi-Fi manager and the
        // receivers start.
        guessDeviceIP();
        mHiWifiManager = new HiWifiManager(this, true);

        scanResultReceiver = new ScanResultReceiver();
        // 过滤器
        IntentFilter intentFilter = new IntentFilter();
        // CONNECTIVITY_CHANGE broadcasts drive ScanResultReceiver, which starts the device check
        // on CONNECTED and clears the device state on DISCONNECTED.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // 注册广播
        registerReceiver(scanResultReceiver, intentFilter);

        // Starts the self-repeating MSG_SCAN_WIFI loop in handler.
        checkWifi();
        // Starts listening for the "UpdateUI" broadcast that sendInfor sends.
        register();
        // Activates the two onMessageEvent subscribers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        ToastUtils.show(this,"ddddddddddddddd");
    }

    /**
     * Creates one non-cancelable dialog on first use and afterwards only resets its message. The
     * progressDialog field is shared with showProgressDialog, which replaces it with a new dialog.
     */
    private void showConnectingProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(HomeActivity2.this);
            progressDialog.setCancelable(false);
        }
        String pleaseWait2 = getString(R.string.connecting);
        progressDialog.setMessage(pleaseWait2);
        progressDialog.show();
    }

    private void hideConnectingProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Queries the device at the address from guessDeviceIP on a worker thread and records a reply
     * in local storage, DV and CameraParmeras. Back on the UI thread it opens the system Wi-Fi
     * settings when no reply came, or otherwise asks the connected-camera fragment to load.
     */
    public void connectByRetry() {
        showConnectingProgressDialog();
        CameraParmeras.baseIp = guessDeviceIP();
        // The base ends with a slash so request names can be appended to it, as checkConnection
        // does with getdeviceattr.cgi.
        final String baseUrl = "http://" + CameraParmeras.baseIp + "/cgi-bin/hi3510/";
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("connectByRetry", "-----start ");
                HttpRequest httpRequest = new HttpRequest();
                CameraInfors cameraInfors = httpRequest.getDeviceAttrCameraInfo(baseUrl);
                Log.i("connectByRetry", "-----info: " + cameraInfors);
                // Copied into a final local so the UI-thread runnable below can branch on it; a
                // null reply means the joined network did not answer the device query.
                final boolean noConnectDvWifi = cameraInfors == null;
                // 如果获取到相机信息
                if (cameraInfors != null) {
                    CameraInforLocalDataUtils.getInstance().setCameraInfors(cameraInfors);
                    DV.cameraInfors = cameraInfors;
                    DV.IsConnectCamera = true;
                    cameraInfors.getSoftversion();
                    CameraParmeras.VersionNo = cameraInfors.getSoftversion();
                    // The hardware-version marker decides IsNewAPP. Unlike checkConnection, a
                    // language file is loaded only in the else branch, where the device type
                    // string picks the JSON loader or the XML loader.
                    if (cameraInfors.getHardversion().equals("NewAPP")) {
                        CameraParmeras.IsNewAPP = true;
                    } else {
                        CameraParmeras.IsNewAPP = false;
                        if (DV.cameraInfors.getType().equals("SSC8838")) {
                            SSFileUtils.getInstance().getLanguageJson(HomeActivity2.this);
                        } else {
                            FileUtils.getInstance().getLanguageXml(HomeActivity2.this);
                        }
                    }
                    CameraParmeras.BaseUrl = baseUrl;
                    // Sent from this worker thread; MyReceiver later routes the resulting fragment
                    // change through handler on the main thread.
                    sendInfor(true);
                }
                // Dialog and fragment changes must run on the main thread, so they are posted with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideConnectingProgressDialog();
                        if (noConnectDvWifi) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                        } else if (fragmentConnectedCamera != null) {
                            // 加载相机数据
                            fragmentConnectedCamera.ConnectCamera();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Starts an asynchronous MediaScanTask over the media path. Its callback rebuilds list with
     * one MediaModel per AlbumItemModel, taking the path and the length and passing an empty
     * string and 0 for the two other arguments.
     */
    public static void scanFile() {
        MediaScanTask task = new MediaScanTask(mContext, com.selnelor.dv.refesh.FileUtils.getMediaPath(), 5);
        task.setResultCallback(new MediaScanTask.CallBack() {
            @Override
            public void onScanResultCallback(List<AlbumItemModel> items) {
                if (list.size() != 0) {
                    list.clear();
                }
                for (int i= 0; i < items.size();i++) {
                    MediaModel model = new MediaModel(items.get(i).getPath(),"",0,items.get(i).getLength());
                    list.add(model);
                }
            }
        });
        task.execute();
    }

    /**
     * One message is enough to start the loop, because handler re-posts MSG_SCAN_WIFI itself each
     * time it handles it.
     */
    private void checkWifi() {
        handler.sendEmptyMessage(MSG_SCAN_WIFI);
    }

    /**
     * Only adds the fragment to the single framelayout container; callers decide what to show or
     * hide and when to commit.
     */
    private void addViews(Fragment fragment,FragmentTransaction transaction){
        transaction.add(R.id.framelayout,fragment);
    }

    /**
     * Chooses the first camera fragment. Under APP_XTU it follows DV.IsConnectCamera at the moment
     * of creation; other app types always get the connected fragment. Handler message 10001 swaps
     * them later as connectivity changes.
     */
    private void setDefault() {
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        if(CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU){
            if(DV.IsConnectCamera){
                fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                addViews(fragmentConnectedCamera,transaction);
            }else{
                fragmentDisConnectCamera = FragmentDisConnectCamera.newInstance();
                addViews(fragmentDisConnectCamera,transaction);
            }
        }else{
            fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
            addViews(fragmentConnectedCamera, transaction);
        }
        transaction.commit();
        // resultID(position, 1) gives the selected icon, while setDefaultBottom uses
        // resultID(position, 0) for the normal one; position 0 is the camera item.
        setBottomClick(bottomCamera.getTextView(),bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0,1));
    }

    private void initTitleBar() {
        icBack.setVisibility(View.INVISIBLE);
        ivSave.setVisibility(View.INVISIBLE);
    }
    /**
     * Both selection-bar buttons only post a MessageFileEvent: code 0 for delete and code 1 for
     * select all. Subscribers to that event do the work.
     */
    private void initBottomFileSelect(){
        deleteFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageFileEvent event = new MessageFileEvent();
                event.setMESSAGE_EVENT(0);
                EventBus.getDefault().post(event);
            }
        });
        selectAllFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageFileEvent event = new MessageFileEvent();
                event.setMESSAGE_EVENT(1);
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Title style for the camera and user-centre tabs: back and action icons hidden, logo shown,
     * and a background that depends on the app type.
     */
    private void resetTitle() {
        icBack.setVisibility(View.INVISIBLE);
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX) {
            titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_2_2);
        } else {
            titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_2);
        }
        setCenterLogo(true);
        ivSave.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the logo for the current app type and shows it only when generate is true. APP_SUPERMO
     * always hides the logo, and an app type that matches no branch leaves it untouched.
     */
    private void setCenterLogo(boolean generate) {
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
            centerLogo.setImageResource(R.drawable.logo_main_xtu);
            if (generate) {
                centerLogo.setVisibility(View.VISIBLE);
            }else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YUTU) {
            centerLogo.setImageResource(R.drawable.logo_main_yutu);
            if (generate) {
                centerLogo.setVisibility(View.VISIBLE);
            }else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YINGYAN) {
            centerLogo.setImageResource(R.drawable.logo_main_yingyan);
            if (generate) {
                centerLogo.setVisibility(View.VISIBLE);
            }else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_LAMAX) {
            centerLogo.setImageResource(R.drawable.lamax_main_logo_1);
            if (generate) {
                centerLogo.setVisibility(View.VISIBLE);
            }else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_X9) {
            centerLogo.setImageResource(R.drawable.logo_main_x9);
            if (generate) {
                centerLogo.setVisibility(View.VISIBLE);
            }else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_SUPERMO) {
            centerLogo.setVisibility(View.INVISIBLE);
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX) {
            centerLogo.setImageResource(R.drawable.logo_main_caddx);
            if (generate) {
                centerLogo.setVisibility(View.VISIBLE);
            }else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Title style for the video and photo tabs: the logo is hidden and ivSave becomes the toggle
     * for selection mode.
     */
    private void changeTitle() {
        icBack.setVisibility(View.INVISIBLE);
        ivSave.setVisibility(View.VISIBLE);
        setCenterLogo(false);
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX) {
            titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_2_2);
        } else {
            titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_2_1);
        }
        ivSave.setImageResource(R.drawable.menu_icon_detail);
        // Toggles CameraParmeras.IsSelectFiles. Entering selection mode posts code 2, shows the
        // exit icon and swaps the bottom bar for the delete/select-all bar; leaving posts code 3
        // and restores the bar. Each call to changeTitle sets a new listener that replaces the
        // previous one.
        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CameraParmeras.IsSelectFiles) {
                    CameraParmeras.IsSelectFiles = false;
                    ivSave.setImageResource(R.drawable.menu_icon_detail);
                    selectFilesLayout.setVisibility(View.GONE);
                    bottomRela.setVisibility(View.VISIBLE);
                    MessageFileEvent event = new MessageFileEvent();
                    event.setMESSAGE_EVENT(3);
                    EventBus.getDefault().post(event);
                } else {
                    CameraParmeras.IsSelectFiles = true;
                    MessageFileEvent event = new MessageFileEvent();
                    event.setMESSAGE_EVENT(2);
                    EventBus.getDefault().post(event);
                    ivSave.setImageResource(R.drawable.icon_select_out);
                    selectFilesLayout.setVisibility(View.VISIBLE);
                    bottomRela.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Ignored while selection mode is on, so the tab cannot change while files are selected.
     * Otherwise hideFragment hides every fragment in its own committed transaction, and a second
     * transaction then shows or adds the fragment for the tapped id.
     */
    public void onViewClicked(View view) {
        if (CameraParmeras.IsSelectFiles) {
            return;
        }
        hideFragment();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        switch (view.getId()) {
            case R.id.bottom_camera:
                resetTitle();
                // Recorded so that showProgressDialog knows which tab to open if this tap has to
                // wait for file syncing.
                CurrentPosition = 0;
                setDefaultBottom();
                setBottomClick(bottomCamera.getTextView(),bottomCamera.getImage(),ResultResIDUtils.getInstance().resultID(0,1));
                if(CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU){
                    if(DV.IsConnectCamera){
                        if(fragmentConnectedCamera == null){
                            fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                            addViews(fragmentConnectedCamera, transaction);
                        }else{
                            transaction.show(fragmentConnectedCamera);
                        }
                    }else {
                        if(fragmentDisConnectCamera == null){
                            fragmentDisConnectCamera = FragmentDisConnectCamera.newInstance();
                            addViews(fragmentDisConnectCamera, transaction);
                        }else{
                            transaction.show(fragmentDisConnectCamera);
                        }
                    }
                }else{
                    if(fragmentConnectedCamera == null){
                        fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                        addViews(fragmentConnectedCamera, transaction);
                    }else{
                        transaction.show(fragmentConnectedCamera);
                    }
                }
                break;
            case R.id.bottom_video:
                // Stores the shared page index in CameraParmeras: 1 for videos here, 2 for photos
                // below.
                CameraParmeras.CURRENT_PAGES = 1;
                changeTitle();
                CurrentPosition = 1;
                // Until the "sync" flag in the "File" preferences is true, the tab does not open
                // here. synchronizationFile runs instead, and showProgressDialog opens the tab
                // after a successful move using CurrentPosition. Meanwhile the container stays
                // empty, because every fragment was hidden above.
                sp = getSharedPreferences("File",MODE_PRIVATE);
                editor = sp.edit();
                isSynchronization = sp.getBoolean("sync",false);
                if(!isSynchronization){
                    synchronizationFile(isSynchronization);
                }else{
                    setDefaultBottom();
                    setBottomClick(bottomVideo.getTextView(),bottomVideo.getImage(),ResultResIDUtils.getInstance().resultID(1,1));
                    // Reads the flag again; since it was just read as true, this normally does
                    // nothing.
                    checkSync();
                    if(fragmentVideos == null){
                        fragmentVideos = FragmentVideos.newInstance();
                        addViews(fragmentVideos, transaction);
                    }else{
                        transaction.show(fragmentVideos);
                    }
                }
                break;
            case R.id.bottom_photo:
                CameraParmeras.CURRENT_PAGES = 2;
                changeTitle();
                CurrentPosition = 2;
                sp = getSharedPreferences("File",MODE_PRIVATE);
                editor = sp.edit();
                isSynchronization = sp.getBoolean("sync",false);
                if(!isSynchronization){
                    synchronizationFile(isSynchronization);
                } else{
                    setDefaultBottom();
                    setBottomClick(bottomPhoto.getTextView(),bottomPhoto.getImage(),ResultResIDUtils.getInstance().resultID(2,1));
                    checkSync();
                    if(fragmentPhotos == null){
                        fragmentPhotos = FragmentPhotos.newInstance();
                        addViews(fragmentPhotos, transaction);
                    }else{
                        transaction.show(fragmentPhotos);
                    }
                }
                break;
            case R.id.bottom_user:
                // Only APP_XTU has a user tab; for other app types setDefaultBottom sets the item
                // to GONE.
                if(CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU){
                    resetTitle();
                    CurrentPosition = 3;
                    setDefaultBottom();
                    setBottomClick(bottomUser.getTextView(),bottomUser.getImage(),ResultResIDUtils.getInstance().resultID(3,1));
                    if(fragmentUserCenter == null){
                        fragmentUserCenter = FragmentUserCenter.newInstance();
                        addViews(fragmentUserCenter, transaction);
                    }else{
                        transaction.show(fragmentUserCenter);
                    }
                }
                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets the change commit even after the activity's state has been
        // saved, at the cost that the change is lost if that state is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides every fragment created so far. The user centre is hidden only under APP_XTU, the only
     * app type in which onViewClicked and onResume create it.
     */
    private void hideFragment(){
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        if(fragmentConnectedCamera != null){
            transaction.hide(fragmentConnectedCamera);
        }
        if(fragmentDisConnectCamera != null){
            transaction.hide(fragmentDisConnectCamera);
        }
        if(fragmentVideos != null){
            transaction.hide(fragmentVideos);
        }
        if(fragmentPhotos != null){
            transaction.hide(fragmentPhotos);
        }
        if(CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU){
            if(fragmentUserCenter != null){
                transaction.hide(fragmentUserCenter);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns the gradient start color for position 0 and the end color otherwise, per app type.
     * YINGYAN shares the YUTU colors, SUPERMO and CADDX the LAMAX colors, and -1 comes back when
     * no branch matches.
     */
    private int resultColorID(int position){
        if(ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_XTU){
            if(position == 0){
                return R.color.text_deep_blue;
            }else{
                return R.color.text_light_blue;
            }
        }else if(ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_YUTU || ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_YINGYAN) {
            if (position == 0) {
                return R.color.yutu_deep_red;
            } else {
                return R.color.yutu_light_red;
            }
        }else if(ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_LAMAX) {
            if (position == 0) {
                return R.color.lamax_deep_black;
            } else {
                return R.color.lamax_light_black;
            }
        }else if(ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_X9) {
            if (position == 0) {
                return R.color.x9_deep_red;
            } else {
                return R.color.x9_light_red;
            }
        }else if(ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_SUPERMO) {
            if (position == 0) {
                return R.color.lamax_deep_black;
            } else {
                return R.color.lamax_light_black;
            }
        } else if(ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_CADDX) {
            if (position == 0) {
                return R.color.lamax_deep_black;
            } else {
                return R.color.lamax_light_black;
            }
        }
        return -1;
    }

    /**
     * 设置底部导航栏为选中状态
     * @param textView
     * @param imageView
     * @param resID
     */
    private void setBottomClick(TextView textView, ImageView imageView, int resID) {
        // The selected look is a vertical gradient from the position-0 color at y = 0 to the other
        // color at y = text size, clamped beyond that. For example, with a text size of 42 px the
        // blend runs over y 0 to 42. The shader overrides the gray set by setTextNormalColor until
        // reMoveShard clears it.
        LinearGradient linearGradient = new LinearGradient(0,0,0,
                textView.getPaint().getTextSize(),
                this.getResources().getColor(resultColorID(0))
                ,this.getResources().getColor(resultColorID(1)),
                Shader.TileMode.CLAMP);
        textView.getPaint().setShader(linearGradient);
        imageView.setImageResource(resID);
    }

    /**
     * 设置文字颜色为普通的灰色
     * @param textView
     */
    private void setTextNormalColor(TextView textView){
        textView.setTextColor(this.getResources().getColor(R.color.gray_text));
    }

    /**
     * Removing the shader lets the plain gray text color show again.
     */
    private void reMoveShard(TextView textView){
        textView.getPaint().setShader(null);
    }

    /**
     * Puts one item back in its unselected state: normal icon, label, gray color and no gradient.
     */
    private void setBottomButtomItem(BottomButtomItem buttomItem,int resID,int strID){
        buttomItem.setImage(resID);
        buttomItem.setBtnText(this.getResources().getString(strID));
        setTextNormalColor(buttomItem.getTextView());
        reMoveShard(buttomItem.getTextView());
    }

    /**
     * Called before each highlight so the previously selected item loses its gradient and selected
     * icon. Outside APP_XTU the user item is set to GONE instead of being reset.
     */
    private void setDefaultBottom(){
        setBottomButtomItem(bottomCamera,ResultResIDUtils.getInstance().resultID(0,0),R.string.camera);
        setBottomButtomItem(bottomVideo,ResultResIDUtils.getInstance().resultID(1,0),R.string.videos);
        setBottomButtomItem(bottomPhoto,ResultResIDUtils.getInstance().resultID(2,0),R.string.photos);
        if(CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU){
            setBottomButtomItem(bottomUser,ResultResIDUtils.getInstance().resultID(3,0),R.string.usercenter);
        }else{
            bottomUser.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads sp and editor from the "File" preferences. showProgressDialog writes through editor,
     * which must have been set here or in onViewClicked first.
     */
    private void checkSync() {
        sp = getSharedPreferences("File",MODE_PRIVATE);
        editor = sp.edit();
        isSynchronization = sp.getBoolean("sync",false);
        if(!isSynchronization){
            synchronizationFile(isSynchronization);
        }
    }

    /**
     * Without write-storage permission this asks for it with request code 6, and
     * onRequestPermissionsResult calls back here once it is granted. With the permission it starts
     * the move at once through showProgressDialog. A true argument does nothing.
     */
    private void synchronizationFile(boolean isSynchronization) {
            if(!isSynchronization){
                if (ContextCompat.checkSelfPermission(HomeActivity2.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(HomeActivity2.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},6);
                } else {
                    showProgressDialog();
                }
            }
    }

    /**
     * Runs moveFile on the calling main thread while the dialog is up. On success it stores sync =
     * true and opens the video or photo tab chosen by CurrentPosition. On failure it shows a toast
     * and offers a retry when the source path is known.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(HomeActivity2.this);
        progressDialog.setMessage(getResources().getString(R.string.sync_ing));
        progressDialog.setCancelable(false);
        progressDialog.show();
        if(moveFile()){
            progressDialog.dismiss();
            // The flag is written before the tab opens so that checkSync below sees true and does
            // not start another sync.
            editor.putBoolean("sync",true);
            editor.commit();
            try {
                Thread.sleep(1500);
                Log.d("456464132", "synchronizationFile: --------同步-----------    同步文件完毕");
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                if(CurrentPosition == 1){
                    setDefaultBottom();
                    setBottomClick(bottomVideo.getTextView(), bottomVideo.getImage(), ResultResIDUtils.getInstance().resultID(1,1));
                    checkSync();
                    if(fragmentVideos == null){
                        fragmentVideos = FragmentVideos.newInstance();
                        addViews(fragmentVideos, transaction);
                    }else{
                        transaction.show(fragmentVideos);
                    }
                }else if(CurrentPosition == 2){
                    setDefaultBottom();
                    setBottomClick(bottomPhoto.getTextView(), bottomPhoto.getImage(), ResultResIDUtils.getInstance().resultID(2,1));
                    checkSync();
                    if(fragmentPhotos == null){
                        fragmentPhotos = FragmentPhotos.newInstance();
                        addViews(fragmentPhotos, transaction);
                    }else{
                        transaction.show(fragmentPhotos);
                    }
                }
                transaction.commitAllowingStateLoss();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }else{
            progressDialog.dismiss();
            Toast.makeText(this, getResources().getString(R.string.sync_failed), Toast.LENGTH_SHORT).show();
            // The retry is offered only when G.localDataPath is set; with it null, moveFile
            // returns false on every attempt.
            if(G.localDataPath != null){
                syncTryAgain();
            }
        }
    }

    /**
     * Moves every entry of G.localDataPath into G.localUpdateDataPath and returns true only if
     * each entry then exists at its destination. A null path or an unreadable source listing
     * returns false, and an empty directory returns true with nothing moved.
     */
    private boolean moveFile() {
        String localDataPath;
        String localUpdateDataPath;
        if(G.localDataPath != null){
            localDataPath = G.localDataPath.getAbsolutePath()+"/";
        } else{
            return false;
        }
        if(G.localUpdateDataPath != null){
            localUpdateDataPath = G.localUpdateDataPath.getAbsolutePath() + "/";
        }else {
            return false;
        }
        Vector<String> getFileName = GetFileName(localDataPath);
        if( getFileName != null){
            for (int i= 0; i < getFileName.size(); i++) {
                move(getFileName.get(i),localUpdateDataPath);
                // The test is whether the target name exists. move returns early when the target
                // is already there, so a name that already exists at the destination counts as
                // moved.
                if (!new File(localUpdateDataPath + new File(getFileName.get(i)).getName()).exists()) {
                    return false;
                }
            }
        }else{
            Toast.makeText(this, "没有可同步的文件", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Renames oldPath into the directory newPath and tells the media scanner about the new file.
     * newPath must end with a separator because the file name is appended to it directly; for
     * example, "/a/b.mp4" moved to "/c/" becomes "/c/b.mp4". The directory is created if it is
     * missing, and an existing target is left unchanged.
     */
    public void move(String oldPath, String newPath){
        File okFile = new File(oldPath);
        File newFile = new File(newPath);
        if(!newFile.exists()){
            newFile.mkdirs();
        }
        File NewtoFile = new File(newPath + okFile.getName());
        if (NewtoFile.exists()) {
            return;
        }
        okFile.renameTo(NewtoFile);
        Uri uri = Uri.fromFile(NewtoFile);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri);
        sendBroadcast(intent);
    }

    /**
     * Returns the absolute paths of the direct children, files and directories alike, in whatever
     * order listFiles gives.
     */
    public Vector<String> GetFileName(String fileAbsolutePath) {
        Vector<String> vecFile = new Vector<String>();
        File file = new File(fileAbsolutePath);
        File[] subFile = file.listFiles();
        // 目录不存在或不可读时没有可同步的文件
        if (subFile == null) {
            return null;
        }
        for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
            String filename = subFile[iFileLength].getAbsolutePath();
            vecFile.add(filename);
        }
        return vecFile;
    }

    /**
     * "Yes" reruns the whole move-and-open flow in showProgressDialog; "No" only closes the
     * dialog.
     */
    private void syncTryAgain() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity2.this);
        builder.setMessage(getResources().getString(R.string.sync_again))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Joins connectingSSID with connectingKey on a worker thread and registers
     * NetworkStateReceiver the first time it is needed. On the calling thread it arms a 13-second
     * timeout, marks the attempt as running and shows the wait dialog.
     */
    private void startConnectThread() {
        new Thread() {
            public void run() {

                mHiWifiManager.disconnectWifi();
                // Both values pass through Utility.doubleQuote; NetworkStateReceiver compares the
                // joined SSID with Utility.removeDoubleQuote applied to the target.
                mHiWifiManager.connectNetwork(Utility.doubleQuote(connectingSSID), Utility.doubleQuote(connectingKey));

                if (null == networkStateReceiver) {
                    // 监听wifi网络连接状态的变化
                    networkStateReceiver = new NetworkStateReceiver();
                    // 过滤器
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    // 注册广播
                    registerReceiver(networkStateReceiver, intentFilter);
                }
            }
        }.start();

        // Removing the pending message first means a repeated attempt restarts the 13000 ms window
        // instead of leaving an earlier timeout queued.
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 13000);
        bConnecting = true;
        showWaitDialog();
    }

    /**
     * Called from NetworkStateReceiver once a typed-key attempt has joined its network; it stores
     * the SSID and key pair through mHiWifiManager.
     */
    private void saveKey() {
        if (null != mHiWifiManager && null != connectingSSID && null != connectingKey) {
            mHiWifiManager.saveDeviceInfo(connectingSSID, connectingKey);
        }
    }

    /**
     * Handles MSG_CONNECT_AP. It resets the device IP to its default, then joins
     * waitforToConnectSSID with a password looked up through mHiWifiManager. With a null SSID or
     * no password, the attempt ends and the wait dialog closes; otherwise it repeats the thread,
     * receiver and 13-second timeout steps of startConnectThread.
     */
    protected void connectAP() {
        G.dv.setIP(G.dv.getDefaultIP());

        if (null == waitforToConnectSSID) {
            bConnecting = false;
            closeWaitDialog();
            return;
        }

        waitforToConnectKey = mHiWifiManager.getDevicePassword(waitforToConnectSSID);

        if (null != waitforToConnectKey) {
            new Thread() {
                public void run() {
                    mHiWifiManager.disconnectWifi();
                    mHiWifiManager.connectNetwork(Utility.doubleQuote(waitforToConnectSSID),
                            Utility.doubleQuote(waitforToConnectKey));

                    if (null == networkStateReceiver) {
                        // 监听wifi网络连接状态的变化
                        networkStateReceiver = new NetworkStateReceiver();
                        // 过滤器
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                        // 注册广播
                        registerReceiver(networkStateReceiver, intentFilter);
                    }
                }
            }.start();

            handler.removeMessages(MSG_CONNECT_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 13000);
            bConnecting = true;
            showWaitDialog();
        } else {
            bConnecting = false;
            closeWaitDialog();
            return;
        }
    }

    /**
     * Skipped while the activity is finishing; otherwise the field is nulled so the next
     * showWaitDialog builds a new dialog.
     */
    private void closeWaitDialog() {
        if (null != mProgressdlg && !this.isFinishing()) {
            mProgressdlg.dismiss();
            mProgressdlg = null;
        }
    }

    /**
     * Builds the dialog once and reuses it until closeWaitDialog clears it. Touches outside and
     * cancel do nothing, but a back key-down is passed to onBackPressed, so two presses within 2
     * seconds still close the activity.
     */
    private void showWaitDialog() {
        if (mProgressdlg == null) {
            CustomDialog_Progress.Builder customBuilder = new CustomDialog_Progress.Builder(this);
            String DeviceConnect = getString(R.string.device_connect);
            customBuilder.setTitle(DeviceConnect);
            String pleaseWait = getString(R.string.please_wait);
            customBuilder.setMessage(pleaseWait);
            mProgressdlg = customBuilder.create();
            mProgressdlg.setCanceledOnTouchOutside(false);
            mProgressdlg.setCancelable(false);
            mProgressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Only the key-down of BACK is consumed; key-up events and other keys return
                    // false and get default handling.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        // do nothing
                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onBackPressed();
                        return true;
                    }
                    return false;
                }
            });
        }
        mProgressdlg.show();
    }

    /**
     * Unregisters the two receivers registered in onCreate and removes the EventBus subscription.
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
     * A true argument means the link dropped: device state is cleared and a disconnect is
     * broadcast at once. A false argument reads the current IP and, unless a query is already
     * running, asks the device for its attributes on a worker thread. A reply fills storage, DV
     * and CameraParmeras and loads a language file; in either case sendInfor reports the outcome.
     */
    public void checkConnection(boolean IsWifiChanged) {
        if (IsWifiChanged) {//未连接 设备默认信息
            DV.cameraInfors = null;
            DV.IsConnectCamera = false;
            Log.d("1231546456", "run:  ---------------------   检查完了  不是链接的对应设备");
            sendInfor(false);
            IsChecking = false;
        } else {
            String IP = guessDeviceIP();
            CameraParmeras.baseIp = IP;
            Log.d("1231546456", "onReceive:  ---------------------  开始验证网络"+ Thread.currentThread().getName());
            final String baseUrl = "http://" + IP + "/cgi-bin/hi3510/";
            final String finalUrl = baseUrl + "getdeviceattr.cgi";
            Log.d("1231546456", "onReceive:  ---------------------  开始验证网络    :"+IsChecking);
            if (!IsChecking) {
                IsChecking = true;
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        HttpRequest httpRequest = new HttpRequest();
                        final CameraInfors cameraInfors = httpRequest.getDeviceAttrCameraInfo(baseUrl);
                        Log.d("1231546456", "run:  ---------------------   检查完:cameraInfors:"+cameraInfors);
                        Log.d("1231546456", "run:  ---------------------   检查完:finalUrl:"+finalUrl);
                        if (cameraInfors != null) {
                            CameraInforLocalDataUtils.getInstance().setCameraInfors(cameraInfors);
                            DV.cameraInfors = cameraInfors;
                            Log.d("1231546456", "run:  --------Home----------------    连上相机了");
                            DV.IsConnectCamera = true;
                            cameraInfors.getSoftversion();
                            CameraParmeras.VersionNo = cameraInfors.getSoftversion();
                            if (cameraInfors.getHardversion().equals("NewAPP")) {
                                CameraParmeras.IsNewAPP = true;
                            } else {
                                CameraParmeras.IsNewAPP = false;
                            }
                            if(DV.cameraInfors.getType().equals("SSC8838")){
                                SSFileUtils.getInstance().getLanguageJson(HomeActivity2.this);
                            }else{
                                FileUtils.getInstance().getLanguageXml(HomeActivity2.this);
                            }
                            CameraParmeras.BaseUrl = baseUrl;
                            Log.d("1231546456", "run:  ---------------------   检查完了  是链接的对应设备");
                            sendInfor(true);
                        } else {
                            DV.cameraInfors = null;
                            DV.IsConnectCamera = false;
                            Log.d("1231546456", "run:  ---------------------   检查完了  不是链接的对应设备");
                            sendInfor(false);
                        }
                        Log.d("1231546456", "run:  ---------------------   检查完了");
                        // Cleared only after the outcome has been broadcast, so a CONNECTED that
                        // arrives in the meantime starts no second query.
                        IsChecking = false;
                    }
                }.start();
            }
        }
    }

    /**
     * Broadcasts "UpdateUI" with isConnected, which this activity's MyReceiver receives. A
     * disconnect also posts a DvDisconnectionEvent on EventBus.
     */
    private void sendInfor(boolean ifConnected) {
        Intent intent = new Intent();
        intent.setAction("UpdateUI");
        intent.putExtra("isConnected",ifConnected);
        sendBroadcast(intent);

        if(!ifConnected){
            DvDisconnectionEvent event = new DvDisconnectionEvent();
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread; it records the flag and
     * leaves the fragment swap to handler message 10001.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getBooleanExtra("isConnected", false)){
                NeedUpdateUI = true;
            }else{
                NeedUpdateUI = false;
            }
            handler.sendEmptyMessage(10001);
        }
    }

    /**
     * Besides returning the address, writes it to G.dv.ip and G.DEFAULTE_IP so later reads of
     * those fields see the latest value.
     */
    private String guessDeviceIP() {
        String wifiRemoteIp = WifiUtils.getWifiRemoteIp(this);
        G.dv.ip = wifiRemoteIp;
        G.DEFAULTE_IP = wifiRemoteIp;
        return wifiRemoteIp;
    }

    private void register() {
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("UpdateUI");
        registerReceiver(receiver,filter);
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * activity, the main thread, so every case runs there.
     */
    private final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_SCAN_WIFI:
                    mHiWifiManager.startScan();
                    // Re-posts itself, so scanning repeats every 2000 ms until
                    // removeCallbacksAndMessages(null) clears the queue in onBackPressed or in the
                    // type-1 event handler.
                    handler.sendEmptyMessageDelayed(MSG_SCAN_WIFI, 2000);
                    break;
                case MSG_CONNECT_TIMEOUT:
                    // Under mConnectLock it returns when DV.IsConnectCamera is already false;
                    // otherwise it sets the flag false, closes the wait dialog and shows the
                    // timeout toast.
                    synchronized (mConnectLock) {
                        if (!DV.IsConnectCamera) {
                            return;
                        }
                        DV.IsConnectCamera = false;
                        closeWaitDialog();
                        ToastManager.displayToast(HomeActivity2.this, R.string.connect_timeout);

                    }
                    break;
                case MSG_CONNECT_AP:
                    connectAP();
                    break;
                // Message 2 carries the key in obj and a type in arg1; only type 2 starts the
                // connect thread, and other types just keep the key.
                case 2:
                    connectingKey = (String) msg.obj;
                    int type = msg.arg1;
                    if (2 == type) {
                        startConnectThread();
                    }
                    break;
                // Under APP_XTU, NeedUpdateUI picks the connected or the disconnected fragment;
                // other app types always show the connected one. All fragments are hidden first
                // and the camera item is highlighted, so a connectivity change brings the user
                // back to the camera tab from any other tab.
                case 10001:
                    if(CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU){
                        if(NeedUpdateUI){
                            Log.d("4564641352", "handleMessage:  ------------------   显示已连接");
                            hideFragment();
                            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                            if(fragmentDisConnectCamera != null){
                                transaction.hide(fragmentDisConnectCamera);
                            }
                            setDefaultBottom();
                            if(fragmentConnectedCamera == null){
                                fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                                addViews(fragmentConnectedCamera, transaction);
                            }
                            transaction.show(fragmentConnectedCamera);
                            transaction.commitAllowingStateLoss();
                            setBottomClick(bottomCamera.getTextView(),bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0,1));
                        }else{
                            Log.d("4564641352", "handleMessage:  ------------------   显示未连接");
                            hideFragment();
                            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                            if(fragmentConnectedCamera != null){
                                transaction.hide(fragmentConnectedCamera);
                            }
                            setDefaultBottom();
                            if(fragmentDisConnectCamera == null){
                                fragmentDisConnectCamera = FragmentDisConnectCamera.newInstance();
                                addViews(fragmentDisConnectCamera, transaction);
                            }
                            transaction.show(fragmentDisConnectCamera);
                            transaction.commitAllowingStateLoss();
                            setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0,1));
                        }
                    }else{
                        Log.d("4564641352", "handleMessage:  ------------------   显示已连接");
                        hideFragment();
                        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                        if(fragmentDisConnectCamera != null){
                            transaction.hide(fragmentDisConnectCamera);
                        }
                        setDefaultBottom();
                        if(fragmentConnectedCamera == null){
                            fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                            addViews(fragmentConnectedCamera, transaction);
                        }
                        transaction.show(fragmentConnectedCamera);
                        transaction.commitAllowingStateLoss();
                        setBottomClick(bottomCamera.getTextView(),
                                bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0,1));
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // IsOutLink under APP_XTU forces the user-centre tab once and is cleared so it does not
        // repeat on the next resume.
        if(IsOutLink){
            if(CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU){
                IsOutLink = false;
                hideFragment();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                setDefaultBottom();
                if(fragmentUserCenter == null){
                    fragmentUserCenter = FragmentUserCenter.newInstance();
                    addViews(fragmentUserCenter, transaction);
                }
                transaction.show(fragmentUserCenter);
                transaction.commitAllowingStateLoss();
                setBottomClick(bottomUser.getTextView(),bottomUser.getImage(),ResultResIDUtils.getInstance().resultID(3,1));
            }
        }
    }

    /**
     * Starting at 0 makes the first press always show the hint, because the current time is far
     * beyond 2000 ms.
     */
    private long lastBackPressedTime = 0;
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressedTime < 2000) {
            // 如果在2秒内再次按下返回键，则退出程序
            handler.removeCallbacksAndMessages(null);
            finish();
        } else {
            ToastManager.displayToast(this, R.string.press_again_quit);
            lastBackPressedTime = currentTime;
        }
    }

    /**
     * 申请权限的回调
     * @param requestCode ：申请权限的 requestCode
     * @param permissions ：当前申请的所有权限
     * @param grantResults ：权限申请结果，对应上面的所有权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //权限请求成功
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 6) {
            // Only the first result is checked, matching the single permission asked for with code
            // 6. isSynchronization was false whenever that request was made, so the retry goes on
            // to showProgressDialog.
            synchronizationFile(isSynchronization);
        } else {
            Toast.makeText(this, "你还有文件没有同步，请授予文件读写权限", Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Type 1 closes the activity the same way as a confirmed double back press; other types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel event) {
        if(event.getMESSAGE_TYPE() == 1){
            handler.removeCallbacksAndMessages(null);
            finish();
        }
    }

    /**
     * Code 4 refreshes the delete count. Code 5 leaves selection mode like ivSave's second tap,
     * but without posting code 3, and also refreshes the count. Codes 0 to 3, posted by this
     * activity, arrive here too and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageFileEvent event) {
        if (event.getMESSAGE_EVENT() == 4) {
            Log.d("4531231032", "main:  ------------------  收到刷新Button    " + CameraParmeras.deleteMap.size());
            String delete = getResources().getString(R.string.delete);
            // For example, with three entries in CameraParmeras.deleteMap the button shows the
            // delete label followed by "(3)".
            deleteFiles.setText(delete + "(" + CameraParmeras.deleteMap.size() + ")");
        } else if (event.getMESSAGE_EVENT() == 5) {
            CameraParmeras.IsSelectFiles = false;
            ivSave.setImageResource(R.drawable.menu_icon_detail);
            selectFilesLayout.setVisibility(View.GONE);
            bottomRela.setVisibility(View.VISIBLE);
            String delete = getResources().getString(R.string.delete);
            deleteFiles.setText(delete + "(" + CameraParmeras.deleteMap.size() + ")");
        }
    }

    /**
     * Handles connectivity changes: CONNECTED starts a device check and DISCONNECTED clears the
     * device state. Every other detailed state, and a broadcast without network info, changes
     * nothing.
     */
    class ScanResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                Log.d("1231546456", "onReceive:  ---------------------  网络状态有变化了");
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
                    switch (detailedState) {
                        case IDLE:
                            break;
                        case CONNECTED://连上网络
                            checkConnection(false);
                            Log.d("1231546456", "onReceive:  ---------------------  网络状态有变化了CONNECTED");
                            break;
                        case DISCONNECTED://断开网络连接
                            checkConnection(true);
                            Log.d("1231546456", "onReceive:  ---------------------  DISCONNECTED");
                            break;
                        case SCANNING:
                            break;
                        case AUTHENTICATING:
                            break;
                        case OBTAINING_IPADDR:
                            break;
                        case BLOCKED:
                            break;
                        case SUSPENDED:
                            break;
                        case VERIFYING_POOR_LINK:
                            break;
                        case CAPTIVE_PORTAL_CHECK:
                            break;
                        case FAILED:
                            break;
                        default:
                    }
                }
                Log.d("1231546456", "onReceive:  ---------------------  网络状态有变化了 end");

            }
        }


    }

    /**
     * Watches Wi-Fi state during a connection attempt. On CONNECTED or OBTAINING_IPADDR it
     * compares the joined SSID with the stored-password target first and with the typed-key target
     * second, after removing quotes from each.
     */
    class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 当网络状态改变时
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState state = networkInfo.getDetailedState();
                if (state == NetworkInfo.DetailedState.CONNECTED
                        || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    String SSid = mHiWifiManager.getConnectWifiName();
                    if (!waitforToConnectSSID.equals("")
                            && SSid.equals(Utility.removeDoubleQuote(waitforToConnectSSID))) { // remove possible double quote
                        // A stored-password attempt succeeds as soon as the SSID matches: the
                        // timeout is cancelled, the fields are cleared and the dialog is closed.
                        handler.removeMessages(MSG_CONNECT_TIMEOUT);

                        // if connect to device_ap not device success,
                        // it will close dialog and reset related values.
                        waitforToConnectSSID = "";
                        waitforToConnectKey = "";
                        bConnecting = false;
                        closeWaitDialog();
                        return;
                    }

                    // A typed-key attempt also needs a nonzero IP address, so a broadcast sent
                    // before an address is assigned does not complete it.
                    if (!connectingSSID.equals("")
                            && SSid.equals(Utility.removeDoubleQuote(connectingSSID)) // remove
                            // possible
                            // double
                            // quote
                            && mHiWifiManager.getConnectWifiInfo().getIpAddress() != 0) {
                        synchronized (mConnectLock) {
                            // A repeated broadcast after success finds bConnecting false and
                            // returns, so the key is saved and the dialog closed only once per
                            // attempt.
                            if (!bConnecting) {
                                return;
                            }

                            handler.removeMessages(MSG_CONNECT_TIMEOUT);
                            bConnecting = false;
                            closeWaitDialog();
                            saveKey();
                            // Refreshes the shared IP fields for the network just joined.
                            guessDeviceIP();
                        }
                    }
                }
            }
        }
    }
}
