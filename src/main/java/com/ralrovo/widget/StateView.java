/*
 * Shows a status strip in one of three states: plain text, loading text with a spinning icon, or
 * finished text with a check icon. The strip can hide itself after a delay. The timed variants
 * queue a HINT_VIEW message on a handler, and the handler calls hintMessage to set the view GONE.
 * Loading calls first clear any queued hides, and the text and finish states stop the shared
 * rotation.
 */
package com.ralrovo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callario.xtugo.R;

public class StateView extends LinearLayout {
    /**
     * A delay in milliseconds, 1500 ms, that callers can pass to the timed methods.
     */
    public final static int SHORT_TIME = 1500;

    /**
     * Message code for the delayed hide, and the only code the handler reacts to.
     */
    private final int HINT_VIEW = 333;
    /**
     * Built with the looper of the thread that creates the view, so queued hides run on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HINT_VIEW:
                    hintMessage();
                    break;
            }
        }
    };
    private ImageView ivState;
    private TextView tvMessage;
    private RotateAnimation mRotateAnimation;

    public StateView(Context context) {
        this(context, null);
    }

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_stateview, this, true);

        ivState = (ImageView) findViewById(R.id.iv_state);
        tvMessage = (TextView) findViewById(R.id.tv_message);

        // 设置动画
        mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn about the icon's centre every 1000 ms; a repeat count of -1 keeps it
        // spinning until cancel is called.
        mRotateAnimation.setDuration(1000);
        mRotateAnimation.setRepeatCount(-1);
    }

    /**
     * Each call queues its own hide. An earlier pending hide is removed only by a loading call.
     */
    private void sendDelayedMessage(int time) {
        // For example, showFinishMessage(id, SHORT_TIME) followed 1000 ms later by
        // showNormalMessage(id2, 1500) leaves two hides queued, and the first one hides the new
        // text after 500 ms.
        mHandler.sendEmptyMessageDelayed(HINT_VIEW, time);
    }

    public void hintMessage() {
        setVisibility(View.GONE);
    }

    public void showNormalMessage(int resId) {
        setVisibility(View.VISIBLE);
        tvMessage.setVisibility(View.VISIBLE);
        // Hides the icon so only the text shows.
        ivState.setVisibility(View.GONE);
        tvMessage.setText(resId);

        mRotateAnimation.cancel();// 停止旋转
    }

    public void showNormalMessage(int resId, int time) {
        showNormalMessage(resId);
        sendDelayedMessage(time);
    }

    public void showLoadingMessage(int resId) {
        // Clears hides queued by earlier timed calls, so the loading state is not cut short.
        mHandler.removeMessages(HINT_VIEW);
        setVisibility(View.VISIBLE);
        tvMessage.setVisibility(View.VISIBLE);
        ivState.setVisibility(View.VISIBLE);
        ivState.setImageResource(R.drawable.ic_image_photolapse);
        tvMessage.setText(resId);
        // Restarts the spin, so repeated loading calls each begin the rotation again from 0
        // degrees.
        StateView.this.rotateAnimHorizon(ivState);
    }

    public void showLoadingMessage(String resString) {
        mHandler.removeMessages(HINT_VIEW);
        setVisibility(View.VISIBLE);
        tvMessage.setVisibility(View.VISIBLE);
        ivState.setVisibility(View.VISIBLE);
        ivState.setImageResource(R.drawable.ic_image_photolapse);
        tvMessage.setText(resString);
        StateView.this.rotateAnimHorizon(ivState);
    }

    public void showLoadingMessage(int resId, int time) {
        showLoadingMessage(resId);
        sendDelayedMessage(time);
    }

    /**
     * Shows the check icon and stops the spin; the view stays visible until hintMessage or a timed
     * call hides it.
     */
    public void showFinishMessage(int resId) {
        setVisibility(View.VISIBLE);
        tvMessage.setVisibility(View.VISIBLE);
        ivState.setVisibility(View.VISIBLE);
        ivState.setImageResource(R.drawable.other_icon_ok);
        tvMessage.setText(resId);

        mRotateAnimation.cancel();// 停止旋转
    }

    public void showFinishMessage(int resId, int time) {
        showFinishMessage(resId);
        sendDelayedMessage(time);
    }

    private void rotateAnimHorizon(ImageView iv) {
        // Cancelling first resets the shared animation before it is started again on the icon.
        mRotateAnimation.cancel();// 停止旋转
        iv.startAnimation(mRotateAnimation);// 重新开始旋转
    }

}
