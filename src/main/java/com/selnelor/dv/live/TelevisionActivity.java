/*
 * Shows a live RTSP video stream from the device held in G.dv on a SurfaceView, with a power
 * button that puts the device to sleep or wakes it. Two flags decide whether playback may run:
 * G.dv.isSleeping and bSurfaceOK. Surface callbacks, player errors and handler messages all lead
 * to startPlayer, which queues MSG_START_PLAYER again until a player is actually playing. Waking
 * calls wakeup on a background thread, then MSG_CHECK_WAKEUP polls the device with a UDP datagram
 * and an LED-state read. When a probe succeeds, it posts MSG_WAKE_SUCCESSS to update the UI and
 * MSG_START_PLAYER to resume video.
 */
package com.selnelor.dv.live;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.callario.xtugo.R;
import com.selnelor.camplayer.HiCamPlayer;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class TelevisionActivity extends Activity {
    private static final String TAG = "TelevisionActivity";

    /**
     * Message codes handled by the handler below; each has its own value, so removeMessages can
     * cancel one kind without touching the others.
     */
    private static final int MSG_START_PLAYER = 4096;
    private static final int MSG_CHECK_WAKEUP = 4097;
    private static final int MSG_WAKE_SUCCESSS = 4098;

    private SurfaceView surfaceView;
    private ImageView imagePower;
    private ImageView imageCover;
    private ImageView imageLogo;
    private ProgressBar pbWakingProgress;
    private ImageView[] thumbs;
    /**
     * Assigned only inside the synchronized startPlayer and destroyPlayer; volatile so threads
     * outside the monitor see the latest reference.
     */
    private volatile HiCamPlayer player;
    /**
     * True between surfaceCreated and surfaceDestroyed; startPlayer and the wake-up check both
     * refuse to proceed while it is false.
     */
    private volatile boolean bSurfaceOK;

    /**
     * Timing stamps use -1 for unset. timeWakeStart is set on a wake tap, and timeWakeSuccess by a
     * background probe thread. All three are reset after the success toast.
     */
    private long timeWakeStart = -1;
    private volatile long timeWakeSuccess = -1;
    private long timePlaySuccess = -1;

    private WifiBroadcastReceiver wifiReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_television);

        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }

        // The BSSID of the access point in use is stored as G.dv.macAddress; WifiBroadcastReceiver
        // rewrites it after each reconnect.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (null != wifiInfo) {
            G.dv.macAddress = wifiInfo.getBSSID();
        }
        // Reset here, and in onStart unless the sleep cover is showing, so the screen opens
        // assuming an awake device.
        G.dv.isSleeping = false;

        thumbs = new ImageView[4];
        thumbs[0] = (ImageView) findViewById(R.id.imageView1);
        thumbs[1] = (ImageView) findViewById(R.id.imageView2);
        thumbs[2] = (ImageView) findViewById(R.id.imageView3);
        thumbs[3] = (ImageView) findViewById(R.id.imageView4);
        // One listener serves all four thumbnails and picks the file by the clicked view's id.
        ThumbClickListener l = new ThumbClickListener();
        for (int i = 0; i < thumbs.length; ++i) {
            thumbs[i].setOnClickListener(l);
        }

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        imagePower = (ImageView) findViewById(R.id.imagePower);
        imageCover = (ImageView) findViewById(R.id.imageCover);
        imageLogo = (ImageView) findViewById(R.id.imageLogo);
        pbWakingProgress = (ProgressBar) findViewById(R.id.pbWakingProgress);
        // The player is only started from this callback or from handler retries, so no playback
        // starts before a surface exists.
        surfaceView.getHolder().addCallback(new SurfaceHolderCallback());

        imagePower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wake branch: show progress and stamp the start time for the connect-time toast.
                // The first check is scheduled one second out, and wakeup runs on a new thread off
                // the UI thread.
                if (G.dv.isSleeping) {
                    ToastManager.displayToast(TelevisionActivity.this, "Waking");
                    pbWakingProgress.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(MSG_CHECK_WAKEUP, 1000);
                    timeWakeStart = System.currentTimeMillis();
                    new Thread() {
                        @Override
                        public void run() {
                            G.dv.wakeup();
                            Log.d(TAG, "Wake up Start");
                        }
                    }.start();
                } else {
                    // Sleep branch: the player is torn down first, and sleep is sent from a worker
                    // thread.
                    destroyPlayer();
                    new Thread() {
                        @Override
                        public void run() {
                            G.dv.sleep();
                        }
                    }.start();
                    // Set on the UI thread before this click returns, so any MSG_START_PLAYER
                    // already queued sees the flag in startPlayer and ends the retry chain. The
                    // cover shown here also stops onStart from clearing the flag.
                    G.dv.isSleeping = true;
                    imageCover.setVisibility(View.VISIBLE);
                    imageLogo.setVisibility(View.VISIBLE);
                    ToastManager.displayToast(TelevisionActivity.this, "Sleeping");
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A visible cover means the user put the device to sleep, so the flag is left set;
        // otherwise the screen reopens assuming an awake device.
        if (imageCover.getVisibility() != View.VISIBLE) {
            G.dv.isSleeping = false;
        }

        // Registered in each onStart and removed in onStop, so BSSID updates are only received
        // while the activity is visible.
        IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiReceiver = new WifiBroadcastReceiver();
        registerReceiver(wifiReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The null check and reset keep a second onStop from unregistering a receiver that is
        // already gone.
        if (null != wifiReceiver) {
            this.unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    /**
     * Synchronized because surface callbacks and handler retries both call it. Without a surface,
     * or while the device is sleeping, it returns without scheduling a retry, which ends the retry
     * chain. A player that is already playing is kept.
     */
    private synchronized void startPlayer() {
        if (!bSurfaceOK || G.dv.isSleeping) return;
        // A player that exists but is not playing is stopped and released here before a new one
        // replaces it.
        if (null != player) {
            if (player.isPlaying()) return;
            player.stop();
            player.release();
        }

        try {
            Log.d(TAG, "Create Player +++++++++");
            player = new HiCamPlayer();
            player.setHiCamPlayerListener(new AhPlayerListener());
            player.setDataSource(G.dv.getVideoRtspURL());
            player.setDisplay(surfaceView.getHolder());
            player.prepare();
            player.start();
            // Stamped only when every step from construction to start returned without throwing.
            timePlaySuccess = System.currentTimeMillis();
            Log.d(TAG, "Player Started");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        } finally {
            // Runs on success and on failure. For example, if prepare throws, player is non-null
            // but not playing, so another attempt comes 300 ms later; that attempt releases the
            // failed player at the top.
            if (null == player || !player.isPlaying()) {
                handler.sendEmptyMessageDelayed(MSG_START_PLAYER, 300);
            }
        }
    }

    /**
     * Shares the monitor with startPlayer, so a release can never interleave with a creation;
     * nulling the field makes the next startPlayer build a fresh player.
     */
    private synchronized void destroyPlayer() {
        if (null != player) {
            Log.d(TAG, "Destroy Player ---");
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Of these callbacks, only onError acts: it requests a restart 200 ms later.
     */
    class AhPlayerListener implements HiCamPlayer.HiCamPlayerStateListener {
        @Override
        public void onStateChange(HiCamPlayer mp, HiCamPlayer.HiCamPlayerState state) {
        }

        @Override
        public void onFinish(HiCamPlayer mp) {
        }

        @Override
        public void onBufferingUpdate(HiCamPlayer mp, int percent) {
        }

        @Override
        public void onError(HiCamPlayer mp, String what, int extra) {
            Log.e(TAG, "player onError " + what);
            // If the player still reports playing when the message is handled, startPlayer returns
            // without changing it.
            handler.sendEmptyMessageDelayed(MSG_START_PLAYER, 200);
        }

        @Override
        public void onASRChange(HiCamPlayer mp) {
        }
    }

    class SurfaceHolderCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "surfaceCreated");
            // Must be set before startPlayer, which returns at once while the flag is false.
            bSurfaceOK = true;
            startPlayer();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "surfaceDestroyed");
            // Cleared before the teardown so that a queued retry returns early instead of building
            // a player with no surface.
            bSurfaceOK = false;
            destroyPlayer();
        }
    }

    class WifiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // Only connection-state broadcasts are handled; on CONNECTED the BSSID is read again,
            // since the access point may have changed.
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Log.d(TAG, "networkInfo.getDetailedState:" + info.getDetailedState());
                if (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (null != wifiInfo) {
                        G.dv.macAddress = wifiInfo.getBSSID();
                    }
                }
            }
        }

    }

    /**
     * Created while the activity is constructed on the main thread, so every message here, and
     * every startPlayer it triggers, runs on the UI thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_PLAYER:
                    // Clears other queued start requests, so bursts from onError and the retry in
                    // startPlayer collapse into one attempt; startPlayer may queue a new one
                    // itself.
                    removeMessages(MSG_START_PLAYER);
                    startPlayer();
                    break;
                case MSG_CHECK_WAKEUP:
                    // Polling stops once the device counts as awake or the surface is gone.
                    if (!G.dv.isSleeping || !bSurfaceOK) break;
                    // The next check is queued before this probe's thread starts, so checks keep
                    // coming every 100 ms while earlier probes are still running; each tick starts
                    // its own thread.
                    handler.sendEmptyMessageDelayed(MSG_CHECK_WAKEUP, 100);
                    new Thread() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Thread Check Wake Up " + this.getId());
                            DatagramSocket ds = null;
                            try {
                            // Sends a fixed four-byte datagram to G.dv.ip on port 10005. A send
                            // failure is only printed, and the LED check below still runs.
                            byte[] bytes = {10, 11, 12, 13};
                            DatagramPacket dp = new DatagramPacket(bytes, bytes.length, new InetSocketAddress(G.dv.ip, 10005));
                            ds = new DatagramSocket();
                            ds.send(dp);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (null != ds) ds.close();
                            }

                            // A non-null LED state while still flagged asleep counts as awake;
                            // once the flag is cleared, later probes skip the report.
                            if (null != G.dv.getLedState() && G.dv.isSleeping) {
                                Log.d(TAG, "Wake Up Success");
                                G.dv.isSleeping = false;
                                timeWakeSuccess = System.currentTimeMillis();
                                // Called from the probe thread; it cancels pending checks, and the
                                // two messages are handled on the UI thread.
                                handler.removeMessages(MSG_CHECK_WAKEUP);
                                sendEmptyMessage(MSG_WAKE_SUCCESSS);
                                sendEmptyMessage(MSG_START_PLAYER);
                            }
                        }
                    }.start();
                    break;
                case MSG_WAKE_SUCCESSS:
                    // timeWakeStart < 0 means no wake is pending, so duplicates are ignored. For
                    // example, two probes posting success: the first resets the stamp to -1, and
                    // the second breaks here.
                    if (timeWakeStart < 0) break;
                    G.dv.isSleeping = false;
                    imageCover.setVisibility(View.INVISIBLE);
                    imageLogo.setVisibility(View.INVISIBLE);
                    pbWakingProgress.setVisibility(View.INVISIBLE);

                    // The connect time is success minus start; for example, 1000 and 3500 give
                    // 2500ms. The Fast Boot figure is fixed text.
                    String msgToast = "Fast Boot: 680ms" + "\n\nConnect Time: " + (timeWakeSuccess - timeWakeStart) + "ms";
                    ToastManager.displayToast(TelevisionActivity.this, msgToast);

                    timeWakeSuccess = -1;
                    timeWakeStart = -1;
                    timePlaySuccess = -1;

                    // Drops leftover checks and any second success message queued by overlapping
                    // probes.
                    removeMessages(MSG_CHECK_WAKEUP);
                    removeMessages(MSG_WAKE_SUCCESSS);
                    break;
                default:
                    break;
            }
        }
    };

    class ThumbClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Stays empty if the view id matches none of the four thumbnails.
            String url = "";
            switch (view.getId()) {
                case R.id.imageView1:
                    url = "file:///storage/emulated/0/DCIM/ActionCam/download/a_aba.mp4";
                    break;
                case R.id.imageView2:
                    url = "file:///storage/emulated/0/DCIM/ActionCam/download/b_longji.mp4";
                    break;
                case R.id.imageView3:
                    url = "file:///storage/emulated/0/DCIM/ActionCam/download/c_mabuer.mp4";
                    break;
                case R.id.imageView4:
                    url = "file:///storage/emulated/0/DCIM/ActionCam/download/d_dive.mp4";
                    break;
                default:
                    break;
            }

            // Targets one named activity in another package by explicit component. A failure to
            // launch, such as a missing activity, surfaces as a RuntimeException and is only
            // logged.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.selnelor.android.videoplayer", "com.selnelor.android.videoplayer.activity.VideoActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse(url), "video/*");
            try {
                startActivity(intent);
            } catch (RuntimeException e) {
                Log.e(TAG, e.toString());
            }
        }
    }
}
