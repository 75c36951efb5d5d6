/*
 * Stand-in for the Facebook Android SDK (login, access token, Graph API requests). No Facebook
 * service is reachable from this build: login reports "cancelled" and Graph requests answer with
 * an error, unless a caller (a test) has signed a user in with LoginManager.setStandInUser (the
 * account logged in to Facebook on the device); a login then answers a new token for that user.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphService;

import java.util.Collection;
import java.util.Date;

public class LoginManager {
    private static LoginManager instance;
    /** The user signed in to Facebook on this device (null: nobody). */
    private static String standInUserId;
    private FacebookCallback<LoginResult> callback;
    private String authType;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Signs a Facebook user in on the device (null id: signs out); the Graph stand-in knows it. */
    public static synchronized void setStandInUser(String userId, String name, String email) {
        standInUserId = userId;
        if (userId != null) {
            GraphService.addStandInUser(userId, name, email);
        }
    }

    public LoginManager setAuthType(String authType) {
        this.authType = authType;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * No login screen exists: when a user is signed in on the device, the login answers a new
     * access token for that user (and makes it the current one), otherwise it is cancelled. The
     * answer comes later on the main thread, to the callback registered by then.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String userId;
        synchronized (LoginManager.class) {
            userId = standInUserId;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            FacebookCallback<LoginResult> target = callback;
            if (target == null) {
                return;
            }
            if (userId != null) {
                AccessToken token = new AccessToken("EAA" + GraphService.randomDigits(30), userId,
                        new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000));
                AccessToken.setCurrentAccessToken(token);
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
