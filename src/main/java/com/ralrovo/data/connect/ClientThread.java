/*
 * Opens a TCP connection to the camera host on port 8080 and splits the work over two threads. The
 * thread running run() connects, starts a reader thread, then becomes a Looper thread whose
 * revHandler writes a fixed command 0 request for a JSON path each time it gets any message. The
 * reader thread collects every line the camera sends until the stream closes, then passes the
 * joined text to the UI handler as message 1. Callers must wait for onThreadCreated(true) before
 * posting to revHandler, which is null until then.
 */
package com.ralrovo.data.connect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.selnelor.dv.ui.data.model.MessageCMD;
import com.selnelor.dv.ui.data.model.RegisterDeviceToServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class ClientThread implements Runnable {
    private Socket socket;
    //定义向UI线程发送消息的Handler对象
    private Handler handler;
    //定义接收UI线程消息的Handler对象
    public Handler revHandler;
    private OutputStream os;
    private BufferedReader br;
    private static final String TAG = "lzy";


    public interface OnThreadCreatedListener {
        void onThreadCreated(boolean isCreated);
    }
    //定义（创建线程的监听器）
    public OnThreadCreatedListener mOnThreadCreatedListener;

    /**
     * Must be set before run() starts for the callback to be made. The callback runs on the
     * connecting thread, not the UI thread.
     */
    public void setOnThreadCreatedListener(OnThreadCreatedListener onThreadCreatedListener) {
        this.mOnThreadCreatedListener = onThreadCreatedListener;
    }

    //创建ClientThread的构造器
    public ClientThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        socket = new Socket();
        try {
            // Blocks for up to 10 seconds. A timeout or refusal throws an IOException, and the
            // catch at the end of run() closes the socket.
            socket.connect(new InetSocketAddress(com.selnelor.dv.ui.config.CameraParmeras.CAMERA_HOST, 8080), 10 * 1000);
            Log.d("454121244444", "run:  ------xml--------------  建立了socket连接");
            br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
            os = socket.getOutputStream();

            //开启一条新的线程负责读取来自服务器的数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    StringBuilder stringBuilder = new StringBuilder();
                    try {
                        String content = null;
                        // 不断读取Socket输入流中的内容。
                        Log.d("454121244444", "run:  ----------------------   开始读取相机的json信息");
                        // readLine() drops line endings, so the lines "{" and "}" arrive as "{}".
                        // The loop ends only when the camera closes the stream, and the UI handler
                        // gets nothing before that.
                        while ((content = br.readLine()) != null) {
                            stringBuilder.append(content);
                            Log.d("454121244444", "run:  -------------------  " + content);
                        }

                        // 将读取的内容封装后发送给主线程
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = stringBuilder.toString();
                        handler.sendMessage(msg);
                        br.close();
                        socket.close();
                    } catch (SocketException e) {
                        e.printStackTrace();
                        closeConnection();
                    } catch (IOException e) {
                        e.printStackTrace();
                        closeConnection();
                    }
                }
            }).start();

            // Must come before revHandler is created, because the no-argument Handler constructor
            // binds to the calling thread's Looper and throws if there is none.
            Looper.prepare();
            //创建Handler对象
            revHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        MessageCMD messageCMD = new MessageCMD();

                        messageCMD.CMD = 0;
                        messageCMD.DATA = "/tmp/FL0/language.json";
                        messageCMD.DATA_LENTH = messageCMD.DATA.length();

                        //创建发送的结构体
                        RegisterDeviceToServer registerDeviceToServer = new RegisterDeviceToServer(messageCMD.CMD, messageCMD.DATA_LENTH, messageCMD.DATA);
                        //向服务器发送获取相机json
                        os.write(registerDeviceToServer.getBuf());
                        Log.d("454121244444", "handleMessage:  --------xml----------   发送结构体消息");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            if (mOnThreadCreatedListener != null) {
                Log.d("4541212", "run: -----------------   不是空");
                mOnThreadCreatedListener.onThreadCreated(true);
            }

            // Blocks for the rest of the thread's life, dispatching each message posted to
            // revHandler.
            Looper.loop();

        } catch (IOException e) {
            e.printStackTrace();
            closeConnection();
        }
    }

    /**
     * br is null when the connection failed before the reader was made. socket is always set,
     * because run() creates it first.
     */
    private void closeConnection() {
        try {
            if (br != null) br.close();
        } catch (IOException ignored) {
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
