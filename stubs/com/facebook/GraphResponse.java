/*
 * Stand-in for the Facebook Android SDK (login, access token, Graph API requests). No Facebook
 * service is reachable from this build: login reports "cancelled" and Graph requests answer with
 * an error, unless a caller (a test) has signed a user in (LoginManager.setStandInUser); requests
 * with that user's token are answered by the in-memory Graph service stand-in (GraphService).
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final int responseCode;
    private final JSONObject graphObject;
    private final FacebookRequestError error;

    GraphResponse(int responseCode, JSONObject graphObject, FacebookRequestError error) {
        this.responseCode = responseCode;
        this.graphObject = graphObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return graphObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: " + responseCode + ", graphObject: " + graphObject
                + ", error: " + (error == null ? "null" : error.toString()) + "}";
    }
}
