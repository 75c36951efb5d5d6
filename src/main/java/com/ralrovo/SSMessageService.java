/*
 * Receives messages pushed over TCP and rebroadcasts them within the app. Binding starts a
 * ReceiveSocketRunnable on the shared pool, which listens on port 5678 and accepts connections
 * until bStopService is set. Each socket goes to a ReceiveMessageRunnable, which reads it with
 * SSHttpClientUtil.SOCKET_READ and sends the text as the FLAG_SS_DATA extra of an
 * ACTION_SS_RECEIVER_MESSAGE broadcast. onDestroy sets the flag and closes the server socket,
 * which ends a blocked accept.
 */
package com.ralrovo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ralrovo.util.SSHttpClientUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * recordervideo回传消息
 */
public class SSMessageService extends Service {

    public static final String TAG = "SSMessageService";
    public static final String ACTION_SS_RECEIVER_MESSAGE = "com_callario_xtugo_ralrovo_receive_action";
    public static final String FLAG_SS_DATA = "ss_data";
    public static final String FLAG_SS_SD_CARD = "ss_sd_card";

    private static final int SERVER_PORT = 5678;
    /**
     * Cached and static, so the long-running listener and every message task get threads as
     * needed, shared by all instances of the service.
     */
    private static final ExecutorService DEFAULT_RECEIVER_THREAD_POOL = Executors.newCachedThreadPool();
    private ServerSocket receiverMessageServer = null;
    /**
     * Volatile because the listener thread reads it while lifecycle callbacks on the main thread
     * write it.
     */
    private volatile boolean bStopService = false;
    private ReceiveSocketRunnable receiveSocketRunnable;
    private SSMessageBinder binder=new SSMessageBinder();


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cleared so that after a restart the listener loop can run again.
        bStopService = false;
        Log.d(TAG, "onStartCommand: ");
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // The flag alone cannot stop the loop while it waits in accept(); closing the server
        // socket below makes accept throw.
        bStopService = true;
        try {
            if (receiverMessageServer != null && !receiverMessageServer.isClosed()) {
                receiverMessageServer.close();
            }
            if (receiveSocketRunnable != null && receiveSocketRunnable.isAlive()) {
                receiveSocketRunnable.interrupt();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind starts a fresh listener, which first closes any server socket left by the
        // previous one.
        receiveSocketRunnable = new ReceiveSocketRunnable();
        DEFAULT_RECEIVER_THREAD_POOL.execute(receiveSocketRunnable);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind: SSMessageService");
        return super.onUnbind(intent);
    }

    private static final class ReceiveMessageRunnable implements Runnable {
        private final Socket socket;
        private Context context;

        public ReceiveMessageRunnable(Context context, Socket socket) {
            this.context = context;
            this.socket = socket;
        }

        @Override
        public void run() {
            String result = SSHttpClientUtil.SOCKET_READ(socket);
            Log.d(TAG, "receiver result: " + result);
            Intent intent = new Intent(ACTION_SS_RECEIVER_MESSAGE);
            intent.putExtra(FLAG_SS_DATA, result);
            context.sendBroadcast(intent);
        }
    }

    public final class ReceiveSocketRunnable extends Thread {
        @Override
        public void run() {
            try {
                if (receiverMessageServer != null && !receiverMessageServer.isClosed()) {
                    receiverMessageServer.close();
                }
                Log.d(TAG, "ReceiveSocketRunnable");
                // Reuse must be set before binding, so a new listener can take the port while
                // connections of the previous one are still closing.
                receiverMessageServer = new ServerSocket();
                receiverMessageServer.setReuseAddress(true);
                receiverMessageServer.bind(new InetSocketAddress(SERVER_PORT));
                while (!bStopService) {
                    Socket socket = receiverMessageServer.accept();
                    // Bounds each blocking read to 3000 ms, so a peer that connects but sends
                    // nothing cannot hold a pool thread forever.
                    socket.setSoTimeout(3000);
                    DEFAULT_RECEIVER_THREAD_POOL.execute(new ReceiveMessageRunnable(SSMessageService.this, socket));
                }
                receiverMessageServer.close();
            } catch (IOException e) {
                // Reached when binding the port fails and when onDestroy closes the socket during
                // accept; either way this listener ends.
                Log.e(TAG, "ReceiveSocketRunnable: ", e);
                stopForeground(true);
            }
        }

    }

    public class SSMessageBinder extends Binder {
        public SSMessageService getService(){
            return SSMessageService.this;
        }
    }
}
