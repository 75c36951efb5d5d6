/*
 * Stand-in for the Facebook Android SDK (login, access token, Graph API requests). No Facebook
 * service is reachable from this build: login reports "cancelled" and Graph requests answer with
 * an error response, unless a caller (a test) has set a current access token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;
    private String authType;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public LoginManager setAuthType(String authType) {
        this.authType = authType;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * No login screen exists: reports success with the current access token when a caller has
     * set one, otherwise reports that the login was cancelled.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> target = callback;
        if (target == null) {
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token != null && !token.isExpired()) {
                target.onSuccess(new LoginResult(token));
            } else {
                target.onCancel();
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
