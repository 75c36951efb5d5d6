/*
 * Sends a firmware file to the camera over TCP port 8080. run() connects and starts a reader
 * thread (getMessage) that waits for the camera's reply. It then becomes a Looper thread whose
 * revHandler writes a command 2 header with the file name, length and MD5 for each message. When a
 * reply starting with the file name arrives, the reader thread streams the file with sendFile(),
 * half-closes the socket and reports the outcome to the static SendFirmwareListener. Callers must
 * wait for onFirwareThreadCreated(true) before posting to revHandler.
 */
package com.ralrovo.data.connect;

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
    private Socket socket;
    //定义接收UI线程消息的Handler对象
    public Handler revHandler;
    private OutputStream os;
    private BufferedReader br;
    int data;
    /**
     * Bytes sent so far. It starts at zero for each instance and is never reset, so one instance
     * sends the file once.
     */
    int CurrentCopySize = 0;
    int newstPercent = 0;
    int percent = 0;
    boolean spliteMessage = false;
    private InputStream inputStream;
    /**
     * Byte count given by the caller. It goes into the header and caps how many bytes sendFile()
     * writes, whatever the file's real size.
     */
    private int FileLength;
    private File file;
    /**
     * Static, so one listener serves every instance and stays set across them.
     */
    private static SendFirmwareListener sendFirmwareListener;

    int sendLength;

    public interface OnFirewareThreadCreatedListener {
        void onFirwareThreadCreated(boolean isCreated);
    }
    //定义（创建线程的监听器）
    public OnFirewareThreadCreatedListener mOnFirewareThreadCreatedListener;

    public void setOnFirwareThreadCreatedListener(OnFirewareThreadCreatedListener onFirwareThreadCreatedListener) {
        this.mOnFirewareThreadCreatedListener = onFirwareThreadCreatedListener;
    }

    //创建FirmwareClientThread的构造器
    public FirmwareClientThread(int fileLength, File file) {
        FileLength = fileLength;
        this.file = file;
    }

    @Override
    public void run() {
        socket = new Socket();
        try {
            // Set before connect() so that the size applies to the connection.
            socket.setSendBufferSize(20480);
            socket.connect(new InetSocketAddress(com.selnelor.dv.ui.config.CameraParmeras.CAMERA_HOST, 8080), 10 * 1000);
            Log.d("454121244444", "run:  ----------------------  Socket连接上了");
            br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
            inputStream = socket.getInputStream();
            os = socket.getOutputStream();
            // Started before revHandler exists, so a camera reply to the header is not missed.
            getMessage();
            Looper.prepare();
            revHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        MessageCMD messageCMD = new MessageCMD();
                        messageCMD.CMD = 2;
                        messageCMD.DATA = file.getName();
                        messageCMD.DATA_LENTH = FileLength;
                        // Recomputed for every message. It is null when the file is not a regular
                        // file or cannot be read.
                        messageCMD.MD5 = getFileMD5(file);
                        final RegisterDeviceToServer registerDeviceToServer = new RegisterDeviceToServer(messageCMD.CMD, messageCMD.DATA_LENTH, messageCMD.DATA, messageCMD.MD5);
                        Log.d("454121244444", "handleMessage:  -----------------------   " + socket.isConnected());
                        //向相机发送固件文件信息
                        os.write(registerDeviceToServer.getBuf());
                        os.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            if (mOnFirewareThreadCreatedListener != null) {
                mOnFirewareThreadCreatedListener.onFirwareThreadCreated(true);
            }
            Looper.loop();

        } catch (IOException e) {
            e.printStackTrace();
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void getMessage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 定义一个byte数组
                    byte[] b = new byte[256];
                    // The whole 256-byte array is decoded however many bytes were read, and the
                    // array is reused without clearing. Only the start of each reply is compared,
                    // after trim() strips padding.
                    while (inputStream.read(b) != -1) {
                        // 每当读取到相机的回复，按utf-8转成字符串，以文件名开头时开始发送文件
                        String str = new String(b, "utf-8");
                        String fileName1 = str.trim();
                        String fileName2 = file.getName();
                        if (fileName1.startsWith(fileName2)) {
                            sendFile(file.getAbsolutePath());
                            // Closing a socket's input stream closes the socket too; sendFile()
                            // has already shut down output by this point.
                            inputStream.close();
                            break;
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void sendFile(String filePaths) {
        Log.d("4541212444333", "sendFile:  -------------------  " + filePaths);
        int count = 0;
        FileInputStream fileInputStream = null;
        boolean sent = false;
        try {
            OutputStream outputStream = socket.getOutputStream();
            fileInputStream = new FileInputStream(filePaths);
            DataOutputStream dos = new DataOutputStream(outputStream);
            byte[] bytes = new byte[10240];
            while ((count = fileInputStream.read(bytes)) > 0) {
                Log.d("4541212444333122112", "sendFile:  --------发送长度---------   " + count);
                // Caps the total at FileLength. With FileLength 25000, two full chunks bring the
                // count to 20480, then only 4520 bytes are written, and any later chunks write 0
                // bytes.
                if ((FileLength - CurrentCopySize) < 10240) {
                    dos.write(bytes, 0, (FileLength - CurrentCopySize));
                    CurrentCopySize += (FileLength - CurrentCopySize);

                } else {
                    dos.write(bytes, 0, count);
                    // Adds the buffer size rather than count, so a short read before the last
                    // chunk still counts as 10240.
                    CurrentCopySize += 10240;
                }

                // For 20480 of 25000 bytes, the ratio 0.8192 gives 81. The value is only logged.
                newstPercent = (int) ((float) (CurrentCopySize * 1.0 / (FileLength * 1.0)) * 100.0);
                Log.d("4541212444333", "copyFile:  -------发送到相机---------   " + newstPercent + "    " + CurrentCopySize + "     " + FileLength);
                if (newstPercent != percent) {
                    percent = newstPercent;
                    Log.d("4541212444333", "sendFile:  --------------------   " + percent + "    " + CurrentCopySize + "     " + FileLength);
                }
            }
            Log.d("4541212444333", "sendFile: ------------------   文件传输完毕    文件大小是 CurrentCopySize======》 " + CurrentCopySize + "       文件总大小是 FileLength =======》" + FileLength);
            // Half-closes the socket, so the camera sees end of stream while reading stays
            // possible.
            socket.shutdownOutput();
            fileInputStream.close();
            dos.close();
            sent = true;

        } catch (FileNotFoundException e) {
            Log.d("4541212444333", "sendFile:  ----------------   " + e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("4541212444333", "sendFile:  -------2---------   " + e);
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached after success and after both catches; the listener is told whether the file
        // was sent.
        if (sendFirmwareListener != null) {
            sendFirmwareListener.sendToCamera(sent);
        }


    }

    /**
     * Throws IndexOutOfBoundsException when off + length runs past the end of b.
     */
    public byte[] subByte(byte[] b, int off, int length) {
        byte[] b1 = new byte[length];
        System.arraycopy(b, off, b1, 0, length);
        return b1;
    }

    public static void setSendFirmwareListener(SendFirmwareListener sendFirmwareListener1){
        sendFirmwareListener = sendFirmwareListener1;
    }

    /**
     * 获取文件Md5值
     *
     * @param file 输入文件
     * @return md5
     */
    public static String getFileMD5(File file) {
        // Directories and missing paths give null, as does any read or digest error below.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
        FileInputStream in = null;
        byte[] buffer = new byte[1024];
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
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
        // Padded to 32 characters, so a digest starting 0x0a gives a string starting "0a".
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }
}
