/*
 * Stand-in for the Facebook Android SDK (login, access token, Graph API requests). No Facebook
 * service is reachable from this build: login reports "cancelled" and Graph requests answer with
 * an error, unless a caller (a test) has signed a user in (LoginManager.setStandInUser); requests
 * with that user's token are answered by the in-memory Graph service stand-in (GraphService).
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
