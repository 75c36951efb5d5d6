/*
 * A 4:3 AppCompatImageView whose height is always derived from the width it is offered, carrying
 * one extra string, originalPath, which callers set and read back and which the view itself does
 * not use.
 */
package com.ralrovo.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class PlaybackImageView extends AppCompatImageView {
    private String originalPath;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public PlaybackImageView(@NonNull Context context) {
        super(context);
    }

    public PlaybackImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaybackImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is exactly 3/4 of the width's size (4:3)
        int height = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 3 / 4, MeasureSpec.EXACTLY);
        // Example: a width size of 800 px gives an EXACTLY height of 600, and 801 also gives 600
        // because integer division drops the fraction; the parent's own height spec is ignored.
        super.onMeasure(widthMeasureSpec, height);
    }
}
