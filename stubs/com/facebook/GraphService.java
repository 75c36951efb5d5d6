/*
 * Stand-in for the Facebook Graph API service behind the Facebook Android SDK stand-in: the users
 * it knows (only those a caller, a test, signs in with LoginManager.setStandInUser) and the live
 * videos created through it, kept in memory for this process. Answers the calls the app makes:
 * GET /me, POST /{id}/live_videos, GET /{id}/accounts and /{id}/groups.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers Graph API calls from memory: a request succeeds only when the token's user was added
 * through addStandInUser and the token has not expired, and the token string itself is never
 * checked, only its user id.
 */
public final class GraphService {
    private static final String STREAM_SERVER = "rtmps://live-api-s.facebook.com:443/rtmp/";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** user id -> profile (id, name, email, picture). */
    private static final Map<String, JSONObject> USERS = new LinkedHashMap<>();
    /** live videos created, in creation order. */
    private static final List<JSONObject> LIVE_VIDEOS = new ArrayList<>();

    private GraphService() {
    }

    public static synchronized void addStandInUser(String userId, String name, String email) {
        try {
            JSONObject profile = new JSONObject().put("id", userId).put("name", name).put("email", email)
                    .put("picture", new JSONObject().put("data", new JSONObject()
                            .put("url", "https://graph.facebook.com/" + userId + "/picture")
                            .put("is_silhouette", true)));
            USERS.put(userId, profile);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The live videos created so far by the user (title, description, stream_url...). */
    public static synchronized List<JSONObject> liveVideos(String userId) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject video : LIVE_VIDEOS) {
            if (userId.equals(video.optString("owner"))) {
                found.add(video);
            }
        }
        return found;
    }

    public static String randomDigits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(i == 0 ? 1 + RANDOM.nextInt(9) : RANDOM.nextInt(10));
        }
        return digits.toString();
    }

    /** Answers one request as the Graph service would. */
    static synchronized GraphResponse answer(AccessToken token, String method, String graphPath,
                                             JSONObject graphObject, Bundle parameters) {
        if (token == null) {
            return error(400, 2500, "An active access token must be used to query information about the current user.");
        }
        JSONObject user = USERS.get(token.getUserId());
        if (token.isExpired() || user == null) {
            return error(400, 190, "Invalid OAuth access token.");
        }
        String[] parts = graphPath.replaceAll("^/+", "").split("/");
        String node = "me".equals(parts[0]) ? token.getUserId() : parts[0];
        try {
            // Any node other than the token's own user is refused with error 100, whereas the
            // Graph API also serves other objects the token may read.
            if (!node.equals(token.getUserId())) {
                return error(400, 100, "Unsupported request. Object with ID '" + parts[0] + "' does not exist.");
            }
            if (parts.length == 1 && "GET".equals(method)) {
                return new GraphResponse(200, fields(user, parameters), null);
            }
            if (parts.length == 2 && "live_videos".equals(parts[1]) && "POST".equals(method)) {
                String id = randomDigits(15);
                String stream = STREAM_SERVER + "FB-" + id + "-0-" + Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
                JSONObject video = new JSONObject().put("id", id).put("owner", node)
                        .put("title", graphObject == null ? "" : graphObject.optString("title"))
                        .put("description", graphObject == null ? "" : graphObject.optString("description"))
                        .put("status", "UNPUBLISHED").put("stream_url", stream).put("secure_stream_url", stream);
                LIVE_VIDEOS.add(video);
                return new GraphResponse(200, new JSONObject().put("id", id)
                        .put("stream_url", stream).put("secure_stream_url", stream), null);
            }
            // Always answers an empty data list, where the Graph API lists the pages or groups the
            // user can reach.
            if (parts.length == 2 && ("accounts".equals(parts[1]) || "groups".equals(parts[1])) && "GET".equals(method)) {
                return new GraphResponse(200, new JSONObject().put("data", new JSONArray()), null);
            }
        } catch (JSONException e) {
            return error(500, 1, e.getMessage());
        }
        return error(400, 2500, "Unknown path components: /" + graphPath.replaceAll("^/+", ""));
    }

    /** The profile limited to the requested fields (all when none are named). */
    private static JSONObject fields(JSONObject user, Bundle parameters) throws JSONException {
        String fields = parameters == null ? null : parameters.getString("fields");
        if (fields == null) {
            return new JSONObject().put("id", user.getString("id")).put("name", user.getString("name"));
        }
        JSONObject answer = new JSONObject();
        for (String field : fields.split(",")) {
            if (user.has(field.trim())) {
                answer.put(field.trim(), user.get(field.trim()));
            }
        }
        return answer;
    }

    private static GraphResponse error(int status, int code, String message) {
        return new GraphResponse(status, null, new FacebookRequestError(status, code, message));
    }
}
