// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ExoPlaybackException (the library is not
// served): the error a player reports when its source cannot be played.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
