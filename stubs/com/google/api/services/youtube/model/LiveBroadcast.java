/*
 * Stand-in for the YouTube Data API v3 client (live broadcasts and live streams). It keeps the
 * broadcasts and streams of this process in memory; every request needs a credential with a
 * signed-in account (see the Google sign-in stand-in), else it fails with a 401 IOException.
 */
package com.google.api.services.youtube.model;

public class LiveBroadcast {
    private String id;
    private String kind;
    private LiveBroadcastSnippet snippet;
    private LiveBroadcastStatus status;
    private LiveBroadcastContentDetails contentDetails;

    public String getId() {
        return id;
    }

    public LiveBroadcast setId(String id) {
        this.id = id;
        return this;
    }

    public String getKind() {
        return kind;
    }

    public LiveBroadcast setKind(String kind) {
        this.kind = kind;
        return this;
    }

    public LiveBroadcastSnippet getSnippet() {
        return snippet;
    }

    public LiveBroadcast setSnippet(LiveBroadcastSnippet snippet) {
        this.snippet = snippet;
        return this;
    }

    public LiveBroadcastStatus getStatus() {
        return status;
    }

    public LiveBroadcast setStatus(LiveBroadcastStatus status) {
        this.status = status;
        return this;
    }

    public LiveBroadcastContentDetails getContentDetails() {
        return contentDetails;
    }

    public LiveBroadcast setContentDetails(LiveBroadcastContentDetails contentDetails) {
        this.contentDetails = contentDetails;
        return this;
    }
}
