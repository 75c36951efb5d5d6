/*
 * Lists the phone's current Wi-Fi connection as the only grid entry and opens MainActivity when
 * that network is tapped while connected with an IP address. Between onStart and onPause it polls
 * Wi-Fi scans every 2 seconds. A connection attempt disconnects, connects on a worker thread, then
 * waits up to 13 seconds for NetworkStateReceiver or ScanResultReceiver to end it, with
 * bConnecting and the wait dialog as shared state. The photo button moves files once from
 * G.localDataPath to G.localUpdateDataPath, records that in preferences, then opens
 * LocalAlbumActivity. Each resume rescans local media into the static list.
 */
package com.selnelor.dv.devicemanage;

import android.Manifest;
import android.app.Activity;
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
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.dlg.Wifipasswdinputfrag;
import com.selnelor.dv.filebrowser.obj.MediaModel;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.localimage.LocalAlbumActivity;
import com.selnelor.dv.refesh.AlbumItemModel;
import com.selnelor.dv.refesh.FileUtils;
import com.selnelor.dv.refesh.MediaScanTask;
import com.selnelor.dv.setting.PhonePreferActivity;
import com.selnelor.dv.ui.CustomDialog_Progress;
import com.selnelor.dv.wifi.WifiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Receives grid taps itself through onItemClick; connection attempts are started through the
 * handler.
 */
public class DeviceManageActivity extends Activity implements AdapterView.OnItemClickListener {
    public static final String TAG = "DeviceManageActivity";
    private GridView gvDeviceList;
    private ImageView imgRefresh;
    private View imgPhoto,imgSetting;
    /**
     * Copy of the "sync" preference, read on each photo click and reused after the permission
     * result.
     */
    boolean isSynchronization;
    /**
     * Holds exactly one GridItem after each loadData, the network the phone is currently on.
     */
    private DeviceAdapter adapter = new DeviceAdapter();
    private HiWifiManager mHiWifiManager;
    private NetworkStateReceiver networkStateReceiver;
    /**
     * Overwritten with the platform's scan results on each scan or network-state broadcast.
     */
    private List<ScanResult> wifiScanList;
    private ScanResultReceiver scanResultReceiver;
    private CustomDialog_Progress mProgressdlg;
    private Wifipasswdinputfrag mWifi_passwdInput;
    /**
     * True from the start of a connection attempt until success, timeout, authentication error or
     * onPause. The timeout and success paths test and clear it under mConnectLock.
     */
    private boolean bConnecting = false;
    /**
     * Set in onCreate so the static scanFile has a context to hand to MediaScanTask.
     */
    public static Context mContext;
    //当前正在连接的SSID
    private String connectingSSID = "";
    /**
     * Taken from the saved password in onItemClick or from message 2; saveKey and cleanKey act on
     * this pair.
     */
    private String connectingKey = "";
    //当符合保存条件时，等待主界面后来连接
    private String waitforToConnectSSID = "";
    /**
     * Filled in connectAP from the saved password of waitforToConnectSSID; the shown code clears
     * both fields to empty, never to null.
     */
    private String waitforToConnectKey = "";
    /**
     * Shared media list, cleared and refilled by each scanFile callback.
     */
    public static ArrayList<MediaModel> list = new ArrayList<>();
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Handler codes; the handler also uses the bare codes 2 (password delivered) and 1000 (open
     * the local album).
     */
    public static final int MSG_SCAN_WIFI = 5000;
    public static final int MSG_CONNECT_TIMEOUT = 5001;
    public static final int MSG_CONNECT_AP = 5002;
    ProgressDialog progressDialog;
    /**
     * Lets only one of the timeout case and NetworkStateReceiver's success path end an attempt,
     * because each re-checks bConnecting inside the lock.
     */
    public static final Object mConnectLock = new Object();
    public static class GridItem {
        public String ssid;
        public String bssid;
        /**
         * Taken from G.dv.getDefaultIP() when the item is constructed, not when it is shown.
         */
        public String ipaddr = G.dv.getDefaultIP();
        public String capabilities;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_manage);
        // Replaced on each onCreate, so scanFile uses the most recently created instance.
        mContext=this;
        gvDeviceList = (GridView) findViewById(R.id.gvDeviceList);
        imgRefresh = (ImageView) findViewById(R.id.imgRefresh);
        imgPhoto = findViewById(R.id.ibphoto);
        imgSetting = findViewById(R.id.ibsetting);
        // A transparent selector hides the grid's press highlight.
        gvDeviceList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mHiWifiManager=new HiWifiManager(this,true);
        gvDeviceList.setOnItemClickListener(this);
        gvDeviceList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning true consumes the long press, so it does not also fire onItemClick.
                return true;
            }
        });

        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is stored in a field because showProgressDialog's success branch
                // writes through it. That makes this click the required first step before any
                // sync.
                sp = getSharedPreferences("File", MODE_PRIVATE);
                editor = sp.edit();
                isSynchronization = sp.getBoolean("sync", false);
                // First use (sync false) runs the permission check and the move. Once the move
                // succeeds, later clicks go straight to the album.
                if (!isSynchronization) {
                    synchronizationFile(isSynchronization);
                }else {
                    Intent intent = new Intent(DeviceManageActivity.this, LocalAlbumActivity.class);
                    startActivity(intent);
                }
            }
        });

        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceManageActivity.this, PhonePreferActivity.class);
                startActivity(intent);
            }
        });
        // Seeds G.dv.ip from the network the phone is on when the screen is created.
        guessDeviceIP();
    }

    /**
     * Created during construction on the main thread, so every case below runs on the UI thread
     * and may touch views and dialogs.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // obj carries the entered password. It is always stored, but a connection starts
                // only when arg1 is 2.
                case 2:
                    connectingKey = (String) msg.obj;
                    Log.d(TAG, "msg.arg1:" + msg.arg1);
                    if (msg.arg1 == 2) {

                        startConnectThread();
                    }
                    break;
                // Self-rescheduling poll: each scan queues the next one 2000 ms later, until
                // removeCallbacksAndMessages(null) in onPause or on double back.
                case MSG_SCAN_WIFI:
                    mHiWifiManager.startScan();
                    sendEmptyMessageDelayed(MSG_SCAN_WIFI, 2000);
                    break;
                case MSG_CONNECT_TIMEOUT:
                    // If the success path already cleared bConnecting, the timeout does nothing;
                    // otherwise it ends the attempt and shows the timeout toast.
                    synchronized (mConnectLock) {
                        if (!bConnecting) {
                            break;
                        }

                        bConnecting = false;
                        closeWaitDialog();
                        ToastManager.displayToast(DeviceManageActivity.this, R.string.connect_timeout);

                    }
                    break;
                case MSG_CONNECT_AP:
                    connectAP();
                    break;
                // Posted 1500 ms after a successful move, so the sync progress dialog closes
                // before the album opens.
                case 1000:
                    Intent intent = new Intent(DeviceManageActivity.this, LocalAlbumActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Request code 6 ties the permission request to onRequestPermissionsResult. With the
     * permission already granted, the move starts at once.
     */
    private void synchronizationFile(boolean isSynchronization) {
        if (!isSynchronization) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
            } else {
                showProgressDialog();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other request code, or a denial, falls into the toast branch. A grant retries
        // synchronizationFile with the cached flag, which is false when coming from the photo
        // click, so the move starts.
        if (grantResults.length > 0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED&&requestCode==6){
            synchronizationFile(isSynchronization);
        }else {
            Toast.makeText(this, "你还有文件没有同步，请授予文件读写权限", Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showSynchDialog() {
        Log.d("786452132131321", "onCreate: ----------4-------------  ");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.sync_file)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The move runs on a background thread after show(). On failure the retry dialog calls this
     * method again, so each retry repeats the whole move.
     */
    private void showProgressDialog() {
        // A new dialog replaces the field on each call, including retries from syncTryAgain.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.sync_ing));
        // Not cancelable, so the user cannot leave the screen while files are being moved.
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                // moveFile does blocking file work, so it runs here, and the outcome is handled
                // back on the UI thread.
                final boolean moved = moveFile();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (moved) {
                            progressDialog.dismiss();
                            // commit writes synchronously, so "sync" is stored before the album
                            // opens and later photo clicks skip the move.
                            editor.putBoolean("sync", true);
                            editor.commit();
                            handler.sendEmptyMessageDelayed(1000, 1500);
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(DeviceManageActivity.this, getResources().getString(R.string.sync_failed), Toast.LENGTH_SHORT).show();
                            // A failed move offers a retry; yes calls showProgressDialog again, no
                            // just closes the dialog.
                            syncTryAgain();

                        }
                    }
                });
            }
        }.start();
    }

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
                Log.d("786452132131321", "showProgressDialog: -------------------------6");
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns false when either root path is null or the source cannot be listed. It returns true
     * once every entry has been passed to move, even when the directory is empty. For example, an
     * existing empty source directory gives an empty vector, so the result is true and "sync"
     * becomes true.
     */
    private boolean moveFile() {
        if (G.localDataPath == null) {
            return false;
        }

        // The trailing slash matters because move joins folderPath and the file name by plain
        // concatenation.
        String sourcePath = G.localDataPath.getAbsolutePath() + "/";
        String targetPath;

        if (G.localUpdateDataPath == null) {
            return false;
        }

        targetPath = G.localUpdateDataPath.getAbsolutePath() + "/";
        Vector<String> vector = GetFileName(sourcePath);
        if (vector != null) {
            for (int i = 0; i < vector.size(); i++) {
                // Entries are moved in the order listFiles returned them, and subdirectories are
                // passed along with files.
                move(vector.get(i), targetPath);
            }
            return true;
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DeviceManageActivity.this, "没有可同步的文件", Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        }
    }

    /**
     * Joins the folder and the source name: "/a/x.jpg" into "/b/" gives "/b/x.jpg". The target
     * folder is created if missing. If a file of that name already exists there, nothing happens
     * and the source stays where it is.
     */
    public void move(String filePath, String folderPath) {
        File fromFile = new File(filePath);
        File toFile = new File(folderPath);
        if (!toFile.exists()) {
            toFile.mkdirs();
        }
        File newFile = new File(folderPath + fromFile.getName());
        if (newFile.exists()) {
        } else {
            // Rename moves the file without copying; its boolean result is not checked here.
            fromFile.renameTo(newFile);
            // After the media scanner indexes the new path, the resulting content URI is broadcast
            // with ACTION_MEDIA_SCANNER_SCAN_FILE.
            MediaScannerConnection.scanFile(this, new String[]{newFile.getAbsolutePath()}, new String[]{"application/octet-stream"}, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    sendBroadcast(intent);
                }
            });
        }
    }

    /**
     * Lists one level only, as absolute paths. Returns null when the path is missing or
     * unreadable, and an empty vector for an empty directory.
     */
    public Vector<String> GetFileName(String path) {
        Vector<String> vecFile = new Vector<String>();
        File file = new File(path);
        File[] subFile = file.listFiles();
        // 目录不存在或不可读
        if (subFile == null) {
            return null;
        }
        for (int i = 0; i < subFile.length; i++) {
            String filename = subFile[i].getAbsolutePath();
            vecFile.add(filename);
        }
        return vecFile;
    }

    /**
     * Resets any attempt left over from before the activity stopped, reloads the single grid item,
     * and registers the scan receiver. It then starts the 2-second scan poll, which onPause
     * undoes.
     */
    @Override
    protected void onStart() {
        super.onStart();
        bConnecting = false;
        closeWaitDialog();
        connectingSSID = "";
        connectingKey = "";

        adapter.loadData();
        gvDeviceList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        scanResultReceiver = new ScanResultReceiver();
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Covers scan results, supplicant errors (password failures) and network state; it is
        // unregistered in onPause.
        registerReceiver(scanResultReceiver, filter);

        handler.sendEmptyMessage(MSG_SCAN_WIFI);
    }

    /*
     * 当某一条目被选中时的响应
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds only the current connection, so position is 0 in practice.
        GridItem item = adapter.data.get(position);
        guessDeviceIP();
        Log.i(TAG, "modify dv, IP:" + item.ipaddr);
        connectingSSID = item.ssid;
        // Can be null when no password was saved for this SSID.
        connectingKey = mHiWifiManager.getDevicePassword(connectingSSID);
        final WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo currentInfo = wifiManager.getConnectionInfo();
        // Captured on the UI thread before the worker starts, so the check below uses the state at
        // tap time.
        final NetworkInfo.DetailedState detailState = WifiInfo.getDetailedStateOf(currentInfo.getSupplicantState());
        Log.d(TAG, "detailState=" + detailState.toString());
        Log.d("45644645", "onItemClick:  ---------------   " + connectingSSID + "     " + connectingKey + "    ");
        // The device probe and the connected check run on a worker thread; toasts are posted back
        // through runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                // 慎重判断，在连接之间，请先做确认性的判断
                if (G.dv.getDeviceAttr(G.dv.deviceAttr) == -1) {
                    // A device attribute result of -1 is treated as no device found.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastManager.displayToast(DeviceManageActivity.this, R.string.do_not_find_devices);
                        }
                    });
                } else if (currentInfo != null &&
                        currentInfo.getSSID() != null &&
                        currentInfo.getSSID().replace("\"", "").equals(item.ssid) &&
                        (detailState == NetworkInfo.DetailedState.CONNECTED ||
                                detailState == NetworkInfo.DetailedState.OBTAINING_IPADDR) &&
                        currentInfo.getIpAddress() != 0) {
                    // Reached only when the phone is already on the tapped SSID in state CONNECTED
                    // or OBTAINING_IPADDR with a nonzero IP. For example, "\"DV1\"" loses its
                    // quotes and matches the item "DV1". Otherwise the tap ends after the probe.
                    Log.i(TAG, "already connected to DV:" + currentInfo.getSSID());
                    Log.i(TAG, "currentInfo.getSupplicantState():" + currentInfo.getSupplicantState());
                    Log.i(TAG, "wifiManager.getWifiState():" + wifiManager.getWifiState());

                    // dvName is set before MainActivity starts so it sees the chosen device.
                    G.dv.prefer.dvName = item.ssid;
                    Intent intent = new Intent(DeviceManageActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }
        }.start();
    }

    /**
     * The worker's runOnUiThread task is queued behind this UI-thread method, so by the time it
     * runs, bConnecting has already been set below. If the attempt ended in the meantime, no
     * receiver is registered.
     */
    private void startConnectThread() {
        new Thread() {
            @Override
            public void run() {
                mHiWifiManager.disconnectWifi();
                // -----------connect wifi-----------
                mHiWifiManager.connectNetwork(
                        Utility.doubleQuote(connectingSSID),
                        Utility.doubleQuote(connectingKey));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (networkStateReceiver == null && bConnecting) {
                            networkStateReceiver = new NetworkStateReceiver();
                            IntentFilter filter = new IntentFilter();
                            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                            registerReceiver(networkStateReceiver, filter);
                        }
                    }
                });
            }
        }.start();

        // Dropping any pending timeout leaves only this attempt's 13-second window armed.
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 13000);
        bConnecting = true;
        showWaitDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Refreshes the grid item on every return to the foreground, then rescans local media.
        adapter.loadData();
        adapter.notifyDataSetChanged();
        scanFile();
    }
    /**
     * Static so it can be called without an instance; it depends on mContext having been set by
     * onCreate.
     */
    public static void scanFile() {
        MediaScanTask scanTask = new MediaScanTask(mContext, FileUtils.getMediaPath(), 5);
        scanTask.setResultCallback(new MediaScanTask.CallBack() {
            @Override
            public void onScanResultCallback(List<AlbumItemModel> mediaList) {
                // Each scan replaces the whole list. Entries take path and length from the scan,
                // with an empty string and 0 for the other fields.
                if (list.size() != 0) {
                    list.clear();
                }
                for (int i = 0; i < mediaList.size(); i++) {
                    list.add(new MediaModel(mediaList.get(i).getPath(), "", 0, mediaList.get(i).getLength()));
                    Log.d("66656565655665", "onScanResultCallback:  ------------------  "+mediaList.get(i).getPath()+"               "+mediaList.get(i).getLength());
                }
            }
        });
        scanTask.execute();
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");

        // Fields are nulled after unregistering, because unregistering a receiver twice throws and
        // the null checks elsewhere decide whether to register again.
        if (networkStateReceiver != null) {
            unregisterReceiver(networkStateReceiver);
            networkStateReceiver = null;
        }
        if (scanResultReceiver != null) {
            unregisterReceiver(scanResultReceiver);
            scanResultReceiver = null;
        }

        // The null token removes every pending message: the scan poll, the connect timeout and a
        // pending album launch.
        handler.removeCallbacksAndMessages(null);
        bConnecting = false;
        closeWaitDialog();
        // The password dialog is dismissed only when the activity is pausing without finishing.
        if (mWifi_passwdInput != null && !isFinishing()) {
            mWifi_passwdInput.dismiss();
            mWifi_passwdInput = null;
        }
    }

    /*
     * 连接wifi热点成功后，获取wifi server的ip地址
     */

    private void guessDeviceIP() {
        // G.dv.ip and G.DEFAULTE_IP both take the remote IP that WifiUtils reports for the current
        // Wi-Fi network.
        String regIPAddr = WifiUtils.getWifiRemoteIp(this);
        G.dv.ip = regIPAddr;
        G.DEFAULTE_IP=regIPAddr;
    }

    /*
     * 连接指定的热点
     */
    protected void connectAP() {

        // 设置缺省的dv.ip
        G.dv.setIP(G.dv.getDefaultIP());

        // The device IP is reset to its default first. Without a target SSID or a saved password,
        // the attempt ends before any timeout is armed.
        if (waitforToConnectSSID == null) {
            Log.d(TAG, "connectAP waitforToConnectSSID is null");
            bConnecting = false;
            closeWaitDialog();
            return;
        }

        // Only a password saved earlier can be used here; null means none is stored for this SSID.
        waitforToConnectKey = mHiWifiManager.getDevicePassword(waitforToConnectSSID);
        if (waitforToConnectKey == null) {
            Log.d(TAG, "connectAP waitforToConnectKey is null");
            bConnecting = false;
            closeWaitDialog();
            return;
        }

        // Same disconnect, connect, register and 13-second timeout sequence as startConnectThread,
        // but for the pending SSID.
        new Thread() {
            @Override
            public void run() {
                mHiWifiManager.disconnectWifi();
                // -----------connect wifi-----------
                mHiWifiManager.connectNetwork(
                        Utility.doubleQuote(waitforToConnectSSID),
                        Utility.doubleQuote(waitforToConnectKey));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (networkStateReceiver == null && bConnecting) {
                            networkStateReceiver = new NetworkStateReceiver();
                            IntentFilter filter = new IntentFilter();
                            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                            registerReceiver(networkStateReceiver, filter);
                        }
                    }
                });
            }
        }.start();
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 13000);
        bConnecting = true;
        showWaitDialog();
    }

    /**
     * Registered only while an attempt is running. It ignores every state except CONNECTED and
     * OBTAINING_IPADDR.
     */
    class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkinfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState detailState = networkinfo.getDetailedState();
                Log.d(TAG, "NetworkInfo.DetailedState=" + detailState.toString());

                if (detailState != NetworkInfo.DetailedState.CONNECTED &&
                        detailState != NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    return;
                }

                // Compared against the SSIDs with their quotes removed, so quoted and bare names
                // match.
                String ssidWithoutQuot = mHiWifiManager.getConnectWifiName();
                if (adapter.data == null || ssidWithoutQuot == null) {
                    return;
                }

                // 已连上等待连接的热点
                if (!waitforToConnectSSID.equals("") && ssidWithoutQuot.equals(Utility.removeDoubleQuote(waitforToConnectSSID))) {
                    // Connecting to the pending SSID ends the attempt and clears the pending
                    // fields without opening MainActivity.
                    handler.removeMessages(MSG_CONNECT_TIMEOUT);
                    waitforToConnectSSID = "";
                    waitforToConnectKey = "";
                    bConnecting = false;
                    closeWaitDialog();
                }
                // 已连上用户选择的热点
                else if (!connectingSSID.equals("") && ssidWithoutQuot.equals(Utility.removeDoubleQuote(connectingSSID))) {
                    // OBTAINING_IPADDR can still report IP 0; that case falls through, and a later
                    // broadcast is checked again.
                    if (mHiWifiManager.getConnectWifiInfo().getIpAddress() != 0) {
                        synchronized (mConnectLock) {
                            if (!bConnecting) {
                                return;
                            }

                            handler.removeMessages(MSG_CONNECT_TIMEOUT);
                            bConnecting = false;
                            closeWaitDialog();
                            Log.d(TAG, "startActivity MainActivity." + detailState.toString());
                            // The password is persisted only after a successful connection, and
                            // G.dv.ip is refreshed from the new network before MainActivity opens.
                            saveKey();
                            guessDeviceIP();
                            startActivity(new Intent(DeviceManageActivity.this, MainActivity.class));
                        }
                    }
                }
            } else {
                Log.d(TAG, "NetworkStateReceiver:" + action);
            }
        }
    }

    /**
     * Registered from onStart to onPause for scan results, network state and supplicant state.
     */
    class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            final WifiManager wifiManager = (WifiManager) DeviceManageActivity.this.getSystemService(Context.WIFI_SERVICE);

            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ||
                    action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // Only network-state broadcasts carry this extra; for scan-result broadcasts info
                // is null and the switch is skipped.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);


                if (info != null) {
                    NetworkInfo.DetailedState state = info.getDetailedState();
                    Log.d(TAG, "info.state = " + state);
                    switch (state) {
                        case DISCONNECTED:
                            // A disconnected state turns Wi-Fi back on so scanning can continue.
                            wifiManager.setWifiEnabled(true);
                            break;
                        default:
                            break;
                    }
                }
                // The grid is rebuilt from the current connection; the scan list is stored but
                // loadData does not read it.
                wifiScanList = wifiManager.getScanResults();
                adapter.loadData();
                adapter.notifyDataSetChanged();
            } else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                // we are interested in password errors here
                int err = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                // An authentication error ends the attempt at once and removes the saved password,
                // so a wrong key is not offered again. This path does not take mConnectLock.
                if (err == WifiManager.ERROR_AUTHENTICATING) {
                    ToastManager.displayToast(DeviceManageActivity.this, R.string.password_error);
                    handler.removeMessages(MSG_CONNECT_TIMEOUT);
                    bConnecting = false;
                    closeWaitDialog();
                    cleanKey();
                }
            }
        }
    }

    /**
     * Called only from the success path, so only a password that actually connected is stored.
     */
    private void saveKey() {
        if (mHiWifiManager != null && connectingSSID != null && connectingKey != null) {
            mHiWifiManager.saveDeviceInfo(connectingSSID, connectingKey);
        }
    }

    /**
     * Requires both fields to be non-null, but only the SSID is passed for removal.
     */
    private void cleanKey() {
        if (mHiWifiManager != null && connectingSSID != null && connectingKey != null) {
            mHiWifiManager.removeDeviceInfo(connectingSSID);
        }
    }

    /**
     * Time of the last back press that showed the quit toast; 0 means none yet.
     */
    private long lastBackPressedTime = 0;

    @Override
    public void onBackPressed() {
        long thisBackPressedTime = System.currentTimeMillis();
        // Two presses 1500 ms apart finish the activity. A press 2500 ms after the last one only
        // shows the toast and restarts the 2-second window.
        if (thisBackPressedTime - lastBackPressedTime < 2000) {
            handler.removeCallbacksAndMessages(null);
            finish();
        } else {
            ToastManager.displayToast(this, R.string.press_again_quit);
            lastBackPressedTime = thisBackPressedTime;
        }
    }

    class DeviceAdapter extends BaseAdapter {
        public List<GridItem> data = new ArrayList<>();

        /**
         * Always leaves exactly one item: the current connection's SSID with quotes removed,
         * whatever the scans found. With no connection, the platform's placeholder SSID is shown
         * as is.
         */
        public synchronized void loadData() {
            data.clear();

            WifiInfo curInfo = ((WifiManager) DeviceManageActivity.this.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            GridItem item = new GridItem();
            item.ssid = curInfo.getSSID().replace("\"", "");
            item.bssid = curInfo.getBSSID();
            data.add(item);
            // If the current network is the pending SSID, MSG_CONNECT_AP posts a connectAP call to
            // the handler queue instead of running it inside this method.
            if (!waitforToConnectSSID.equals("") && waitforToConnectSSID.equals(item.ssid)) {
                handler.sendEmptyMessage(MSG_CONNECT_AP);
            }
        }

        @Override
        public boolean isEmpty() {
            return data.size() == 0;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because items have no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are recycled: a new view is inflated only when none is passed in, and its
            // child lookups are cached in the tag.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.device_item, null);
                holder = new ViewHolder();
                holder.tvWifiName = (TextView) convertView.findViewById(R.id.tvWifiName);
                holder.ivCameraIcon = (ImageView) convertView.findViewById(R.id.ivCameraIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GridItem item = data.get(position);
            String wifiName = data.get(position).ssid;
            holder.tvWifiName.setText(wifiName);
            // Every item shows the same Wi-Fi icon; only the name text differs.
            holder.ivCameraIcon.setImageResource(R.drawable.selector_device_wifi);
            return convertView;
        }
    }//end

    /**
     * Caches the two child views so getView does not look them up on each bind.
     */
    static class ViewHolder {
        TextView tvWifiName;
        ImageView ivCameraIcon;
    }

    /**
     * All cleanup of receivers and messages happens in onPause, so nothing more is released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Built once per wait and reused while it exists. It cannot be cancelled by touch or back, but
     * a back key is passed to onBackPressed, so two quick presses still quit.
     */
    private void showWaitDialog() {
        if (mProgressdlg == null) {
            CustomDialog_Progress.Builder builder = new CustomDialog_Progress.Builder(this);
            builder.setTitle(getString(R.string.device_connect));
            builder.setMessage(getString(R.string.please_wait));
            mProgressdlg = builder.create();
            mProgressdlg.setCanceledOnTouchOutside(false);
            mProgressdlg.setCancelable(false);
            mProgressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    //处理返回键退出程序
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            Log.d(TAG, "KeyEvent.KEYCODE_BACK" + "4");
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
     * Called by every path that ends an attempt; it does nothing when no dialog exists.
     */
    private void closeWaitDialog() {
        // The dialog is dismissed and dropped, so the next wait builds it again.
        if (mProgressdlg != null) {
            mProgressdlg.dismiss();
            mProgressdlg = null;
        }
    }

    // 停止touch事件的扩散
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}//end of DeviceManage
