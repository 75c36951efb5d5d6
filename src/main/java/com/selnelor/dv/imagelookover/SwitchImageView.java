/*
 * Shows one bitmap fitted to the view and lets the user drag it, pinch-zoom it, double-tap to zoom
 * in on a point or back out, and swipe far enough to ask for the neighbouring back or next bitmap.
 * onTouchEvent only updates shared fields, sets currentStatus and calls invalidate; onDraw
 * switches on currentStatus to a helper that rebuilds the shared Matrix from totalRatio and
 * totalTranslateX/Y. Snap-back, slide-in and double-tap zoom run as timed steps of runSwitchImage,
 * with mChangeStatus choosing the step, until a draw helper sees the target reached and removes
 * it. Page and click requests go out as Messages to the Handlers given to setPageChange, and
 * setPlayBtn must be called before the first touch because ACTION_DOWN uses imgPlay. bEnableTouch
 * swallows touches while an animation or page switch is in progress.
 */
package com.selnelor.dv.imagelookover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.selnelor.dv.biz.HiDefine;

public class SwitchImageView extends View{

    private static final String TAG = "SwitchImageView";
    /**
     * Values of currentStatus; each selects one branch of onDraw.
     */
    private static final int STATUS_NO_NULL = 0;
    private static final int STATUS_CHECK = 5;
    private static final int STATUS_MOVE = 4;
    private static final int STATUS_MOVEUP = 6;
    private static final int STATUS_INIT = 1;
    private static final int STATUS_ZOOM = 3;
    private static final int STATUS_SHOW_DOUBLE_ZOOM = 2;
    private static final int STATUS_SHOW_NORMAL = 9;
    private static final int STATUS_UPDATE = 7;
    private static final int STATUS_BACK = 8;
    /**
     * Values of mChangeStatus; each selects which step runSwitchImage applies per tick.
     */
    private static final int SHOW_CURIMAGE = 1;
    private static final int SWITCH_IMAGE = 2;
    private static final int ZOOM_IMAGE = 3;
    /**
     * Neighbour gap and swipe threshold are width / 8; for a 1080 px wide view that is 135 px.
     */
    private static final int WIDTH_WEIGHT = 8;
    /**
     * A press and release within 12 px of each other on both axes count as a tap rather than a
     * drag.
     */
    private static final int ERROR_VALUE = 12;
    /**
     * Double-tap zooms in only while totalRatio is at most 2 × initRatio; above that it zooms back
     * out.
     */
    private static final float REF_TIMES = 2;
    /**
     * Pinch zoom is capped at 4 × initRatio, which is also the double-tap zoom-in target.
     */
    private static final int ZOOM_MAX_TIMES = 4;
    /**
     * Slide-in of a new image moves width / 8 per tick.
     */
    private static final int SWITCH_STEP_NUM = 8;
    /**
     * Milliseconds between animation ticks.
     */
    private static final int STEP_TIME = 30;
    /**
     * Double-tap zoom is split into 10 ticks.
     */
    private static final int ZOOM_STEP_NUM = 10;
    /**
     * Snap-back after a short drag is split into 10 ticks.
     */
    private static final int CUR_IMAGE_STEP_NUM = 10;
    /**
     * The toolbar timer ticks every 100 ms and fires after 40 ticks, so about four seconds without
     * touch.
     */
    private static final int HIDE_TOOLBAR_TIME = 100;
    private static final int HIDE_TOOLBAR_COUNT = 40;

    /*图片操作类*/
    private Matrix matrix = new Matrix();
    /*逻辑宽度*/
    private int width;
    /*逻辑高度*/
    private int height;
    
    /*原图像*/
    private Bitmap sourceBitmap;
    /*目标图像*/
    private Bitmap nextBitmap;
    /**
     * Previous image, drawn to the left of the source while it is dragged right.
     */
    private Bitmap backBitmap;

    /*图片滑动的速度*/
    private float fSwitchProgress = 0;
    /**
     * Per-tick x step for snap-back, set on ACTION_UP as one tenth of the distance to the resting
     * position.
     */
    private float fBackProgress = 0;
    
    /*放大的速度值*/
    private int nZoomProgressX = 0;
    /**
     * Per-tick translation steps for the double-tap zoom; cast to int, so the remainder is made up
     * when ShowNormalImage snaps to the target.
     */
    private int nZoomProgressY = 0;
    private float fZoomProgressRatio = 0;
    
    /*图片拖动X轴的速度值*/
    private float movedDistanceX;
    
    /*图片拖动Y轴的速度值*/
    private float movedDistanceY;
    
    /**
     * Down and up points of the latest press, compared against ERROR_VALUE to tell a tap from a
     * drag; -1 until the first touch.
     */
    private float xDownLocal = -1;
    
    private float yDownLocal = -1;
    
    private float xUpLocal = -1;
    
    private float yUpLocal = -1;
    
    /**
     * Set by onDraw before starting runSwitchImage so each tick knows which value to advance.
     */
    private int mChangeStatus;

    /**
     * Receives BACK_PAGE, NEXT_PAGE and the message with what 3 sent when a slide-in ends.
     */
    private Handler pagehandle = null;
    
    /**
     * Receives SHORT_CLICK, LONG_CLICK and HIDE_TOOLBAR messages.
     */
    private Handler onClickHandle = null;
    
    /**
     * When true, pinch and double-tap zoom are ignored and the play button is shown at rest.
     */
    private boolean bVideo = true;
    
    private ImageView imgPlay = null;
    
    private boolean bEnableTouch = true;  //进行界面的变化时，不响应操作

    /**
     * Bound to the looper of the thread that constructs the view, so all runnables below run on
     * that thread.
     */
    private Handler handler = new Handler();

    private boolean mWaitDouble = true;  //等待双击事件
    /**
     * False from a first press until ACTION_UP; runOnclick reads it to tell a short press from a
     * long one.
     */
    private boolean mTouchUp = true;
    /**
     * Tick counter for runHideToolBar; every touch event resets it to 0.
     */
    private int mHidetoolbarTime = 0;

    /**
     * Each tick adds one step to the animated position or ratio, switches currentStatus to the
     * draw state that checks for the end, redraws and reposts itself. For the two slide modes a
     * zero step returns without reposting, which ends the loop; for ZOOM_IMAGE only
     * ShowNormalImage removes it.
     */
    Runnable runSwitchImage = new Runnable() {
        @Override
        public void run() {

            switch(mChangeStatus)
            {
                case SHOW_CURIMAGE:
                    currentStatus = STATUS_BACK;
                    oriTranslateX += fBackProgress;
                    if (fBackProgress == 0)
                    	return;
                    break;
                case SWITCH_IMAGE:
                    oriTranslateX += fSwitchProgress;
                    currentStatus = STATUS_CHECK;
                	if (fSwitchProgress == 0)
                		return;
                	break;
                case ZOOM_IMAGE:
                	currentStatus = STATUS_SHOW_NORMAL;
                    totalTranslateY += nZoomProgressY;
                    totalTranslateX += nZoomProgressX;
                    totalRatio += fZoomProgressRatio;
                	break;
                default:
                	break;
            }

            invalidate();
            handler.postDelayed(this, STEP_TIME);
        }
    };

    /**
     * Sends HIDE_TOOLBAR once the counter reaches HIDE_TOOLBAR_COUNT, then restarts counting; it
     * keeps reposting until shutHidetoolbarTime removes it.
     */
    Runnable runHideToolBar = new Runnable() {
        @Override
        public void run() {
            if (mHidetoolbarTime >= HIDE_TOOLBAR_COUNT) {
                Message msg = onClickHandle.obtainMessage();
                msg.what = HiDefine.HIDE_TOOLBAR;
                onClickHandle.sendMessage(msg);
                mHidetoolbarTime = 0;
            }
            mHidetoolbarTime++;
            handler.postDelayed(this, HIDE_TOOLBAR_TIME);
        }
    };

    /**
     * Runs DOUBLE_CLICK_TIME after a first press. If a second press came in the meantime,
     * processPressEvent has already set mWaitDouble back to true and nothing happens; otherwise a
     * lifted finger within tolerance gives SHORT_CLICK and a finger still down gives LONG_CLICK.
     */
    Runnable runOnclick = new Runnable() {
        @Override
        public void run() {
            if (!mWaitDouble) {
                if (mTouchUp) {
                    mWaitDouble = true;
                    // Tap test: both the x and y distance between down and up must be under
                    // ERROR_VALUE.
                    if(xDownLocal-xUpLocal < ERROR_VALUE && xDownLocal-xUpLocal > -ERROR_VALUE &&
                            yDownLocal-yUpLocal < ERROR_VALUE && yDownLocal-yUpLocal > -ERROR_VALUE) {

                        Message msg = onClickHandle.obtainMessage();
                        msg.what = HiDefine.SHORT_CLICK;
                        onClickHandle.sendMessage(msg);
                    }
                } else {
                    mWaitDouble = true;
                    Message msg = onClickHandle.obtainMessage();
                    msg.what = HiDefine.LONG_CLICK;
                    onClickHandle.sendMessage(msg);
                }
            }
        }
    };

    /*图片拖动X轴的总的距离*/
    private float totalTranslateX;

    /*图片拖动Y轴的总的距离*/
    private float totalTranslateY;

    /*图片总的放大倍数*/
    private float totalRatio;

    /*目标图片切换放大的倍数*/
    private float targetTotalTranslateX = 0;
    /**
     * Ratio and translation the double-tap animation ends on; ShowNormalImage copies them into the
     * total values when it finishes.
     */
    private float targetTotalTranslateY = 0;
    private float targetTotalRatio = 0;

    /*图片缩放系数*/
    private float scaledRatio;

    /*初始图片缩放系数*/
    private float initRatio;

    /*目标图片缩放系数*/
    private float nextInitRatio;
    /**
     * Fit-to-view scale of backBitmap, set by backInitBitmap.
     */
    private float backInitRatio;

    // 两指连线中心拖动的X轴偏移量
    private float centerPointX;

    // 两指连线中心拖动的Y轴偏移量
    private float centerPointY;

    // 上一个触摸事件两手指之间的距离
    private double lastFingerDis;
    
    /**
     * Animated x offset for snap-back and slide-in; the draw helpers step it toward
     * totalTranslateX, the resting position.
     */
    private float oriTranslateX;
    private float oriTranslateY;

    /**
     * Pointer position at the previous single-finger move; -1 means no baseline yet.
     */
    private float lastXMove = -1;
    private float lastYMove = -1;
    /**
     * X at which the neighbour was last drawn during a drag; its sign tells STATUS_INIT which side
     * the new image slides in from, and 0 means no slide.
     */
    private float lastXImgMove = 0;
    /**
     * Y, ratio and source width saved with lastXImgMove, used by switchImageMove to keep drawing
     * the outgoing image.
     */
    private float lastYImgMove = 0;
    private float lastImgRatio = 0;
    private float lastImgbmpWidth = 0;
    
    /**
     * Displayed size of the source at the current ratio; drag limits, swipe thresholds and
     * neighbour placement all read it.
     */
    private float currentBitmapWidth;
    private float currentBitmapHeight;
    
    /**
     * Centering offsets of nextBitmap at its fit scale.
     */
    private float nextTotalTranslateX;
    private float nextTotalTranslateY;

    /**
     * Centering offsets and scaled width of backBitmap, used to place it left of the source.
     */
    private float backTotalTranslateX;
    private float backTotalTranslateY;
    private float backBitmapWidth;
    
    /**
     * State read by onDraw; touch handling and animations set it before calling invalidate.
     */
    private int currentStatus = STATUS_NO_NULL;

    public SwitchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces only the source; STATUS_UPDATE makes each following draw refit and recentre it. A
     * null bitmap only re-enables touch.
     */
    public void updateImageBitmap(Bitmap bitmap) {
        if (null != bitmap) {
            this.sourceBitmap = bitmap;
            currentStatus = STATUS_UPDATE;
            invalidate();
        } else {
            bEnableTouch = true;
        }
    }

    /**
     * Refits the next image with the cached width and height, so the view should already be laid
     * out.
     */
    public void updateImageNext(Bitmap bitmap) {
        if (null != bitmap) {
            this.nextBitmap = bitmap;
            nextInitBitmap();
            Log.d(TAG, "nextBitmap.width = " + bitmap.getWidth() + "nextBitmap.getHeight = " + bitmap.getHeight());
        }
    }

    /**
     * Same as updateImageNext for the back image.
     */
    public void updateImageBack(Bitmap bitmap) {
        if (null != bitmap) {
            this.backBitmap = bitmap;
            backInitBitmap();
            Log.d(TAG, "backBitmap.width = " + bitmap.getWidth() + "backBitmap.getHeight = " + bitmap.getHeight());
        }
    }

    /** 图片加载:未变形 */
    public void setImageBitmap(Bitmap srcBitmap, Bitmap nBitmap, Bitmap bBitmap, boolean bvideo, boolean re_setbitmap) {
        // STATUS_INIT makes the next onDraw refit all three bitmaps and slide the source in from
        // lastXImgMove. With re_setbitmap false no redraw is requested, so the change waits for
        // the next draw.
        this.sourceBitmap = srcBitmap;
        this.nextBitmap = nBitmap;
        this.backBitmap = bBitmap;
        currentStatus = STATUS_INIT;
        bVideo = bvideo;
        if(bVideo){
        	// Uses imgPlay, so setPlayBtn must have been called first.
        	imgPlay.setVisibility(View.VISIBLE);
        }else{
        	imgPlay.setVisibility(View.GONE);
        }
        if (re_setbitmap) {
            invalidate();
            Log.d(TAG, "STATUS_INIT");
        }
    }

    public void setPlayBtn(ImageView img) {
        imgPlay = img;
    }

    public void shutHidetoolbarTime() {
        // Stops the toolbar timer chain started by openHidetoolbarTime.
        handler.removeCallbacks(runHideToolBar);
    }

    public void openHidetoolbarTime() {
        // Restarts the count so the toolbar hides a full period after this call.
        this.mHidetoolbarTime = 0;
        handler.postDelayed(runHideToolBar, HIDE_TOOLBAR_TIME);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Cached size used by all fit and threshold arithmetic, since drawing does not query
            // the view size itself.
            width = getWidth();
            height = getHeight();
            // Cleared so a STATUS_INIT draw after a size change does not slide the image in.
            lastXImgMove = 0;
            Log.d(TAG, "lastXImgMove = " + lastXImgMove);
        }
    }

    /**
     * 处理图片操作中的双击事件和单机事件
     * */
    private void processPressEvent(){
        // On a first press, waits DOUBLE_CLICK_TIME via runOnclick. A second press in that window
        // turns it into a double click; it runs before xDownLocal is overwritten, so the tolerance
        // check and OnDoubleClick still use the first tap's down and up points.
        if (mWaitDouble) {  //双击标识符
            mWaitDouble = false;  //已经添加双击事件循环
            mTouchUp = false;
            handler.postDelayed(runOnclick, HiDefine.DOUBLE_CLICK_TIME);
        } else {
            mWaitDouble = true;
            if(xDownLocal-xUpLocal < ERROR_VALUE && xDownLocal-xUpLocal > -ERROR_VALUE &&
                    yDownLocal-yUpLocal < ERROR_VALUE && yDownLocal-yUpLocal > -ERROR_VALUE) {
                OnDoubleClick();  //双击事件
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "event.getActionMasked() = " + event.getActionMasked());

        // Any touch, even an ignored one, postpones hiding the toolbar.
        mHidetoolbarTime = 0;
        
        // Events are consumed but ignored while an animation or page switch is running.
        if (!bEnableTouch) {
            Log.d(TAG, "bEnableTouch = " + bEnableTouch);
            return true;
        }

        switch (event.getActionMasked()) {
            // 手指按下屏幕
            case MotionEvent.ACTION_DOWN:
            	/* 按下时停止播放 */
            	imgPlay.setVisibility(View.GONE);

                //单击
                processPressEvent();

                // Stored after processPressEvent so the double-click test above sees the previous
                // tap.
                xDownLocal = event.getX();
                yDownLocal = event.getY();

                break;

            /* 手指在屏幕上同时按下第2个点 */
            case MotionEvent.ACTION_POINTER_DOWN:
                // 计算出两指之间的距离
                if (event.getPointerCount() == 2) {
                    // Baseline distance for the first pinch step; each zoom step later replaces
                    // it.
                    lastFingerDis = distanceBetweenFingers(event);
                }
                break;

            /* 移动时 */
            case MotionEvent.ACTION_MOVE:
                // 单指时拖动图片
                if (event.getPointerCount() == 1) {
                    // One-finger drag: the delta since the last move is clamped, and move()
                    // applies it in onDraw.
                    float xMove = event.getX();
                    float yMove = event.getY();
                    
                    // The first move after a reset becomes its own baseline, giving a zero delta
                    // instead of a jump.
                    if (lastXMove == -1 && lastYMove == -1) {
                        lastXMove = xMove;
                        lastYMove = yMove;
                    }
                    currentStatus = STATUS_MOVE;
                    
                    movedDistanceX = xMove - lastXMove;
                    movedDistanceY = yMove - lastYMove;
                    float startTranslate = totalTranslateX;
                    
                    // Horizontal drag is cancelled when it would leave a gap at the left or right
                    // edge, but only if a neighbour is missing; with both neighbours set the image
                    // may overshoot to reveal one.
                    if (startTranslate + movedDistanceX > 0) {
                    	if(backBitmap == null || nextBitmap == null)
                    		movedDistanceX = 0;
                    }else {
                    	if ((width - (startTranslate + movedDistanceX)) > currentBitmapWidth) {
                    		if(backBitmap == null || nextBitmap == null)
                    			movedDistanceX = 0;
						}

    				}
                    // Vertical drag is cancelled whenever the top edge would come below 0 or the
                    // bottom edge above height, whatever the neighbours.
                    startTranslate = totalTranslateY;
                    if (startTranslate + movedDistanceY > 0) {
                    	movedDistanceY = 0;
                    }else {
                    	if ((height - (startTranslate+movedDistanceY)) > currentBitmapHeight) {
                    		movedDistanceY = 0;
						}
                    	
            		}
                    	
                    // Redraws only when something moves; move() adds the deltas into
                    // totalTranslateX/Y.
                    if ((movedDistanceX !=0)||( movedDistanceY != 0))
                        invalidate();
                    lastXMove = xMove;
                    lastYMove = yMove;

                /* 双指移动时 */
                } else if (event.getPointerCount() == 2) {
                    // Videos cannot be zoomed.
                    if (bVideo) {
                        return true;
                    }

                    // 按了两个手指了，可以对图片进行缩放了
                    // 并且将currentStatus指定为STATUS_ZOOM，表示当前处于缩放状态
                    centerPointBetweenFingers(event);
                    // 获得当前两个手指之间的距离
                    double fingerDis = distanceBetweenFingers(event);

                    currentStatus = STATUS_ZOOM;
                    // When the ratio is already outside [initRatio, 4 × initRatio], this event is
                    // skipped and no new baseline is taken.
                    if (totalRatio > initRatio * ZOOM_MAX_TIMES || totalRatio < initRatio) {
                        break;
                    }
                    /*计算缩放比例*/
                    scaledRatio = (float) (fingerDis / lastFingerDis);

                    // At the cap (within 1e-7), spreading the fingers only resets the baseline, so
                    // zoom-in stops while pinching in still works.
                    if (Math.abs(totalRatio - initRatio * ZOOM_MAX_TIMES) < 10E-8) {
                        if (scaledRatio >= 1) {
                            lastFingerDis = fingerDis;
                            return true;
                        }
                    }

                    /*更新放大倍数，设置缩放上限*/
                    totalRatio = totalRatio * scaledRatio;
                    if (totalRatio > initRatio * ZOOM_MAX_TIMES) {
                        totalRatio = initRatio * ZOOM_MAX_TIMES;
                        Log.d(TAG, "totalRatio = " + totalRatio);
                    } else if (totalRatio < initRatio) {
                        totalRatio = initRatio;
                    }
                    invalidate();
                    // Keeps scaledRatio relative to the previous move event rather than to the
                    // start of the pinch.
                    lastFingerDis = fingerDis;
                    break;
                }
                break;

            /* 两指中的一个手指离开屏幕 */
            case MotionEvent.ACTION_POINTER_UP:
            {
                /* 非缩放操作状态进入，清空前次操作 */
                if (event.getPointerCount() == 2) {
                    // During ACTION_POINTER_UP the lifting pointer is still counted, so 2 means
                    // one finger remains; clearing the baseline stops the drag from jumping to
                    // that finger.
                    lastXMove = -1;
                    lastYMove = -1;
                }
                break;
            }

            /*手指离开屏幕*/
            case MotionEvent.ACTION_UP:
                // Clears the drag baseline for the next gesture.
                lastXMove = -1;
                lastYMove = -1;
                /*若当前没有任何的缩放等，则手指离开时启动切换页面操作*/
                mTouchUp = true;
                xUpLocal = event.getX();
                yUpLocal = event.getY();
                if (event.getPointerCount() == 1) {
                    // what stays 0 unless a page change is chosen below.
                    Message msg = pagehandle.obtainMessage();
                    msg.what = 0;
                    // Resting left edge: 0 for an image at least as wide as the view, or the
                    // centering margin for a narrower one.
                    float initXTranslate = 0;
                    int oriClientWidth = width;
                    float oriBitmapWidth = currentBitmapWidth;
                    /*初始化图片被拖动的X轴的位置*/
                    if (oriClientWidth > oriBitmapWidth) {
                        initXTranslate = (oriClientWidth - oriBitmapWidth) / 2.0f;
                    }
                    float tempMoveDistance = totalTranslateX - initXTranslate;
                    oriTranslateX = totalTranslateX;
                    // Example: width 1080 and a 1080 px image give threshold 135; left edge at 200
                    // sends BACK_PAGE, at 80 it snaps back with fBackProgress (0 - 80) / 10 = -8.
                    float SwitchIamgeThres = oriClientWidth * 1.0f / WIDTH_WEIGHT;
                    if (tempMoveDistance > SwitchIamgeThres){
                        msg.what = HiDefine.BACK_PAGE;
                        // Touch stays off until the new bitmap arrives through setImageBitmap or
                        // updateImageBitmap and a draw helper turns it back on.
                        bEnableTouch = false;
                    } else if(tempMoveDistance <= SwitchIamgeThres && tempMoveDistance > 0) {
                    	totalTranslateX = 0;
                    	if (oriClientWidth > oriBitmapWidth) {
                    		totalTranslateX = (oriClientWidth - oriBitmapWidth) / 2.0f;
                    	}
                        currentStatus = STATUS_MOVEUP;
                        fBackProgress = (totalTranslateX - oriTranslateX)/CUR_IMAGE_STEP_NUM;
                        invalidate();
                    } else  if (oriClientWidth-oriBitmapWidth-totalTranslateX-initXTranslate > SwitchIamgeThres) {
                        msg.what = HiDefine.NEXT_PAGE;
                        bEnableTouch = false;
                    } else if(oriClientWidth-oriBitmapWidth-totalTranslateX-initXTranslate <= SwitchIamgeThres 
                    		&& oriClientWidth-oriBitmapWidth-totalTranslateX-initXTranslate > 0) {
                    	// Snap target aligns the right edges, or recentres an image narrower than
                    	// the view.
                    	totalTranslateX = oriClientWidth - oriBitmapWidth;
                    	if (oriClientWidth > oriBitmapWidth) {
                            totalTranslateX = (oriClientWidth - oriBitmapWidth) / 2.0f;
                		}
                        currentStatus = STATUS_MOVEUP;
                        fBackProgress = (totalTranslateX - oriTranslateX)/CUR_IMAGE_STEP_NUM;
                        invalidate();
                	} else {
                		Log.d(TAG,"no-operation");
                	}
                    // No page change means snap-back or no movement, so a video's play button
                    // comes back.
                    if(msg.what != 0) {
                        pagehandle.sendMessage(msg);
                    } else {
                        if (bVideo)
                            imgPlay.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	// Any exception while drawing, such as using a recycled bitmap, is caught and logged so
    	// one bad frame does not crash the view.
    	try {
    		super.onDraw(canvas);
            Log.d(TAG,"" + currentStatus);
        	switch (currentStatus) {
        	case STATUS_INIT:
        	{
        		Log.d("45613222222", "onDraw:  ------------------  " + "加载图片");
                // Cleared first so later redraws only repaint instead of reinitialising.
                currentStatus= STATUS_NO_NULL;
                initBitmap(null);
                nextInitBitmap();
                backInitBitmap();
                //重新加载此图片
                movedDistanceX = 0;
                movedDistanceY = 0;
                // The new source starts where the neighbour was last drawn: a positive start
                // slides left by width / 8 per tick, a negative one slides right; for width 1080
                // that is 135 px per tick.
                oriTranslateX = lastXImgMove;
                if(oriTranslateX > 0) {
                    //左端
                    fSwitchProgress = -width*1.0f / SWITCH_STEP_NUM;
                } else if (oriTranslateX < 0) {
                    //右端
                    fSwitchProgress = width*1.0f / SWITCH_STEP_NUM;
                } else {
                    fSwitchProgress = 0;
                }
                oriTranslateY = totalTranslateY;
                mChangeStatus = SWITCH_IMAGE;
                // The first step is applied here; runSwitchImage applies the rest.
                oriTranslateX += fSwitchProgress;
                switchImageMove(canvas);
                // With no saved offset there is nothing to animate.
                if (lastXImgMove != 0) {
                    handler.postDelayed(runSwitchImage, 0);
                }
            	break;
        	}
            case STATUS_UPDATE:
            {
                // Status stays STATUS_UPDATE, so every redraw until the next touch refits and
                // recentres the source.
                initBitmap(canvas);
                break;
            }
        	case STATUS_NO_NULL:
        	{
                // Repaints with the matrix left by the last draw.
                if(sourceBitmap != null)
                    canvas.drawBitmap(sourceBitmap, matrix, null);
        	    break;
        	}
        	case STATUS_MOVE:
        	{
                move(canvas);
            	break;
        	}
        	case STATUS_ZOOM:
        	{
                if (!bVideo)
                    zoom(canvas);
                break;
        	}
        	case STATUS_MOVEUP:
        	{
                // First frame of snap-back; runSwitchImage then switches to STATUS_BACK, so this
                // branch starts the timer only once.
                mChangeStatus = SHOW_CURIMAGE;
                handler.postDelayed(runSwitchImage, STEP_TIME);
                moveSlowUp(canvas);
        	    break;
        	}
        	case STATUS_CHECK:
        	{
                // Each slide-in tick draws here until switchImageMove sees the end.
                switchImageMove(canvas);
            	break;
        	}
            case STATUS_BACK:
            {
                moveSlowUp(canvas);
                break;
            }
            case STATUS_SHOW_DOUBLE_ZOOM:
            {
                // Starts the double-tap zoom; runSwitchImage switches to STATUS_SHOW_NORMAL after
                // the first tick.
                mChangeStatus = ZOOM_IMAGE;
                ShowNormalImage(canvas);
                handler.postDelayed(runSwitchImage, STEP_TIME);
                break;
            }
            case STATUS_SHOW_NORMAL:
            {
                ShowNormalImage(canvas);
                break;
            }
        	default:
        		break;
        }
    	} catch (Exception e) {
    	    e.printStackTrace();
            Log.d(TAG, "trying to use a recycled bitmap");
        }
    }


    /**
     * Draws the source at the stepped ratio and translation. Once the ratio reaches or passes the
     * target in its direction, it snaps all three values to their targets, stops the timer and
     * re-enables touch; the snap also adds the pixels lost when the per-tick steps were cast to
     * int, e.g. -301 / 10 gives -30 per tick, and 10 ticks leave 1 px short.
     */
    private void ShowNormalImage(Canvas canvas) {
        //判断是否超出边界
        if (fZoomProgressRatio > 0 && totalRatio >= targetTotalRatio
                || fZoomProgressRatio < 0 && totalRatio <= targetTotalRatio) {
            handler.removeCallbacks(runSwitchImage);
            totalRatio = targetTotalRatio;
            totalTranslateX = targetTotalTranslateX;
            totalTranslateY = targetTotalTranslateY;
            bEnableTouch = true;
            Log.d(TAG,"removeCallbacks");
        }
        matrix.reset();
        matrix.postScale(totalRatio, totalRatio);
        matrix.postTranslate(totalTranslateX, totalTranslateY);
        if(sourceBitmap != null)
            canvas.drawBitmap(sourceBitmap, matrix, null);
    }

    public void setPageChange(Handler pageHandler, Handler clickHandler) {
    	// Both handlers must be set before touch or page events occur.
    	pagehandle = pageHandler;
        onClickHandle = clickHandler;
    }

    /**对图片进行缩放处理*/
    private void zoom(Canvas canvas) {
        if (sourceBitmap == null) {
            return;
        }
        matrix.reset();
        matrix.postScale(totalRatio, totalRatio);
        //两指中心点移动后的原始被放大的尺寸
        float scaledWidth = sourceBitmap.getWidth() * totalRatio;
        float scaledHeight = sourceBitmap.getHeight() * totalRatio;
        float translateX = 0f;  //相对原点的坐标
        float translateY = 0f;
        if (currentBitmapWidth < width) {
            translateX = (width - scaledWidth) / 2f;  //居中
        } else {
        	//若变换前图片已经放大,考察变换后图片大小
        	translateX = (totalTranslateX * scaledRatio + centerPointX * (1 - scaledRatio));  //相对于本身
            // 边界情况
            if (translateX > 0) {
                translateX = 0;
            }
            else if ((width - translateX) > scaledWidth){
                translateX = (width - scaledWidth);
            }
        }
        if (currentBitmapHeight < height) {
            translateY = (height - scaledHeight) / 2f;
        } else {
            translateY = (totalTranslateY * scaledRatio + centerPointY * (1 - scaledRatio));
            if (translateY > 0) {
                translateY = 0;
            } else if ((height - translateY) > scaledHeight) {
                translateY = height - scaledHeight;
            }
        }
        
        matrix.postTranslate(translateX, translateY);
          /*更新放大的距离*/
          totalTranslateX = translateX;
          totalTranslateY = translateY;
          // Stores the new size so drag limits and the next zoom step use it.
          currentBitmapWidth = scaledWidth;
          currentBitmapHeight = scaledHeight;
          canvas.drawBitmap(sourceBitmap, matrix, null);
          bEnableTouch = true;
    }
    
    /**移动回弹处理*/
    private void moveSlowUp(Canvas canvas) {
        //滑动回调的速度
        if(sourceBitmap == null)
        {
            handler.removeCallbacks(runSwitchImage);
            bEnableTouch = true;
            return;
        }
        matrix.reset();
        matrix.postScale(totalRatio, totalRatio);
        if(fBackProgress > 0 && oriTranslateX >= totalTranslateX) {
            oriTranslateX = totalTranslateX;
            /*剪切回调的线程*/
            handler.removeCallbacks(runSwitchImage);
            bEnableTouch = true;
        } else if(fBackProgress <= 0 && oriTranslateX <= totalTranslateX) {
            //右滑动
            oriTranslateX = totalTranslateX;
            handler.removeCallbacks(runSwitchImage);
            bEnableTouch = true;
        }
        matrix.postTranslate(oriTranslateX, totalTranslateY);
		canvas.drawBitmap(sourceBitmap, matrix, null);

        // A positive step means the image was dragged left, so the next image is shown on the
        // right.
        if (fBackProgress > 0) {
            int oriClientWidth = width;
            float oriBitmapWidth = currentBitmapWidth;
            int initXTranslate = 0;
            if (oriClientWidth > oriBitmapWidth) {
                initXTranslate = (int) (oriClientWidth - oriBitmapWidth) / 2;
            }
            float tempMoveDistance = oriClientWidth - oriBitmapWidth - oriTranslateX;
            if (tempMoveDistance - initXTranslate > oriClientWidth * 1.0f / WIDTH_WEIGHT && nextBitmap != null) {
                matrix.reset();
                matrix.postScale(nextInitRatio, nextInitRatio);
                matrix.postTranslate(currentBitmapWidth+oriTranslateX+initXTranslate+width*1.0f/WIDTH_WEIGHT+nextTotalTranslateX, nextTotalTranslateY);
                canvas.drawBitmap(nextBitmap, matrix, null);
            }
        }
        else if (oriTranslateX > width * 1.0f / WIDTH_WEIGHT && backBitmap != null){
            matrix.reset();
            matrix.postScale(backInitRatio, backInitRatio);
            matrix.postTranslate(oriTranslateX - width * 1.0f / WIDTH_WEIGHT - backBitmapWidth - backTotalTranslateX - totalTranslateX, backTotalTranslateY);
            canvas.drawBitmap(backBitmap, matrix, null);
        }
    }

    /**移动处理，根据移动的情况，自动加载相应的图片*/
    private void move(Canvas canvas) {
        matrix.reset();
        float translateX = totalTranslateX + movedDistanceX;
        float translateY = totalTranslateY + movedDistanceY;
        matrix.postScale(totalRatio, totalRatio);
        matrix.postTranslate(translateX, translateY);
        totalTranslateX = translateX;
        totalTranslateY = translateY;
        if (sourceBitmap!= null)
            canvas.drawBitmap(sourceBitmap, matrix, null);
        if (totalTranslateX > width * 1.0f / WIDTH_WEIGHT) {
            matrix.reset();
            matrix.postScale(backInitRatio, backInitRatio);
            lastXImgMove = -backBitmapWidth - backTotalTranslateX + totalTranslateX - width * 1.0f / WIDTH_WEIGHT;
            // A narrower image sits inside a centering margin, which also separates it from the
            // neighbour.
            if (width > currentBitmapWidth)
                lastXImgMove = lastXImgMove - (width - currentBitmapWidth) / 2;
            lastYImgMove = totalTranslateY;
            lastImgRatio = totalRatio;
            lastImgbmpWidth = currentBitmapWidth;
            matrix.postTranslate(lastXImgMove, backTotalTranslateY);
            if (backBitmap != null)
                canvas.drawBitmap(backBitmap, matrix, null);
        } else {
            if ((-currentBitmapWidth-totalTranslateX+width) > width * 1.0f / WIDTH_WEIGHT) {
                matrix.reset();
                matrix.postScale(nextInitRatio, nextInitRatio);
                lastYImgMove = totalTranslateY;
                lastImgRatio = totalRatio;
                lastImgbmpWidth = currentBitmapWidth;
                lastXImgMove = totalTranslateX + currentBitmapWidth + width * 1.0f / WIDTH_WEIGHT + nextTotalTranslateX;
                if (width > currentBitmapWidth)
                    lastXImgMove = lastXImgMove + (width - currentBitmapWidth) / 2;
                matrix.postTranslate(lastXImgMove, nextTotalTranslateY);
                if (nextBitmap != null)
                    canvas.drawBitmap(nextBitmap, matrix, null);
            }
        }
    }

    /**
     * 切换图片的位移处理
     * */
    private void switchImageMove(Canvas canvas) {
        //滑动回调的速度
        if (sourceBitmap == null)
        {
            handler.removeCallbacks(runSwitchImage);
            bEnableTouch = true;
            return;
        }

        matrix.reset();
        float translateY = 0f;
        float translateX = 0f;
        translateX = oriTranslateX + movedDistanceX;
        translateY = oriTranslateY + movedDistanceY;

        matrix.postScale(totalRatio, totalRatio);
        if (lastXImgMove < 0) {
            if(totalTranslateX <= oriTranslateX) {
                matrix.postTranslate(totalTranslateX, translateY);
                canvas.drawBitmap(sourceBitmap, matrix, null);
                handler.removeCallbacks(runSwitchImage);
                if (bVideo)
                    imgPlay.setVisibility(View.VISIBLE);
                Message msg = pagehandle.obtainMessage();
                msg.what = 3;
                pagehandle.sendMessage(msg);
                bEnableTouch = false;
                return;
            }
        } else {
            if(totalTranslateX >= oriTranslateX) {
                matrix.postTranslate(totalTranslateX, translateY);  //最后的take位置
                canvas.drawBitmap(sourceBitmap, matrix, null);
                handler.removeCallbacks(runSwitchImage);
                if (bVideo)
                    imgPlay.setVisibility(View.VISIBLE);
                Message msg = pagehandle.obtainMessage();
                msg.what = 3;
                pagehandle.sendMessage(msg);
                bEnableTouch = false;
                return;
            }
        }
        matrix.postTranslate(translateX, translateY);
        canvas.drawBitmap(sourceBitmap, matrix, null);
        if(lastXImgMove < 0) {
            if ((width - currentBitmapWidth - translateX) > width * 1.0f / WIDTH_WEIGHT && nextBitmap!=null) {
                matrix.reset();
                matrix.postScale(lastImgRatio, lastImgRatio);
                matrix.postTranslate(currentBitmapWidth+translateX+width*1.0f/WIDTH_WEIGHT+nextTotalTranslateX+totalTranslateX, lastYImgMove);
                canvas.drawBitmap(nextBitmap, matrix, null);
            }
        } else if (translateX > width * 1.0f / WIDTH_WEIGHT && backBitmap!=null) {
            matrix.reset();
            matrix.postScale(lastImgRatio, lastImgRatio);
            matrix.postTranslate(translateX - width * 1.0f / WIDTH_WEIGHT - lastImgbmpWidth - backTotalTranslateX - totalTranslateX, lastYImgMove);
            canvas.drawBitmap(backBitmap, matrix, null);
        }
    }

    /**当前针对双击操作*/
    private void OnDoubleClick(){
        if (bVideo)
            return;

        if (sourceBitmap == null)
            return;
        /*防止误触，只针对一次放大操作*/
        if (initRatio * REF_TIMES >= totalRatio) {
            targetTotalRatio = initRatio * ZOOM_MAX_TIMES;
            /* 双击点在放大后图片上的横坐标，尽量使其位于屏幕中心 */
            float fPointX = (xDownLocal - totalTranslateX) * (targetTotalRatio * sourceBitmap.getWidth() / currentBitmapWidth);
            // Displayed size is set to the target now, before the animation ends.
            currentBitmapWidth = targetTotalRatio * sourceBitmap.getWidth();
            if (width / 2.0f + fPointX > currentBitmapWidth)
                targetTotalTranslateX = width - currentBitmapWidth;
            else if (fPointX - width / 2.0f < 0.0f)
                targetTotalTranslateX = 0.0f;
            else
                targetTotalTranslateX = -fPointX + width / 2.0f;

            /* 双击点在放大后图片上的纵坐标 */
            float fPointY = (yDownLocal - totalTranslateY) * targetTotalRatio * sourceBitmap.getHeight() / currentBitmapHeight;
            currentBitmapHeight = targetTotalRatio * sourceBitmap.getHeight();
            if (currentBitmapHeight < height)
                targetTotalTranslateY = (height - currentBitmapHeight) / 2.0f;
            else if (height / 2.0f + fPointY > currentBitmapHeight)
                targetTotalTranslateY = height - currentBitmapHeight;
            else if (fPointY - height / 2.0f < 0.0f)
                targetTotalTranslateY = 0.0f;
            else
                targetTotalTranslateY = -fPointY + height / 2.0f;

        } else {
            targetTotalRatio = initRatio;
            currentBitmapWidth = targetTotalRatio * sourceBitmap.getWidth();
            currentBitmapHeight = targetTotalRatio * sourceBitmap.getHeight();
            targetTotalTranslateX = (width - currentBitmapWidth) / 2.0f;
            targetTotalTranslateY = (height - currentBitmapHeight ) / 2.0f;
        }
        // Per-tick steps for runSwitchImage; the int steps may fall a little short, which
        // ShowNormalImage corrects.
        nZoomProgressX = (int) ((targetTotalTranslateX - totalTranslateX) / ZOOM_STEP_NUM);
        nZoomProgressY = (int) ((targetTotalTranslateY - totalTranslateY) / ZOOM_STEP_NUM);
        fZoomProgressRatio = (targetTotalRatio - totalRatio) / ZOOM_STEP_NUM;
        currentStatus = STATUS_SHOW_DOUBLE_ZOOM;
        Log.d(TAG, totalRatio + " " + targetTotalRatio);
        // Touch stays off until ShowNormalImage reaches the target.
        bEnableTouch=false;

        invalidate();
    }

    /** 初始图片没有拉伸大小 */
    private void initBitmap(Canvas canvas) {
        if (sourceBitmap == null)
            return;
        
        int oriBitmapWidth = sourceBitmap.getWidth();
        int oriBitmapHeight = sourceBitmap.getHeight();
        totalTranslateY = 0;
        totalTranslateX = 0;
        /*强制放缩成现有的窗口边界尺寸*/
        if(oriBitmapHeight > height || oriBitmapWidth > width) {
            float hRatio = oriBitmapWidth*1.0f / width;
            float vRatio = oriBitmapHeight*1.0f / height;
            if(hRatio > vRatio) {
                initRatio = (width) / (float) oriBitmapWidth;
                totalRatio = initRatio;
                totalTranslateY = (height - initRatio * oriBitmapHeight) / 2.0f;
            } else {
                initRatio = (height) / (float) oriBitmapHeight;
                totalRatio = initRatio;
                totalTranslateX = (width - initRatio * oriBitmapWidth) / 2.0f;
            }
            currentBitmapWidth = oriBitmapWidth * initRatio;
            currentBitmapHeight = oriBitmapHeight * initRatio;
        } else {
            totalTranslateX = (width - sourceBitmap.getWidth()) / 2.0f;
            totalTranslateY = (height - sourceBitmap.getHeight()) / 2.0f;
            initRatio = 1.0f;
            totalRatio = initRatio;
            currentBitmapWidth = oriBitmapWidth;
            currentBitmapHeight = oriBitmapHeight;
        }

        // A null canvas, as passed from STATUS_INIT, only computes the fit without drawing.
        if(canvas != null) {
            matrix.reset();
            matrix.postScale(initRatio, initRatio);
            matrix.postTranslate(totalTranslateX, totalTranslateY);
            canvas.drawBitmap(sourceBitmap, matrix, null);
            bEnableTouch = true;
        }

    }

    /** 初始图片没有拉伸大小 */
    private void backInitBitmap() {
        if (backBitmap == null)
            return;

        int oriBitmapWidth = backBitmap.getWidth();
        int oriBitmapHeight = backBitmap.getHeight();
        backTotalTranslateY = 0;
        backTotalTranslateX = 0;
        /*强制放缩成现有的窗口边界尺寸*/
        if(oriBitmapHeight > height || oriBitmapWidth > width) {
            float hRatio = oriBitmapWidth*1.0f / width;
            float vRatio = oriBitmapHeight*1.0f / height;
            if(hRatio > vRatio) {
                backInitRatio = (width) / (float) oriBitmapWidth;
                backTotalTranslateY = (height - backInitRatio * oriBitmapHeight) / 2.0f;
            } else {
                backInitRatio = (height) / (float) oriBitmapHeight;
                backTotalTranslateX = (width - backInitRatio * oriBitmapWidth) / 2.0f;
            }
            backBitmapWidth = oriBitmapWidth * backInitRatio;
        } else {
            backTotalTranslateX = (width - backBitmap.getWidth()) / 2.0f;
            backTotalTranslateY = (height - backBitmap.getHeight()) / 2.0f;
            backInitRatio = 1.0f;
            backBitmapWidth = oriBitmapWidth;

        }
    }

    /** 初始图片没有拉伸大小 */
    private void nextInitBitmap() {
        if (nextBitmap == null)
            return;
        int oriBitmapWidth = nextBitmap.getWidth();
        int oriBitmapHeight = nextBitmap.getHeight();
        nextTotalTranslateY = 0;
        nextTotalTranslateX = 0;
        /*强制放缩成现有的窗口边界尺寸*/
        if(oriBitmapHeight > height || oriBitmapWidth > width) {
            float hRatio = oriBitmapWidth*1.0f / width;
            float vRatio = oriBitmapHeight*1.0f / height;
            if(hRatio > vRatio) {
                nextInitRatio = (width) / (float) oriBitmapWidth;
                nextTotalTranslateY = (height - nextInitRatio * oriBitmapHeight) / 2.0f;
            } else {
                nextInitRatio = (height) / (float) oriBitmapHeight;
                nextTotalTranslateX = (width - nextInitRatio * oriBitmapWidth) / 2.0f;
            }
        } else {
            nextTotalTranslateX = (width - nextBitmap.getWidth()) / 2.0f;
            nextTotalTranslateY = (height - nextBitmap.getHeight()) / 2.0f;
            nextInitRatio = 1.0f;
        }
    }

    /**
     * 计算两个手指之间的距离。
     *
     * @param event
     *            触摸事件
     * @return 两个手指之间的距离
     */
    private double distanceBetweenFingers(MotionEvent event) {
        float disX = Math.abs(event.getX(0) - event.getX(1));
        float disY = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(disX * disX + disY * disY);
    }

    /**
     * 计算两个手指之间中心点的坐标。
     * 
     * @param event
     *            触摸事件
     */
    private void centerPointBetweenFingers(MotionEvent event) {
        float xPoint0 = event.getX(0);
        float yPoint0 = event.getY(0);
        float xPoint1 = event.getX(1);
        float yPoint1 = event.getY(1);
        centerPointX = (xPoint0 + xPoint1) / 2;
        centerPointY = (yPoint0 + yPoint1) / 2;
    }
    
    
}
