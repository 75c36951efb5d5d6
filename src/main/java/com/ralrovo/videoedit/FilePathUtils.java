/*
 * Static helpers for the app's local media files and the system gallery. getBaseLocalPath picks
 * the storage root under which loadFfmpegImage, saveBitmapFile and getSaveGpsImagePath all build
 * image/<videoName>. loadFfmpegImage fills that folder with seven 200-pixel-wide frames taken by
 * parallel threads and waits for them. The album helpers build MediaStore rows from a file and
 * insert them; the video helper also streams the file into the new entry through copyFile on
 * Android 10 or later when the app targets it. The album and copy helpers log errors and return
 * false instead of throwing.
 */
package com.ralrovo.videoedit;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

public class FilePathUtils {

    /**
     * External app files folder when storage is mounted, created if missing, else internal app
     * storage; the result is returned as a path string.
     */
    public static String getBaseLocalPath(Context context){
        File path;
        //判断SD卡是否挂载
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            path = context.getExternalFilesDir("");
            if (!path.exists()) {
                //创建目录
                path.mkdirs();
            }
        } else {
            //不能读取外部存储,不能读取SD卡
            path = context.getFilesDir();
        }
        return path.getPath();
    }


    /**
     * Blocks the caller until seven frames, spaced duration/10 ms apart from the start, are
     * written; each is PNG data stored under the name image_<n>.jpg.
     */
    public static void loadFfmpegImage(Context context,String videoPath,String videoName){
        String basepath=getBaseLocalPath(context);
        String saveFilePath="image/"+videoName;
        File file = new File(basepath, saveFilePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(videoPath);

        // 宽度
        int width=Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

        // 高度
        int height=Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        // 方向
        int rotation=Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        long duration= Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A rotation of 90 swaps width and height so they describe the upright frame.
        if(rotation== 90)//竖屏视频交换宽高
        {
            // 转置高度和宽度
            int temp = height;
            height = width;
            width = temp;
        }
        int oneTime= (int) (duration/10.0);
        // The long literal keeps height*200 in long range before dividing; width 1080 and height
        // 1920 give 384000/1080 = 355.
        int hight=(int) (height*200L/width);
        MediaDecoder mediaDecoder=new MediaDecoder(videoPath);


        // One count per thread; await returns only after all seven listeners have saved their
        // frames.
        CountDownLatch countDownLatch=new CountDownLatch(7);
        for (int i=0;i<7;i++) {
            int timeMs=i*oneTime;
            Runnable runnable=new Runnable() {
                @Override
                public void run() {
                    mediaDecoder.decodeFrame(timeMs, 200, hight, new MediaDecoder.OnGetBitmapListener() {
                        @Override
                        public void getBitmap(Bitmap bitmap, long timestamp) {
                            // The index is recovered from the reported timestamp: duration 20000
                            // gives oneTime 2000, and timestamp 6000 gives image_3.jpg.
                            int index= (int) (timestamp/oneTime);
                            saveBitmapFile(context,bitmap,videoName,"image_"+index+".jpg");
                            Log.e("getBitmap","获取成功"+timestamp+"  bitmap  getWidth="+bitmap.getWidth()+"getHeight="+bitmap.getHeight());
                            countDownLatch.countDown();
                        }


                    });
                }
            };

            new Thread(runnable).start();
        }
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
    /**
     * Writes the bitmap as PNG into image/<videoName>, creating the folder if needed; PNG is
     * lossless, so the quality value of 100 has no effect.
     */
    public static  void saveBitmapFile(Context context,Bitmap bitmap, String videoName, String filename){
        String basepath=getBaseLocalPath(context);
        String saveFilePath=basepath+"/image/"+videoName;
        File file=new File(saveFilePath);//将要保存图片的路径
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
            File imageFile=new File(file,filename);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the folder that loadFfmpegImage and saveBitmapFile write into, without creating it.
     */
    public static String getSaveGpsImagePath(Context context,String videoName){
        String basepath=getBaseLocalPath(context);
        return basepath+"/image/"+videoName;
    }

    /**
     * 将视图保存为bitmap
     *
     * @param view
     * @return
     */
    public static  Bitmap viewToBitmap(View view) {
        // Uses the view's current size, so a view not yet measured has zero width or height and
        // createBitmap throws; the view is laid out at the origin before drawing.
        int w = view.getWidth();
        int h = view.getHeight();
        Log.e("22222","width="+w+"   height="+h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        view.layout(0, 0, w, h);
        view.draw(canvas);
        return bmp;
    }

    /***
     * 构建插入系统相册的图片信息
     */
    public static ContentValues getImageContentValues(File paramFile, long paramLong) {
        // Builds the row from raw MediaStore column names, with the one timestamp filling all
        // three date columns; _size uses File.length, which is 0 for a missing file.
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("title", paramFile.getName());
        localContentValues.put("_display_name", paramFile.getName());
        localContentValues.put("mime_type", "image/jpeg");
        localContentValues.put("datetaken", Long.valueOf(paramLong));
        localContentValues.put("date_modified", Long.valueOf(paramLong));
        localContentValues.put("date_added", Long.valueOf(paramLong));
        localContentValues.put("orientation", Integer.valueOf(0));
        localContentValues.put("_data", paramFile.getAbsolutePath());
        localContentValues.put("_size", Long.valueOf(paramFile.length()));
        return localContentValues;
    }

    /**
     * Inserts the row and then broadcasts a scan request for the file URI; returns true once both
     * ran without throwing.
     */
    public static boolean saveImgToSystemAlbum(String filePath, Context context) {
        try {
            ContentResolver localContentResolver = context.getContentResolver();
            ContentValues imageContentValues = getImageContentValues(new File(filePath), System.currentTimeMillis());
            localContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageContentValues);
            Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            Uri localUri = Uri.fromFile(new File(filePath));
            localIntent.setData(localUri);
            context.sendBroadcast(localIntent);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /***
     * 构建插入系统相册的视频信息
     */
    public static ContentValues getVideoContentValues(File paramFile, long paramLong) {
        // Same row as the image helper, but with video/mp4 and no orientation column.
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("title", paramFile.getName());
        localContentValues.put("_display_name", paramFile.getName());
        localContentValues.put("mime_type", "video/mp4");
        localContentValues.put("datetaken", Long.valueOf(paramLong));
        localContentValues.put("date_modified", Long.valueOf(paramLong));
        localContentValues.put("date_added", Long.valueOf(paramLong));
        localContentValues.put("_data", paramFile.getAbsolutePath());
        localContentValues.put("_size", Long.valueOf(paramFile.length()));
        return localContentValues;
    }

    /**
     * 将视频插入系统相册
     * @param filePath
     * @param context
     * @return
     */
    public static boolean saveVideoToSystemAlbum(String filePath, Context context) {
        try {
            ContentResolver localContentResolver = context.getContentResolver();
            ContentValues videoContentValues = getVideoContentValues(new File(filePath), System.currentTimeMillis());
            Uri uri = localContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoContentValues);
            // On Android 10 or later with that target, the new row gets its bytes by copying the
            // file into the URI that insert returned; a failed copy deletes the row and returns
            // false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q){
                boolean copied = false;
                try {
                    copied = copyFile(filePath,context.getContentResolver().openOutputStream(uri));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!copied) {
                    localContentResolver.delete(uri, null, null);
                    return false;
                }
            }
            // The scan broadcast carries the MediaStore URI from insert rather than a file URI.
            Intent i = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri);
            context.sendBroadcast(i);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Returns false without touching out when the source is missing. out is closed once the
     * copy has started, whether or not it completes.
     */
    public static boolean copyFile(String oldPath, OutputStream out) {

        // 文件存在时复制
        InputStream inStream = null;
        try {
            File oldfile =new File(oldPath);
            if (oldfile.exists()) {
                inStream = new FileInputStream(oldPath); //读入原文件
                // Copies in 1444-byte chunks; byteSum is a running total printed after each chunk.
                byte[] buffer = new byte[1444];
                int length;
                int byteSum = 0;
                while ( (length = inStream.read(buffer)) != -1) {
                    byteSum += length;
                    System.out.println(byteSum);
                    out.write(buffer, 0, length);
                }
                // On success both streams are closed here, so the caller must not reuse out.
                inStream.close();
                out.close();
                return true;
            }
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            closeQuietly(inStream);
            closeQuietly(out);
            return false;
        }
    }

    /**
     * A null stream is ignored and a failing close is only logged, so cleanup in copyFile never
     * throws.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
