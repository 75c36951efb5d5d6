/*
 * Builds small preview thumbnails, one per color filter, off the main thread. The constructor
 * creates or empties a cache folder. doInBackground decodes the image once into a 100×100
 * thumbnail, applies each list entry's filter to it, writes each result as a JPEG in that folder
 * and publishes each file path in turn. onProgressUpdate runs on the main thread and hands each
 * path to the callback with a running counter, so the nth published path belongs to the nth list
 * entry.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;

public class ColorFilterPreviewTask extends AsyncTask<List<ImageEditObj>, String, Void> {

    private String mImagePath;
    private Callback mCallback;
    private final String mCacheDir;
    /**
     * Counts published previews. Each entry publishes exactly once, even when its preview fails
     * and the path is null, so the counter passed with a path equals that filter's index in the
     * list.
     */
    private int count;

    //--------------------------------------------------------------------
    // Construction
    //--------------------------------------------------------------------

    public ColorFilterPreviewTask(Context context, String imagePath, Callback callback) {
        mImagePath = imagePath;
        mCallback = callback;
        // Emptying the folder here removes previews left by any earlier task, so each run starts
        // clean; only files directly inside the folder are deleted.
        File cacheDir = new File(context.getExternalCacheDir(), "filterPreviewImages");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        } else {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
        mCacheDir = cacheDir.getAbsolutePath();
    }

    //--------------------------------------------------------------------
    // Implementation
    //--------------------------------------------------------------------

    @Override
    protected Void doInBackground(List<ImageEditObj>... imageEditObjs) {
        // Only the first list passed to execute is processed; with no argument the task does
        // nothing.
        if (imageEditObjs.length == 0) return null;
        Bitmap bitmap = getSampleBitmap(mImagePath);
        // If decoding fails, nothing is published and the callback is never called.
        if (bitmap == null) return null;
        for (ImageEditObj effect : imageEditObjs[0]) {
            publishProgress(getColorFilterPreviewImage(bitmap, effect.getFilter()));
        }
        // The shared thumbnail is recycled only after every filter has been rendered from it.
        bitmap.recycle();
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (mCallback != null) {
            // count++ hands out positions 0, 1, 2 and so on in publish order.
            mCallback.onPreviewImageCallback(count++, values[0]);
        }
    }

    private Bitmap getSampleBitmap(String imagePath) {
        Bitmap sampleBitmap = null;
        Bitmap result = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Each side is halved on decode, so 4000×3000 becomes 2000×1500, before the centre
            // crop scaled to 100×100.
            options.inSampleSize = 2;
            sampleBitmap = BitmapFactory.decodeFile(imagePath, options);
            result = ThumbnailUtils.extractThumbnail(sampleBitmap, 100, 100);
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {

        } finally {
            if (sampleBitmap != null) {
                sampleBitmap.recycle();
            }
        }
        return result;
    }

    private String getColorFilterPreviewImage(Bitmap bitmap, float[] effect) {
        Bitmap temp = null;
        try {
            // A null filter writes the unfiltered thumbnail itself.
            temp = effect == null ? bitmap : ImageEditFactory.setColorFilter(bitmap, effect);
            if (temp == null) return null;
            // The name is a random UUID with its dashes removed, 32 hex characters, so previews in
            // the shared folder do not clash.
            String path = mCacheDir + File.separator + UUID.randomUUID().toString().replace("-", "") + ".j";
            FileOutputStream out = new FileOutputStream(path);
            try {
                temp.compress(Bitmap.CompressFormat.JPEG, 70, out);
            } finally {
                // The stream is closed even when compress throws; any failure makes the method
                // return null.
                out.close();
            }
            return path;
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {

        }
        return null;
    }

    //--------------------------------------------------------------------
    // API
    //--------------------------------------------------------------------

    public interface Callback {
        void onPreviewImageCallback(int position, String previewImagePath);
    }
}
