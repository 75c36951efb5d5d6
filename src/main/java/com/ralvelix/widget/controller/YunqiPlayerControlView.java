/*
 * Runs a playback control bar docked at the bottom of a container. It has a play/pause button, a
 * seek bar scaled 0–1000 with buffering shown as secondary progress, and a "current/total" time
 * label, all driven by the MediaController.MediaPlayerControl passed to setPlayer. show() makes
 * the bar visible, refreshes it, and queues two runnables on the view's own message queue: a
 * progress refresh that reschedules itself while playing, and an auto-hide that runs after a
 * timeout unless alwaysShow is set. Dragging the seek bar suspends both runnables, and releasing
 * it restarts them. Key events are mapped to play, pause or hide, and other keys reveal the bar;
 * with no player set, most methods return early.
 */
package com.ralvelix.widget.controller;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralvelix.widget.MediaController;
import com.callario.xtugo.R;

public class YunqiPlayerControlView extends LinearLayout {
    private ViewHolder viewHolder;
    private MediaController.MediaPlayerControl player;
    private boolean dragging;
    private boolean showing;
    /**
     * Reschedules itself so each tick lands on a whole second of playback: at position 4300 ms the
     * delay is 1000 - 300 = 700 ms. The loop stops once dragging starts, the bar is hidden, the
     * player is null or playback is paused.
     */
    private Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            int pos = updateProgress();
            if (!dragging && showing && player != null && player.isPlaying()) {
                postDelayed(updateProgressRunnable, 1000 - (pos % 1000));
            }
        }
    };
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Default auto-hide delay in milliseconds used by show().
     */
    private int showTimeoutMs = 3000;
    /**
     * When true, show() posts no auto-hide and the Back key passes through instead of hiding the
     * bar.
     */
    boolean alwaysShow = false;

    public boolean isShowing() {
        return showing;
    }

    public void hide() {
        showing = false;
        // Both pending runnables are removed so the progress loop does not keep running while the
        // bar is gone.
        removeCallbacks(hideRunnable);
        removeCallbacks(updateProgressRunnable);
        setVisibility(View.GONE);
    }

    public YunqiPlayerControlView(Context context) {
        this(context, null);
    }

    public YunqiPlayerControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YunqiPlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_video_opera, this);
        viewHolder = new ViewHolder(this);
        // In a layout editor preview only the views are inflated; no listeners are wired.
        if (isInEditMode()) return;

        viewHolder.video_opera_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                show();
            }
        });
        // A maximum of 1000 makes seek progress a per-mille fraction of the duration.
        viewHolder.video_opera_seek.setMax(1000);
        viewHolder.video_opera_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from updateProgress also reach this callback with fromUser
                // false; returning here keeps those refreshes from seeking the player.
                if (!fromUser || player == null) return;
                // The product is computed as a long so a long duration times progress cannot
                // overflow int: a 200000 ms duration at progress 250 gives 50000 ms.
                long newposition = (Long.parseLong(player.getDuration() + "") * progress) / 1000L;
                player.seekTo((int) newposition);
                updateTimeText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                show();
                dragging = true;
                // By removing these pending progress messages we make sure
                // that a) we won't update the progress while the user adjusts
                // the seekbar and b) once the user is done dragging the thumb
                // we will post one of these messages to the queue again and
                // this ensures that there will be exactly one message queued up.
                removeCallbacks(hideRunnable);
                removeCallbacks(updateProgressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // dragging must be cleared before posting, since both updateProgress and the
                // runnable stop early while it is true, and the loop would not restart.
                dragging = false;
                show();
                post(updateProgressRunnable);
            }
        });
        viewHolder.video_opera_orientation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public YunqiMediaControllerWrapper getYunqiMediaControlWrapper() {
        // A new wrapper is built on every call.
        return new YunqiMediaControllerWrapper(this);
    }

    public void setPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        // Refreshes the button icon at once to match the new player's state.
        updatePausePlayImage();
    }

    public void attach(Activity activity) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        attach(contentView);
    }

    public void attach(ViewGroup contentView) {
        // Removing first lets repeated attach calls to the same container re-add the bar instead
        // of adding a view that already has this parent.
        contentView.removeView(this);
        if (contentView instanceof ConstraintLayout) {
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // 0 is ConstraintLayout's parent id, so the bar's bottom is pinned to the container's
            // bottom.
            params.bottomToBottom = 0;
            contentView.addView(this, params);
        } else {
            contentView.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,Gravity.BOTTOM));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (player == null) return super.dispatchKeyEvent(event);
        // Actions fire only on the first ACTION_DOWN, so key repeats and ACTION_UP are consumed
        // without toggling twice.
        boolean down = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (alwaysShow) {
                    return super.dispatchKeyEvent(event);
                } else {
                    if (down) hide();
                    // Back is consumed and only hides the bar, so it does not reach the activity.
                    return true;
                }
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (down && !player.isPlaying()) {
                    player.start();
                    show();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (down && player.isPlaying()) {
                    player.pause();
                    show();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_SPACE:
                // don't propagate play pause
                if (down) {
                    doPauseResume();
                    show();
                    viewHolder.video_opera_play.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_MENU:
                // Volume, camera and menu keys pass through without revealing the bar.
                return super.dispatchKeyEvent(event);
            default:
                break;
        }
        // show the controller on any other key
        show();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending runnables are dropped so they cannot run after the view leaves the window.
        removeCallbacks(updateProgressRunnable);
        removeCallbacks(hideRunnable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        viewHolder.video_opera_play.setEnabled(enabled);
        viewHolder.video_opera_seek.setEnabled(enabled);
        viewHolder.video_opera_time.setEnabled(enabled);
        viewHolder.video_opera_orientation.setEnabled(enabled);
        // Runs after the children are enabled so that setEnabled(true) does not re-enable controls
        // the player reports it cannot support.
        disableUnsupportedButtons();
        super.setEnabled(enabled);
    }

    public void show() {
        show(showTimeoutMs);
    }

    public void show(int timeout) {
        showing = true;
        setVisibility(View.VISIBLE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        updateProgress();
        viewHolder.video_opera_play.requestFocus();
        disableUnsupportedButtons();
        updatePausePlayImage();
        // Removing before posting keeps at most one progress runnable and one hide runnable
        // queued, however often show is called.
        removeCallbacks(updateProgressRunnable);
        post(updateProgressRunnable);
        removeCallbacks(hideRunnable);
        if (!alwaysShow) {
            postDelayed(hideRunnable, timeout);
        }
    }

    private void updatePausePlayImage() {
        if (player == null) return;
        viewHolder.video_opera_play.setImageDrawable(getContext().getDrawable(player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play));
    }

    /**
     * Returns the current position in ms, which the refresh runnable uses to align its next tick;
     * returns 0 while dragging or with no player. Position 30000 of 120000 sets progress 250.
     */
    private int updateProgress() {
        if (dragging || player == null) return 0;
        updatePausePlayImage();
        int currentTime = getCurrentTime();
        int totalTime = getTotalTime();
        // An unknown or zero duration leaves the seek position unchanged instead of dividing by
        // zero.
        if (totalTime > 0) {
            long pos = (1000L * currentTime) / totalTime;
            viewHolder.video_opera_seek.setProgress((int) pos);
        }
        int percent = player.getBufferPercentage();
        // Buffer percentage 0–100 is scaled by 10 to fit the 0–1000 range.
        viewHolder.video_opera_seek.setSecondaryProgress(percent * 10);
        updateTimeText();
        return currentTime;
    }

    private void updateTimeText() {
        if (viewHolder != null)
            viewHolder.video_opera_time.setText(String.format("%s/%s", formatTime(getCurrentTime()), formatTime(getTotalTime())));
    }

    private int getCurrentTime() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    private int getTotalTime() {
        return player == null ? 0 : player.getDuration();
    }

    /**
     * Values under one second, including negatives, give "00:00". 3725000 ms splits into h=1, m=2,
     * s=5 and gives "1:02:05"; the hour field appears only when nonzero and is not zero-padded.
     */
    private String formatTime(int millisecond) {
        if (millisecond < 1000) return "00:00";
        int s = millisecond / 1000;
        int h = s / 3600;
        int m = (s / 60) % 60;
        s = s % 60;
        String hs = "";
        if (h > 0) {
            hs = h + ":";
        }
        if (m >= 10) {
            hs += m + ":";
        } else {
            hs += "0" + m + ":";
        }
        if (s >= 10) {
            hs += s;
        } else {
            hs += "0" + s;
        }
        return hs;
    }

    private void doPauseResume() {
        if (player == null) return;
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        // The icon is read back from player.isPlaying() after the toggle.
        updatePausePlayImage();
    }

    /**
     * Only disables controls and never re-enables them, so re-enabling has to go through
     * setEnabled.
     */
    private void disableUnsupportedButtons() {
        if (player == null) {
            return;
        }

        if (!player.canPause()) {
            viewHolder.video_opera_play.setEnabled(false);
        }

        // The seek bar stays usable if seeking is possible in either direction.
        if (!player.canSeekBackward() && !player.canSeekForward()) {
            viewHolder.video_opera_seek.setEnabled(false);
        }
    }

    /**
     * Looks up the four child views once so later code avoids repeated findViewById calls.
     */
    public static final class ViewHolder {
        private ImageView video_opera_play;
        private AppCompatSeekBar video_opera_seek;
        private TextView video_opera_time;
        private ImageView video_opera_orientation;

        public ViewHolder(View view) {
            this.video_opera_play = view.findViewById(R.id.video_opera_play);
            this.video_opera_seek = view.findViewById(R.id.video_opera_seek);
            this.video_opera_time = view.findViewById(R.id.video_opera_time);
            this.video_opera_orientation = view.findViewById(R.id.video_opera_orientation);
        }
    }
}
