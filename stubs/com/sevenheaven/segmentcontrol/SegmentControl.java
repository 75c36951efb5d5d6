// Stand-in for the SegmentControl widget library (com.sevenheaven.segmentcontrol), which the
// registry does not serve: a horizontal segmented selector drawn on a canvas, with only the members
// the app calls (setText, setSelectedIndex, the click listener).
package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Segments of equal width side by side in a rounded frame; the selected one is filled. A tap on a
 * segment selects it and reports its index to the listener; {@link #setSelectedIndex(int)} selects
 * without reporting.
 */
public class SegmentControl extends View {

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private static final int DEFAULT_COLOR = 0xFF1E88E5;

    private String[] mTexts = new String[0];
    private int mSelectedIndex = 0;
    private int mPressedIndex = -1;
    private OnSegmentControlClickListener mListener;

    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mPath = new Path();
    private final float mCornerRadius;
    private final float mTextPadding;
    private final int mColor = DEFAULT_COLOR;

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Here the AttributeSet is passed only to the View superclass, so the segment texts come only
     * from setText and everything is drawn in the one fixed DEFAULT_COLOR, unlike the library,
     * which also reads its texts, colors and sizes from XML attributes.
     */
    public SegmentControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mCornerRadius = 4 * density;
        mTextPadding = 12 * density;
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(Math.max(1, density));
        mFillPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        mFramePaint.setColor(mColor);
        mFillPaint.setColor(mColor);
        setClickable(true);
    }

    public void setText(String... texts) {
        mTexts = texts == null ? new String[0] : texts;
        if (mSelectedIndex >= mTexts.length) {
            mSelectedIndex = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        invalidate();
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String text : mTexts) {
            widest = Math.max(widest, mTextPaint.measureText(text == null ? "" : text));
        }
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        int wantedWidth = (int) ((widest + 2 * mTextPadding) * Math.max(1, mTexts.length))
                + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) (metrics.descent - metrics.ascent + mTextPadding)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    private float segmentWidth() {
        int count = Math.max(1, mTexts.length);
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
    }

    private int indexAt(float x, float y) {
        if (mTexts.length == 0 || y < 0 || y > getHeight()) {
            return -1;
        }
        int index = (int) ((x - getPaddingLeft()) / segmentWidth());
        return index >= 0 && index < mTexts.length ? index : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float half = mFramePaint.getStrokeWidth() / 2;
        float width = segmentWidth();
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float baseline = (top + bottom) / 2 - (metrics.ascent + metrics.descent) / 2;

        for (int i = 0; i < mTexts.length; i++) {
            float segmentLeft = left + i * width;
            if (i == mSelectedIndex || i == mPressedIndex) {
                mFillPaint.setAlpha(i == mSelectedIndex ? 255 : 64);
                mRect.set(segmentLeft + half, top + half, segmentLeft + width - half, bottom - half);
                float[] radii = new float[8];
                if (i == 0) {
                    radii[0] = radii[1] = radii[6] = radii[7] = mCornerRadius;
                }
                if (i == mTexts.length - 1) {
                    radii[2] = radii[3] = radii[4] = radii[5] = mCornerRadius;
                }
                mPath.reset();
                mPath.addRoundRect(mRect, radii, Path.Direction.CW);
                canvas.drawPath(mPath, mFillPaint);
            }
            mTextPaint.setColor(i == mSelectedIndex ? Color.WHITE : mColor);
            canvas.drawText(mTexts[i] == null ? "" : mTexts[i], segmentLeft + width / 2, baseline, mTextPaint);
            if (i > 0) {
                canvas.drawLine(segmentLeft, top, segmentLeft, bottom, mFramePaint);
            }
        }
        mRect.set(left + half, top + half, right - half, bottom - half);
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPressedIndex = indexAt(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (indexAt(event.getX(), event.getY()) != mPressedIndex) {
                    mPressedIndex = -1;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                int index = indexAt(event.getX(), event.getY());
                boolean tapped = index >= 0 && index == mPressedIndex;
                mPressedIndex = -1;
                if (tapped) {
                    mSelectedIndex = index;
                    performClick();
                    if (mListener != null) {
                        mListener.onSegmentControlClick(index);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPressedIndex = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
