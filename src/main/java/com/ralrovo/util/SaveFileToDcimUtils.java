/*
 * Writes video data into shared storage under DCIM through MediaStore and a ContentResolver.
 * writeData creates one video entry on its first successful call and keeps that entry's output
 * stream in a field. Each later chunk is appended to the same entry until finishWrite flushes and
 * closes the stream. copyPrivateToDownload is a separate one-shot copy of an app-private file into
 * a new video or image entry; if reading or writing throws, it deletes that entry.
 */
package com.ralrovo.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 保存文件到手机相册目录dcim
 */
public class SaveFileToDcimUtils {

    /**
     * Non-null means an entry is already open, so writeData skips creating one and only appends.
     */
    private OutputStream os;

    /*
     *  fileName  :带后缀，包括(.jpg/.png/.avi/.mp4等)
     *  data   要保存的数据
     *  length  要写入的数据长度
     *
     * */
    public void writeData(Context context, String fileName, byte[] data, int length) {
        // Entry setup runs only while no stream is open; the fileName given on later calls is
        // ignored.
        if (os == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            // The MIME type is fixed to video/mp4 whatever extension fileName has.
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.TITLE, fileName);
            values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis());
            //手机的DCIM目录下
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/ActionCam");
            ContentResolver resolver = context.getContentResolver();
            Uri insertUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // If the insert or the stream open fails, nothing is written and os stays null, so the
            // next call tries to create a fresh entry.
            if (insertUri == null) {
                return;
            }
            try {
                os = resolver.openOutputStream(insertUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (os == null) {
                return;
            }
        }
        try {
            // Appends the first length bytes of data; a write error is only printed, so the caller
            // is not told.
            os.write(data, 0, length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /*
     *  停止写入调用后再存储
     * */
    public void finishWrite() {
        // Does nothing if writeData never opened a stream.
        if (os != null) {
            try {
                os.flush();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The entry's name is the text after the last slash, e.g. /data/x/clip.mp4 gives clip.mp4,
     * placed in DCIM/Camera.
     */
    public static void copyPrivateToDownload(Context context, String privatePath) {
        // 文件名
        String fileName = privatePath.substring(privatePath.lastIndexOf("/") + 1);
        // 创建 ContentValues 用来存储视频信息的
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.RELATIVE_PATH,
                Environment.DIRECTORY_DCIM + "/Camera");
        ContentResolver cr = context.getContentResolver();
        Uri uri;
        // The check is a substring match on ".mp4" or ".MP4" only. Any other file goes to the
        // image collection with the name and folder set above; its type is taken from the
        // name.
        if (privatePath.contains(".mp4") || privatePath.contains(".MP4")) {
            uri = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            values.remove(MediaStore.Video.Media.MIME_TYPE);
            uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        FileInputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            // A missing source file throws FileNotFoundException, which is an IOException, so a
            // just-inserted entry is removed by the catch below.
            inputStream = new FileInputStream(new File(privatePath));
            // If the insert returned null, the source is still opened but nothing is copied and no
            // error is reported.
            if (uri != null) {
                outputStream = cr.openOutputStream(uri);
            }

            if (outputStream != null) {
                // Copies in 4096-byte chunks until read returns -1 at end of file.
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }
        } catch (IOException e) {
            // 复制失败时删除已插入的条目
            if (uri != null) {
                cr.delete(uri, null, null);
            }
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                // 关闭失败时忽略
            }
        }
    }

}
