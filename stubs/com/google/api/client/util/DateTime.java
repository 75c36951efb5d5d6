/*
 * Stand-in for the Google API client library used by the YouTube Data API v3 client
 * (transport, JSON factory, OAuth2 account credential, back-off). Nothing here talks to Google.
 */
package com.google.api.client.util;

import java.util.Date;

public final class DateTime {
    private final long value;

    public DateTime(Date date) {
        this.value = date.getTime();
    }

    public long getValue() {
        return value;
    }
}
