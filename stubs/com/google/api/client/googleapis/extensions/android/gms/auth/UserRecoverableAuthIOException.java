/*
 * Stand-in for the Google API client library used by the YouTube Data API v3 client
 * (transport, JSON factory, OAuth2 account credential, back-off). Nothing here talks to Google.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {
    private final Intent intent;

    public UserRecoverableAuthIOException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
