// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ExoPlayer (the library is not served):
// a Player that is prepared with a MediaSource.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    void prepare(MediaSource mediaSource);
}
