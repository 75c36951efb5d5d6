/*
 * Static helpers for the playback screens. They convert file paths between the remote layout under
 * /tmp/SD0/DCIM and local download or cache folders, and read the Wi-Fi address and network name.
 * They also decode local images, report external storage space, and start other activities with
 * intent extras and request codes. No state is kept in the class; each helper that needs a context
 * takes the application context from FacebookSdk. The cache helpers and cleanCacheFile must see
 * the same getCurrentSSID value, because that name is the cache folder they share.
 */
package com.ralvelix.ui.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelix.base.IjkBaseActivity;
import com.ralvelix.ui.preview.AmbaPreviewActivity;
import com.facebook.FacebookSdk;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.GetLocalPath;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.dlg.DownloadExceptionActivity;
import com.selnelor.dv.dlg.FileInfoActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Every member is static and the class has no fields, so it is used without an instance.
 */
public class AmbaPlaybackUtil {

    public static String getWiFiIpAddress() {
        WifiManager wifiManager = (WifiManager) FacebookSdk.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int address = wifiInfo.getIpAddress();
        return String.format("%d.%d.%d.%d",
                (address & 0xff),
                (address >> 8 & 0xff),
                (address >> 16 & 0xff),
                (address >> 24 & 0xff));
    }

    /**
     * Keeps only the parent folder name and the file name of the local path; for example
     * /x/100MEDIA/A.MP4 becomes /tmp/SD0/DCIM/100MEDIA/A.MP4. The path needs a slash before the
     * file name, otherwise index array.length - 2 is -1 and throws.
     */
    public static String localAmbaPathExchangeRemote_dcf(String localPath){
        String[] array = localPath.split("/");
        String fileName = localPath.substring(localPath.lastIndexOf("/") + 1);
        return String.format("/tmp/SD0/DCIM/%s/%s", array[array.length - 2], fileName);
    }

    /**
     * Null or empty input returns null. Otherwise the text after the last slash is joined to
     * G.localUpdateDataPath; a name with no slash is used whole because lastIndexOf gives -1.
     */
    public static String remotePathExchangeLocal(String remotePath) {
        if (TextUtils.isEmpty(remotePath)) {
            return null;
        }
        String filename = remotePath.substring(remotePath.lastIndexOf("/") + 1);
        Log.d("playback_debug", "remotePathExchangeLocal: " + G.localUpdateDataPath + "/" + filename);
        return G.localUpdateDataPath + "/" + filename;
    }

    @Deprecated
    public static String remotePathExchangeLocalCache(String remotePath) {
        if (TextUtils.isEmpty(remotePath)) {
            return null;
        }
        String SSID = getCurrentSSID();

        String filename = remotePath.substring(remotePath.lastIndexOf("/") + 1);
        String localCacheDir = G.localUpdateDataPath + "/cache/" + SSID + "/";
        File dir = new File(localCacheDir);
        if (!dir.exists()) {
            boolean result = dir.mkdirs();
            if (result) {
                return localCacheDir + filename;
            }
            else {
                return null;
            }
        }
        return localCacheDir + filename;
    }

    public static String remotePathExchangeLocalCache_dcf(String remotePath) {
        if (TextUtils.isEmpty(remotePath)) {
            return null;
        }
        String SSID = getCurrentSSID();

        String filename = remotePath.substring(remotePath.lastIndexOf("/") + 1);
        String localCacheDir = FacebookSdk.getApplicationContext().getExternalCacheDir() + "/" + SSID;
        String finalPath = String.format("%s/%s/%s", localCacheDir, "MEDIA", filename);
        Log.d("playback_debug", "remotePathExchangeLocalCache_new: finalPath: " + finalPath);
        File file = new File(localCacheDir + "/MEDIA");

        // The folder is created before returning so callers can write to finalPath at once; null
        // means mkdirs failed.
        if (!file.exists()) {
            boolean result = file.mkdirs();
            if (result) {
                return finalPath;
            } else {
                return null;
            }
        }
        return finalPath;
    }

    /**
     * Uses the external cache directory only while external storage is in the MEDIA_MOUNTED state,
     * otherwise the internal cache directory.
     */
    public static String getCachePath() {
        String cachePath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cachePath = FacebookSdk.getApplicationContext().getExternalCacheDir().getAbsolutePath();
        else
            cachePath = FacebookSdk.getApplicationContext().getCacheDir().getAbsolutePath();
        return cachePath;
    }

    /**
     * Removes only regular files; directories and missing paths are left alone, and a failed
     * delete logs nothing.
     */
    @Deprecated
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            boolean b = file.delete();
            if (b) {
                Log.d("playback_debug", "deleteUndoneFile: delete success");
            }
        }
    }

    /**
     * Every double quote is stripped, so "MyNet" with quotes becomes MyNet. Returns null only when
     * the Wi-Fi service is unavailable.
     */
    public static String getCurrentSSID() {
        String ssid = null;
        WifiManager wifiManager = (WifiManager) FacebookSdk.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            ssid = info.getSSID().replace("\"", "");
        }
        return ssid;
    }



    /**
     * Checks whether the file, under its plain name or its "s" variant, already exists in the
     * local download folder. For A.MP4 it checks A.MP4 and As.MP4; for As.MP4 it checks As.MP4 and
     * A.MP4; a name without .MP4 is checked twice under the same path. A path made only of slashes
     * splits to an empty array and returns false.
     */
    public static boolean isFileDownload(String strPath) {
        String[] array = strPath.split("/");
        if (array.length == 0) {
            return false;
        }

        String filepath = G.localUpdateDataPath.getAbsolutePath() + "/" + array[array.length - 1];
        String filemp4s = filepath;
        if (filepath.endsWith("s.MP4")) {
            //filepath 带s
            filemp4s = filemp4s.replace("s.MP4", ".MP4");
        } else {
            filemp4s = filemp4s.replace(".MP4", "s.MP4");
        }
        boolean exist_mp4 = new File(filepath).exists();
        boolean exist_mp4s = new File(filemp4s).exists();
        return exist_mp4 | exist_mp4s;
    }

    /**
     * Decodes at full resolution (inSampleSize 1) as ARGB_8888, four bytes per pixel. Returns null
     * when the file is missing or cannot be decoded.
     */
    public static Bitmap decodeLocalFileToBitmap(String path) {
        File file = new File(path);
        Bitmap bitmap = null;
        if (file.exists()) {
            InputStream inputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(file));
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inSampleSize = 1;
                option.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeStream(inputStream, null, option);
                inputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Decodes the same way as decodeLocalFileToBitmap, and on a null result falls back to the
     * pic_fail_view_img drawable so callers get a placeholder. The result is null only if that
     * fallback decode also fails.
     */
    public static Bitmap decodeSampledBitmapFromResource(Context context, String path) {
        File file = new File(path);
        Bitmap bitmap = null;
        if (file.exists()) {
            InputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inSampleSize = 1;
                option.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeStream(in, null, option);
                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        /**
         *  获取图片失败 补救做法
         */
        if (bitmap == null) {
            // try-with-resources closes the raw resource stream even when decoding throws.
            try (InputStream raw = context.getResources().openRawResource(R.drawable.pic_fail_view_img)) {
                bitmap = BitmapFactory.decodeStream(raw);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }


    /**
     * Deletes the current network's cache tree on a new thread: the entries inside each
     * first-level item, then that item, then the root. File.delete fails on non-empty directories,
     * so anything nested a third level deep keeps its parents. The SSID is read when the thread
     * runs, so the folder removed belongs to the network connected at that moment.
     */
    public static void cleanCacheFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(FacebookSdk.getApplicationContext().getExternalCacheDir() + "/" + getCurrentSSID() + "/");
                if (file.exists()) {
                    Log.d("playback_debug", "cleanCacheFile: " + file.getAbsolutePath());
                    File[] firstHierarchies = file.listFiles();
                    if (firstHierarchies != null) {
                        for (File firstHierarchy : firstHierarchies) {
                            for (File secondHierarchy : firstHierarchy.listFiles()) {
                                secondHierarchy.delete();
                            }
                            firstHierarchy.delete();
                        }
                    }
                    file.delete();
                }
            }
        }).start();

    }

    /**
     * Null or empty paths are ignored. The delete runs on a new thread, so the file may still
     * exist when this method returns, and a failure is not reported.
     */
    public static void deleteLocalFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }).start();

    }

    /**
     * Creates a new GetLocalPath for each call and returns its SSID string.
     */
    public static String strSSID(Context context) {
        GetLocalPath localPath = new GetLocalPath(context);
        return localPath.getStrSSID();
    }

    /**
     * Fills the extras for FileInfoActivity: name, a storage path of the form
     * //<G.DEFAULTE_IP><strPath>, creation time and a readable size, each built from a string
     * resource. A null pathConnection does nothing, but strPath and mediaModel must be non-null.
     */
    public static void showFileInfoDialogPrepare(Context activity, HiDefine.PathConnection pathConnection) {
        if (pathConnection == null) {
            return;
        }
        String strPath = pathConnection.strPath;
        String filename = strPath.substring(strPath.lastIndexOf("/") + 1);
        String ibTime = pathConnection.mediaModel.getCreate();
        long filesize = pathConnection.mediaModel.getSize();
        String storagePath = "//" + G.DEFAULTE_IP + strPath;
        Intent intent = new Intent(activity, FileInfoActivity.class);
        intent.putExtra("Filename", String.format(activity.getString(R.string.filename), filename));
        intent.putExtra("StoragePath", String.format(activity.getString(R.string.storage_path), storagePath));
        intent.putExtra("ModifyTime", String.format(activity.getString(R.string.ibmodifyTime), ibTime));
        intent.putExtra("FileSize", formatDialogSize(activity, filesize));

        activity.startActivity(intent);
    }

    /**
     * Chooses the unit by powers of 1024. Below 1024 the raw long is formatted with " B"; above
     * that a float is used, so 1536 bytes formats 1.5 and appends " KB". A negative size formats 0
     * with no unit. The filesize pattern receives both long and float arguments, so its specifier
     * must accept both.
     */
    private static String formatDialogSize(Context context, long filesize) {
        String tmpByte = context.getString(R.string.filesize);
        String endStr;
        if (filesize < 0) {

            endStr = String.format(tmpByte, 0);
        } else if (filesize < 1024) {
            endStr = String.format(tmpByte, filesize) + " B";
        } else if (filesize < (1024 * 1024)) {
            endStr = String.format(tmpByte, (filesize / 1024f)) + " KB";
        } else if (filesize < (1024 * 1024 * 1024)) {
            endStr = String.format(tmpByte, (filesize / 1024f / 1024f)) + " MB";
        } else// GB
        {
            endStr = String.format(tmpByte, (filesize / 1024f / 1024f / 1024f)) + " GB";
        }
        return endStr;
    }

    /**
     * Shows a cancelable two-option dialog with radio1 preselected. Tapping either row checks one
     * button and clears the other. Confirming passes radio1's checked state to dumpToDownload and
     * dismisses; cancelling starts nothing.
     */
    public static void selectDownloadType(final IjkBaseActivity activity, final ArrayList<String> filepath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = View.inflate(activity, R.layout.layout_dialog_size, null);
        builder.setView(view);
        builder.setCancelable(true);
        RelativeLayout highlayout = (RelativeLayout) view.findViewById(R.id.high_layout);
        RelativeLayout smalllayout = (RelativeLayout) view.findViewById(R.id.small_layout);
        TextView sure = (TextView) view.findViewById(R.id.tv_sure);
        final RadioButton radio1 = (RadioButton) view.findViewById(R.id.btn_radio1);
        radio1.setChecked(true);
        final RadioButton radio2 = (RadioButton) view.findViewById(R.id.btn_radio2);
        final AlertDialog dialog = builder.create();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        highlayout.setOnClickListener(v -> {
            radio1.setChecked(true);
            radio2.setChecked(false);
        });

        smalllayout.setOnClickListener(v -> {
            radio1.setChecked(false);
            radio2.setChecked(true);
        });

        sure.setOnClickListener(v -> {
            boolean choicehigh = radio1.isChecked();
            dumpToDownload(activity, filepath, choicehigh);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * The chosen type constant is sent as the amba_type extra and reused as the request code, so
     * the result comes back to the activity under that same type.
     */
    public static void dumpToDownload(final IjkBaseActivity activity, final ArrayList<String> filenames, boolean chioceHigh) {

        int type = chioceHigh ? AmbaDlgOrDeleteActivity.DIALOG_DOWNLOAD_TYPE_HD : AmbaDlgOrDeleteActivity.DIALOG_DOWNLOAD_TYPE_NORMAL;
        Intent intent = new Intent(activity, AmbaDlgOrDeleteActivity.class);

        intent.putExtra("amba_type", type);
        intent.putExtra("amba_list", filenames);

        activity.startActivityForResult(intent, type);
    }

    /**
     * Same launch as dumpToDownload, but the caller supplies the type, which again doubles as the
     * request code.
     */
    public static void dumpToDelete(final IjkBaseActivity activity, final ArrayList<String> filenames, int type) {

        Intent intent = new Intent(activity, AmbaDlgOrDeleteActivity.class);
        intent.putExtra("amba_type", type);
        intent.putExtra("amba_list", filenames);

        activity.startActivityForResult(intent, type);
    }


    /**
     * Sends the number of same-named files as SameFileCount; the result returns under request code
     * 1111.
     */
    public static void showRenameDialog(Activity activity, int count) {
        Intent intent = new Intent(activity, DownloadExceptionActivity.class);
        intent.putExtra("SameFileCount", count);
        activity.startActivityForResult(intent, 1111);
    }


    /**
     * True only in the MEDIA_MOUNTED state; a read-only mount counts as unavailable.
     */
    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Multiplies in long arithmetic, so 1,000,000 available blocks of 4096 bytes give
     * 4,096,000,000 without int overflow. Returns -1 when external storage is not mounted.
     */
    public static long getAvailableExternalMemorySize() {
        long size = -1;
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            size = availableBlocks * blockSize;
        }
        return size;
    }

    /**
     * Same as the available-size calculation but with the total block count, and also -1 when
     * external storage is not mounted.
     */
    public static long getTotalExternalMemorySize() {
        long size = -1;
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            size = totalBlocks * blockSize;
        }
        return size;
    }

    /**
     * Requires strictly more free bytes than downSize. With storage unmounted the size is -1, so
     * any downSize of -1 or more, including 0, returns false.
     */
    public static boolean isEnoughStorage(long downSize){
       return getAvailableExternalMemorySize() > downSize;
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if a preview activity is already in the task, every activity
     * above it is finished so the user returns to it.
     */
    public static void backPreviewActivity(Context context){
        Intent intent = new Intent(context, AmbaPreviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

}
