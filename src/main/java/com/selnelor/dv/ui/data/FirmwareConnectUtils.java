/*
 * Starts the firmware upload to the camera. connect builds a FirmwareClientThread for the copied
 * file and runs it on a new thread. When that thread reports its socket was created, connect sends
 * message 0 to the thread's own handler to begin sending.
 */
package com.selnelor.dv.ui.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.selnelor.dv.ui.data.connect.FirmwareClientThread;

import java.io.File;

public class FirmwareConnectUtils {
    private static FirmwareConnectUtils instance;
    private Context mContext;
    private FirmwareClientThread firmwareClientThread;

    public static FirmwareConnectUtils getInstance() {
        if (instance == null) {
            instance = new FirmwareConnectUtils();
        }
        return instance;
    }

    private FirmwareConnectUtils() {
    }
    public void connect(Context context, int fileSize, File file) {
        //告诉相机端要开始传文件了。
        Log.d("454121244444", "connect:  ---------------------   开始Socket连接");
        mContext = context;
        // The listener uses this local, not the field. A later connect call that replaces the
        // field therefore cannot redirect this thread's start message.
        final FirmwareClientThread thread = new FirmwareClientThread(fileSize,file);
        firmwareClientThread = thread;
        firmwareClientThread.setOnFirwareThreadCreatedListener(new FirmwareClientThread.OnFirewareThreadCreatedListener() {
            @Override
            public void onFirwareThreadCreated(boolean isCreated) {
                Log.d("454121244444", "onFirwareThreadCreated:  -----------------   已经创建socket 了  通知发结构体出去");
                thread.revHandler.sendEmptyMessage(0);
            }
        });
        new Thread(firmwareClientThread).start();

    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

}
