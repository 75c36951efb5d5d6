/*
 * Declares the player contract as a lifecycle: a caller registers a listener, sets a data source
 * with its media type, prepares, then plays, pauses, seeks or stops, and finally releases, with
 * each control call answering a boolean. Transport states, errors and seek progress come back
 * through the nested listener, and the enums name the media kinds, the two player kinds and the
 * states getStatus can report.
 */
package com.selnelor.dv.player;

/**
 * A player of camera (HTTP) or local videos as PlayControlThread drives it. Implementations report
 * transport changes, errors and seek buffering to one registered listener.
 */
public interface HiDVPlayerInterface {

    enum HiDVMediaType {
        VIDEO,
        AUDIO,
        IMAGE
    }

    enum HiDVPlayerType {
        REMOTE_FILE_PLAYER,
        LOCAL_FILE_PLAYER
    }

    enum HiDVPlayerStatus {
        PREPARED,
        PLAYING,
        PAUSED,
        STOPED
    }

    enum HiDVPlayerSeekStatus {
        SEEK_START,
        SEEK_MID,
        SEEK_END
    }

    interface HiDVPlayerListener {
        void onTransportStateChange(HiDVPlayerStatus currentStatus);

        void onError(String errorMessage);

        void onSeekBufferringState(HiDVPlayerSeekStatus currentSeekStatus, int percent);
    }

    void registerListener(HiDVPlayerListener listener);

    void unRegisterListener(HiDVPlayerListener listener);

    boolean setDataSource(String path, HiDVMediaType type);

    boolean prepare();

    boolean play();

    boolean pause();

    boolean stop();

    /**
     * The position argument is in milliseconds, as the parameter name states.
     */
    boolean seek(int msec);

    boolean setVolume(int volume);

    int getCurrentPosition();

    int getDuration();

    int getVideoWidth();

    int getVideoHeight();

    void release();

    HiDVPlayerType getType();

    HiDVPlayerStatus getStatus();
}
