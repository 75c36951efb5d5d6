package com.selnelor.dv.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.Setting;

/**
 * Keeps the camera session alive while the live view runs: every few seconds it calls the camera's
 * keepalive.cgi. When the camera stops answering (MAX_FAILURES calls in a row, not while it sleeps)
 * it clears DV.IsConnectCamera and sends "com.callario.xtugo.DV_ISALIVE_ACTION" once, which the
 * screens' disconnect receivers take as the camera being lost.
 */
public class KeepAliveService extends Service {

    private static final String TAG = "KeepAliveService";
    public static final String DV_ISALIVE_ACTION = "com.callario.xtugo.DV_ISALIVE_ACTION";
    private static final long INTERVAL_MS = 5000;
    private static final int MAX_FAILURES = 3;

    private volatile boolean running = false;
    private Thread keepAliveThread;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            running = true;
            keepAliveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    keepAliveLoop();
                }
            }, "KeepAliveService");
            keepAliveThread.start();
        }
        return START_NOT_STICKY;
    }

    private void keepAliveLoop() {
        int failures = 0;
        boolean lostSent = false;
        while (running) {
            if (G.dv.isSleeping || G.dv.ip == null) {
                failures = 0;
            } else if (Setting.keepAlive(G.dv.ip) == 0) {
                failures = 0;
                lostSent = false;
                DV.IsConnectCamera = true;
            } else {
                failures++;
                if (failures >= MAX_FAILURES && !lostSent && running) {
                    Log.d(TAG, "camera does not answer, sending " + DV_ISALIVE_ACTION);
                    lostSent = true;
                    DV.IsConnectCamera = false;
                    sendBroadcast(new Intent(DV_ISALIVE_ACTION));
                }
            }
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        running = false;
        if (keepAliveThread != null) {
            keepAliveThread.interrupt();
            keepAliveThread = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
