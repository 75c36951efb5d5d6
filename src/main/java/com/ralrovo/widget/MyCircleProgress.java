/*
 * Draws a square progress ring: SetCurrent stores a clamped percentage and asks for a redraw,
 * onMeasure makes the view square, and onDraw lays the grey ring, the accent arc and the centred
 * label inside the padding.
 */
package com.ralrovo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing a percentage (0-100): the grey ring is filled clockwise from the top in the
 * accent colour, with the percentage written in the middle.
 */
public class MyCircleProgress extends View {
    /**
     * Always 0-100, since SetCurrent is its only writer.
     */
    private int current;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public MyCircleProgress(Context context) {
        this(context, null);
    }

    public MyCircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(10 * density);
        ringPaint.setColor(Color.parseColor("#E0E0E0"));
        progressPaint.setStyle(Paint.Style.STROKE);
        // Same width as the ring so the arc covers it exactly; round caps soften both ends.
        progressPaint.setStrokeWidth(10 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#2196F3"));
        textPaint.setColor(Color.parseColor("#212121"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24 * density);
    }

    /**
     * Sets the percentage shown; values outside 0-100 are held at the nearest end.
     */
    public void SetCurrent(int percent) {
        current = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fallback of 160 dp when a side is unspecified, then the smaller side wins: exactly 300
        // wide and at most 500 tall at density 3 gives 300 and 480, so 300 x 300.
        int fallback = (int) (160 * getResources().getDisplayMetrics().density);
        int width = resolveSize(fallback, widthMeasureSpec);
        int height = resolveSize(fallback, heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke so the ring is not clipped at the edges.
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(half + getPaddingLeft(), half + getPaddingTop(),
                getWidth() - half - getPaddingRight(), getHeight() - half - getPaddingBottom());
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Starts at -90 degrees, the top; float maths keeps fractions, so 37% sweeps 133.2
        // degrees.
        canvas.drawArc(oval, -90, 360f * current / 100, false, progressPaint);
        // Ascent is negative and descent positive, so subtracting half their sum centres the text
        // vertically on the ring's middle.
        float baseline = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(current + "%", oval.centerX(), baseline, textPaint);
    }
}
