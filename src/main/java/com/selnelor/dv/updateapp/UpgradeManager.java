/*
 * Handles firmware and app upgrade files. Local firmware is any ".sw" file in an upgrade directory
 * that getUpgradePath creates on demand; getMatchedFirmware picks a sorted subset by device
 * attributes, and uploadFirmware sends one file to a device as a hand-built multipart HTTP POST
 * over a raw socket. Server files are listed by passing getServerInfo's JSON to
 * parseServerFileList, fetched into the same directory by download, then polled with
 * getDownloadProgress or dropped with cancelDownload. Each instance keeps a listener and a cancel
 * flag for one upload at a time; set the listener before uploading and call stopUpload from
 * another thread.
 */
package com.selnelor.dv.updateapp;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.selnelor.dv.biz.Common;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.net.HttpResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeManager {
    private static final String TAG = "UpgradeManager";
    /**
     * Both the info file and every downloaded file name are resolved against this plain HTTP base
     * on port 8041.
     */
    private static final String SERVER_BASE_URL = "http://" + com.selnelor.dv.ui.config.CameraParmeras.FIRMWARE_HOST + ":8041/firmware/";
    private static final String SERVER_INFO_FILE = "info.json";

    public void setUploadListener(UploadListener l) {
        mUploadListener = l;
    }

    public void stopUpload() {
       bCancelUpload = true;
    }

    /**
     * Volatile so that a stopUpload call on another thread is seen by the upload loop on its next
     * pass.
     */
    private volatile boolean bCancelUpload = false;
    private UploadListener mUploadListener;

    public interface UploadListener {
        void onUploading(int total, int progress);
        void onUploadSuccess();
        void onUploadFailed();
        void onUploadCanceled();
    }

    /**
     * File.list returns null rather than an empty array when the directory cannot be read or is
     * not a directory.
     */
    public static String[] getLocalAllFirmware(Context context) {
        String path = getUpgradePath(context);
        return new File(path).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.endsWith(".sw")) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The chip string may appear anywhere in the name, not only at its start.
     */
    public static String[] getLocalFirmwareByChip(Context context, final String chip) {
        String path = getUpgradePath(context);
        return new File(path).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.endsWith(".sw") && filename.contains(chip)) {
                    return true;
                }
                return false;
            }
        });
    }

    public static String[] getLocalFirmwareByPrefix(Context context, final String prefix) {
        String path = getUpgradePath(context);
        return new File(path).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.startsWith(prefix) && filename.endsWith(".sw")) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The returned path ends with a slash, so callers such as exists and download append a bare
     * file name to it.
     */
    public static String getUpgradePath(Context context) {
        String path = Utility.getLocaUpdatelDataPath(context).getAbsolutePath() + "/upgrade/";
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();

        return path;
    }

    public static boolean exists(Context context, String filename) {
        String path = getUpgradePath(context) + filename;
        return new File(path).exists();
    }

    /**
     * Takes the last eight characters of versionName as a yyyyMMdd build date, but only when a '-'
     * appears after the first character. Otherwise the empty string fails to parse, and that, or
     * any other exception, returns true. Only a strictly later server date returns true; the same
     * day returns false.
     */
    public static boolean serverHaveLatestAPK(Context context, String file) {
        try {
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            String version = packageInfo.versionName;
            String myBuilDate = "";
            if (version.indexOf('-') > 0)
                myBuilDate = version.substring(version.length() - 8);

            String serverBuildDate = ApkInfo.getApkInfoFromName(file).buildDate;

            SimpleDateFormat dformat = new SimpleDateFormat("yyyyMMdd");
            Date localDate = dformat.parse(myBuilDate);
            Date serverDate = dformat.parse(serverBuildDate);
            if (serverDate.after(localDate)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

        return false;
    }

    /**
     * A softVersion starting with "HiCam" supplies its four characters after that prefix (indices
     * 5 to 8) as the chip filter. A "himc" name filters by the name held in G.dv.deviceAttr
     * followed by an underscore. The result is sorted by file name.
     */
    public static String[] getMatchedFirmware(Context context, Common.DeviceAttr attr) {
        String[] fwArray;
        if (attr.softVersion.startsWith("HiCam")) {
            fwArray = UpgradeManager.getLocalFirmwareByChip
                    (context, attr.softVersion.substring(5,9));
        } else if (attr.name.startsWith("himc")) {
            fwArray = UpgradeManager.getLocalFirmwareByPrefix
                    (context, G.dv.deviceAttr.name + "_");
        } else {
            fwArray = UpgradeManager.getLocalAllFirmware(context);
        }

        Arrays.sort(fwArray);

        return fwArray;
    }

    /**
     * Blocks on network I/O, so it must run off the Android main thread. The outcome reaches the
     * caller only through the listener.
     */
    public void uploadFirmware(String serverIp, String filePath) {
        // A fresh random boundary per upload makes a clash with bytes inside the firmware file
        // unlikely.
        final String BOUNDARY = UUID.randomUUID().toString();
        final String HEAD_KEY_CHARSET = "Charset";
        final String HEAD_KEY_CONNECTION = "connection";
        final String HEAD_KEY_CONTENT_TYPE = "Content-Type";

        final String HEAD_VALUE_CONNECTION = "keep-alive";
        final String HEAD_VALUE_CONTENT_TYPE = "multipart/form-data";
        final String CONTENT_LENGTH = "Content-Length";
        final String CONTENT_HOST = "Host";
        final String AcceptEncoding = "Accept-Encoding";
        final String BOUNDARY_PREFIX = "--";
        final String LINE_END = "\r\n";
        final String PATH = "/cgi-bin/hi3510/fileupload.cgi";

        StringBuilder headSB;
        StringBuilder headContent;
        StringBuilder tailSB;
        OutputStream outputStream = null;
        FileInputStream fis = null;
        Socket socket = null;
        BufferedInputStream response = null;

        long total = 0;
        boolean replied = false;
        long size = 0;

        // Clears a cancel request left by an earlier upload. A stopUpload made before this line is
        // therefore lost.
        bCancelUpload = false;

        File dstFile = new File(filePath);
        // Fails through the listener before any connection is opened.
        if (!dstFile.exists() || !dstFile.isFile() || !dstFile.canRead()) {
            Log.d(TAG, "uploadFirmware() file is wrong");
            if (mUploadListener != null) {
                mUploadListener.onUploadFailed();
            }
            return;
        }

        try {
            Log.d(TAG, "upload file " + filePath);

            size = dstFile.length();

            socket = new Socket(serverIp, 80);
            fis = new FileInputStream(dstFile);

            // The six-second timeout bounds each read on the socket, including the response loop
            // below. It does not bound the connect in the line above.
            socket.setSoTimeout(6000);
            outputStream = socket.getOutputStream();
            headSB = new StringBuilder();
            headSB.append("POST " + PATH + " HTTP/1.1").append(LINE_END);
            headSB.append(HEAD_KEY_CHARSET).append(": utf-8\r\n");
            headSB.append((HEAD_KEY_CONNECTION)).append(": ").append(HEAD_VALUE_CONNECTION).append(LINE_END);
            headSB.append(HEAD_KEY_CONTENT_TYPE).append(": ").append(HEAD_VALUE_CONTENT_TYPE).append
                    (";").append("boundary=").append(BOUNDARY).append(LINE_END);
            headSB.append("User-Agent: ").append(Build.MODEL).append(LINE_END);
            // The Host header uses G.dv.ip rather than the serverIp argument.
            headSB.append(CONTENT_HOST).append(": ").append(G.dv.ip)
                    .append(LINE_END);
            headSB.append(AcceptEncoding).append(": gzip").append(LINE_END);

            headContent = new StringBuilder();
            headContent.append("name=\"sd\"; filename=\"").append(dstFile.getName())
                    .append("\"").append(LINE_END);
            headContent.append(BOUNDARY_PREFIX).append(BOUNDARY).append(LINE_END).append(LINE_END);

            tailSB = new StringBuilder();
            tailSB.append(LINE_END).append(BOUNDARY_PREFIX).append(BOUNDARY).append(BOUNDARY_PREFIX).append(LINE_END);

            // The lengths count characters, which match the bytes that getBytes writes only while
            // the file name is ASCII. Example: the tail is 2 + 2 + 36 + 2 + 2 = 44 characters, so
            // a 1000-byte file with a 70-character headContent gives 1114.
            Long contentLength = headContent.length() + size + tailSB.length();
            headSB.append(CONTENT_LENGTH).append(":").append(String.valueOf(contentLength)).append
                    (LINE_END).append(LINE_END).append(headContent);

            // The headers, blank line and part header are sent in one write before any file bytes.
            outputStream.write(headSB.toString().getBytes());
            byte[] buffer = new byte[1024];
            int len = 0;

            while (!bCancelUpload && (len = fis.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                total += len;

                if (mUploadListener != null) {
                    // Sizes are cast to int, so progress is exact only for files under 2 GiB.
                    mUploadListener.onUploading((int) size, (int) total);
                }
            }

            // Skipping the tail here still runs the finally block, which closes the socket.
            if (bCancelUpload)
                return;

            outputStream.write(tailSB.toString().getBytes());

            response = new BufferedInputStream(socket.getInputStream());
            byte[] res = new byte[1024];
            // Any bytes read count as a reply, which the timeout handler uses to tell a finished
            // upload from a failed one.
            while (response.read(res) != -1) {
                replied = true;
                Log.d(TAG, res.toString());
            }
        } catch (SocketTimeoutException e) {
            // The request asks for keep-alive, so the device may leave the connection open after
            // its reply; the read then ends here. With no reply at all the upload failed.
            if (!replied) {
                total = -1;
            }
            Log.d(TAG, "response read ended by timeout");
        } catch (Exception e) {
            // This also covers a refused or failed connect, marking the upload failed.
            total = -1;
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (response != null) {
                    response.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (fis != null) {
                    fis.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Runs on every exit path, including cancellation
            if (total == size) {
                // Success means every file byte was sent and no error reset total to -1. Example:
                // a 5000-byte file fully written, a reply read, then a read timeout leaves total
                // at 5000 and reports success. An empty file gives 0 == 0 and also counts as
                // success.
                if (mUploadListener != null) {
                    mUploadListener.onUploadSuccess();
                }

                G.dv.upgrade();
            } else if (!bCancelUpload && mUploadListener != null) {
                mUploadListener.onUploadFailed();
            }
        }
    }

    /**
     * A blocking GET; any status other than 200 yields null instead of content.
     */
    public final static String getServerInfo() {
        HttpResult result = HttpProxy.doHttpGetForContent(SERVER_BASE_URL + SERVER_INFO_FILE);
        if (result.statusCode == 200) {
            return result.content;
        } else {
            Log.d(TAG, "getServerInfo() failed");
            return null;
        }
    }

    /**
     * Expects a JSON array of objects, each with a "name" string. A bad element throws out of the
     * loop, so names gathered before it are still returned, and unparsable content gives an empty
     * list.
     */
    public static List<String> parseServerFileList(String content) {
        List<String> fileList = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(content);
            if (array.length() <= 0) {
                return fileList;
            }

            String file;
            JSONObject obj;
            for (int i = 0; i < array.length(); i++) {
                obj = array.getJSONObject(i);
                file = obj.getString("name");
                if (file != null)
                    fileList.add(file);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return fileList;
    }

    /**
     * Returns the DownloadManager id to poll or cancel, or -1 when the name would resolve outside
     * the upgrade directory, such as a name containing "../".
     */
    public static long download(Context context, String file) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        String uri = SERVER_BASE_URL + file;
        Log.d(TAG, "download() from " + uri);

        Uri resource = Uri.parse(uri);
        DownloadManager.Request request = new DownloadManager.Request(resource);

        uri = getUpgradePath(context) + file;
        File downloadFile = new File(uri);
        if (!isInUpgradePath(context, downloadFile)) {
            Log.d(TAG, "download() invalid file name: " + file);
            return -1;
        }
        Log.d(TAG, "download() to " + uri);
        // Deletes any earlier copy at the destination before the new download is enqueued.
        if (downloadFile.exists()) {
            downloadFile.delete();
        }

        request.setDestinationUri(Uri.fromFile(downloadFile));

        long downloadId = dm.enqueue(request);

        Log.d(TAG, "download() id: " + downloadId);

        return downloadId;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling
     * directory such as "upgrade2" from passing the prefix test, and an IOException counts as
     * outside.
     */
    private static boolean isInUpgradePath(Context context, File file) {
        try {
            String base = new File(getUpgradePath(context)).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns {bytes so far, total bytes}. An unknown id keeps the default {0, 100}, and
     * DownloadManager reports the total as -1 until the size is known, so a caller dividing by it
     * must check.
     */
    public static int[] getDownloadProgress(Context context, long id) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(id);

        Cursor cursor = null;
        int[] ret = {0, 100};
        try {
            cursor = dm.query(q);
            if (cursor != null && cursor.moveToFirst()) {
                ret[0] = cursor.getInt(cursor.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                ret[1] = cursor.getInt(cursor.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Returns how many downloads were removed; DownloadManager also deletes any file already
     * written.
     */
    public static int cancelDownload(Context context, long id) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return dm.remove(id);
    }

    /**
     * Does nothing for a path not ending in ".apk". FLAG_ACTIVITY_NEW_TASK lets a non-Activity
     * context start the installer, and a missing installer is only logged.
     */
    public static void installAPK(Context context, Uri uri) {
        String fullPath = uri.getEncodedPath();
        if (fullPath.endsWith(".apk")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
