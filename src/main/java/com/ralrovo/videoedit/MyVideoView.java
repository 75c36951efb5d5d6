package com.ralrovo.videoedit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The editor's preview. It takes exactly the size its layout params give (CutActivity sizes it
 * to the video's aspect ratio) instead of VideoView's own fitting, so the preview box and the
 * picture match.
 */
public class MyVideoView extends VideoView {

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
