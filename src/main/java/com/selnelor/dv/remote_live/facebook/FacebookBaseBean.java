/*
 * Pulls the response code, graph object and error out of a response's text form by substring
 * search rather than a JSON parser. Each getter re-parses content on every call and caches its raw
 * slice, which only toString reads.
 */
package com.selnelor.dv.remote_live.facebook;

public class FacebookBaseBean {
    private String responseCode;
    private String graphObject;
    private String content;
    private String error;


    public FacebookBaseBean(String content) {
        this.content = content;
    }

    public String getResponseCode() {
        String r = null;
        if((content != null) && (!content.equals("")))
        {
            // Takes the text from "responseCode" up to the first comma, then drops the ": " after
            // the key; e.g. "responseCode: 200, graphObject..." gives "200". If either marker is
            // missing, or the first comma comes before the key, substring throws
            // StringIndexOutOfBoundsException.
            r = content.substring(content.indexOf("responseCode"), content.indexOf(","));
            responseCode = r;
            r = r.substring(r.indexOf(":") + 2);
        }
        return r;
    }

    public String getGraphObject() {
        String r = null;
        if((content != null) && (!content.equals("")))
        {
            // Runs to the last comma, then keeps everything from the first "{" so the result can
            // be handed to Gson. A null graph object, or one with no "{", gives null.
            r = content.substring(content.indexOf("graphObject"), content.lastIndexOf(","));
            // Keeps the untrimmed slice for toString before the brace search below trims it.
            graphObject = r;
            int start = r.indexOf(":") + 2;
            r = (r.startsWith("null", start) || r.indexOf("{") < 0) ? null : r.substring(r.indexOf("{"));
        }

        return r;
    }

    public String getError() {
        String r = null;
        if((content != null) && (!content.equals("")))
        {
            // Slices from the first "error" to the last "}", so "error: null}" yields the string
            // "null", not a null reference.
            r = content.substring(content.indexOf("error"), content.lastIndexOf("}"));
            error = r;
            r = r.substring(r.indexOf(":") + 2);
        }

        return r;
    }

    @Override
    public String toString() {
        return "FacebookBaseBean{" +
                "content='" + content + '\'' +
                ", responseCode='" + responseCode + '\'' +
                ", graphObject='" + graphObject + '\'' +
                ", error='" + error + '\'' +
                '}';
    }
}
