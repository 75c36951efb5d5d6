/*
 * Stand-in for the YouTube Data API v3 client (live broadcasts and live streams). It keeps the
 * broadcasts and streams of this process in memory; every request needs a credential with a
 * signed-in account (see the Google sign-in stand-in), else it fails with a 401 IOException.
 */
package com.google.api.services.youtube.model;

public class LiveStreamSnippet {
    private String title;

    public String getTitle() {
        return title;
    }

    public LiveStreamSnippet setTitle(String title) {
        this.title = title;
        return this;
    }
}
