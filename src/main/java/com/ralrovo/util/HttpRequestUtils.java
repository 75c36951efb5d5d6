/*
 * Sends GET requests through OkHttpUtils behind a lazily created singleton, and turns that
 * library's StringCallback events into the smaller IStringCallBack interface. doRequest builds the
 * request from a URL. It forwards onBefore, onResponse, onError and onAfter to the caller's
 * onBefore, onSuccess, onError and onFinish, and skips each forward when the callback is null.
 * StringCallBack supplies empty onBefore and onFinish, so callers only need to write success and
 * error handling.
 */
package com.ralrovo.util;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

public class HttpRequestUtils{

    /**
     * volatile lets the double-checked creation in getInstance hand a fully built instance to
     * other threads.
     */
    private static volatile HttpRequestUtils httpRequestUtils;

    private HttpRequestUtils(){

    }

    public static HttpRequestUtils getInstance(){
        if (httpRequestUtils == null) {
            synchronized (HttpRequestUtils.class){
                if (httpRequestUtils == null) {
                    httpRequestUtils = new HttpRequestUtils();
                }
            }
        }
        return httpRequestUtils;
    }

    public interface IStringCallBack {
        void onSuccess(String response);

        void onError(Exception e);

        void onBefore();

        void onFinish();
    }

    public static abstract class StringCallBack implements IStringCallBack {

        @Override
        public void onBefore() {
        }

        @Override
        public void onFinish() {
        }

    }

    /**
     * The callback parameter is captured by the anonymous StringCallback, so each request reports
     * to the callback passed with that particular call.
     */
    public void doRequest(String url, StringCallBack stringCallBack){

        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback(){


                    @Override
                    public void onError(Call call, Exception e, int id){
                        if(stringCallBack!=null){
                            stringCallBack.onError(e);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id){
                        if(stringCallBack!=null){
                            stringCallBack.onSuccess(response);
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        if(stringCallBack!=null){
                            stringCallBack.onBefore();
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if(stringCallBack!=null){
                            stringCallBack.onFinish();
                        }
                    }
                });
    }



    /**
     * Sends the GET with no callback of its own, so neither the response nor an error is reported
     * back to the caller.
     */
    public void doRequest(String url){
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(null);

    }


}
