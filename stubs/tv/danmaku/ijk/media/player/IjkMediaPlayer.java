/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player), a native FFmpeg-based player
 * that the registry does not serve and whose libraries could not load on the JVM anyway. A plain
 * stand-in: it decodes and draws nothing. It keeps the player's state and a play clock, and calls its
 * listeners on the looper it was made on, as the native player does: "prepared" after prepareAsync
 * (or an error when a local file is missing), then info MEDIA_INFO_VIDEO_RENDERING_START once playback
 * first starts. The static library calls only keep their flags: there is no native library to load.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final String[] LIBRARIES = {"ijkffmpeg", "ijksdl", "ijkplayer"};
    private static boolean sLibrariesLoaded;
    private static String sProfiledLibrary;

    private enum State {IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, ERROR, END}

    private final Handler eventHandler;
    private final Map<String, String> options = new HashMap<>();
    private State state = State.IDLE;
    private String dataSource;
    private SurfaceHolder surfaceHolder;
    private boolean renderingStarted;
    /** Play clock: position reached before the current run, and when the current run began. */
    private long positionBeforeRun;
    private long runStartedAt;

    private OnPreparedListener onPreparedListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    /**
     * Loads the player libraries once per process. With a loader the caller's loader is asked for
     * each library; without one there is nothing to load, since this stand-in has no native part.
     */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
        synchronized (IjkMediaPlayer.class) {
            if (sLibrariesLoaded) {
                return;
            }
            if (libLoader != null) {
                for (String library : LIBRARIES) {
                    libLoader.loadLibrary(library);
                }
            }
            sLibrariesLoaded = true;
        }
    }

    public static void native_profileBegin(String libName) {
        synchronized (IjkMediaPlayer.class) {
            sProfiledLibrary = libName;
        }
    }

    public static void native_profileEnd() {
        synchronized (IjkMediaPlayer.class) {
            sProfiledLibrary = null;
        }
    }

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        eventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setOption(int category, String name, long value) {
        setOption(category, name, String.valueOf(value));
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("empty data source");
        }
        if (state != State.IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        dataSource = path;
        state = State.INITIALIZED;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    /**
     * Opening takes a turn of the looper. A local file (plain path or file: URI) that does not exist
     * fails with an I/O error; a network source (rtsp, http...) is taken as reachable. A local file
     * is at hand whole, so it reports 100 % buffered; a network source reports no buffering.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        if (state != State.INITIALIZED && state != State.STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = State.PREPARING;
        Log.d(TAG, "opening " + dataSource + " with options " + options);
        eventHandler.post(() -> {
            if (state != State.PREPARING) {
                return;
            }
            boolean local = isLocalSource(dataSource);
            if (local && !new File(localPath(dataSource)).exists()) {
                Log.w(TAG, "cannot open " + dataSource);
                state = State.ERROR;
                if (onErrorListener != null) {
                    onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                }
                return;
            }
            state = State.PREPARED;
            positionBeforeRun = 0;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
            if (local && onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(this, 100);
            }
        });
    }

    /** A plain path or a file: URI; anything else with a scheme (rtsp://, http://...) is a network source. */
    private static boolean isLocalSource(String path) {
        return path.startsWith("file:") || !path.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");
    }

    private static String localPath(String path) {
        if (path.startsWith("file://")) {
            return path.substring("file://".length());
        }
        if (path.startsWith("file:")) {
            return path.substring("file:".length());
        }
        return path;
    }

    @Override
    public void start() {
        if (state != State.PREPARED && state != State.PAUSED && state != State.STARTED) {
            Log.w(TAG, "start ignored in state " + state);
            return;
        }
        if (state == State.STARTED) {
            return;
        }
        state = State.STARTED;
        runStartedAt = SystemClock.elapsedRealtime();
        if (!renderingStarted) {
            renderingStarted = true;
            eventHandler.post(() -> {
                if (state == State.STARTED && onInfoListener != null) {
                    onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            });
        }
    }

    @Override
    public void pause() {
        if (state != State.STARTED) {
            return;
        }
        positionBeforeRun = getCurrentPosition();
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        if (state == State.STARTED || state == State.PAUSED || state == State.PREPARED || state == State.PREPARING) {
            eventHandler.removeCallbacksAndMessages(null);
            positionBeforeRun = 0;
            renderingStarted = false;
            state = State.STOPPED;
        }
    }

    @Override
    public boolean isPlaying() {
        return state == State.STARTED;
    }

    @Override
    public void seekTo(long msec) {
        if (state != State.PREPARED && state != State.STARTED && state != State.PAUSED) {
            return;
        }
        positionBeforeRun = Math.max(0, msec);
        runStartedAt = SystemClock.elapsedRealtime();
    }

    /** Milliseconds played: the clock runs only while started. */
    @Override
    public long getCurrentPosition() {
        if (state == State.STARTED) {
            return positionBeforeRun + (SystemClock.elapsedRealtime() - runStartedAt);
        }
        if (state == State.PAUSED || state == State.PREPARED) {
            return positionBeforeRun;
        }
        return 0;
    }

    /** Nothing is demuxed, so the length of the source is unknown: 0, as for a live stream. */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void reset() {
        eventHandler.removeCallbacksAndMessages(null);
        dataSource = null;
        positionBeforeRun = 0;
        renderingStarted = false;
        options.clear();
        state = State.IDLE;
    }

    @Override
    public void release() {
        eventHandler.removeCallbacksAndMessages(null);
        surfaceHolder = null;
        onPreparedListener = null;
        onBufferingUpdateListener = null;
        onErrorListener = null;
        onInfoListener = null;
        state = State.END;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
