/*
 * Turns horizontal drags into a clamped time range and draws it. A touch-down picks the nearer
 * thumb within reach and keeps it in pressedThumb, which the following move and up events share.
 * Each event converts x with xToValue, clamps it against the other thumb with clampMin or
 * clampMax, and redraws. onDraw maps both values back with valueToX, the inverse mapping, and the
 * programmatic setters use the same clamps, so each is limited by the other thumb's current value.
 */
package com.ralrovo.videoedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A range bar over a time span [absoluteMin, absoluteMax] (ms) with two thumbs that stay at least
 * min_cut_time apart. The track runs from 15 dp to width - 15 dp, so value v sits at
 * 15 dp + (v - absoluteMin) * track / span, which the editors' position markers rely on.
 * The listener hears the thumb's press (ACTION_DOWN), moves (ACTION_MOVE, when notifying while
 * dragging) and release (ACTION_UP), with which thumb is held.
 */
public class RangeSeekBar extends View {

    public enum Thumb {
        MIN, MAX
    }

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isMin, Thumb pressedThumb);
    }

    private static final int TRACK_PADDING_DP = 15;
    private static final int THUMB_WIDTH_DP = 12;
    private static final int DEFAULT_HEIGHT_DP = 50;
    /**
     * A touch farther than this from both thumbs grabs neither.
     */
    private static final int TOUCH_RADIUS_DP = 24;

    private final long absoluteMinValue;
    private final long absoluteMaxValue;
    private long selectedMinValue;
    private long selectedMaxValue;
    private long min_cut_time;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener listener;
    private Thumb pressedThumb;

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final RectF rect = new RectF();
    private final float density;

    public RangeSeekBar(Context context, long absoluteMinValue, long absoluteMaxValue) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        // Max is raised to min if given lower, so the span is never negative; an empty span draws
        // both thumbs at the track's left end.
        this.absoluteMaxValue = Math.max(absoluteMinValue, absoluteMaxValue);
        this.selectedMinValue = this.absoluteMinValue;
        this.selectedMaxValue = this.absoluteMaxValue;
        density = context.getResources().getDisplayMetrics().density;
        thumbPaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        setFocusable(true);
    }

    /**
     * Clamped against the current max, so order matters when moving both ends: with range 0-10000,
     * gap 1000 and max 5000, asking for 4500 gives 4000.
     */
    public void setSelectedMinValue(long value) {
        selectedMinValue = clampMin(value);
        invalidate();
    }

    public void setSelectedMaxValue(long value) {
        selectedMaxValue = clampMax(value);
        invalidate();
    }

    /**
     * The smallest distance (ms) the thumbs may come to each other.
     */
    public void setMin_cut_time(long min_cut_time) {
        // Negative gaps become 0; the current selection is not re-clamped here, and the new gap
        // applies from the next set or drag.
        this.min_cut_time = Math.max(0, min_cut_time);
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Caps the value at max minus the gap, then applies the absolute bounds last, so they win:
     * with max 600 and gap 1000 the cap is -400 and the result is absoluteMin.
     */
    private long clampMin(long value) {
        long upper = selectedMaxValue - min_cut_time;
        value = Math.min(value, upper);
        return Math.max(absoluteMinValue, Math.min(value, absoluteMaxValue));
    }

    /**
     * Mirror of clampMin: with min 2000 and gap 1000, a request for 2500 becomes 3000.
     */
    private long clampMax(long value) {
        long lower = selectedMinValue + min_cut_time;
        value = Math.max(value, lower);
        return Math.min(absoluteMaxValue, Math.max(value, absoluteMinValue));
    }

    private float trackLeft() {
        return TRACK_PADDING_DP * density;
    }

    private float trackRight() {
        return getWidth() - TRACK_PADDING_DP * density;
    }

    /**
     * Computes in double so long division doesn't truncate: at width 1080 and density 3 the track
     * runs 45-1035 px, and 2500 of 0-10000 maps to 45 + 0.25 * 990 = 292.5.
     */
    private float valueToX(long value) {
        long span = absoluteMaxValue - absoluteMinValue;
        if (span <= 0) return trackLeft();
        return trackLeft() + (float) ((double) (value - absoluteMinValue) / span * (trackRight() - trackLeft()));
    }

    /**
     * The ratio is held in 0-1, so touches in the padding snap to the ends, and with no width yet
     * the answer is absoluteMin; in the example above x = 540 gives 5000.
     */
    private long xToValue(float x) {
        float width = trackRight() - trackLeft();
        if (width <= 0) return absoluteMinValue;
        double ratio = Math.max(0, Math.min(1, (x - trackLeft()) / width));
        return absoluteMinValue + Math.round(ratio * (absoluteMaxValue - absoluteMinValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width falls back to the screen width and an unspecified height to 50 dp;
        // any other spec's size is taken as is.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (DEFAULT_HEIGHT_DP * density) : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float minX = valueToX(selectedMinValue);
        float maxX = valueToX(selectedMaxValue);
        float height = getHeight();
        // Shade what lies outside the selection.
        canvas.drawRect(trackLeft(), 0, minX, height, shadePaint);
        canvas.drawRect(maxX, 0, trackRight(), height, shadePaint);
        // Frame the selection.
        float half = borderPaint.getStrokeWidth() / 2;
        // The frame lines sit half a stroke inside the top and bottom so the full stroke stays
        // visible.
        canvas.drawLine(minX, half, maxX, half, borderPaint);
        canvas.drawLine(minX, height - half, maxX, height - half, borderPaint);
        drawThumb(canvas, minX, height);
        drawThumb(canvas, maxX, height);
    }

    /**
     * A rounded bar 12 dp wide and as tall as the view, centred on the thumb's x.
     */
    private void drawThumb(Canvas canvas, float x, float height) {
        float halfWidth = THUMB_WIDTH_DP * density / 2;
        rect.set(x - halfWidth, 0, x + halfWidth, height);
        canvas.drawRoundRect(rect, 2 * density, 2 * density, thumbPaint);
    }

    private Thumb evalPressedThumb(float x) {
        float radius = TOUCH_RADIUS_DP * density;
        float minDistance = Math.abs(x - valueToX(selectedMinValue));
        float maxDistance = Math.abs(x - valueToX(selectedMaxValue));
        // Null means the touch missed both thumbs.
        if (minDistance > radius && maxDistance > radius) return null;
        // On a tie (thumbs drawn on top of each other) the side of the touch decides.
        if (minDistance == maxDistance) {
            // E.g. both thumbs at x 300: a touch at 290 takes MIN and one at 310 takes MAX, so the
            // pair can be pulled apart either way.
            return x < valueToX(selectedMinValue) ? Thumb.MIN : Thumb.MAX;
        }
        return minDistance < maxDistance ? Thumb.MIN : Thumb.MAX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = evalPressedThumb(event.getX());
                if (pressedThumb == null) {
                    // A miss leaves the gesture to View's default handling.
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from taking over the drag once a thumb is held.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // The thumb jumps to the touch point at once, and the DOWN notice carries that
                // value.
                trackTouch(event.getX());
                notifyListener(MotionEvent.ACTION_DOWN);
                // Claiming the gesture here is what brings the later MOVE and UP events.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    trackTouch(event.getX());
                    // Moves always redraw but reach the listener only when notifying while
                    // dragging.
                    if (notifyWhileDragging) {
                        notifyListener(MotionEvent.ACTION_MOVE);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancel is finished like a release and reported as ACTION_UP.
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != null) {
                    trackTouch(event.getX());
                    setPressed(false);
                    notifyListener(MotionEvent.ACTION_UP);
                    // Cleared only after notifying, so the listener still learns which thumb was
                    // released.
                    pressedThumb = null;
                    invalidate();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void trackTouch(float x) {
        long value = xToValue(x);
        if (pressedThumb == Thumb.MIN) {
            selectedMinValue = clampMin(value);
        } else if (pressedThumb == Thumb.MAX) {
            selectedMaxValue = clampMax(value);
        }
        invalidate();
    }

    private void notifyListener(int action) {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue, action,
                    pressedThumb == Thumb.MIN, pressedThumb);
        }
    }
}
