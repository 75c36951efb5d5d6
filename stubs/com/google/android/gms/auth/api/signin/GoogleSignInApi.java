/*
 * Stand-in for Google Play services sign-in (GoogleSignIn, Auth.GoogleSignInApi, GoogleApiClient).
 * No Google account service exists in this build: the sign-in screen closes at once and reports
 * "cancelled" (not signed in), unless a caller (a test) has set an account with
 * GoogleSignIn.setStandInAccount.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        return SignInHubActivity.intent(client.getContext());
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String email = data.getStringExtra(SignInHubActivity.EXTRA_EMAIL);
        if (email == null) {
            return new GoogleSignInResult(null, new Status(Status.CANCELED));
        }
        String photo = data.getStringExtra(SignInHubActivity.EXTRA_PHOTO_URL);
        GoogleSignInAccount account = new GoogleSignInAccount(email,
                data.getStringExtra(SignInHubActivity.EXTRA_DISPLAY_NAME),
                photo == null ? null : Uri.parse(photo));
        return new GoogleSignInResult(account, new Status(Status.SUCCESS));
    }
}
