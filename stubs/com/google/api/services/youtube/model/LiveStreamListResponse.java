/*
 * Stand-in for the YouTube Data API v3 client (live broadcasts and live streams). It keeps the
 * broadcasts and streams of this process in memory; every request needs a credential with a
 * signed-in account (see the Google sign-in stand-in), else it fails with a 401 IOException.
 */
package com.google.api.services.youtube.model;

import java.util.List;

public class LiveStreamListResponse {
    private List<LiveStream> items;

    public List<LiveStream> getItems() {
        return items;
    }

    public LiveStreamListResponse setItems(List<LiveStream> items) {
        this.items = items;
        return this;
    }
}
