/*
 * Stand-in for Google Play services sign-in (GoogleSignIn, Auth.GoogleSignInApi, GoogleApiClient).
 * No Google account service exists in this build: the sign-in screen closes at once and reports
 * "cancelled" (not signed in), unless a caller (a test) has set an account with
 * GoogleSignIn.setStandInAccount.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    public GoogleSignInAccount(String email, String displayName, Uri photoUrl) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }
}
