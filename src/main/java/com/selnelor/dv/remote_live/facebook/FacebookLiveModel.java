/*
 * Builds Facebook Graph API requests with the given access token and runs each one with
 * executeAsync, so results reach the caller's callback later rather than coming back as return
 * values. Creating a live video posts to the live_videos edge of a user, page or group id; the
 * other methods read the user's accounts, groups or profile.
 */
package com.selnelor.dv.remote_live.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import org.json.JSONObject;

public class FacebookLiveModel {

    /**
     * FacebookLive: get rtmp url
     */
    public void rtmp_facebook_user(AccessToken accessToken
            , JSONObject parameters
            , GraphRequest.Callback graphRequestCallback)
    {
        // With no token, no request is made and the callback gets a null response at once, on the
        // calling thread.
        if(accessToken == null)
        {
            graphRequestCallback.onCompleted(null);
            return;
        }

        // The target id comes from the token itself, so the live video is created for the
        // signed-in user.
        GraphRequest.newPostRequest(
                accessToken,
                "/" + accessToken.getUserId() + "/live_videos",
                parameters,
                graphRequestCallback
        ).executeAsync();

    }

    /**
     * FacebookLive:get rtmp url
     */
    public void rtmp_facebook_page(AccessToken accessToken
            , JSONObject parameters
            , String manage_page_id
            , GraphRequest.Callback graphRequestCallback)
    {
        // The target here is the page id passed by the caller rather than the token's user.
        GraphRequest.newPostRequest(
                accessToken,
                "/" + manage_page_id + "/live_videos",
                parameters,
                graphRequestCallback
        ).executeAsync();

    }

    /**
     * FacebookLive:get rtmp url
     */
    public void rtmp_facebook_group(AccessToken accessToken
                                   , JSONObject parameters
                                   , String belong_group_id
                                   , GraphRequest.Callback graphRequestCallback)
    {
        GraphRequest.newPostRequest(
                accessToken,
                "/" + belong_group_id + "/live_videos",
                parameters,
                graphRequestCallback
        ).executeAsync();

    }

    /**
     * FacebookLive:get page list
     */
    public void facebook_manage_page_list(AccessToken accessToken
            , GraphRequest.Callback graphRequestCallback)
    {
        GraphRequest request = GraphRequest.newGraphPathRequest(
                accessToken,
                "/" + accessToken.getUserId() + "/accounts",
                graphRequestCallback);

        // Limits each returned account to its name and access token.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "name,access_token");
        request.setParameters(parameters);
        request.executeAsync();

    }

    /**
     * FacebookLive:get belong group list
     */
    public void facebook_belong_group_list(AccessToken accessToken
            , GraphRequest.Callback graphRequestCallback)
    {
        GraphRequest request = GraphRequest.newGraphPathRequest(
                accessToken,
                "/" + accessToken.getUserId() + "/groups",
                graphRequestCallback);

        // No fields parameter is set, so the API's default group fields come back.
        request.executeAsync();

    }

    public void facebook_userInfo_facebook(AccessToken accessToken, GraphRequest.GraphJSONObjectCallback graphJSONObjectCallback)
    {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                graphJSONObjectCallback);
        Bundle parameters = new Bundle();

        // Profile fields requested; the activity reads name, email and the picture URL from the
        // result.
        parameters.putString("fields", "id,name,link,gender," +
                "birthday,email,picture,locale,updated_time,timezone" +
                ",age_range,first_name,last_name");

        request.setParameters(parameters);
        request.executeAsync();
    }

}
