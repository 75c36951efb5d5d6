package com.ralrovo.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;

/**
 * Measures and clears the app's cache folders: the internal cache (getCacheDir) and, when external
 * storage is mounted, the external cache (getExternalCacheDir).
 */
public class DataCleanManager {

    /**
     * Total size of the internal and external cache folders, formatted, e.g. "0KB" or "1.25MB".
     */
    public static String getCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /**
     * Deletes everything inside the internal and the external cache folder; the folders stay.
     */
    public static void clearIntExtCache(Context context) {
        File internal = context.getCacheDir();
        if (internal != null) {
            deleteFolderFile(internal.getAbsolutePath(), false);
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File external = context.getExternalCacheDir();
            if (external != null) {
                deleteFolderFile(external.getAbsolutePath(), false);
            }
        }
    }

    /**
     * Deletes a file, or a folder's contents recursively. With deleteThisPath the folder itself (or
     * the file) is removed too; without it only a folder's contents go.
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
            if (deleteThisPath) {
                file.delete();
            }
        } else if (deleteThisPath) {
            file.delete();
        }
    }

    /**
     * Bytes in a file or, recursively, in a folder. A null or missing path counts as 0.
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Below 1 KB the size shows as "0KB"; otherwise in KB, MB, GB or TB with two decimals.
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
