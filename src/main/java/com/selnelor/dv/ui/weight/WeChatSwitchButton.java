/*
 * Custom two-state switch view that draws itself and animates between states. The constructor
 * reads ball and background colours from theme attributes, then initData sets the state, colours
 * and paints. onMeasure and onSizeChanged turn the view size into the ball radius and its two end
 * positions, and onDraw paints the track, then the ball. A click flips the state, animates
 * position and colour together over 200 ms and notifies OnCheckedChangeListener, whereas
 * setIsSelect changes state without animation or notification.
 */
package com.selnelor.dv.ui.weight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.callario.xtugo.R;

/**
 * Two-state switch drawn as a rounded track with a circular ball. A tap animates the ball and
 * blends the track colour between uncheckedColor and checkedColor.
 */
public class WeChatSwitchButton extends View implements View.OnClickListener {
    private Paint mBallPaint, mBgPaint;//滑块画笔，背景画笔

    private RectF mBgStrokeRectF;

    private int switchViewBallColor;//滑块颜色
    private int switchViewBgColor;//背景颜色

    private float switchViewStrockWidth;//边框宽度

    private int mViewWidth,
            mViewHeight;//View 宽度高度

    private int mStrokeRadius;//空心圆半径
    private float mSolidRadius;//实心圆半径
    private float mSwitchBallx;//滑块横坐标

    /**
     * Ball centre x when open; the closed position is mStrokeRadius. Both are set in
     * onSizeChanged.
     */
    private int BALL_X_RIGHT;//ball到右侧的坐标

    private int uncheckedColor;
    private int checkedColor;

    /**
     * Default width and height in dp, used by onMeasure when the parent does not fix a size.
     */
    private static final int DEF_W = 52, DEF_H = 26;

    public OnCheckedChangeListener mOnCheckedChangeListener;

    /**
     * Initial state given to the constructor or to setIsSelect; initData converts it into
     * mCurrentState.
     */
    private boolean defaultSelect;
    private int defaultRightSize;

    /**
     * Resets the state, colours and paints, moves the ball to the state's side and redraws.
     */
    public void setIsSelect(boolean isSelect) {
        this.defaultSelect = isSelect;
        initData();
        // Before the first layout, BALL_X_RIGHT and mStrokeRadius are still 0, so the ball sits at
        // 0 until onSizeChanged repositions it from mCurrentState.
        mSwitchBallx = isSelect ? BALL_X_RIGHT : mStrokeRadius;
        invalidate();
    }

    public WeChatSwitchButton(Context context, boolean defaultSelect) {
        this(context, null,defaultSelect);
    }

    public WeChatSwitchButton(Context context, AttributeSet attrs, boolean defaultSelect) {
        this(context, attrs, 0,defaultSelect);
    }

    public WeChatSwitchButton(Context context, AttributeSet attrs, int defStyleAttr, boolean defaultSelect) {
        super(context, attrs, defStyleAttr);
        // Missing attributes fall back to the def_switch_view style. Only attributes present in
        // the array are read, so a colour absent from both stays 0.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SwitchView, defStyleAttr, R.style.def_switch_view);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.SwitchView_switchViewBallColor:
                    switchViewBallColor = typedArray.getColor(attr, Color.BLACK);

                    break;
                case R.styleable.SwitchView_switchViewBgColor:
                    switchViewBgColor = typedArray.getColor(attr, Color.BLACK);
                    break;
            }
        }
        typedArray.recycle();

        // defaultSelect must be stored before initData, which derives the state and paints from
        // it.
        this.defaultSelect = defaultSelect;
        initData();
    }

    private enum State {
        OPEN, CLOSE;
    }

    private State mCurrentState;

    private void initData() {
        // uncheckedColor takes the attribute's background colour on the first call, before any
        // state has been set.
        if (mCurrentState == null) {
            uncheckedColor = switchViewBgColor;
        }
        // The state is overwritten on every call, so setIsSelect discards the current state,
        // including one reached by clicks.
        mCurrentState = defaultSelect ? State.OPEN : State.CLOSE;
        checkedColor = Color.parseColor("#0085d6");
        if (mCurrentState == State.OPEN) {
            // An open switch starts on checkedColor and a closed one on uncheckedColor.
            // uncheckedColor keeps the attribute colour even after animations change
            // switchViewBgColor.
            switchViewBgColor = checkedColor;
        } else {
            switchViewBgColor = uncheckedColor;
        }

        //create paint
        mBallPaint = createPaint(switchViewBallColor, 0, Paint.Style.FILL, 0);
        mBgPaint = createPaint(switchViewBgColor, 0, Paint.Style.FILL, 0);

        Log.d("454341324444", "initData:  --------333333------  "+mCurrentState);

        //set click listener
        setOnClickListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mViewHeight = h;
        mViewWidth = w;

        // Example for a 104 x 52 px view: stroke width 104/30 ≈ 3.47, mStrokeRadius 26,
        // mSolidRadius (52 − 6.93)/2 ≈ 22.53 and BALL_X_RIGHT 78, so the ball centre travels from
        // x 26 to x 78.
        switchViewStrockWidth = w * 1.0f / 30;

        mStrokeRadius = h / 2;
        mSolidRadius = (h - switchViewStrockWidth * 2) / 2;

        BALL_X_RIGHT = mViewWidth - mStrokeRadius;
        mSwitchBallx = mCurrentState == State.OPEN ? BALL_X_RIGHT : mStrokeRadius;

        // The track fills the whole view, and with a corner radius of h/2 its ends are
        // semicircles.
        mBgStrokeRectF = new RectF(0, 0,
                mViewWidth,
                mViewHeight);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int modew = MeasureSpec.getMode(widthMeasureSpec);
        int modeh = MeasureSpec.getMode(heightMeasureSpec);

        // wrap_content or unconstrained sizes are replaced by an exact 52 x 26 dp, while an exact
        // parent size is kept. At density 2 that gives 104 x 52 px.
        if (modew == MeasureSpec.AT_MOST || modew == MeasureSpec.UNSPECIFIED) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            DEF_W, getResources().getDisplayMetrics())),
                    MeasureSpec.EXACTLY);
        }
        if (modeh == MeasureSpec.AT_MOST || modeh == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            DEF_H, getResources().getDisplayMetrics())),
                    MeasureSpec.EXACTLY);
        }
        // The second super call records the adjusted specs, overriding the result of the first.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //绘制背景，再绘制滑块
        drawSwitchBg(canvas);
        drawSwitchBall(canvas);
    }


    private void drawSwitchBall(Canvas canvas) {
        // The ball centre sits vertically at mStrokeRadius, half the height. Its smaller radius
        // leaves a margin of one stroke width inside the track.
        canvas.drawCircle(mSwitchBallx, mStrokeRadius,
                mSolidRadius, mBallPaint);
    }

    private void drawSwitchBg(Canvas canvas) {
        canvas.drawRoundRect(mBgStrokeRectF, mStrokeRadius, mStrokeRadius, mBgPaint);
    }

    /**
     * 创建画笔
     */
    private Paint createPaint(int color, int textSize, Paint.Style style, int strokeWidth) {
        //创建画笔
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Both callers pass textSize and strokeWidth 0 with FILL, so only the colour and
        // anti-aliasing affect drawing.
        mPaint.setColor(color);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setDither(true);
        mPaint.setTextSize(textSize);
        mPaint.setStyle(style);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        return mPaint;
    }

    @Override
    public void onClick(View v) {

        // The state flips before the animation, so the listener below receives the new state while
        // the ball is still moving.
        mCurrentState = mCurrentState == State.CLOSE ? State.OPEN : State.CLOSE;

        if (mCurrentState == State.CLOSE) {
            Log.d("454341324444555", "onClick:  ---------------   关闭   "+BALL_X_RIGHT+"     "+mStrokeRadius );

            // Closing moves the ball from the right end to the left and fades checkedColor to
            // uncheckedColor; opening does the reverse.
            animate(BALL_X_RIGHT, mStrokeRadius, checkedColor, uncheckedColor);
        }
        else {
            Log.d("454341324444555", "onClick:  ---------------   打开   "+BALL_X_RIGHT+"     "+mStrokeRadius );

            animate(mStrokeRadius, BALL_X_RIGHT, uncheckedColor, checkedColor);

        }

        if (mOnCheckedChangeListener != null) {
            if (mCurrentState == State.OPEN)
                mOnCheckedChangeListener.onCheckedChanged(this, true);
            else
                mOnCheckedChangeListener.onCheckedChanged(this, false);
        }
    }

    private void animate(int startX, int endX, int startC, int endC) {

        //白色滑块动画
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startX, endX);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the interpolated x and schedules a redraw, and onDraw then
                // reads mSwitchBallx.
                mSwitchBallx = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });


        //背景变色
        ValueAnimator valueBgAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                startC, endC);

        valueBgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ArgbEvaluator blends each colour channel separately. The paint is updated
                // directly because initData does not run during the animation.
                switchViewBgColor = (int) animation.getAnimatedValue();
                mBgPaint.setColor(switchViewBgColor);
                postInvalidate();
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(valueAnimator, valueBgAnimator);
        animatorSet.setDuration(200);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Taps are blocked for the 200 ms run, so a second tap cannot start an overlapping
                // animation from a stale position.
                WeChatSwitchButton.this.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                WeChatSwitchButton.this.setClickable(true);
            }
        });
        animatorSet.start();
    }


    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.mOnCheckedChangeListener = onCheckedChangeListener;
    }


    public interface OnCheckedChangeListener {
        void onCheckedChanged(WeChatSwitchButton view, boolean isChecked);
    }

}
