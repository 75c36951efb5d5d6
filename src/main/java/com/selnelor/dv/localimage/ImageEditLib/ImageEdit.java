/*
 * Runs rotation and color-filter edits on background tasks and reports the output file path back
 * on the main thread. Each kind of edit writes to one fixed cache file, so a new rotation
 * overwrites the previous rotation output and a new filter overwrites the previous filter output.
 * The progress listener is told when each task starts and when it finishes. release clears the
 * cache and sets a flag that stops later results from reaching their callbacks.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageEdit {

    private String mRotationPath;
    private String mColorFilterPath;
    private ImageEditProgressListener mListener;
    /**
     * Set by release and checked in onPostExecute, so results that arrive afterwards are dropped.
     */
    private boolean release;

    //--------------------------------------------------------------------
    // Construction
    //--------------------------------------------------------------------

    public ImageEdit(Context context, ImageEditProgressListener listener) {
        mRotationPath = ImageEditFactory.getCachePath(context, "rotation.jpg");
        mColorFilterPath = ImageEditFactory.getCachePath(context, "colorFilter.jpg");
        mListener = listener;
    }

    //--------------------------------------------------------------------
    // Implementation
    //--------------------------------------------------------------------

    public void setColorFilter(final String inPath, final float[] src, final CallBack callBack) {
        // A null or empty filter needs no work: the input path is returned at once on the calling
        // thread, without start or finish events.
        if (src == null || src.length == 0) {
            if (callBack != null) {
                callBack.imageEditResult(inPath);
            }
            return;
        }
        if (mListener != null) {
            mListener.onStartEdit();
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Reads inPath and writes the fixed filter file; a false result is reported to the
                // callback as null.
                boolean result = ImageEditFactory.setColorFilter(inPath, mColorFilterPath, src);
                return result ? mColorFilterPath : null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Runs on the main thread. After release the result is discarded, and the finish
                // event is skipped because release also cleared the listener.
                if (callBack != null && !release) {
                    callBack.imageEditResult(result);
                }
                if (mListener != null) {
                    mListener.onFinishEdit();
                }
            }
        }.execute();
    }

    public void rotationImage(final String inPath, final float angle, final CallBack callBack) {
        if (mListener != null) {
            mListener.onStartEdit();
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // A failed rotation reaches the callback as null.
                return rotateImageToFile(inPath, mRotationPath, angle) ? mRotationPath : null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (callBack != null && !release) {
                    callBack.imageEditResult(result);
                }
                if (mListener != null) {
                    mListener.onFinishEdit();
                }
            }
        }.execute();
    }

    private boolean rotateImageToFile(String inPath, String outPath, float angle) {
        Bitmap bitmap = null;
        Bitmap temp = null;
        boolean result = false;
        FileOutputStream out = null;
        try {
            // The whole source is decoded before the output stream opens, so inPath may be the
            // rotation file itself. A decode that returns null fails on getWidth, is caught, and
            // gives false.
            bitmap = BitmapFactory.decodeFile(inPath);
            Matrix matrix = new Matrix();
            // Rotation is about the centre, and createBitmap sizes the result to the rotated
            // bounds, so a 90-degree turn of a 400×300 image gives 300×400.
            matrix.postRotate(angle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            out = new FileOutputStream(outPath);
            boolean compressed = temp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // Setting out to null marks the stream as closed, so the finally block does not close
            // it a second time.
            out = null;
            // Success is judged by compression succeeding and the output file being non-empty.
            result = compressed && new File(outPath).length() > 0;
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {

        } finally {
            // Both bitmaps are recycled on success and on failure.
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (temp != null) {
                temp.recycle();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Clears the cache and stops callbacks from any task still running; the owner calls this when
     * it is destroyed.
     */
    public void release(Context context) {
        ImageEditFactory.clearCache(context);
        release = true;
        mListener = null;
    }

    //--------------------------------------------------------------------
    // API
    //--------------------------------------------------------------------

    public interface CallBack {
        void imageEditResult(String resultImagePath);
    }

    public interface ImageEditProgressListener {
        void onStartEdit();

        void onFinishEdit();
    }
}
