/*
 * Runs a ClientThread to fetch the camera's language XML and saves the reply as a text file named
 * after CameraParmeras.VersionNo. connect() must run first. It stores the Context used later for
 * broadcasts and, once the client's revHandler exists, posts message 0 to it to trigger the
 * request. The reply reaches the main-Looper handler, which trims it, cuts it from <?xml to the
 * last </language>, and overwrites the file. writeTxtToFile and the two path helpers are separate
 * utilities for appending text and creating files.
 */
package com.selnelor.dv.ui.data.connect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ConnectDevice {
    private ClientThread clientThread;
    /**
     * Created lazily on the first getInstance call and shared afterwards.
     */
    private static ConnectDevice instance;
    private Context mContext;

    public static ConnectDevice getInstance() {
        if (instance == null) {
            instance = new ConnectDevice();
        }
        return instance;
    }

    private ConnectDevice() {
    }

    /**
     * Runs on the main thread; the message's what is not checked, only its obj text is used.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            initData(msg.obj.toString().trim());
        }
    };

    public void connect(Context context) {
        mContext = context;
        clientThread = new ClientThread(handler);
        clientThread.setOnThreadCreatedListener(new ClientThread.OnThreadCreatedListener() {
            @Override
            public void onThreadCreated(boolean isCreated) {
                // Runs on the client thread right after revHandler is built, so revHandler is
                // non-null here; the empty message only triggers the request write.
                clientThread.revHandler.sendEmptyMessage(0);
            }
        });
        new Thread(clientThread).start();
    }

    private void initData(String s) {
        String mStringUrl = G.localUpdateDataPath.getAbsolutePath() + "/";
        String fileName = CameraParmeras.VersionNo + ".txt";
        File DirecFile = new File(mStringUrl);
        if (!DirecFile.exists()) {
            DirecFile.mkdirs();
        }

        File file = new File(DirecFile, fileName);
        // mStringUrl is reused for the extracted XML, since the directory path is no longer needed
        // once the File is built.
        mStringUrl = subStr(s, "<?xml", "</language>");

        writeToFile(file, mStringUrl);
    }

    private void writeToFile(File file, String s) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // getBytes uses the platform default charset, and the stream opens without append, so
            // each reply replaces the previous file.
            fos.write(s.getBytes());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String subStr(String str, String startStrTag, String endStrTag) {

        try {
            // Keeps everything from the first start tag through the end of the last end tag; e.g.
            // "x<?xml a</language>y" gives "<?xml a</language>". A missing start tag makes indexOf
            // -1, substring throws, and "" is returned.
            return str.substring(str.indexOf(startStrTag), str.lastIndexOf(endStrTag) + endStrTag.length());
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";
    }

    public void writeTxtToFile(String strcontent, String filePath, String fileName) {
        // filePath must end with a separator, because it is joined to fileName by plain
        // concatenation below but as a parent directory here.
        makeFilePath(filePath, fileName);

        String strFilePath = filePath + fileName;
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        //写入
        try {
            File localFile = new File(strFilePath);
            if (!localFile.exists()) {
                //如果文件不存在新建一个
                localFile.getParentFile().mkdirs();
                localFile.createNewFile();
            }
            //打开一个随机访问文件流，按读写方式
            RandomAccessFile raf = new RandomAccessFile(localFile, "rw");
            try {

            //将指针移到文件结尾
            raf.seek(localFile.length());
            raf.write(strContent.getBytes("utf-8"));

            if (strContent.contains("</language>")) {
                Uri localUri = Uri.fromFile(localFile); //可为sd卡文件路径。
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
                // mContext is set only by connect(); any failure in this method is dropped by the
                // empty outer catch.
                mContext.sendBroadcast(intent);

            }
            } finally {
                raf.close();
            }

        } catch (Exception e) {
        }
    }


    /**
     * Returns the File even when createNewFile failed; it is null only if building the File threw.
     */
    public File makeFilePath(String filePath, String fileName) {
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    //创建文件夹
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
        }
    }


}
