/*
 * Turns a file path into a local path and reads how long a media file runs. getImagePath returns
 * the path unchanged if the file exists; if it does not exist and contains G.dv.getDownloadPath(),
 * it builds a location under G.localUpdateDataPath made of cache, the Wi-Fi name, the parent
 * folder and the file name, creating the folders on the way. The Wi-Fi name is fetched once and
 * kept in mStrSSID until setClearSSID empties it. getFileAttr returns seconds: 0 for stills, the
 * "time" entry from FileListManager for download-path entries, and otherwise the
 * MediaMetadataRetriever duration.
 */
package com.selnelor.dv.biz;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GetLocalPath {
    private static final String TAG = "GetLocalPath";
    /**
     * Used only by getWifiName, to build a HiWifiManager.
     */
    private Context mContext;

    public GetLocalPath(Context ctx) {
        this.mContext = ctx;
    }

    /**
     * Cached network name. An empty value means getWifiName queries the network again on its next
     * call.
     */
    private String mStrSSID = "";

    /**
     * Returns null only when G.localUpdateDataPath is null. Example: a missing path ending in
     * "Movie/a.MP4" with SSID Cam1 gives "<localUpdateDataPath>/cache/Cam1/Movie/a.MP4".
     */
    public String getImagePath(String path) {

        File tfile = new File(path);
        if (tfile.exists()) {
            return path;
        } else if (path.contains(G.dv.getDownloadPath())) {

            // If the path has no slash, lastIndexOf gives -1 and the whole string becomes the file
            // name.
            String fileName = path.substring(path.lastIndexOf("/") + 1);
            if (null == G.localUpdateDataPath) {
                Log.d(TAG, "G.localDataPath is null");
                return null;
            }
            String strSDPath = G.localUpdateDataPath.getAbsolutePath() + "/cache/";

            File rootFile = new File(strSDPath);
            if (!rootFile.exists()) {
                if (!rootFile.mkdirs()) {
                    Log.d(TAG, rootFile.getAbsolutePath() + " mkdirs() failed");
                }
            }

            // Called to fill mStrSSID before it is used below. With no network name the segment is
            // empty, giving "cache//Movie/".
            getWifiName();

            String[] pathSegments = path.split("/");
            // The path must contain at least one '/' here, or the index would be -1.
            String filedir = pathSegments[pathSegments.length - 2];

            strSDPath = strSDPath + mStrSSID + "/" + filedir + "/";

            File addFile = new File(strSDPath);
            if (!addFile.exists()) {
                if (!addFile.mkdirs()) {
                    Log.d(TAG, addFile.getAbsolutePath() + " mkdirs() failed");
                }
            }

            // The directory may not exist if mkdirs failed. Only the path string is produced; no
            // file is created.
            return strSDPath + fileName;
        }
        return path;
    }

    /**
     * Returns the cached name and queries HiWifiManager only while the cache is empty.
     */
    public String getStrSSID() {
        return getWifiName();
    }

    /**
     * Forces the next getWifiName or getImagePath call to read the current network name again.
     */
    public void setClearSSID() {
        mStrSSID = "";
    }

    public static int getFileAttr(String strPath) {
        int nSeconds = 0;
        if (strPath == null) {
            return nSeconds;
        }

        if (strPath.endsWith(HiDefine.FILE_SUFIX_JPG) || strPath.toLowerCase().endsWith("dng")) {
            return nSeconds;
        }

        // Download-path entries take their duration from getDVFileAttr, which uses "time" as whole
        // seconds without dividing by 1000.
        if (strPath.contains(G.dv.getDownloadPath())) {
            if (strPath.endsWith(HiDefine.FILE_SUFIX_JPG) || strPath.toLowerCase().endsWith("dng"))
                return nSeconds;
            else
                return getDVFileAttr(strPath);
        }

        if (strPath.endsWith(HiDefine.FILE_SUFIX_JPG) || strPath.toLowerCase().endsWith("dng")) {
            return nSeconds;
        }

        MediaMetadataRetriever retr = null;
        try {
            retr = new MediaMetadataRetriever();
            // A missing or unreadable source throws here. The exception is caught and the method
            // returns 0.
            retr.setDataSource(strPath);
            String d = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration is in milliseconds and integer division truncates it, e.g. "65432"
            // becomes 65.
            if (d != null)
                nSeconds = Integer.parseInt(d) / 1000;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Released in finally so the retriever is freed on failure as well as on success.
            if (retr != null) {
                try {
                    retr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return nSeconds;
    }

    /**
     * Fills a map through FileListManager.getFileInfo and parses its "time" entry. A missing entry
     * leaves 0, and any exception, including a non-numeric value, also yields 0.
     */
    private static int getDVFileAttr(String strPath) {
        int nSeconds = 0;
        if (strPath == null) {
            return nSeconds;
        }
        try {
            Map<String, String> info = new HashMap<String, String>();
            FileListManager manager = new FileListManager();
            manager.getFileInfo(strPath, info);

            String d = info.get("time");
            if (d != null)
                nSeconds = Integer.parseInt(d);

            info.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return nSeconds;
    }

    private String getWifiName() {
        if (mStrSSID == null || mStrSSID.equals("")) {
            HiWifiManager wM = new HiWifiManager(mContext);
            mStrSSID = wM.getConnectWifiName();

            Log.d("tagyxq", "getWifiName:  ---------22222222----------  " + mStrSSID);
            if (mStrSSID == null) {
                mStrSSID = "";
                return "";
            }

            // Removes one character from each end when either end is a double quote, e.g.
            // "\"Cam1\"" becomes Cam1.
            if (mStrSSID.endsWith("\"") || mStrSSID.startsWith("\""))
                mStrSSID = mStrSSID.substring(1, mStrSSID.length() - 1);
        }
        return mStrSSID;
    }
}
