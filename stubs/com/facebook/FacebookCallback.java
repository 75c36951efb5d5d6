/*
 * Stand-in for the Facebook Android SDK (login, access token, Graph API requests). No Facebook
 * service is reachable from this build: login reports "cancelled" and Graph requests answer with
 * an error response, unless a caller (a test) has set a current access token.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
