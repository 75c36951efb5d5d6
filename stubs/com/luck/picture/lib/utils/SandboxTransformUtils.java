// Stand-in for PictureSelector v3 (com.luck.picture.lib, not served): copies picked media into the app's folder.
package com.luck.picture.lib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SandboxTransformUtils {
    private static final String TAG = "SandboxTransformUtils";

    /**
     * Copies the item (content URI or file path) to
     * {@link PictureFileUtils#createFilePath}(context, "", mimeType, customFileName).
     *
     * @return the copy's path, or null when the copy failed
     */
    public static String copyPathToSandbox(Context context, String url, String mimeType, String customFileName) {
        String target = PictureFileUtils.createFilePath(context, "", mimeType, customFileName);
        Uri uri = Uri.parse(url);
        try (InputStream in = ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                ? context.getContentResolver().openInputStream(uri)
                : new FileInputStream(ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : url);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) return null;
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return target;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "copy failed: " + e.getMessage());
            return null;
        }
    }
}
