// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.SimpleExoPlayer (the library is not
// served). A plain player: it decodes and renders nothing. prepare() reports BUFFERING, opens the
// source once on a worker thread to see that it can be read, then reports READY (or IDLE and an
// ExoPlaybackException) to its listeners on the main thread. release() drops the listeners.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Only reads the first bytes of the source to choose between READY and an error; unlike ExoPlayer,
 * it decodes and renders nothing, so playback never advances and STATE_ENDED is never reported.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean released;
    private int prepareCount;

    /**
     * The context is ignored.
     */
    SimpleExoPlayer(Context context) {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyState();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        final int token = ++prepareCount;
        setState(STATE_BUFFERING);
        new Thread(() -> {
            ExoPlaybackException error = null;
            try {
                mediaSource.checkSource();
            } catch (Exception e) {
                error = new ExoPlaybackException("Source error: " + e.getMessage(), e);
            }
            final ExoPlaybackException result = error;
            mainHandler.post(() -> {
                if (released || token != prepareCount) {
                    return;
                }
                if (result == null) {
                    setState(STATE_READY);
                } else {
                    setState(STATE_IDLE);
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(result);
                    }
                }
            });
        }, "SimpleExoPlayer-prepare").start();
    }

    @Override
    public void release() {
        released = true;
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    private void setState(int state) {
        playbackState = state;
        notifyState();
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
