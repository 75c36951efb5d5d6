/*
 * Pull-to-refresh container: a header view is inflated above the child grid and hidden by a
 * negative top margin equal to its height. It is revealed by dragging down while the grid sits at
 * its top. The hosting code passes touch events to onTouch, which tracks the drag, moves the
 * header and switches between the pull and release states. On lift, RefreshingTask scrolls the
 * header to margin 0 and calls the listener, or HideHeaderTask slides it back; the caller ends a
 * refresh with finishRefreshing. Both tasks step the margin by SCROLL_SPEED every 10 ms on a
 * background thread and apply it on the UI thread.
 */
package com.selnelor.dv.filebrowser;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callario.xtugo.R;

public class RefreshHeadView extends LinearLayout {
    /**
     * Margin change per 10 ms step; it is negative, so both tasks move the header upward.
     */
    public static final int SCROLL_SPEED = -20;
    public static final int STATUS_PULL_TO_REFRESH = 0; // 下拉状态
    public static final int STATUS_RELEASE_TO_REFRESH = 1; // 释放立即刷新状态
    public static final int STATUS_REFRESHING = 2; // 刷新状态
    public static final int STATUS_REFRESH_FINISHED = 3; // 刷新完成或未刷新状态
    private static final String TAG            = "RefreshHeadView";
    private PullToRefreshListener mListener ;

    private View                 header;
    private TextView headViewMsg;
    private ImageView arrow;
    private ProgressBar          progressBar;

    private HiGridView hiGridView;

    private MarginLayoutParams   headerLayoutParams;
    /**
     * Negative header height, set once in onLayout: the fully hidden top margin, and, negated, the
     * cap for pulling further.
     */
    private int                  hideHeaderHeight;
    private int                  currentStatus     = STATUS_REFRESH_FINISHED;
    private int                  lastStatus        = currentStatus;
    /**
     * Raw screen Y that the drag is measured from; -1 means no press is recorded.
     */
    private float                yDown             = -1;
    private int                  touchSlop;
    /**
     * Makes onLayout capture the header size only on the first changed layout.
     */
    private boolean              loadOnce;
    /**
     * True while the grid shows its first row at the top or a pull is already under way;
     * recomputed on every event.
     */
    private boolean              ableToPull;
    private DisplayMetrics mDispalyMetrix         = new DisplayMetrics();

    public interface PullToRefreshListener {
        /**
         * 刷新数据的接口
         */
        void onRefresh();
    }

    public void setOnRefreshListener(PullToRefreshListener listener) {
        mListener = listener;
    }
    /**
     * Status is set to finished before the hide task starts, so it is no longer REFRESHING while
     * the header slides away; the task sets it again at the end.
     */
    public void finishRefreshing() {
        currentStatus = STATUS_REFRESH_FINISHED;
        new HideHeaderTask().execute();
    }

    public RefreshHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, null, true);
        progressBar = (ProgressBar) header.findViewById(com.facebook.R.id.progress_bar);
        arrow = (ImageView) header.findViewById(R.id.arrow);
        headViewMsg = (TextView) header.findViewById(R.id.tvHeadViewMsg);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOrientation(VERTICAL);
        // Index 0 places the header above the children declared for this layout.
        addView(header, 0);
        mDispalyMetrix = context.getResources().getDisplayMetrics();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Header height is only known after layout; taking it once keeps later relayouts from
        // resetting a header that is being pulled.
        if (changed && !loadOnce) {
            hideHeaderHeight = -header.getHeight();
            headerLayoutParams = (MarginLayoutParams) header.getLayoutParams();
            headerLayoutParams.topMargin = hideHeaderHeight;
            hiGridView = (HiGridView) findViewById(R.id.ibImgGridView);
            loadOnce = true;
        }
    }

    /**
     * 获取gridview
     */
    public HiGridView getScrollView() {

        if (hiGridView == null) {
            hiGridView = (HiGridView) findViewById(R.id.ibImgGridView);
        }
        return hiGridView;
    }

    /**
     * Returns true while in the pull or release state so the caller can consume the event;
     * otherwise false lets the grid scroll. onLayout must have run first, since the header params
     * and the grid come from it.
     */
    public boolean onTouch(MotionEvent event) {
        setIsAbleToPull(event);
        if (ableToPull) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    yDown = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (yDown == -1) {
                        yDown = event.getRawY();
                    }
                    int yMove = (int) (event.getRawY() - yDown);
                    // Upward or zero movement while the header is already hidden is left to the
                    // grid.
                    if (yMove <= 0 && headerLayoutParams.topMargin <= hideHeaderHeight) {
                        return false;
                    }

                    // Movements shorter than the system touch slop are ignored, and so are all
                    // upward ones.
                    if (yMove < touchSlop) {
                        return false;
                    }

                    if (currentStatus != STATUS_REFRESHING) {
                        // Drag distance is scaled down by the integer part of the density, at
                        // least 1. For
                        // example, with a 150 px header and density 3, a 300 px drag gives margin
                        // -50 (pull) and a 600 px drag gives 50 (release).
                        headerLayoutParams.topMargin = (yMove / Math.max(1, (int)mDispalyMetrix.density)) + hideHeaderHeight;
                        if (headerLayoutParams.topMargin > 0) {
                            // Pulling past the header's own height caps the margin there, e.g. a
                            // 150 px header stops at 150.
                            if (headerLayoutParams.topMargin > -hideHeaderHeight) {
                                headerLayoutParams.topMargin = -hideHeaderHeight;
                            }
                            currentStatus = STATUS_RELEASE_TO_REFRESH;
                        } else {
                            currentStatus = STATUS_PULL_TO_REFRESH;
                        }
                        header.setLayoutParams(headerLayoutParams);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // A lift in the release state refreshes and a lift in the pull state retracts;
                    // the finished and refreshing states only log.
                    if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
                        new RefreshingTask().execute();
                    } else if (currentStatus == STATUS_PULL_TO_REFRESH) {
                        new HideHeaderTask().execute();
                    } else {
                        Log.d(TAG, "currentStatus:"+currentStatus);
                    }
                    yDown = -1;
                    break;
                default:
                    break;
            }
            if (currentStatus == STATUS_PULL_TO_REFRESH || currentStatus == STATUS_RELEASE_TO_REFRESH) {
                updateHeaderView();
                // The grid loses its pressed and focus state while the header is being dragged.
                hiGridView.setPressed(false);
                hiGridView.setFocusable(false);
                hiGridView.setFocusableInTouchMode(false);
                lastStatus = currentStatus;
                return true;
            }
        }
        return false;
    }
    /**
     * Pull is allowed when item 0 is the first visible one and scrolled by at most 10 px, or once
     * a pull has started. Entering this state resets yDown to the current event, and leaving it
     * snaps the header back to hidden. A grid with no children always allows a pull.
     */
    private void setIsAbleToPull(MotionEvent event) {
        View firstChild = hiGridView.getChildAt(0);
        if (firstChild != null) {
            int firstVisiblePos = hiGridView.getFirstVisiblePosition();
            if (firstVisiblePos == 0 && ((-firstChild.getTop()) <= 10 || ableToPull)) {
                if (!ableToPull) {
                    yDown = event.getRawY();
                }
                ableToPull = true;
            } else {
                if (headerLayoutParams.topMargin != hideHeaderHeight) {
                    headerLayoutParams.topMargin = hideHeaderHeight;
                    header.setLayoutParams(headerLayoutParams);
                }
                ableToPull = false;
            }
        } else {
            ableToPull = true;
        }
    }

    private void updateHeaderView() {
        // Text and animation change only on a status change, so repeated MOVE events in one state
        // do not restart the arrow rotation.
        if (lastStatus != currentStatus) {
            if (currentStatus == STATUS_PULL_TO_REFRESH) {
                headViewMsg.setText(getResources().getString(R.string.list_header_fresh_down));
                arrow.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                rotateArrow();
            } else if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
                headViewMsg.setText(getResources().getString(R.string.list_header_fresh_loosen));
                arrow.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                rotateArrow();
            } else if (currentStatus == STATUS_REFRESHING) {
                headViewMsg.setText(getResources().getString(R.string.list_header_loading));
                progressBar.setVisibility(View.VISIBLE);
                arrow.clearAnimation();
                arrow.setVisibility(View.GONE);
            }
        }
    }
    private void rotateArrow() {
        float pivotX = arrow.getWidth() / 2f;
        float pivotY = arrow.getHeight() / 2f;
        float fromDegrees = 0f;
        float toDegrees = 0f;
        // Pull turns the arrow from 180 to 360 degrees and release from 0 to 180; fillAfter keeps
        // the final angle, so each state change flips it in 100 ms.
        if (currentStatus == STATUS_PULL_TO_REFRESH) {
            fromDegrees = 180f;
            toDegrees = 360f;
        } else if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
            fromDegrees = 0f;
            toDegrees = 180f;
        }
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        animation.setDuration(100);
        animation.setFillAfter(true);
        arrow.startAnimation(animation);
    }
    private void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Steps the margin by -20 until it reaches hideHeaderHeight, and applies the last value in
     * onPostExecute; from 0 with a -150 header it publishes -20 through -140 (7 steps), then sets
     * -150.
     */
    class HideHeaderTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            int topMargin = headerLayoutParams.topMargin;
            while (true) {
                topMargin = topMargin + SCROLL_SPEED;
                if (topMargin <= hideHeaderHeight) {
                    topMargin = hideHeaderHeight;
                    break;
                }
                publishProgress(topMargin);
                sleep(10);
            }
            return topMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            headerLayoutParams.topMargin = topMargin[0];
            header.setLayoutParams(headerLayoutParams);
        }

        @Override
        protected void onPostExecute(Integer topMargin) {
            headerLayoutParams.topMargin = topMargin;
            header.setLayoutParams(headerLayoutParams);
            currentStatus = STATUS_REFRESH_FINISHED;
        }
    }
    /**
     * Scrolls from the pulled margin down to 0, e.g. from 150 it publishes 130 through 10, then 0;
     * the listener's onRefresh runs on the task's background thread.
     */
    class RefreshingTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            int topMargin = headerLayoutParams.topMargin;
            while (true) {
                topMargin = topMargin + SCROLL_SPEED;
                if (topMargin <= 0) {
                    break;
                }
                publishProgress(topMargin);
                sleep(10);
            }
            // Status is set before 0 is published, so that last progress update is the one that
            // switches the header to the loading view.
            currentStatus = STATUS_REFRESHING;
            publishProgress(0);
            if (mListener != null) {
                mListener.onRefresh();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            updateHeaderView();
            headerLayoutParams.topMargin = topMargin[0];
            header.setLayoutParams(headerLayoutParams);
        }

    }
}
