package com.selnelor.dv.filebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Thumbnail view of the browser grids. The thumbnail cache recycles bitmaps when cells scroll out
 * of sight while a cell may still hold one; such a bitmap is not drawn, so the cell shows its
 * background (the placeholder) until the thumbnail is decoded again.
 */
public class HiImageView extends ImageView {

    public HiImageView(Context context) {
        super(context);
    }

    public HiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && bitmap.isRecycled()) {
                return;
            }
        }
        super.onDraw(canvas);
    }
}
