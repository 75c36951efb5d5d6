package com.selnelor.dv.net;

/**
 * The outcome of an HTTP request: the status code (-1 when the request itself failed) and the body
 * text (the error text on failure).
 */
public class HttpResult {
    public int statusCode;
    public String content;

    public HttpResult() {
        statusCode = -1;
        content = "";
    }
}
