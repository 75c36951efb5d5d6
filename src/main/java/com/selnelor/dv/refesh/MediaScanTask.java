/*
 * Lists a directory on a background thread, turns matching files into AlbumItemModel entries and
 * hands the list to a registered callback on the main thread. Type 5 takes every entry in the
 * directory, while types 1 to 3 keep images, short videos or HD videos chosen by file-name suffix.
 * A missing or unreadable directory yields null, which is not passed to the callback. Separately,
 * two static fields form a shared refresh flag that one caller raises with refresh() and later
 * callers consume through isRefresh().
 */
package com.selnelor.dv.refesh;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MediaScanTask extends AsyncTask<Void, Void, List<AlbumItemModel>> {

    /**
     * Returns the flag as it was, then counts the call; every second counted call clears the flag
     * and resets the counter. Traced from a zero count: refresh(), then the first call returns
     * true (count 1), the second returns true and clears (count 0), and a third returns false. If
     * the count was already 1, only one call sees true.
     */
    public static boolean isRefresh() {
        boolean isRefresh = sIsRefresh;
        sRefreshCount++;
        if (sRefreshCount >= 2) {
            sIsRefresh = false;
            sRefreshCount = 0;
        }
        return isRefresh;
    }

    public static void refresh() {
        sIsRefresh = true;
    }

    private Context mContext;
    private String mScanDir;
    private int mType;//扫描类型：1 图片，2 视频，3 高清视频，5 目录下全部文件
    private CallBack mCallBack;
    private static boolean sIsRefresh;
    private static int sRefreshCount;

    /**
     * @param context 上下文对象
     * @param dir     需要扫描的文件路径
     * @param type    扫描文件的类型
     */
    public MediaScanTask(Context context, String dir, int type) {
        mContext = context;
        mScanDir = dir;
        mType = type;
    }

    @Override
    protected void onPostExecute(List<AlbumItemModel> albumItemModelList) {
        super.onPostExecute(albumItemModelList);
        // A null list, from a missing or unlistable directory, is dropped silently, and nothing is
        // delivered once release() has cleared the callback.
        if (mCallBack != null && albumItemModelList != null) {
            mCallBack.onScanResultCallback(albumItemModelList);
        }
    }

    @Override
    protected List<AlbumItemModel> doInBackground(Void... voids) {

        Log.d("45613121", "doInBackground:  -------------------   getData    " + mType);
        List<AlbumItemModel> itemModelList = new ArrayList<>();
        if (itemModelList != null && itemModelList.size() != 0) {
            itemModelList.clear();
        }
        // Type 5 takes the full-listing path; every other value goes through the suffix filter,
        // where values outside 1 to 3 keep nothing and give an empty list.
        if (mType == 5) {
            itemModelList = getMediaData2(mScanDir);
        } else {
            Log.d("5656362", "doInBackground:  ---------11111-------------------   " + mType);
            itemModelList = getMediaData(mScanDir, mType);
        }
        return itemModelList;
    }

    private List<AlbumItemModel> getMediaData2(String mScanDir) {
        File f = new File(mScanDir);
        // Returns null rather than an empty list for a missing path, a plain file, an empty
        // directory or a failed listing.
        if (!f.exists() || !f.isDirectory()) {
            return null;
        }
        File[] files = f.listFiles();
        if (files == null || files.length <= 0) {
            return null;
        }
        Log.d("45613121", "getMediaData2:  ----------------   aaaa");
        List<AlbumItemModel> data = new ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            // The stored path is the bare file name with its last four characters cut, meant for a
            // three-letter extension: clip.bin becomes clip, while a short name like abc loses
            // only one character and becomes ab. The date is lastModified in milliseconds, and
            // subdirectories are listed as entries too.
            AlbumItemModel model = new AlbumItemModel(name.substring(0, (name.length() > 4) ? (name.length() - 4) : (name.length() - 1)), file.lastModified(), mType);
            model.setLength(file.length());
            model.setSelect(false);
            model.setNeedShowSelect(false);
            data.add(model);
        }
        return data;
    }


    private boolean isVideo(File f) {
        boolean isVideo = false;
        try {
            String filePath = f.getAbsolutePath().toLowerCase();
            if (filePath.endsWith("MP4") || filePath.endsWith("mp4")) {
                isVideo = true;
            }
        } catch (Exception e) {

        }
        return isVideo;
    }

    private boolean isImage(File f) {
        boolean isImage = false;
        try {
            String filePath = f.getAbsolutePath().toLowerCase();
            if (filePath.endsWith("jpg") || filePath.endsWith("png") || filePath.endsWith("dng")) {
                isImage = true;
            }
        } catch (Exception e) {

        }
        return isImage;
    }

    private boolean isHDVideo(File f) {
        boolean isHDVideo = false;
        try {
            String filePath = f.getAbsolutePath().toLowerCase();
            if (filePath.endsWith("s.MP4")) {
                isHDVideo = true;
            }
        } catch (Exception e) {

        }
        return isHDVideo;
    }

    /**
     * Returns null when the directory is missing, or when list() fails on an existing
     * directory.
     */
    private List<AlbumItemModel> getMediaData(String scanDir, int mType) {
        // Locks on this task instance, so it only serializes calls on the same task, not across
        // tasks scanning the same directory.
        synchronized (this) {
            List<AlbumItemModel> listMedia = new ArrayList<>();
            AlbumItemModel model;//定义获取的媒体内容 数据

            File outputDir = new File(scanDir);
            if (outputDir.exists() && outputDir.isDirectory()) {
                String[] ls = outputDir.list();
                if (ls == null) {
                    return null;
                }
                for (String s : ls) {
                    String filePath;
                    // Joins directory and name with exactly one slash, so both /dcim and /dcim/
                    // with a.jpg give /dcim/a.jpg.
                    if (scanDir.endsWith("/")) {
                        filePath = scanDir + s;
                    } else {
                        filePath = scanDir + "/" + s;
                    }
                    File file = new File(filePath);
                    if (!file.exists()) {
                        continue;
                    }
                    // Milliseconds are cut to whole seconds, e.g. 12,345 ms becomes 12.
                    long lastModified = file.lastModified() / 1000;
                    if (mType == AlbumItemModel.TYPE_IMAGE) {
                        // Suffix tests use the lowercased name, so IMG.JPG counts as an image.
                        if (s.toLowerCase().endsWith(".jpg") | s.toLowerCase().endsWith(".png") | s.toLowerCase().endsWith(".dng")) {
                            // 拿到判定为图片的文件路径，往 AlbumItemModel 类型的数据中添加内容
                            model = new AlbumItemModel(file.getAbsolutePath(), lastModified, mType);
                        } else {
                            model = null;
                        }
                    } else if (mType == AlbumItemModel.TYPE_VIDEO) {
                        // Short videos are names ending in s.mp4 in any case; HD videos below are
                        // any other .mp4 name, so clip.mp4 is HD while clips.mp4 is a short video,
                        // and each .mp4 file falls in exactly one of the two.
                        if (s.toLowerCase().endsWith("s.mp4")) {
                            model = new AlbumItemModel(file.getAbsolutePath(), lastModified, mType);
                        } else {
                            model = null;
                        }
                    } else if (mType == AlbumItemModel.TYPE_HD_VIDEO) {
                        if (s.toLowerCase().endsWith(".mp4") & !s.toLowerCase().endsWith("s.mp4")) {
                            model = new AlbumItemModel(file.getAbsolutePath(), lastModified, mType);
                        } else {
                            model = null;
                        }
                    } else {
                        model = null;
                    }
                    if (model != null) {
                        // Every scanned entry starts unselected with its selection box hidden.
                        model.setSelect(false);
                        model.setNeedShowSelect(false);
                        listMedia.add(model);
                    }
                }
            } else {
                return null;
            }

            return listMedia;
        }
    }


    private List<AlbumItemModel> getMediaData(Context context, String dir, int type) {
        Uri external = type == AlbumItemModel.TYPE_IMAGE ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        List<AlbumItemModel> mediaList = null;
        Cursor cursor = null;// 返回一个Cursor对象
        AlbumItemModel model;//定义获取的媒体内容 数据
        try {
            cursor = context.getContentResolver().query(external,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED}, MediaStore.Images.Media.DATA + " LIKE ?",
                    new String[]{dir + "%"}, MediaStore.Images.Media.DATE_ADDED + " desc");
            if (cursor == null) {
                return mediaList;
            }
            mediaList = new ArrayList<>();
            // 开始循环查询 将数据添加至 AlbumItemModel 类型的数据中
            while (cursor.moveToNext()) {
                //获取DATA字段数据 就是需要的文件地址
                String imgPath = cursor.getString(0);
                Log.d("1231546456", "getMediaData:  ---------------------   " + imgPath);
                if (!FileUtils.isFileExist(imgPath)) {
                    continue;
                }
                long date = cursor.getLong(1);
                if (type == AlbumItemModel.TYPE_HD_VIDEO) {
                    if (imgPath.endsWith("s.MP4")) {
                        model = null;
                    } else {
                        model = new AlbumItemModel(imgPath, date, type);
                    }
                } else if (type == AlbumItemModel.TYPE_VIDEO) {
                    if (imgPath.endsWith("s.MP4")) {
                        model = new AlbumItemModel(imgPath, date, type);
                    } else {
                        model = null;
                    }
                } else {
                    Log.d("1231546456", "getMediaData:  ---------------------   " + imgPath);
                    model = new AlbumItemModel(imgPath, date, type);
                }

                if (model != null) {
                    model.setSelect(false);
                    model.setNeedShowSelect(false);
                    mediaList.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {//释放游标
                cursor.close();
            }
        }
        return mediaList;
    }

    /**
     * Clears the callback before cancelling so a result arriving later is not delivered;
     * cancel(true) also lets the worker thread be interrupted.
     */
    public void release() {
        mCallBack = null;
        cancel(true);
    }

    public void setResultCallback(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Receives the scan result on the main thread, from onPostExecute, and only when the list is
     * non-null.
     */
    public interface CallBack {
        void onScanResultCallback(List<AlbumItemModel> list);
    }
}
