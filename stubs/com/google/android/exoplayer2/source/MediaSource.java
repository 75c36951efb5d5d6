// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.MediaSource (the library is not
// served): something a player is prepared with; checkSource() opens it once to see it can be read.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
    void checkSource() throws IOException;
}
