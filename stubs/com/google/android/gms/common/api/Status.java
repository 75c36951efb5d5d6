/*
 * Stand-in for Google Play services sign-in (GoogleSignIn, Auth.GoogleSignInApi, GoogleApiClient).
 * No Google account service exists in this build: the sign-in screen closes at once and reports
 * "cancelled" (not signed in), unless a caller (a test) has set an account with
 * GoogleSignIn.setStandInAccount.
 */
package com.google.android.gms.common.api;

public final class Status {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int CANCELED = 16;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + (statusCode == SUCCESS ? "SUCCESS" : statusCode == CANCELED ? "CANCELED" : String.valueOf(statusCode)) + "}";
    }
}
