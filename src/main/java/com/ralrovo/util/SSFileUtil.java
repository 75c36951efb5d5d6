/*
 * Static helpers for media files on local storage: deleting, MD5 hashing, scanning a directory for
 * mp4 files, classifying paths by their ending, reading a video's duration, loading images through
 * Glide, sharing a file through a chooser and clearing caches. The path tests feed shareMedia,
 * which picks an image or video MIME type and returns without sharing anything else. fileListScan
 * feeds allLocalVideoMD5, which hashes each mp4 it finds. The class holds no state, and several
 * methods reach the app through ActionCamApp.getContext().
 */
package com.ralrovo.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.refesh.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class SSFileUtil {
    public static final String TAG = "SSFileUtil";

    @Deprecated
    public static void deleteFileIfExits(String filePath) {
        // Deletion runs on a new thread, so the method returns before the file is gone and the
        // caller never learns whether it worked; a failed delete is silent.
        new Thread(() -> {
            File file = new File(filePath);
            if (file.exists()) {
                if (file.delete()) {
                    Log.d(TAG, "delete " + filePath);
                }
            }
        }).start();
    }

    @Deprecated
    public static String md5HashCode(String filePath) {
        // Reads the file in 1024-byte chunks into the digest; any exception, such as a missing
        // file, is printed and the method falls through to return an empty string.
        try (FileInputStream fis = new FileInputStream(filePath)) {
            // get a digesting object to an MD5 instance
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = fis.read(buffer, 0, 1024)) != -1) {
                md.update(buffer, 0, length);
            }
            fis.close();
            // Save the digest result using a byte array
            byte[] md5Bytes = md.digest();
            //converting byte array to Hex representation
            BigInteger bigInteger = new BigInteger(1, md5Bytes);
            return bigInteger.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void loadImageIntoImageView(Context context, String data, ImageView target) {
        if (target == null) return;

        // Glide is bound to the application context rather than the context argument, so the load
        // is not tied to an Activity's lifecycle. The memory cache is used while the disk cache is
        // off; the placeholder shows during loading and the fail image on error.
        Glide.with(ActionCamApp.getContext().getApplicationContext())
                .load(data)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.pic_default_img)
                .error(R.drawable.pic_fail_img)
                .dontAnimate()
                .into(target);
    }

    //get all local files md5hash code
    @Deprecated
    public static ArrayList<String> allLocalVideoMD5() {
        ArrayList<String> md5HashCode = new ArrayList<>();
        List<String> allLocalVideoPath = fileListScan(G.localUpdateDataPath.getAbsolutePath());
        // A null scan (missing or unlistable directory) yields an empty list; otherwise each
        // element is the hash of the matching path, or an empty string when that file could not be
        // read.
        if (allLocalVideoPath == null) return md5HashCode;
        for (String path : allLocalVideoPath) {
            md5HashCode.add(md5HashCode(path));
        }
        return md5HashCode;
    }

    public static boolean isFileLocalExists(String thumbLocalPath) {
        // Null and empty paths count as absent without touching the file system.
        if (thumbLocalPath == null || thumbLocalPath.equals("")) {
            return false;
        }

        File file = new File(thumbLocalPath);
        return file.exists();
    }

    public static List<String> fileListScan(String filePath) {

        File file = new File(filePath);

        // Returns null rather than an empty list when the path is not an existing directory or
        // cannot be listed, so callers must check for null. Only direct children are checked.
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();

            if (files == null) return null;

            List<String> mp4List = new ArrayList<String>();
            for (File eachFile : files) {
                // The match is case-insensitive and needs no dot, so "CLIP.MP4" and "xmp4" both
                // match.
                if (eachFile.getName().toLowerCase().endsWith("mp4")) {
                    mp4List.add(eachFile.getAbsolutePath());
                }
            }
            return mp4List;
        } else {
            return null;
        }
    }

    public static String pathShortName(String path) {
        // With no slash, lastIndexOf gives -1 and the whole string comes back; "a/b/c.jpg" gives
        // "c.jpg".
        return path.substring(path.lastIndexOf("/") + 1);
    }

    public static String getPathSuffix(String src) {
        if (TextUtils.isEmpty(src) || !src.contains(".")) {
            return null;
        }
        // Takes the text after the last dot anywhere in the string: "x.tar.gz" gives "gz", and
        // "a.b/c" gives "b/c".
        return src.substring(src.lastIndexOf(".") + 1);
    }

    /**
     * get video time
     *
     * @param videoPath
     * @return
     */
    public static int getVideoTime(String videoPath) {
        // The duration comes back in milliseconds. If the key is missing, parseInt gets null and
        // throws; that exception and any from setDataSource reach the caller, while finally still
        // releases the retriever.
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(videoPath);
            String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Integer.parseInt(duration);
        } finally {
            try {
                retr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isLocalNormalVideo(String path) {
        // Any name ending in "s.mp4", case-insensitive, counts as normal, e.g. "clip_s.MP4".
        return path.toLowerCase().endsWith("s.mp4");
    }

    public static boolean isLocalHDVideo(String path) {
        // HD is every other mp4 ending, so the two tests never both hold for one path; & evaluates
        // both sides.
        return !isLocalNormalVideo(path) & path.toLowerCase().endsWith("mp4");

    }

    public static boolean isLocalPhoto(String path) {
        // Decided by ending alone: jpg, png or dng in any case.
        return path.toLowerCase().endsWith("jpg") | path.toLowerCase().endsWith("png") | path.toLowerCase().endsWith("dng");
    }

    /**
     * share
     */
    public static void shareMedia(String path) {

        if (TextUtils.isEmpty(path)) return;

        String type;
        // Photos are tested first; a path that is neither photo nor mp4 returns without starting
        // anything.
        if (isLocalPhoto(path)) {
            type = "image/*";
        } else if (isLocalNormalVideo(path) | isLocalHDVideo(path)) {
            type = "video/*";
        } else {
            return;
        }

        File file = new File(path);
        Intent photoShareIntent = new Intent(Intent.ACTION_SEND);
        photoShareIntent.setType(type);
        // The start comes from the application context outside an Activity, which requires
        // FLAG_ACTIVITY_NEW_TASK (on the chooser that is started, too).
        photoShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(ActionCamApp.getContext(), "com.callario.yutupro.fp.fileProvider", file);
            photoShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            photoShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            uri = Uri.fromFile(file);
            photoShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        ActionCamApp.getContext().startActivity(Intent.createChooser(photoShareIntent, "").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static boolean clearCache() {
        // The Glide clearing is started and not awaited; the returned value reflects only the
        // thumbnail directory.
        clearGlideCache();
        return clearThumbCache();
    }

    public static boolean clearThumbCache() {
        // A missing directory is created and the mkdirs result returned. Otherwise each direct
        // entry is deleted with failures ignored, so a non-empty subdirectory survives, and true
        // is returned.
        File file = new File(FileUtils.getExternalCacheDirectory());
        if (!file.exists()) {
            Log.d(TAG, "clearThumbCache: unExists");
            return file.mkdirs();
        }

        for (File item : file.listFiles()) {
            item.delete();
        }
        return true;
    }

    public static void clearGlideCache() {
        new ClearGlideCacheTask().execute();
    }
}
