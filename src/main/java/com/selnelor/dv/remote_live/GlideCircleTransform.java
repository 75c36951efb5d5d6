/*
 * Glide bitmap transformation that cuts the largest centred square from the source and paints it
 * as a circle through a clamped shader onto a pooled bitmap. Equality, hash code and the
 * disk-cache key all come from one constant id, so Glide treats every instance as the same
 * transformation and can reuse results it cached earlier.
 */
package com.selnelor.dv.remote_live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that crops an image to a centred circle (round avatars).
 */
public class GlideCircleTransform extends BitmapTransformation {
    private static final String ID = "com.selnelor.dv.remote_live.GlideCircleTransform";
    private static final byte[] ID_BYTES = ID.getBytes(StandardCharsets.UTF_8);

    public GlideCircleTransform(Context context) {
        super();
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The square's side is the shorter edge; for example, a 400x300 source gives size 300, x =
        // 50 and y = 0, so the middle 300 columns are kept.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The radius is half the side and the centre is (radius, radius), so the circle touches
        // all four edges of the size x size result.
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        // The transformation has no parameters, so any two instances are equal; this must stay
        // consistent with hashCode and updateDiskCacheKey, which both use ID.
        return other instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
