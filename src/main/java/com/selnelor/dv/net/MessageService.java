package com.selnelor.dv.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.Setting;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.net.HttpURLConnection;
import java.util.TreeMap;

/**
 * Keeps the live view in step with the camera: once a second it reads the camera's current mode,
 * state, event and elapsed time (getallinfo.cgi, or getcurallinfo.cgi on the new protocol) and,
 * whenever they change, sends them as the sync broadcast "com.callario.xtugo.MESSAGE_ACTION" with the
 * extra "data", in the same text form HttpProxy.getCameraCurrentInfor sends.
 */
public class MessageService extends Service {

    private static final String TAG = "MessageService";
    public static final String MESSAGE_ACTION = "com.callario.xtugo.MESSAGE_ACTION";
    public static final String EXTRA_DATA = "data";
    private static final long POLL_INTERVAL_MS = 1000;

    private volatile boolean running = false;
    private Thread pollThread;
    private String lastData;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            running = true;
            lastData = null;
            pollThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    pollLoop();
                }
            }, "MessageService");
            pollThread.start();
        }
        return START_NOT_STICKY;
    }

    private void pollLoop() {
        while (running) {
            if (!G.dv.isSleeping && G.dv.ip != null) {
                String data = readSyncData();
                if (data == null) {
                    // the camera did not answer: the next answer is sent again even if unchanged
                    lastData = null;
                } else if (!data.equals(lastData)) {
                    lastData = data;
                    Intent intent = new Intent(MESSAGE_ACTION);
                    intent.putExtra(EXTRA_DATA, data);
                    sendBroadcast(intent);
                }
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /**
     * The camera's sync state as {"mode":"..";"state":"..";"event":"..";"pasttime":".."}; null when
     * the camera does not answer or sends no mode.
     */
    private String readSyncData() {
        // 0: old protocol, 1: new protocol, 2: new protocol with numeric modes (as MainActivity picks)
        int versionCode = CameraParmeras.IsNewAPP
                ? (CameraParmeras.VersionNo.equals("30.8.2.17b.20181026") ? 2 : 1) : 0;
        String cgi = versionCode == 1 ? Setting.CGI_GET_CUR_ALL_INFO : Setting.CGI_GET_ALL_INFO;
        HttpResult result = HttpProxy.doHttpGetForContent(Setting.cgiUrl(G.dv.ip, cgi, null));
        if (result.statusCode != HttpURLConnection.HTTP_OK) {
            return null;
        }
        TreeMap<String, String> map = new TreeMap<String, String>();
        StringParser.getKeyValueMap(result.content, map);
        String mode = map.get("mode");
        if (mode == null) {
            return null;
        }
        if (versionCode == 2) {
            try {
                mode = HttpProxy.replaceMode(Integer.parseInt(mode));
            } catch (NumberFormatException e) {
                Log.w(TAG, "mode is not numeric: " + mode);
            }
        }
        return "{\"mode\":\"" + mode + "\";\"state\":\"" + map.get("state")
                + "\";\"event\":\"" + map.get("event")
                + "\";\"pasttime\":\"" + map.get("pasttime") + "\"}";
    }

    @Override
    public void onDestroy() {
        running = false;
        if (pollThread != null) {
            pollThread.interrupt();
            pollThread = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
