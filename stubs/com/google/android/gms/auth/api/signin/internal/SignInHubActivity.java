/*
 * Stand-in for Google Play services sign-in (GoogleSignIn, Auth.GoogleSignInApi, GoogleApiClient).
 * No Google account service exists in this build: the sign-in screen closes at once and reports
 * "cancelled" (not signed in), unless a caller (a test) has set an account with
 * GoogleSignIn.setStandInAccount.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * The sign-in screen: closes at once, answering the stand-in account if one was set, else
 * cancelled.
 */
public class SignInHubActivity extends Activity {
    public static final String EXTRA_EMAIL = "googleSignInEmail";
    public static final String EXTRA_DISPLAY_NAME = "googleSignInDisplayName";
    public static final String EXTRA_PHOTO_URL = "googleSignInPhotoUrl";

    public static Intent intent(Context context) {
        return new Intent(context, SignInHubActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = GoogleSignIn.getStandInAccount();
        Intent result = new Intent();
        if (account != null) {
            result.putExtra(EXTRA_EMAIL, account.getEmail());
            result.putExtra(EXTRA_DISPLAY_NAME, account.getDisplayName());
            if (account.getPhotoUrl() != null) {
                result.putExtra(EXTRA_PHOTO_URL, account.getPhotoUrl().toString());
            }
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }
}
