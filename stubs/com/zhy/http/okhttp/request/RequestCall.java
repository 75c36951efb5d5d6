// Stand-in for okhttputils (com.zhy:okhttputils, not served): one prepared request and its execution.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the request asynchronously on OkHttp's dispatcher. The callback (may be null) hears
 * onBefore, then onResponse or onError, then onAfter, all on the main thread. A non-2xx reply
 * is reported through onError.
 */
public class RequestCall {
    private final Request request;
    private final int id;
    private Call call;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    public Request getRequest() {
        return request;
    }

    public Call getCall() {
        return call;
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        if (callback != null) {
            // Because onBefore goes through runOnMain, a call made off the main thread has
            // onBefore posted, so it can arrive after the request is already queued. okhttputils
            // calls it directly on the calling thread before enqueuing.
            utils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onBefore(request, id);
                }
            });
        }
        call = utils.getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call c, final IOException e) {
                deliverError(utils, callback, c, e);
            }

            @Override
            public void onResponse(final Call c, Response response) {
                try {
                    if (c.isCanceled()) {
                        deliverError(utils, callback, c, new IOException("Canceled!"));
                        return;
                    }
                    if (!response.isSuccessful()) {
                        deliverError(utils, callback, c, new IOException("request failed, response's code is : " + response.code()));
                        return;
                    }
                    if (callback == null) {
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                            callback.onAfter(id);
                        }
                    });
                } catch (Exception e) {
                    deliverError(utils, callback, c, e);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private <T> void deliverError(OkHttpUtils utils, final Callback<T> callback, final Call c, final Exception e) {
        if (callback == null) return;
        utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(c, e, id);
                callback.onAfter(id);
            }
        });
    }
}
