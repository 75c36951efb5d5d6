/*
 * Wraps Facebook login, logout and live-stream setup for one streaming screen, turning plain
 * arguments into calls on a FacebookLiveModel. Login and logout use the SDK's shared LoginManager
 * and current AccessToken. Stream creation checks the title and description, packs them into a
 * JSON body and passes it, with the token and the caller's callback, to the model for a user, page
 * or group. The shared instance from getInstance is rebound to the latest activity, which then
 * hosts login, receives logout updates and runs UI-thread posts.
 */
package com.selnelor.dv.remote_live.facebook;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLivePresenter {
    private static FacebookLivePresenter facebookLivePresenter;
    /**
     * Host screen for login, logout UI updates and UI-thread posts; getInstance overwrites it on
     * every call.
     */
    private FacebookLiveActivity facebookLiveActivity;
    private FacebookLiveModel model;

    private FacebookLivePresenter() {
    }

    /**
     * Each call builds its own model, so an instance made here shares nothing with the one
     * getInstance keeps.
     */
    public FacebookLivePresenter(FacebookLiveActivity facebookLiveActivity) {
        this.facebookLiveActivity = facebookLiveActivity;
        model = new FacebookLiveModel();
    }

    /**
     * Lazily creates one shared instance. The activity passed on each call replaces the one held
     * before.
     */
    public static FacebookLivePresenter getInstance(FacebookLiveActivity facebookLiveActivity) {
        // The outer check skips the lock once the instance exists; the inner one stops two threads
        // that both saw null from each creating one.
        if (facebookLivePresenter == null) {
            synchronized (FacebookLivePresenter.class) {
                if (facebookLivePresenter == null) {
                    facebookLivePresenter = new FacebookLivePresenter(facebookLiveActivity);
                }
            }
        }
        // Runs on every call, the first included, so the most recent caller's activity is the one
        // later logins and logouts use.
        facebookLivePresenter.facebookLiveActivity = facebookLiveActivity;
        return facebookLivePresenter;
    }

    /**
     * Only null arguments are rejected; an empty permission set or a null result callback goes on
     * to LoginManager, and the result reaches resultFacebookCallback through callbackManager.
     */
    public void login_facebook(CallbackManager callbackManager, Collection<String> permissions, FacebookCallback<LoginResult> resultFacebookCallback) {
        if (callbackManager == null) {
            throw new IllegalArgumentException("CallbackManager can not be null.");
        }
        if (permissions == null) {
            throw new IllegalArgumentException("facebook live play need request permissions.");
        }
        LoginManager.getInstance().logInWithReadPermissions(facebookLiveActivity, permissions);
        // The "rerequest" auth type lets the login dialog ask again for permissions the user
        // declined earlier.
        LoginManager.getInstance().setAuthType("rerequest");
        LoginManager.getInstance().registerCallback(callbackManager, resultFacebookCallback);
    }

    public boolean is_facebook_login() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Logged in means the SDK holds a current token that has not expired.
        if (accessToken == null || accessToken.isExpired()) {
            return false;
        } else {
            return true;
        }
    }

    public void logout_facebook() {
        // When not logged in nothing happens, so the activity is told to refresh only after a real
        // logout.
        if (is_facebook_login()) {
            LoginManager.getInstance().logOut();
            facebookLiveActivity.isLivePrepared();
            facebookLiveActivity.isShowUserInfo(false);
        }
    }

    /**
     * Only a null title or description is rejected; empty strings are sent as they are. For
     * streamName "Ride" and description "" the body is {"title":"Ride","description":""}.
     */
    public void rtmp_facebook_user(AccessToken accessToken, String streamName, String description, GraphRequest.Callback callback) {
        if (streamName == null) {
            throw new IllegalArgumentException("facebook live play need title.");
        }
        if (description == null) {
            throw new IllegalArgumentException("facebook live play need description.");
        }

        JSONObject body = null;
        try {
            body = new JSONObject();
            body.put("title", streamName);
            body.put("description", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        model.rtmp_facebook_user(accessToken, body, callback);
    }

    /**
     * Same checks and body as the user stream; id goes to the model unchecked.
     */
    public void rtmp_facebook_page(AccessToken accessToken, String streamName, String description, String id, GraphRequest.Callback callback) {
        if (streamName == null) {
            throw new IllegalArgumentException("facebook live play need title.");
        }
        if (description == null) {
            throw new IllegalArgumentException("facebook live play need description.");
        }

        JSONObject body = null;
        try {
            body = new JSONObject();
            body.put("title", streamName);
            body.put("description", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        model.rtmp_facebook_page(accessToken, body, id, callback);
    }

    /**
     * Same checks and body as the page variant, with id passed on unchecked.
     */
    public void rtmp_facebook_group(AccessToken accessToken, String streamName, String description, String id, GraphRequest.Callback callback) {
        if (streamName == null) {
            throw new IllegalArgumentException("facebook live play need title.");
        }
        if (description == null) {
            throw new IllegalArgumentException("facebook live play need description.");
        }

        JSONObject body = null;
        try {
            body = new JSONObject();
            body.put("title", streamName);
            body.put("description", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        model.rtmp_facebook_group(accessToken, body, id, callback);
    }

    public void userInfo_facebook(AccessToken accessToken, GraphRequest.GraphJSONObjectCallback graphJSONObjectCallback) {
        model.facebook_userInfo_facebook(accessToken, graphJSONObjectCallback);
    }

    public void show_manage_page_list() {
        // Uses the SDK's current token, not one from the caller; the raw response is logged under
        // the "yunqi_debug" tag and a Runnable is then posted to the activity's UI thread.
        model.facebook_manage_page_list(AccessToken.getCurrentAccessToken(), new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Log.d("yunqi_debug", "show_manage_page_list: " + response.toString());
                new ArrayList<>();
                facebookLiveActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    public void show_belong_group_list() {
        // Same flow as show_manage_page_list, with the group-list request and its own log prefix.
        model.facebook_belong_group_list(AccessToken.getCurrentAccessToken(), new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Log.d("yunqi_debug", "facebook_belong_group_list: " + response.toString());
                new ArrayList<>();
                facebookLiveActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }
}
