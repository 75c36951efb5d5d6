/*
 * Opens a socket to the camera host, asks it for a language XML file, and passes the text it reads
 * back to the caller's Handler. run() connects and starts a reader thread. It then makes its own
 * thread a Looper thread, whose revHandler writes the request frame each time it gets a message.
 * The listener is told once revHandler exists, so the caller can post to it. The reader collects
 * lines until one contains </language>, posts them as message 1 to the constructor's handler, then
 * closes the socket and quits revHandler's Looper so that run() returns.
 */
package com.selnelor.dv.ui.data.connect;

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
    private static final String TAG = "ClientThread";
    /**
     * Bound to the Looper that run() prepares, and null until run() reaches that step, so callers
     * may post to it only after onThreadCreated fires.
     */
    public Handler revHandler;
    private BufferedReader br;
    private OutputStream os;
    /**
     * Receives the collected text from the reader thread as a Message whose obj is a String.
     */
    private Handler handler;


    /**
     * Read inside run(), so it must be set before the Runnable is started or no notice is given.
     */
    public OnThreadCreatedListener mOnThreadCreatedListener;

    public void setOnThreadCreatedListener(OnThreadCreatedListener onThreadCreatedListener) {
        mOnThreadCreatedListener = onThreadCreatedListener;
    }

    public ClientThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        socket = new Socket();
        try {
            // Blocks up to 10000 ms for the connection; on failure the IOException skips
            // everything below, so no Looper is started and the listener is never called.
            socket.connect(new InetSocketAddress(com.selnelor.dv.ui.config.CameraParmeras.CAMERA_HOST, 8080), 10000);
            Log.d("454121244444", "run:  ------xml--------------  建立了socket连接");

            br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
            os = socket.getOutputStream();
            // The reader needs its own thread because this thread will block in Looper.loop()
            // serving revHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String mReadLine;
                    StringBuilder mStringBuffer=new StringBuilder();
                    try {
                        Log.d("454121244444", "run:  ----------------------   开始读取相机的xml信息");

                        // readLine strips line terminators, so the lines are joined with no
                        // newlines; null means the peer closed the stream.
                        while ((mReadLine= br.readLine())!=null){
                            mStringBuffer.append(mReadLine);
                            Log.d("454121244444", "run:  -------------------  "+mReadLine);

                            // The first line containing </language> ends the read; that whole line
                            // is kept and later lines are not read.
                            if (mReadLine.contains("</language>"))
                            {
                                os.close();
                                Log.d("454121244444", "run:  -------------------  关闭 socket");
                                Message mMessage=new Message();
                                mMessage.what=1;
                                mMessage.obj=mStringBuffer.toString();

                             handler.sendMessage(mMessage);
                                socket.close();
                                return;
                            }

                        }

                    } catch (SocketException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on every exit, including the early return, so the socket is closed
                        // and the Looper is quit, letting run() leave Looper.loop().
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (revHandler != null) {
                            revHandler.getLooper().quit();
                        }
                    }
                }
            }).start();

            // Must come before the no-argument Handler below, which attaches to this thread's
            // Looper.
            Looper.prepare();//for handler
            revHandler = new Handler() {//创建编辑消息处理
                @Override
                public void handleMessage(Message msg) {
                    // Every message writes the same request, whatever its what; DATA_LENTH is the
                    // path's character count.
                    try {
                        MessageCMD mMessageCMD=new MessageCMD();
                        mMessageCMD.CMD=0;
                        mMessageCMD.DATA="/mnt/language.xml";
                        mMessageCMD.DATA_LENTH=mMessageCMD.DATA.length();

                        RegisterDeviceToServer mRegisterDeviceToServer=new RegisterDeviceToServer(mMessageCMD.CMD,mMessageCMD.DATA_LENTH,mMessageCMD.DATA);
                        os.write(mRegisterDeviceToServer.getBuf());
                        Log.d("454121244444", "handleMessage:  --------xml----------   发送结构体消息");

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };

            // Called on this thread after revHandler exists, so the listener can post to it;
            // posted messages wait in the queue until loop() starts.
            if (mOnThreadCreatedListener!=null)
            {
                Log.d("4541212", "run: -----------------   不是空");
                mOnThreadCreatedListener.onThreadCreated(true);
            }

            // If the reader already closed the socket, quitting here makes the loop() call below
            // return at once instead of blocking.
            if (socket.isClosed()) {
                Looper.myLooper().quit();
            }
            // Blocks serving revHandler until the reader thread's finally quits this Looper.
            Looper.loop();


        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    public interface  OnThreadCreatedListener{
        void onThreadCreated(boolean isCreated);
    }
}
