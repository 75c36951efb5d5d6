// Stand-in for uCrop's GestureCropImageView (com.yalantis.ucrop, not served by the registry): shows
// the image fitted into the view and crops the source file for real, with only the members the app
// calls. The image itself does not move: the app switches rotation and pinch-scaling off, and the
// stand-in has no such gestures (the flags are kept but not acted on).
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Draws the image centred and scaled to fit. The crop rectangle is kept in view pixels
 * ({@link #setCropRect(RectF)}); {@link #cropAndSaveImage} turns it into source pixels, cuts that
 * part out of the full-resolution source and writes it to the output Uri on a worker thread.
 */
public class GestureCropImageView extends View {

    /** Longest side of the bitmap kept for display; the crop itself reads the full source. */
    private static final int MAX_DISPLAY_SIZE = 2048;

    interface CropBoundsChangeListener {
        void onImageBoundsChanged(RectF imageBounds);

        void onTargetAspectRatioChanged(float aspectRatio);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mImageRect = new RectF();
    private final RectF mCropRect = new RectF();

    private Bitmap mBitmap;
    /** Source pixels per display-bitmap pixel. */
    private int mSampleSize = 1;
    /** View pixels per display-bitmap pixel. */
    private float mDisplayScale;
    private Uri mInputUri;
    private Uri mOutputUri;
    private boolean mRotateEnabled = true;
    private boolean mScaleEnabled = true;
    private float mTargetAspectRatio;
    private CropBoundsChangeListener mBoundsListener;

    public GestureCropImageView(Context context) {
        super(context);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setCropBoundsChangeListener(CropBoundsChangeListener listener) {
        mBoundsListener = listener;
    }

    /**
     * Loads the image to crop and remembers where the result goes.
     *
     * @throws IOException when the input cannot be read or decoded
     */
    public void setImageUri(Uri inputUri, Uri outputUri) throws IOException {
        mInputUri = inputUri;
        mOutputUri = outputUri;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = openInput(inputUri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int sampleSize = 1;
        while (bounds.outWidth / sampleSize > MAX_DISPLAY_SIZE || bounds.outHeight / sampleSize > MAX_DISPLAY_SIZE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        try (InputStream in = openInput(inputUri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("cannot decode " + inputUri);
        }
        mBitmap = bitmap;
        // The real factor, in case the decoder sampled differently from what was asked.
        mSampleSize = bounds.outWidth > 0 ? Math.max(1, Math.round(bounds.outWidth / (float) bitmap.getWidth())) : sampleSize;
        updateImageRect();
        invalidate();
    }

    private InputStream openInput(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return new FileOutputStream(file);
        }
        OutputStream out = getContext().getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("cannot write " + uri);
        }
        return out;
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        mRotateEnabled = rotateEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        mScaleEnabled = scaleEnabled;
    }

    /**
     * @param targetAspectRatio width / height of the crop frame; 0 leaves it free
     */
    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        if (mBoundsListener != null) {
            mBoundsListener.onTargetAspectRatioChanged(targetAspectRatio);
        }
    }

    /**
     * Keeps the crop rectangle on the image: a rectangle reaching past the image is cut to it, and
     * with no rectangle yet the whole image is taken.
     */
    public void setImageToWrapCropBounds() {
        if (mImageRect.isEmpty()) {
            return;
        }
        if (mCropRect.isEmpty() || !mCropRect.intersect(mImageRect)) {
            mCropRect.set(mImageRect);
        }
    }

    public void setCropRect(RectF cropRect) {
        mCropRect.set(cropRect);
        setImageToWrapCropBounds();
    }

    /**
     * @return view pixels per source-image pixel (1 before the image is laid out)
     */
    public float getCurrentScale() {
        return mDisplayScale > 0 ? mDisplayScale / mSampleSize : 1f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageRect();
    }

    private void updateImageRect() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mBitmap == null || width <= 0 || height <= 0) {
            return;
        }
        mDisplayScale = Math.min(width / (float) mBitmap.getWidth(), height / (float) mBitmap.getHeight());
        float drawnWidth = mBitmap.getWidth() * mDisplayScale;
        float drawnHeight = mBitmap.getHeight() * mDisplayScale;
        float left = getPaddingLeft() + (width - drawnWidth) / 2;
        float top = getPaddingTop() + (height - drawnHeight) / 2;
        mImageRect.set(left, top, left + drawnWidth, top + drawnHeight);
        mDrawMatrix.reset();
        mDrawMatrix.postScale(mDisplayScale, mDisplayScale);
        mDrawMatrix.postTranslate(left, top);
        mCropRect.setEmpty();
        setImageToWrapCropBounds();
        if (mBoundsListener != null) {
            mBoundsListener.onImageBoundsChanged(new RectF(mImageRect));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, mDrawMatrix, mBitmapPaint);
        }
    }

    /**
     * Cuts the crop rectangle out of the source image and writes it to the output Uri given to
     * {@link #setImageUri}. The callback runs on the main thread.
     */
    public void cropAndSaveImage(final Bitmap.CompressFormat format, final int quality, final BitmapCropCallback callback) {
        if (mInputUri == null || mOutputUri == null || mBitmap == null || mImageRect.isEmpty()) {
            deliverFailure(callback, new IllegalStateException("no image to crop"));
            return;
        }
        setImageToWrapCropBounds();
        final float scale = getCurrentScale();
        // Crop rectangle in source pixels.
        final int left = Math.max(0, Math.round((mCropRect.left - mImageRect.left) / scale));
        final int top = Math.max(0, Math.round((mCropRect.top - mImageRect.top) / scale));
        final int width = Math.round(mCropRect.width() / scale);
        final int height = Math.round(mCropRect.height() / scale);
        final Uri inputUri = mInputUri;
        final Uri outputUri = mOutputUri;
        final Bitmap displayBitmap = mBitmap;
        final int sampleSize = mSampleSize;
        new Thread("ucrop-crop") {
            @Override
            public void run() {
                Bitmap source = null;
                Bitmap cropped = null;
                int sourceScale = 1;
                try {
                    try (InputStream in = openInput(inputUri)) {
                        source = BitmapFactory.decodeStream(in, null, null);
                    } catch (OutOfMemoryError e) {
                        source = null;
                    }
                    if (source == null) {
                        // Falls back to the smaller display copy.
                        source = displayBitmap;
                        sourceScale = sampleSize;
                    }
                    int x = Math.min(left / sourceScale, source.getWidth() - 1);
                    int y = Math.min(top / sourceScale, source.getHeight() - 1);
                    int w = Math.max(1, Math.min(width / sourceScale, source.getWidth() - x));
                    int h = Math.max(1, Math.min(height / sourceScale, source.getHeight() - y));
                    cropped = Bitmap.createBitmap(source, x, y, w, h);
                    try (OutputStream out = openOutput(outputUri)) {
                        if (!cropped.compress(format, quality, out)) {
                            throw new IOException("cannot encode the cropped image");
                        }
                    }
                    final int offsetX = x * sourceScale;
                    final int offsetY = y * sourceScale;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBitmapCropped(outputUri, offsetX, offsetY);
                        }
                    });
                } catch (Exception e) {
                    deliverFailure(callback, e);
                } finally {
                    if (cropped != null && cropped != source && cropped != displayBitmap) {
                        cropped.recycle();
                    }
                    if (source != null && source != displayBitmap) {
                        source.recycle();
                    }
                }
            }
        }.start();
    }

    private void deliverFailure(final BitmapCropCallback callback, final Throwable t) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCropFailure(t);
            }
        });
    }
}
