/*
 * Stand-in for the YouTube Data API v3 client (live broadcasts and live streams). It keeps the
 * broadcasts and streams of this process in memory; every request needs a credential with a
 * signed-in account (see the Google sign-in stand-in), else it fails with a 401 IOException.
 */
package com.google.api.services.youtube.model;

public class IngestionInfo {
    private String ingestionAddress;
    private String streamName;

    public String getIngestionAddress() {
        return ingestionAddress;
    }

    public IngestionInfo setIngestionAddress(String ingestionAddress) {
        this.ingestionAddress = ingestionAddress;
        return this;
    }

    public String getStreamName() {
        return streamName;
    }

    public IngestionInfo setStreamName(String streamName) {
        this.streamName = streamName;
        return this;
    }
}
