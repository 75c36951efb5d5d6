/*
 * Wraps one IjkMediaPlayer at a time in a SurfaceView and exposes it to a MediaController through
 * the MediaPlayerControl calls. Two fields drive it: currentState follows what the player has
 * reached, and targetState follows what the caller last asked for. The prepared callback
 * reconciles the two by applying a pending seek and then a pending start. setVideoPath opens the
 * player, the surface callback binds or unbinds the display, and stopPlayback or a newer path
 * frees the player. The controller is attached whenever both it and a player exist, so
 * setMediaController may come before or after the path.
 */
package com.ralvelix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video surface over an ijkplayer IjkMediaPlayer, for the camera's RTSP live view (SS and Amba
 * previews) and for remote files (Amba remote video). A new path opens a new player at once; the
 * surface is bound whenever it exists, so the stream may open before the surface is laid out.
 * start() before the player is prepared is remembered and done on prepared.
 */
public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl {
    private static final String TAG = "VideoView";

    /**
     * currentState can take each of these values; isInPlaybackState accepts only STATE_PREPARED,
     * STATE_PLAYING and STATE_PAUSED.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;

    private String videoPath;
    /** Stream resolution as the camera names it ("4K30", "1080P60"...), may be null. */
    private String resolution;
    private boolean isH75N;

    private IjkMediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private MediaController mediaController;
    private int currentState = STATE_IDLE;
    /**
     * Holds what the caller last asked for; releasePlayer leaves it untouched, so a start() given
     * before a path change still starts the next player once it is prepared.
     */
    private int targetState = STATE_IDLE;
    /**
     * Milliseconds to seek to once prepared, where 0 means none; setVideoPath clears it so a seek
     * meant for an old source is not applied to the new one.
     */
    private int seekWhenPrepared;
    private int currentBufferPercentage;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    public VideoView(Context context) {
        super(context);
        initVideoView();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView();
    }

    private void initVideoView() {
        getHolder().addCallback(surfaceCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setVideoPath(String path) {
        setVideoPath(path, null, false);
    }

    /**
     * Opens a live stream of the given resolution; isH75N marks the Amba camera's stream.
     */
    public void setVideoPath(String path, String resolution, boolean isH75N) {
        this.videoPath = path;
        this.resolution = resolution;
        this.isH75N = isH75N;
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setMediaController(MediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        if (mediaPlayer == null || mediaController == null) {
            return;
        }
        mediaController.setMediaPlayer(this);
        // The controller is anchored to the parent view when there is one, otherwise to this view,
        // and stays disabled until the player reaches a playback state.
        View anchor = getParent() instanceof View ? (View) getParent() : this;
        mediaController.setAnchorView(anchor);
        mediaController.setEnabled(isInPlaybackState());
    }

    private void openVideo() {
        if (videoPath == null) {
            return;
        }
        // The old player is reset and released before a new one is made; currentState returns to
        // idle but targetState is kept.
        releasePlayer();
        try {
            mediaPlayer = new IjkMediaPlayer();
            applyOptions(mediaPlayer);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            currentBufferPercentage = 0;
            mediaPlayer.setDataSource(videoPath);
            // With no surface yet, the player prepares without a display and surfaceCreated binds
            // it later.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            setKeepScreenOn(true);
            mediaPlayer.prepareAsync();
            // Until onPrepared moves the state on, isInPlaybackState is false, so start, pause and
            // seekTo only record their intent.
            currentState = STATE_PREPARING;
            attachMediaController();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "Unable to open " + videoPath, e);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // The failure goes through the same handler as player errors, which hides the
            // controller; a later start() then only records intent until a new path opens a
            // player.
            errorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * A live (rtsp) stream is played with as little buffering as possible; the Amba camera's stream
     * is read over TCP, and a 4K stream is handed to the hardware decoder.
     */
    private void applyOptions(IjkMediaPlayer player) {
        // The prefix test is case-sensitive. A live stream is opened with demuxer buffering off,
        // no packet buffering before play and frame dropping allowed; TCP transport is added only
        // when isH75N is true.
        if (videoPath.startsWith("rtsp://")) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
            if (isH75N) {
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
            }
        }
        // The test ignores case, so "4K30" or "4k60" turns on the MediaCodec decoder, while
        // "1080P60" or a null resolution leaves the default decoder.
        if (resolution != null && resolution.toUpperCase().startsWith("4K")) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        }
    }

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // The state is set before the caller's listener runs, so that listener can already
            // call start, seekTo or getDuration with effect.
            currentState = STATE_PREPARED;
            if (mediaController != null) {
                mediaController.setEnabled(true);
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            // The pending seek runs before the pending start, so playback begins at the requested
            // position.
            if (seekWhenPrepared != 0) {
                seekTo(seekWhenPrepared);
            }
            if (targetState == STATE_PLAYING) {
                start();
                if (mediaController != null) {
                    mediaController.show();
                }
            }
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Without an outside listener the info is reported as not handled.
            return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.w(TAG, "Error: " + what + "," + extra + " playing " + videoPath);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (mediaController != null) {
                mediaController.hide();
            }
            return true;
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            currentBufferPercentage = percent;
        }
    };

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The player is kept and only detached from the surface, so a later surfaceCreated
            // rebinds the same player.
            surfaceHolder = null;
            if (mediaController != null) {
                mediaController.hide();
            }
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    };

    /** Stops the stream and frees the player; a later setVideoPath opens a new one. */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            // Unlike releasePlayer, this also clears targetState, so a start() asked for earlier
            // is dropped.
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
            // The setKeepScreenOn(true) made by openVideo is undone only here, not by
            // releasePlayer or by an error.
            setKeepScreenOn(false);
        }
    }

    /** Frees the current player before another is opened; a start() asked for stays asked for. */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a press while in a playback state toggles the controls and consumes the event; any
        // other touch goes on to the SurfaceView.
        if (mediaController != null && isInPlaybackState() && ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        // Setting the target to paused cancels a start that is still waiting for onPrepared.
        targetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // Returning -1 before prepare keeps canSeekBackward and canSeekForward false until a
        // duration above zero is known.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            // When the player is not ready, the position is kept for onPrepared; a later call
            // overwrites it.
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Gives the last buffering update, which is reset to 0 each time a player is opened.
        return mediaPlayer != null ? currentBufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    /** Only a source of known length (not a live stream) can be sought. */
    @Override
    public boolean canSeekBackward() {
        return getDuration() > 0;
    }

    @Override
    public boolean canSeekForward() {
        return getDuration() > 0;
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }
}
