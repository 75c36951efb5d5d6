/*
 * Stand-in for Google Play services sign-in (GoogleSignIn, Auth.GoogleSignInApi, GoogleApiClient).
 * No Google account service exists in this build: the sign-in screen closes at once and reports
 * "cancelled" (not signed in), unless a caller (a test) has set an account with
 * GoogleSignIn.setStandInAccount.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
