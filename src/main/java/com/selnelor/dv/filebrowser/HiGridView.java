package com.selnelor.dv.filebrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that offers every touch to a listener first. When the listener claims a touch (returns
 * true; the browsers do this while the pull-to-refresh header is being dragged) the grid and its
 * cells do not see it, and the gesture the grid had begun is cancelled once so that no press,
 * click or scroll is left half done.
 */
public class HiGridView extends GridView {

    private OnTouchEventListen mTouchListener;
    private boolean mGestureTaken;

    public interface OnTouchEventListen {
        /**
         * @return true when the touch is consumed and must not reach the grid
         */
        boolean OnTouchEvent(MotionEvent ev);
    }

    public HiGridView(Context context) {
        super(context);
    }

    public HiGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HiGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnToulisten(OnTouchEventListen listener) {
        mTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mGestureTaken = false;
        }
        if (mTouchListener != null && mTouchListener.OnTouchEvent(ev)) {
            if (!mGestureTaken) {
                mGestureTaken = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
