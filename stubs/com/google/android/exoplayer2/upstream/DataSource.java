// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DataSource (the library is not
// served): opens a URI and reads its bytes.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    /**
     * Returns the length in bytes, or -1 when unknown.
     */
    long open(Uri uri) throws IOException;

    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
