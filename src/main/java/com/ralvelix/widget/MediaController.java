package com.ralvelix.widget;

import android.view.View;

/**
 * A playback controller that {@link VideoView} drives: the view hands itself over as the player,
 * names the view the controls are laid over, enables them once the stream is prepared and toggles
 * them on touch. YunqiMediaControllerWrapper puts YunqiPlayerControlView behind this interface.
 */
public interface MediaController {

    void setMediaPlayer(MediaPlayerControl player);

    /** The view the controls are shown over (the video view's parent). */
    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void show();

    void hide();

    boolean isShowing();

    /**
     * The player as the controls see it. Times are in milliseconds.
     */
    interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();
    }
}
