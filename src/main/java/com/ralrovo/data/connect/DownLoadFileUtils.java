/*
 * Downloads one file from the camera over a raw TCP socket on port 8080 and saves it to a local
 * path. createConnection() turns the file's URL into a camera path. On a new thread it then sends
 * a command 0 request, reads a 72-byte reply header with getDataFromSer(), streams the body into
 * savePath with downloadFile(), and closes the socket. The socket, its streams, savePath and the
 * Tag cancel flag are fields of one shared instance, so they hold one download at a time. Progress
 * in whole percent, and cancellation, reach the listener on the download thread.
 */
package com.ralrovo.data.connect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.selnelor.dv.ui.data.model.MessageCMD;
import com.selnelor.dv.ui.data.model.MessageFileInfor;
import com.selnelor.dv.ui.data.model.RegisterDeviceToServer;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class DownLoadFileUtils {

    public interface OnDownloadProgressListener {
        void onItemClick(int progress, File file);
    }

    public OnDownloadProgressListener mOnDownloadProgressListener;

    public void setDownloadProgressListener(OnDownloadProgressListener listener) {
        this.mOnDownloadProgressListener = listener;
    }

    private static Context mContext;
    private File file;
    private String savePath;
    private BufferedReader br;
    private Socket socket;
    private String IP = com.selnelor.dv.ui.config.CameraParmeras.CAMERA_HOST;//服务器ip
    private int port = 8080;     //服务器侦听端口号
    private OutputStream socketWriter;
    private InputStream socketReader;

    /**
     * Cleared by disConnect() from another thread and read by the download loop; volatile makes
     * that write visible there. It is reset to true at the start of each download.
     */
    private volatile boolean Tag = true;

    private static DownLoadFileUtils instance;

    /**
     * Not synchronized. Every call replaces the static context, and the latest one is used for the
     * media scan broadcast.
     */
    public static DownLoadFileUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DownLoadFileUtils();
        }
        mContext = context;
        return instance;
    }

    private DownLoadFileUtils() {
    }

    public void createConnection(String fileI, String savePath) {
        Log.d("yingxinquan123456", "run:  -----------------  连接 ");
        this.savePath = savePath;
        String fileName = fileI.replace("http://" + IP + "/", "");
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    socket = new Socket(IP, port);
                    socketWriter = socket.getOutputStream();
                    br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
                    socket.setReceiveBufferSize(1024 * 1024);//设置接收缓冲区大小
                    MessageCMD messageCMD = new MessageCMD();

                    messageCMD.CMD = 0;
                    messageCMD.DATA = fileName;
                    messageCMD.DATA_LENTH = messageCMD.DATA.length();

                    // Set before any data is read, so a cancel from an earlier download does not
                    // stop this one. A disConnect() call that comes before this line has no
                    // effect.
                    Tag = true;
                    //创建发送的结构体
                    RegisterDeviceToServer registerDeviceToServer = new RegisterDeviceToServer(messageCMD.CMD, messageCMD.DATA_LENTH, messageCMD.DATA);
                    socketWriter.write(registerDeviceToServer.getBuf());

                    //开启下载
                    MessageFileInfor msgFileInfo = getDataFromSer();
                    if (msgFileInfo != null) {
                        downloadFile(msgFileInfo,this);
                    }
                } catch (IOException e) {
                    Log.d("yingxinquan123456", "run:  --------2---------   "+e);
                    e.printStackTrace();
                } finally {
                    // Runs after success, failure and cancel alike.
                    releaseSocket();
                }
            }
        }.start();
    }

    public void releaseSocket() {
        try {
            if (socketWriter != null) {
                socketWriter.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //手动中断下载
    public void disConnect() {
        Log.d("7653432125", "disConnect:  --------------  中断");
        // Only sets the flag and leaves the socket open. A download blocked in read() therefore
        // stops only after the next chunk arrives and is saved.
        if (socket != null && socket.isConnected()) {
            Tag = false;
        }
    }

    private void downloadFile(MessageFileInfor msgFileInfo,Thread currentthread) {
        byte[] buf = new byte[1024 * 10];
        long lon = msgFileInfo.DATA_LENTH;
        long sum = 0;
        int len = 0;
        int percent = 0;//下载进度
        int newstPercent = 0;//缓存上一刻的下载进度
        Log.d("yingxinquan123456", "run:  ------10-----------   进入线程");
        // A file left at savePath by an earlier download is removed, as each chunk is appended.
        new File(savePath).delete();
        while (sum < lon) {
            try {
                len = socketReader.read(buf);
                //连接已关闭，不再有数据
                if (len == -1) {
                    break;
                }
                // Each chunk reopens savePath in append mode.
                File file = saveData(buf, savePath, len);
                sum += len;
                // Truncated to a whole percent: 5120 of 10240 bytes gives 50. The listener is
                // called only when this value changes, not once per chunk.
                percent = (int) (float) ((sum * 1.0 / (lon * 1.0)) * 100.0);
                Log.d("yingxinquan123456846546", "downloadFile:  ---------------------    " + sum + "           " + lon);
                if (percent != newstPercent) {
                    newstPercent = percent;
                    Log.d("yingxinquan123456", "downloadFile:  -----------------------   正在下载  进度为"+ percent+"%");
                    if (mOnDownloadProgressListener != null) {
                        Log.d("yingxinquan123456789", "downloadFile:  ----------有整数变化-------------   正在下载        进度为" + percent + "%");
                        mOnDownloadProgressListener.onItemClick(percent, file);
                    }
                }
                socketWriter.flush();//socket流flush下水道
                // Checked after the chunk is saved and counted, so a cancelled file keeps the data
                // read so far. The listener then gets -1 with a null file.
                if (!Tag) {
                    if (mOnDownloadProgressListener != null) {
                        Log.d("yingxinquan123456789", "downloadFile:  ----------有整数变化-------------  取消下载了");
                        mOnDownloadProgressListener.onItemClick(-1, null);
                    }
                    break;
                }

            } catch (IOException e) {
                Log.d("yingxinquan123456", "run:  ------7-----------   进入线程   "+e);
                e.printStackTrace();
                break;
            }
        }
        Log.d("yingxinquan123456", "run:  ------9-----------   进入线程");
        // Runs whenever the download was not cancelled and at least one chunk was saved, including
        // when the stream ended before lon bytes arrived.
        if (Tag && sum > 0) {
            // This file is the field last set by saveData(), which is new File(savePath), not the
            // local variable from the loop.
            Uri mUri = Uri.fromFile(file);
            Intent mBr = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mUri);
            mContext.sendBroadcast(mBr);
            Log.d("41541321333333", "downloadFile:  ------------------------------     下载完成啦  存储的路径是   "+savePath);
        }

    }

    //获取服务器发来的文件数据，总数据字节大小，文件的长度
    private MessageFileInfor getDataFromSer() {
        MessageFileInfor messageFileInfor = new MessageFileInfor();
        Log.d("yingxinquan123456", "run:  ------a-----------   进入线程");
        try {
            // downloadFile() reads from this stream later. The body bytes follow directly after
            // the 72 header bytes read here.
            socketReader = socket.getInputStream();
            byte[] typeBuf = new byte[4];
            //分离出首部的4个字节的类型
            new DataInputStream(socketReader).readFully(typeBuf, 0, 4);
            byte[] dataLenth = new byte[4];
            //分离出接下来四个字节的长度（文件总数据字节流大小）
            new DataInputStream(socketReader).readFully(dataLenth, 0, 4);
            byte[] dataBuf = new byte[64];
            //分离出接下来64个字节（文件名）
            new DataInputStream(socketReader).readFully(dataBuf, 0, 64);
            Log.d("yingxinquan123456", "run:  ------b-----------   进入线程");
            try {
                int bigByte = bytesToInt(dataLenth, 0);
                Log.d("yingxinquan123456", "run:  ------d-----------   进入线程");
                //按无符号32位整数转换为long
                long dataLength;
                // Treats the 32 bits as unsigned. For bytes FF FF FF FF, bigByte is -1 and -1 >>>
                // 1 is 0x7FFFFFFF. Shifting that as a long gives 4294967294, and the odd low bit
                // adds 1, for 4294967295.
                if (bigByte < 0) {
                    dataLength = (long) (bigByte >>> 1) << 1;
                    if (bigByte % 2 != 0) {
                        dataLength += 1;
                    }
                } else {
                    dataLength = bigByte;
                }
                byte[] data = dataBuf;
                String src = byteArrayToStr(data);
                messageFileInfor.setCMD(bytesToInt(typeBuf, 0));
                messageFileInfor.setDATA_LENTH(dataLength);
                messageFileInfor.setDATA(src);
                Log.d("yingxinquan123456", "run:  ------c-----------   进入线程");
            } catch (Exception e) {
                Log.d("yingxinquan123456", "getDataFromSer:  ------------444------------   "+e);
                e.printStackTrace();
            }
        } catch (IOException e) {
            Log.d("yingxinquan123456", "getDataFromSer:  -----------5555-------------   "+e);
            e.printStackTrace();
        }
        // Returned even when a read fails, with its fields left as MessageFileInfor sets them. The
        // caller therefore always goes on to downloadFile().
        return messageFileInfor;
    }

    /**
     * Decodes with the platform default charset. trim() removes the NUL padding of the 64-byte
     * name field as well as spaces, since both are at or below U+0020.
     */
    public static String byteArrayToStr(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        return new String(byteArray).trim();
    }

    /**
     * Little-endian: the bytes 10 27 00 00 give 0x2710, which is 10000. Needs at least start + 4
     * bytes in the array.
     */
    public int bytesToInt(byte[] bytes, int start) {

        return bytes[start] & 0xff | ((bytes[start + 1] & 0xff) << 8) | ((bytes[start + 2] & 0xff) << 16 | (bytes[start + 3] & 0xff) << 24);
    }

    /**
     * Each call opens filename in append mode, writes len bytes, closes it and stores the File in
     * the field. Write errors are printed and swallowed, so the caller still counts len.
     */
    public File saveData(byte[] data, String filename, int len) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        file = new File(filename);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file, true);
            bos = new BufferedOutputStream(fos);
            bos.write(data, 0, len);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }
}
