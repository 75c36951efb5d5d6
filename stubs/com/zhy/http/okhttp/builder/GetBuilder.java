// Stand-in for okhttputils (com.zhy:okhttputils, not served): builder of a GET request.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

/**
 * Collects the URL of a GET request; {@link #build()} turns it into a {@link RequestCall}.
 */
public class GetBuilder {
    private String url;
    private int id;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder id(int id) {
        this.id = id;
        return this;
    }

    public RequestCall build() {
        Request request = new Request.Builder().url(url).get().build();
        return new RequestCall(request, id);
    }
}
