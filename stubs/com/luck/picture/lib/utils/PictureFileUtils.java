// Stand-in for PictureSelector v3 (com.luck.picture.lib, not served): file paths of picked media.
package com.luck.picture.lib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class PictureFileUtils {

    /**
     * The file path behind a URI: the MediaStore data column for a content URI, the path itself
     * for a file URI or plain path. Null when the resolver knows no file for it.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                // No data column for this provider.
            }
        }
        return null;
    }

    /**
     * Path of a file in the app's own media folder for the MIME type (Movies, Music or
     * Pictures under the external files dir, else the internal files dir), inside parentDir when
     * given. The folder is created; the file is not. An empty fileName gets a time-based name.
     */
    public static String createFilePath(Context context, String parentDir, String mimeType, String fileName) {
        String type;
        String extension;
        if (mimeType != null && mimeType.startsWith("video")) {
            type = Environment.DIRECTORY_MOVIES;
            extension = ".mp4";
        } else if (mimeType != null && mimeType.startsWith("audio")) {
            type = Environment.DIRECTORY_MUSIC;
            extension = ".mp3";
        } else {
            type = Environment.DIRECTORY_PICTURES;
            extension = ".jpg";
        }
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
        }
        if (!TextUtils.isEmpty(parentDir)) {
            dir = new File(dir, parentDir);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = System.currentTimeMillis() + extension;
        }
        return new File(dir, fileName).getAbsolutePath();
    }
}
