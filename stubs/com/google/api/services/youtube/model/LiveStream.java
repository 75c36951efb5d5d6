/*
 * Stand-in for the YouTube Data API v3 client (live broadcasts and live streams). It keeps the
 * broadcasts and streams of this process in memory; every request needs a credential with a
 * signed-in account (see the Google sign-in stand-in), else it fails with a 401 IOException.
 */
package com.google.api.services.youtube.model;

public class LiveStream {
    private String id;
    private String kind;
    private LiveStreamSnippet snippet;
    private CdnSettings cdn;

    public String getId() {
        return id;
    }

    public LiveStream setId(String id) {
        this.id = id;
        return this;
    }

    public String getKind() {
        return kind;
    }

    public LiveStream setKind(String kind) {
        this.kind = kind;
        return this;
    }

    public LiveStreamSnippet getSnippet() {
        return snippet;
    }

    public LiveStream setSnippet(LiveStreamSnippet snippet) {
        this.snippet = snippet;
        return this;
    }

    public CdnSettings getCdn() {
        return cdn;
    }

    public LiveStream setCdn(CdnSettings cdn) {
        this.cdn = cdn;
        return this;
    }
}
