// Stand-in for HiSilicon's native camera player (com.selnelor.camplayer.HiCamPlayer, a JNI renderer
// that is not available): a plain player that decodes and draws nothing, but keeps a player's state
// (idle, prepared, playing, paused, stopped), a clock-driven position and reports every change to
// its listeners as the native player would.
package com.selnelor.camplayer;

import android.media.MediaMetadataRetriever;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class HiCamPlayer {

    public enum HiCamPlayerState {
        HICAMPLAYER_STATE_IDLE,
        HICAMPLAYER_STATE_PREPARED,
        HICAMPLAYER_STATE_PLAY,
        HICAMPLAYER_STATE_PAUSE,
        HICAMPLAYER_STATE_STOP
    }

    public interface HiCamPlayerStateListener {
        void onStateChange(HiCamPlayer player, HiCamPlayerState state);

        void onASRChange(HiCamPlayer player);

        void onError(HiCamPlayer player, String err, int errorCode);

        void onBufferingUpdate(HiCamPlayer player, int percent);

        void onFinish(HiCamPlayer player);
    }

    public interface onSeekBufferingStateListener {
        void onSeekBufferingStart(HiCamPlayer player);

        void onSeekBufferingEnd(HiCamPlayer player);

        void onSeekBufferingLoadingPercent(HiCamPlayer player, int percent);
    }

    private static final long TICK_MS = 200;

    private HiCamPlayerStateListener stateListener;
    private onSeekBufferingStateListener seekListener;
    private SurfaceHolder display;
    private String dataSource;
    private HiCamPlayerState state = HiCamPlayerState.HICAMPLAYER_STATE_IDLE;
    private boolean released = false;
    private int duration;
    private int videoWidth;
    private int videoHeight;
    private int basePosition;
    private long playStartedAt;
    private Timer clock;

    public HiCamPlayer() {
    }

    public synchronized void setHiCamPlayerListener(HiCamPlayerStateListener listener) {
        stateListener = listener;
    }

    public synchronized void setOnSeekBufferingStateListener(onSeekBufferingStateListener listener) {
        seekListener = listener;
    }

    public synchronized void setDisplay(SurfaceHolder holder) {
        checkNotReleased();
        display = holder;
    }

    /**
     * Accepts rtsp/http/https/file URLs and local paths; a local file must exist.
     */
    public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
        synchronized (this) {
            checkNotReleased();
            if (path == null || path.trim().length() == 0) {
                throw new IllegalArgumentException("empty data source");
            }
            if (state != HiCamPlayerState.HICAMPLAYER_STATE_IDLE) {
                throw new IllegalStateException("setDataSource in state " + state);
            }
            if (!path.contains("://") && !new File(path).exists()) {
                throw new FileNotFoundException(path);
            }
            dataSource = path;
        }
    }

    /**
     * Reads duration and size where the platform can (files and http); a live stream has none.
     */
    public void prepare() throws IOException, IllegalStateException {
        synchronized (this) {
            checkNotReleased();
            if (dataSource == null) {
                throw new IllegalStateException("prepare without data source");
            }
            readMetadata();
            basePosition = 0;
            state = HiCamPlayerState.HICAMPLAYER_STATE_PREPARED;
        }
        notifyState(HiCamPlayerState.HICAMPLAYER_STATE_PREPARED);
    }

    private void readMetadata() {
        duration = 0;
        videoWidth = 0;
        videoHeight = 0;
        if (dataSource.startsWith("rtsp://")) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (dataSource.startsWith("http://") || dataSource.startsWith("https://")) {
                retriever.setDataSource(dataSource, new HashMap<String, String>());
            } else {
                retriever.setDataSource(dataSource.startsWith("file://") ? dataSource.substring(7) : dataSource);
            }
            duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            // no metadata: plays as a stream of unknown length
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void start() throws IllegalStateException {
        synchronized (this) {
            checkNotReleased();
            if (state == HiCamPlayerState.HICAMPLAYER_STATE_PLAY) {
                return;
            }
            if (state != HiCamPlayerState.HICAMPLAYER_STATE_PREPARED
                    && state != HiCamPlayerState.HICAMPLAYER_STATE_PAUSE) {
                throw new IllegalStateException("start in state " + state);
            }
            playStartedAt = System.currentTimeMillis();
            state = HiCamPlayerState.HICAMPLAYER_STATE_PLAY;
            startClock();
        }
        notifyState(HiCamPlayerState.HICAMPLAYER_STATE_PLAY);
    }

    public void pause() throws IllegalStateException {
        synchronized (this) {
            checkNotReleased();
            if (state != HiCamPlayerState.HICAMPLAYER_STATE_PLAY) {
                return;
            }
            basePosition = currentPositionLocked();
            state = HiCamPlayerState.HICAMPLAYER_STATE_PAUSE;
            stopClock();
        }
        notifyState(HiCamPlayerState.HICAMPLAYER_STATE_PAUSE);
    }

    public void stop() throws IllegalStateException {
        synchronized (this) {
            checkNotReleased();
            if (state == HiCamPlayerState.HICAMPLAYER_STATE_IDLE
                    || state == HiCamPlayerState.HICAMPLAYER_STATE_STOP) {
                return;
            }
            basePosition = 0;
            state = HiCamPlayerState.HICAMPLAYER_STATE_STOP;
            stopClock();
        }
        notifyState(HiCamPlayerState.HICAMPLAYER_STATE_STOP);
    }

    /**
     * Back to idle: the data source and display must be set again.
     */
    public synchronized void reset() {
        checkNotReleased();
        stopClock();
        dataSource = null;
        basePosition = 0;
        duration = 0;
        videoWidth = 0;
        videoHeight = 0;
        state = HiCamPlayerState.HICAMPLAYER_STATE_IDLE;
    }

    public synchronized void release() {
        stopClock();
        released = true;
        display = null;
        dataSource = null;
        state = HiCamPlayerState.HICAMPLAYER_STATE_IDLE;
        stateListener = null;
        seekListener = null;
    }

    public void seekTo(int msec) {
        onSeekBufferingStateListener listener;
        synchronized (this) {
            if (released || state == HiCamPlayerState.HICAMPLAYER_STATE_IDLE) {
                return;
            }
            listener = seekListener;
        }
        if (listener != null) {
            listener.onSeekBufferingStart(this);
            listener.onSeekBufferingLoadingPercent(this, 100);
        }
        synchronized (this) {
            int target = Math.max(0, msec);
            if (duration > 0) {
                target = Math.min(target, duration);
            }
            basePosition = target;
            playStartedAt = System.currentTimeMillis();
        }
        if (listener != null) {
            listener.onSeekBufferingEnd(this);
        }
    }

    public synchronized boolean isPlaying() {
        return !released && state == HiCamPlayerState.HICAMPLAYER_STATE_PLAY;
    }

    public synchronized int getCurrentPosition() {
        return currentPositionLocked();
    }

    private int currentPositionLocked() {
        if (state != HiCamPlayerState.HICAMPLAYER_STATE_PLAY) {
            return basePosition;
        }
        long position = basePosition + (System.currentTimeMillis() - playStartedAt);
        if (duration > 0 && position > duration) {
            position = duration;
        }
        return (int) position;
    }

    public synchronized int getDuration() {
        return duration;
    }

    public synchronized int getVideoWidth() {
        return videoWidth;
    }

    public synchronized int getVideoHeight() {
        return videoHeight;
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("player released");
        }
    }

    private void notifyState(HiCamPlayerState newState) {
        HiCamPlayerStateListener listener;
        synchronized (this) {
            listener = stateListener;
        }
        if (listener != null) {
            listener.onStateChange(this, newState);
        }
    }

    /**
     * While playing a source of known length, a daemon clock ends playback at the end of the file.
     */
    private void startClock() {
        stopClock();
        if (duration <= 0) {
            return;
        }
        clock = new Timer("HiCamPlayer-clock", true);
        clock.schedule(new TimerTask() {
            @Override
            public void run() {
                HiCamPlayerStateListener listener;
                synchronized (HiCamPlayer.this) {
                    if (state != HiCamPlayerState.HICAMPLAYER_STATE_PLAY || currentPositionLocked() < duration) {
                        return;
                    }
                    basePosition = duration;
                    state = HiCamPlayerState.HICAMPLAYER_STATE_STOP;
                    listener = stateListener;
                    stopClock();
                }
                if (listener != null) {
                    listener.onFinish(HiCamPlayer.this);
                }
            }
        }, TICK_MS, TICK_MS);
    }

    private void stopClock() {
        if (clock != null) {
            clock.cancel();
            clock = null;
        }
    }
}
