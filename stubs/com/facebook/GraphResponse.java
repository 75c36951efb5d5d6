/*
 * Stand-in for the Facebook Android SDK (login, access token, Graph API requests). No Facebook
 * service is reachable from this build: login reports "cancelled" and Graph requests answer with
 * an error response, unless a caller (a test) has set a current access token.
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
