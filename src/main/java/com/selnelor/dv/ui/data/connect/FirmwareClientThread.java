/*
 * Uploads a file to the camera over TCP using two threads. run() connects to the camera's port
 * 8080, starts a reader thread, then turns its own thread into a Looper thread whose handler, on
 * any message, writes a header holding command 2, the file length, the file name and its MD5. The
 * reader waits for a reply starting with the file name, then streams the file in 10 KB chunks,
 * closes the socket and quits the Looper, which ends run(). Callers must post to revHandler only
 * after onFirwareThreadCreated(true), since the handler is null before that. Success or failure is
 * reported through the static SendFirmwareListener.
 */
package com.selnelor.dv.ui.data.connect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.selnelor.dv.ui._interface.SendFirmwareListener;
import com.selnelor.dv.ui.data.model.MessageCMD;
import com.selnelor.dv.ui.data.model.RegisterDeviceToServer;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;

public class FirmwareClientThread implements Runnable {
    private File file;
    /**
     * Byte count sent in the header and the cap on the final write in sendFile; it is set once by
     * the constructor and is not compared with the file's real size here.
     */
    private int FileLength;
    private Socket socket;
    private BufferedReader br;
    private OutputStream os;
    /**
     * Static, so one listener is shared by every instance; it gets true after a full send and
     * false when the header write or the transfer throws.
     */
    private static SendFirmwareListener sendFirmwareListener;
    /**
     * Assigned on the run() thread only after the socket is open, so it stays null if connecting
     * fails; the reader thread checks it before quitting the Looper.
     */
    public Handler revHandler;
    private InputStream inputStream;
    int data;
    int sendLength;
    /**
     * Bytes written so far and the last whole percentage seen; they live on the instance and
     * sendFile does not reset them.
     */
    int CurrentCopySize = 0;
    int newstPercent = 0;
    int percent = 0;
    boolean spliteMessage=false;
    /**
     * Told true once revHandler exists and false if connecting or stream setup throws; it is
     * called on this worker thread, not the main thread.
     */
    public OnFirewareThreadCreatedListener mOnFirewareThreadCreatedListener;

    public void setOnFirwareThreadCreatedListener(OnFirewareThreadCreatedListener onFirwareThreadCreatedListener) {
        this.mOnFirewareThreadCreatedListener = onFirwareThreadCreatedListener;
    }

    public interface OnFirewareThreadCreatedListener {
        void onFirwareThreadCreated(boolean status);
    }

    public FirmwareClientThread(int FileLength, File file) {
        this.FileLength = FileLength;
        this.file = file;
    }

    @Override
    public void run() {
        socket = new Socket();

        try {
            //通过socket连接服务器，要给端口设置超时避免网络异常时无法退出
            socket.setSendBufferSize(20480);
            socket.connect(new InetSocketAddress(com.selnelor.dv.ui.config.CameraParmeras.CAMERA_HOST, 8080), 10 * 1000);
            Log.d("454121244444", "run:  ----------------------  Socket连接上了");
            br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
            inputStream = socket.getInputStream();
            os = socket.getOutputStream();
            // The reader starts before the handler exists, so its finally block must cope with
            // revHandler still being null if the socket closes early.
            getMessage();
            // Looper.prepare must come before new Handler(), which binds to this thread's Looper;
            // Looper.loop then blocks run() until the reader thread calls quit.
            Looper.prepare();
            revHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Every message, whatever its content, triggers one header write, so posting
                    // twice sends the header twice.
                    try {
                        //向相机发送文件名、文件大小和MD5
                        MessageCMD messageCMD = new MessageCMD();
                        messageCMD.CMD = 2;
                        messageCMD.DATA = file.getName();
                        messageCMD.DATA_LENTH = FileLength;
                        messageCMD.MD5 = getFileMD5(file);
                        RegisterDeviceToServer registerDeviceToServer = new RegisterDeviceToServer(messageCMD.CMD, messageCMD.DATA_LENTH, messageCMD.DATA, messageCMD.MD5);
                        Log.d("454121244444", "handleMessage:  -----------------------   " + socket.isConnected());
                        // The header is RegisterDeviceToServer's 200-byte buffer: command at
                        // offset 0 and length at 4 as little-endian ints, the file name from 8 and
                        // the 32-char MD5 hex from 72, the rest zero.
                        os.write(registerDeviceToServer.getBuf());
                        os.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (sendFirmwareListener != null) {
                            sendFirmwareListener.sendToCamera(false);
                        }
                        // Closing the socket makes the reader thread's blocking read fail, so its
                        // finally block quits the Looper and run() returns.
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            };
            if (mOnFirewareThreadCreatedListener!=null){
                mOnFirewareThreadCreatedListener.onFirwareThreadCreated(true);
            }
            Looper.loop();
        } catch (IOException e) {
            e.printStackTrace();
            if (mOnFirewareThreadCreatedListener != null) {
                mOnFirewareThreadCreatedListener.onFirwareThreadCreated(false);
            }
        }
    }
    private void getMessage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] buf = new byte[256];
                    //等待相机回复文件名后开始发送文件
                    while (inputStream.read(buf) != -1) {
                        // Each read fills up to 256 bytes and the whole buffer is decoded; trim()
                        // drops the zero padding because it removes every char up to U+0020.
                        String result= new String(buf, "utf-8");
                        // Only a reply that begins with the file name starts the upload; any other
                        // reply is ignored and reading goes on until end of stream.
                        if (result.trim().startsWith(file.getName())){
                            sendFile(file.getAbsolutePath());
                            // Closing a socket's input stream also closes the socket.
                            inputStream.close();
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                    if (revHandler != null) {
                        // Quitting the Looper lets run() return from Looper.loop(), so the worker
                        // thread ends whether the upload succeeded, failed or the camera closed
                        // first.
                        revHandler.getLooper().quit();
                    }
                }
            }
        }).start();
    }


    /**
     * 发送文件
     */
    private void sendFile(String filePath) {
        Log.d("4541212444333", "sendFile:  -------------------  "+filePath);
        int packageSize = 1024 * 10;
        FileInputStream inputStream = null;
        DataOutputStream dataOut = null;
        boolean sent = false;
        try {
            OutputStream out = socket.getOutputStream();
            inputStream = new FileInputStream(filePath);
            dataOut = new DataOutputStream(out);
            byte[] buf = new byte[packageSize];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                Log.d("4541212444333122112", "sendFile:  --------发送长度---------   "+len);
                // When less than a full chunk remains before FileLength, only that remainder is
                // written. Example: FileLength 25600 gives writes of 10240, 10240 and then 5120,
                // leaving CurrentCopySize at 25600.
                if (FileLength - CurrentCopySize < packageSize) {
                    dataOut.write(buf, 0, FileLength - CurrentCopySize);
                    CurrentCopySize += FileLength - CurrentCopySize;
                } else {
                    dataOut.write(buf, 0, len);
                    CurrentCopySize += packageSize;
                }
                // Truncated to an int: 10240 of 25600 gives 40, and the final chunk gives 100.
                newstPercent = (int) ((float) ((CurrentCopySize * 1.0) / (FileLength * 1.0)) * 100.0);
                Log.d("4541212444333", "copyFile:  -------发送到相机---------   "+newstPercent+"    "+CurrentCopySize+"     "+FileLength);
                if (newstPercent != percent) {
                    percent = newstPercent;
                    Log.d("4541212444333", "sendFile:  --------------------   "+percent+"    "+CurrentCopySize+"     "+FileLength);
                }
            }
            Log.d("4541212444333", "sendFile: ------------------   文件传输完毕    文件大小是 CurrentCopySize======》 "+CurrentCopySize + "       文件总大小是 FileLength =======》" + FileLength);
              // shutdownOutput sends end-of-stream to the camera first; closing dataOut then
              // closes the socket's output stream and with it the socket.
              socket.shutdownOutput();
            inputStream.close();
            dataOut.close();
            sent = true;
            if (sendFirmwareListener != null) {
                sendFirmwareListener.sendToCamera(true);
            }
        } catch (FileNotFoundException e) {
            Log.d("4541212444333", "sendFile:  ----------------   "+e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("4541212444333", "sendFile:  -------2---------   "+e);
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (dataOut != null) {
                    dataOut.close();
                }
            } catch (IOException ignored) {
            }
        }

        // This runs only if the transfer above threw.
        if (!sent && sendFirmwareListener != null) {
            sendFirmwareListener.sendToCamera(false);
        }
    }


    /**
     * Returns a new array of length bytes taken from b starting at off; arraycopy throws if that
     * range runs past either array.
     */
    public byte[] subByte(byte[] b, int off, int length) {
        byte[] b1 = new byte[length];
        System.arraycopy(b, off, b1, 0, length);
        return b1;
    }

    public static void setSendFirmwareListener(SendFirmwareListener sendFirmwareListener) {
        FirmwareClientThread.sendFirmwareListener = sendFirmwareListener;
    }


    /**
     * Reads the file through MD5 in 1 KB chunks and returns 32 lowercase hex digits, or null if
     * the path is not a regular file or reading fails.
     */
    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        // %032x restores leading zeros that BigInteger drops, so a digest starting with byte 0x0f
        // still gives 32 digits rather than 31.
        return String.format("%032x", bigInt);
    }

}
