// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.util.ErrorMessageProvider (the library
// is not served): turns a playback error into an (error code, message) pair for display.
package com.google.android.exoplayer2.util;

import android.util.Pair;

public interface ErrorMessageProvider<T extends Throwable> {
    Pair<Integer, String> getErrorMessage(T throwable);
}
