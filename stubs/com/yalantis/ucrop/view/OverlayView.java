// Stand-in for uCrop's OverlayView (com.yalantis.ucrop, not served by the registry): the crop frame
// drawn over the image, dimming what lies outside it; with freestyle cropping on, its corners can be
// dragged to resize it and its inside dragged to move it. Only the members the app calls.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yalantis.ucrop.callback.OverlayViewChangeListener;

/**
 * The crop frame is kept inside the image's drawn area (given by UCropView), or inside the view
 * while there is no image. Every change of the frame is reported to the
 * {@link OverlayViewChangeListener} in view pixels.
 */
public class OverlayView extends View {

    private static final int NONE = -1;
    private static final int MOVE = 4;

    private final RectF mCropViewRect = new RectF();
    private final RectF mImageBounds = new RectF();
    private final Paint mDimPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTouchThreshold;
    private final float mMinSize;
    private final float mCornerLength;

    private boolean mShowCropFrame = true;
    private boolean mShowCropGrid = true;
    private boolean mFreestyleCropEnabled;
    private float mTargetAspectRatio;
    private OverlayViewChangeListener mListener;

    private int mDragTarget = NONE;
    private float mLastX;
    private float mLastY;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchThreshold = 24 * density;
        mMinSize = 2 * mTouchThreshold;
        mCornerLength = 16 * density;
        mDimPaint.setColor(0x8C000000);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(Math.max(1, density));
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setColor(0x80FFFFFF);
        mGridPaint.setStrokeWidth(Math.max(1, density / 2));
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setColor(Color.WHITE);
        mCornerPaint.setStrokeWidth(3 * density);
    }

    public void setShowCropFrame(boolean show) {
        mShowCropFrame = show;
        invalidate();
    }

    public void setShowCropGrid(boolean show) {
        mShowCropGrid = show;
        invalidate();
    }

    public void setFreestyleCropEnabled(boolean enabled) {
        mFreestyleCropEnabled = enabled;
    }

    public void setOverlayViewChangeListener(OverlayViewChangeListener listener) {
        mListener = listener;
    }

    void setImageBounds(RectF imageBounds) {
        mImageBounds.set(imageBounds);
        setupCropBounds();
    }

    void setTargetAspectRatio(float aspectRatio) {
        mTargetAspectRatio = aspectRatio;
        setupCropBounds();
    }

    /**
     * Frames the crop inside the image's drawn area once UCropView has supplied it, and falls back
     * to the padded view only before that. uCrop's own overlay always sizes the frame from the
     * padded view and moves or scales the image to fill it.
     */
    private RectF allowedBounds() {
        if (!mImageBounds.isEmpty()) {
            return mImageBounds;
        }
        return new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
    }

    /**
     * Puts the frame back to its starting place: the whole image, or with a target aspect ratio
     * the largest centred frame of that ratio.
     */
    public void setupCropBounds() {
        RectF bounds = allowedBounds();
        if (bounds.isEmpty()) {
            return;
        }
        if (mTargetAspectRatio > 0) {
            float width = bounds.width();
            float height = width / mTargetAspectRatio;
            if (height > bounds.height()) {
                height = bounds.height();
                width = height * mTargetAspectRatio;
            }
            float left = bounds.centerX() - width / 2;
            float top = bounds.centerY() - height / 2;
            mCropViewRect.set(left, top, left + width, top + height);
        } else {
            mCropViewRect.set(bounds);
        }
        invalidate();
        notifyCropRect();
    }

    private void notifyCropRect() {
        if (mListener != null) {
            mListener.onCropRectUpdated(new RectF(mCropViewRect));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mImageBounds.isEmpty()) {
            setupCropBounds();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCropViewRect.isEmpty()) {
            return;
        }
        RectF r = mCropViewRect;
        canvas.drawRect(0, 0, getWidth(), r.top, mDimPaint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), mDimPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, mDimPaint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, mDimPaint);
        if (mShowCropGrid) {
            for (int i = 1; i < 3; i++) {
                float x = r.left + r.width() * i / 3;
                float y = r.top + r.height() * i / 3;
                canvas.drawLine(x, r.top, x, r.bottom, mGridPaint);
                canvas.drawLine(r.left, y, r.right, y, mGridPaint);
            }
        }
        if (mShowCropFrame) {
            canvas.drawRect(r, mFramePaint);
            if (mFreestyleCropEnabled) {
                drawCorner(canvas, r.left, r.top, 1, 1);
                drawCorner(canvas, r.right, r.top, -1, 1);
                drawCorner(canvas, r.right, r.bottom, -1, -1);
                drawCorner(canvas, r.left, r.bottom, 1, -1);
            }
        }
    }

    private void drawCorner(Canvas canvas, float x, float y, int dx, int dy) {
        canvas.drawLine(x, y, x + dx * mCornerLength, y, mCornerPaint);
        canvas.drawLine(x, y, x, y + dy * mCornerLength, mCornerPaint);
    }

    /**
     * @return 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, MOVE inside, NONE elsewhere
     */
    private int findTarget(float x, float y) {
        float[][] corners = {
                {mCropViewRect.left, mCropViewRect.top},
                {mCropViewRect.right, mCropViewRect.top},
                {mCropViewRect.right, mCropViewRect.bottom},
                {mCropViewRect.left, mCropViewRect.bottom}};
        int nearest = NONE;
        double nearestDistance = mTouchThreshold;
        for (int i = 0; i < corners.length; i++) {
            double distance = Math.hypot(x - corners[i][0], y - corners[i][1]);
            if (distance <= nearestDistance) {
                nearest = i;
                nearestDistance = distance;
            }
        }
        if (nearest != NONE) {
            return nearest;
        }
        return mCropViewRect.contains(x, y) ? MOVE : NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mFreestyleCropEnabled || mCropViewRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragTarget = findTarget(x, y);
                mLastX = x;
                mLastY = y;
                return mDragTarget != NONE;
            case MotionEvent.ACTION_MOVE:
                if (mDragTarget == NONE) {
                    return false;
                }
                if (mDragTarget == MOVE) {
                    moveFrame(x - mLastX, y - mLastY);
                } else {
                    dragCorner(mDragTarget, x, y);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                notifyCropRect();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = mDragTarget != NONE;
                mDragTarget = NONE;
                return handled;
            default:
                return mDragTarget != NONE;
        }
    }

    private void moveFrame(float dx, float dy) {
        RectF bounds = allowedBounds();
        dx = Math.max(bounds.left - mCropViewRect.left, Math.min(dx, bounds.right - mCropViewRect.right));
        dy = Math.max(bounds.top - mCropViewRect.top, Math.min(dy, bounds.bottom - mCropViewRect.bottom));
        mCropViewRect.offset(dx, dy);
    }

    private void dragCorner(int corner, float x, float y) {
        RectF bounds = allowedBounds();
        x = Math.max(bounds.left, Math.min(x, bounds.right));
        y = Math.max(bounds.top, Math.min(y, bounds.bottom));
        RectF r = mCropViewRect;
        float minWidth = Math.min(mMinSize, bounds.width());
        float minHeight = Math.min(mMinSize, bounds.height());
        if (corner == 0 || corner == 3) {
            r.left = Math.min(x, r.right - minWidth);
        } else {
            r.right = Math.max(x, r.left + minWidth);
        }
        if (corner == 0 || corner == 1) {
            r.top = Math.min(y, r.bottom - minHeight);
        } else {
            r.bottom = Math.max(y, r.top + minHeight);
        }
        if (mTargetAspectRatio > 0) {
            // Keeps the ratio by following the width, anchored at the opposite corner.
            float height = r.width() / mTargetAspectRatio;
            if (corner == 0 || corner == 1) {
                r.top = Math.max(bounds.top, r.bottom - height);
            } else {
                r.bottom = Math.min(bounds.bottom, r.top + height);
            }
        }
    }
}
