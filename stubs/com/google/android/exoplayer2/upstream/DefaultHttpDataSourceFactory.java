// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
// (the library is not served): HTTP data sources (HttpURLConnection) sending the given user agent;
// file:// and plain paths are read from disk.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private HttpURLConnection connection;
            private InputStream input;

            @Override
            public long open(Uri uri) throws IOException {
                String scheme = uri.getScheme();
                // A null or file scheme is read from disk here; ExoPlayer's DefaultHttpDataSource
                // opens only HTTP(S) URIs.
                if (scheme == null || "file".equals(scheme)) {
                    java.io.File file = new java.io.File(uri.getPath());
                    input = new FileInputStream(file);
                    return file.length();
                }
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                connection.setRequestProperty("User-Agent", userAgent);
                int code = connection.getResponseCode();
                if (code < 200 || code > 299) {
                    // The library throws its own InvalidResponseCodeException, an IOException
                    // subclass that carries the code; this stub throws a plain IOException.
                    throw new IOException("HTTP " + code + " for " + uri);
                }
                input = connection.getInputStream();
                return connection.getContentLengthLong();
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                return input.read(buffer, offset, length);
            }

            @Override
            public void close() throws IOException {
                try {
                    if (input != null) {
                        input.close();
                    }
                } finally {
                    input = null;
                    if (connection != null) {
                        connection.disconnect();
                        connection = null;
                    }
                }
            }
        };
    }
}
