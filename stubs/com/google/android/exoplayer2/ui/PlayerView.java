// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ui.PlayerView (the library is not
// served). A plain view: a black area for the video, and a text line that shows the message the
// ErrorMessageProvider gives when the attached player reports an error.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.ErrorMessageProvider;

/**
 * Shows only a black area and an error line, with no video surface or playback controls as in
 * ExoPlayer's PlayerView.
 */
public class PlayerView extends FrameLayout {
    private final TextView errorMessageView;
    private Player player;
    private ErrorMessageProvider<? super ExoPlaybackException> errorMessageProvider;
    private final Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState != Player.STATE_IDLE) {
                errorMessageView.setVisibility(GONE);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            showError(error);
        }
    };

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        errorMessageView = new TextView(context);
        errorMessageView.setTextColor(Color.WHITE);
        errorMessageView.setGravity(Gravity.CENTER);
        errorMessageView.setVisibility(GONE);
        addView(errorMessageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(listener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(listener);
        }
    }

    public void setErrorMessageProvider(ErrorMessageProvider<? super ExoPlaybackException> errorMessageProvider) {
        this.errorMessageProvider = errorMessageProvider;
    }

    private void showError(ExoPlaybackException error) {
        // With no provider, or a null pair, the exception's own message is shown, whereas
        // ExoPlayer's PlayerView hides the error line when no provider is set.
        String message = error.getMessage();
        if (errorMessageProvider != null) {
            Pair<Integer, String> pair = errorMessageProvider.getErrorMessage(error);
            if (pair != null) {
                message = pair.second;
            }
        }
        errorMessageView.setText(message);
        errorMessageView.setVisibility(VISIBLE);
    }
}
