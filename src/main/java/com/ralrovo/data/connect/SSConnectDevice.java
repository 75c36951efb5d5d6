/*
 * Keeps one shared instance that starts a ClientThread on a new background thread and, once that
 * thread reports it is ready, sends message 0 to its revHandler. Replies reach a main-looper
 * Handler. The reply text is trimmed and cut from the first "[" to the last "]". It is then
 * written to a file in the directory from G.localUpdateDataPath, named after
 * CameraParmeras.VersionNo plus ".txt", replacing any older copy. Helpers also append lines to
 * text files and create directories and files; writeTxtToFile needs the Context stored by connect.
 */
package com.ralrovo.data.connect;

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

public class SSConnectDevice {
    private static SSConnectDevice instance;
    private ClientThread clientThread;
    /**
     * Bound to the main looper, so initData and its file write run on the UI thread; msg.obj must
     * be non-null because toString is called on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            initData(msg.obj.toString().trim());
        }
    };
    private Context mContext;


    /**
     * Created on the first call and reused afterwards; with the constructor private, this is the
     * only way to get an instance.
     */
    public static SSConnectDevice getInstance(){
     if(instance == null){
         instance = new SSConnectDevice();
     }
     return instance;
    }

    private SSConnectDevice(){

    }

    /**
     * Each call stores the Context and builds a new ClientThread, replacing the field's earlier
     * reference.
     */
    public void connect(Context context){
        mContext = context;
        clientThread = new ClientThread(handler);
        clientThread.setOnThreadCreatedListener(new ClientThread.OnThreadCreatedListener() {
            @Override
            public void onThreadCreated(boolean b) {
                // Message 0 is sent only after the thread reports it was created, so revHandler
                // exists by then; the boolean argument is not checked.
                clientThread.revHandler.sendEmptyMessage(0);
           }
        });
        new Thread(clientThread).start();
    }
    private void initData(String result){
        // For "ok[1,2]" this keeps "[1,2]"; without a usable bracket pair it becomes "" and an
        // empty file is written.
        result = subStr(result,"[","]");
        String path =  G.localUpdateDataPath.getAbsolutePath()+"/";
        String name = CameraParmeras.VersionNo +".txt";

        File file = new File(path);
        if(! file.exists()){
            // mkdirs also creates any missing parent directories; its result is not checked.
            file.mkdirs();
        }
        File cacheFile = new File(file,name);
        writeToFile(cacheFile,result);
    }
    private void writeToFile(File file,String content){
        FileOutputStream fileOutputStream = null;
        try {
            // Opened without append, so the file is truncated and holds only the newest reply;
            // getBytes uses the platform default charset.
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(content.getBytes());

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (fileOutputStream !=null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Returns the text from the first strStart through the last strEnd, both included: "a[1][2]b"
     * gives "[1][2]". A missing marker, an end marker placed before the start marker, or a null
     * str ends in "".
     */
    public static String subStr(String str, String strStart, String strEnd) {
        try {

            int strStartIndex = str.indexOf(strStart);
            int strEndIndex = str.lastIndexOf(strEnd);

            return str.substring(strStartIndex, strEndIndex+strEnd.length());
        } catch (Exception e) {
             e.printStackTrace();
        }
        return "";

    }


    /**
     * 向文本中写入
     */
    public void writeTxtToFile(String strcontent, String filePath, String fileName) {
        // 生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath, fileName);
        // Plain concatenation, unlike the File(parent, child) in makeFilePath, so filePath needs a
        // trailing separator for both to name the same file; otherwise the check below creates the
        // concatenated path.
        String strFilePath = filePath + fileName;
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                File dir = new File(file.getParent());
                dir.mkdirs();
                file.createNewFile();
            }
            // Seeking to the current length makes each write an append, and the text is encoded as
            // UTF-8.
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
            raf.seek(file.length());
            raf.write(strContent.getBytes("utf-8"));

            // Only a line containing "</language>" triggers the media-scanner broadcast; mContext
            // comes from connect, and any exception in this method is caught and dropped without
            // output.
            if (strContent.contains("</language>")) {
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                mContext.sendBroadcast(intent);//发送广播通知系统有新的媒体文件需要索引
            }
            } finally {
                raf.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 生成文件
     */
    public File makeFilePath(String filePath, String fileName) {
        File file = null;
        // The directory is made first because createNewFile fails when the parent is missing. The
        // File is returned even if creation failed; errors are only printed.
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

    /**
     * 生成文件夹
     */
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
