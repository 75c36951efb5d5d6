/*
 * Stand-in for the YouTube Data API v3 client (live broadcasts and live streams). It keeps the
 * broadcasts and streams of this process in memory; every request needs a credential with a
 * signed-in account (see the Google sign-in stand-in), else it fails with a 401 IOException.
 */
package com.google.api.services.youtube.model;

import com.google.api.client.util.DateTime;

public class LiveBroadcastSnippet {
    private String title;
    private String description;
    private DateTime scheduledStartTime;

    public String getTitle() {
        return title;
    }

    public LiveBroadcastSnippet setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public LiveBroadcastSnippet setDescription(String description) {
        this.description = description;
        return this;
    }

    public DateTime getScheduledStartTime() {
        return scheduledStartTime;
    }

    public LiveBroadcastSnippet setScheduledStartTime(DateTime scheduledStartTime) {
        this.scheduledStartTime = scheduledStartTime;
        return this;
    }
}
