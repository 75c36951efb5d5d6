/*
 * Groups static file helpers used around the album: locating and creating the media directory,
 * existence and size checks, free-space queries, deleting a file and then asking the media scanner
 * to look at it, and exporting a file into the public DCIM folder. Export takes two paths by API
 * level: from Android 10 a MediaStore row is inserted and the bytes are streamed into it, while
 * older versions copy the file directly under DCIM and then request a scan. Errors are printed and
 * swallowed, so callers get no failure signal from copy or export.
 */
package com.selnelor.dv.refesh;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.G;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.net.URLConnection;

public class FileUtils {

    public final static String MEDIA_DIR = "SportCam";

    public static String getMediaPath() {
        // Builds the directory from G.localUpdateDataPath and creates it with any missing parents;
        // the returned absolute path has no trailing slash, as File drops it.
        String path = G.localUpdateDataPath.getAbsolutePath() + "/";
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    // 判断文件是否存在
    public static boolean isFileExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return new File(filePath).exists();
    }

    // 获取可用空间
    public static long getFreeSize(String dir) {
        StatFs statFs = new StatFs(dir);
        // Because blockSizeLong is a long, the product is computed in long arithmetic and large
        // volumes do not wrap around int; for example 4096-byte blocks times 1,000,000 free blocks
        // gives 4,096,000,000 bytes.
        long blockSizeLong = statFs.getBlockSize();
        return blockSizeLong * statFs.getAvailableBlocks();
    }

    // 删除文件并通知媒体库重新扫描
    public static void delete(String filePath, Context context, int type) {
        Uri uri = type == AlbumItemModel.TYPE_IMAGE ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        File file = new File(filePath);
        String saveName = file.getName();
        // updateMediaStore is called after the delete so the scan looks at the path once the file
        // is already removed.
        file.delete();
        updateMediaStore(context, filePath);
    }

    public static void updateMediaStore(final Context context, final String filePath) {
        int sdkVersionCode = Build.VERSION.SDK_INT;
        // From API 19 the single path is scanned and the resulting content Uri is broadcast with
        // ACTION_MEDIA_SCANNER_SCAN_FILE; older versions broadcast ACTION_MEDIA_MOUNTED for the
        // parent directory instead.
        if (sdkVersionCode >= 19) {
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String str, Uri uri) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(uri);
                    context.sendBroadcast(mediaScanIntent);
                }
            });
        } else {
            File destDir = new File(new File(filePath).getParent());
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.fromFile(destDir.getAbsoluteFile())));
        }
    }

    /**
     * Prefers the app's external cache dir and falls back to the conventional
     * Android/data/<package>/cache path when that returns null, and to the internal cache dir
     * when external storage is not mounted.
     */
    public static String getExternalCacheDirectory() {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = ActionCamApp.getContext().getExternalCacheDir();
            if (dir == null) {
                dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + ActionCamApp.getContext().getPackageName() + "/cache/");
            }
            if ((dir != null) && (!(dir.exists())) && (!(dir.mkdirs()))) {
            }
        }
        if (dir == null) {
            dir = ActionCamApp.getContext().getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    //文件是否已经存在且文件大小大于0
    public static boolean isFileValid(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // A zero-length file counts as invalid, so empty files fail this check even though
        // isFileExist would accept them.
        return file.exists() && file.length() > 0;
    }

    //读文件到输入流
    public static InputStream path2InputStream(String path) {
        // Returns null both when the path is empty or missing and when opening fails; on success
        // the caller owns the stream and must close it.
        if (!isFileExist(path)) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

    public static String getMimeType(File file) {
        FileNameMap map = URLConnection.getFileNameMap();
        // Lookup is by file name extension only; FileNameMap returns null for names it does not
        // know, and that null is then put into MIME_TYPE.
        return map.getContentTypeFor(file.getName());
    }

    public static void saveFileToDCIMCamera(Context context, File file) {
        String type = getMimeType(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String filename = file.getName();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            values.put(MediaStore.MediaColumns.MIME_TYPE, type);

            ContentResolver resolver = context.getContentResolver();
            Uri uri;
            // Video names go to the Video collection and everything else to Images, both under the
            // DCIM relative path.
            if (isVideo(file.getName())) {

                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            if (uri == null) {
                Log.d("FileUtil", "图片保存失败");
                return;
            }
            // try-with-resources closes both the MediaStore output stream and the source stream,
            // even when the copy throws.
            try (OutputStream os = resolver.openOutputStream(uri);
                 InputStream in = new FileInputStream(file)) {
                android.os.FileUtils.copy(in, os);
                Log.d("FileUtil", "图片保存成功");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            String dest = f.getAbsolutePath();
            Log.d("FileUtil", dest);
            createDirIfNotExist(dest);
            // Prefers DCIM/Camera, but only when that folder already exists; otherwise the file
            // lands in the DCIM root created just above, so with no Camera folder photo.jpg is
            // copied to DCIM/photo.jpg.
            dest += "/Camera";
            Log.d("FileUtil", dest);
            File saveFile = new File(dest);
            if (!saveFile.exists()) {
                dest = f.getAbsolutePath();
            }
            File des = new File(dest + "/" + file.getName());
            copyFile(file, des);
            MediaScannerConnection.scanFile(context, new String[]{des.getPath()}, null, null);
        }
        return;
    }

    public static boolean isVideo(String file) {
        // Matching is case-insensitive because the name is uppercased first, so clip.mov and
        // CLIP.MOV both count as video.
        String s = file.toUpperCase();
        if (s.endsWith(".MP4") || s.endsWith(".TS") || s.endsWith(".AVI") || s.endsWith(".MOV")) {
            return true;
        } else {
            return false;
        }
    }

    public static void createDirIfNotExist(String path) {
        File f = new File(path);
        if (!f.exists()) {
            try {
                f.mkdirs();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    public static void copyFile(File src, File des) {
        // Opening the destination for writing would truncate the source before it is read if both
        // were the same file, so identical absolute paths return without touching it.
        if (src.getAbsolutePath().equals(des.getAbsolutePath())) {
            return;
        }
        try (InputStream is = new FileInputStream(src);
             FileOutputStream fos = new FileOutputStream(des)) {
            int read = 0;
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, ending the loop; each chunk of up to 1024 bytes is
            // written with its actual count so the last partial chunk is not padded.
            while ((read = is.read(buffer)) >= 0) {
                fos.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
