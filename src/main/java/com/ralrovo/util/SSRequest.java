/*
 * Wraps a single HTTP GET from SSHttpClientUtil in a callback lifecycle. startRequest fires before
 * the call. After it comes endRequest and then either onSuccess or onFailure, and cancel() reports
 * onCancel. setRequestCallback must come first: it stores the callback and a delivery flag.
 * requestAsync then either calls the callback on the current thread or posts message codes to a
 * main-looper Handler, which dispatches them in the order they were sent. The latest Call is kept
 * in a field so cancel() can stop it. requestSync calls the callback directly on the calling
 * thread, and syncRequest returns the response with no callbacks at all.
 */
package com.ralrovo.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 网络请求工具
 */
public class SSRequest {

    /**
     * Read by every delivery path, but only the handler checks it for null, so the direct paths
     * need it set before a request starts.
     */
    private SSRequestCallback ssRequestCallback = null;
    /**
     * Values for Message.what that mHandler switches on; they only need to differ from each other.
     */
    private final int SUCCESS_CODE = 11000;
    private final int FAILURE_CODE = 11001;
    private final int CANCAL = 11002;
    private final int STARTREQUEST = 11003;
    private final int ENDREQUEST = 11004;
    /**
     * Call from the most recent requestAsync or requestSync; each new request replaces it, so
     * cancel() reaches only the latest one.
     */
    private Call call;
    /**
     * When true, requestAsync routes every lifecycle callback through mHandler; when false, or if
     * never set, it calls the callback directly.
     */
    private boolean inMainThead;


    /**
     * Bound to the main looper, so an SSRequest can be built on any thread (callers chain requests
     * inside callbacks on OkHttp threads) and the inMainThead delivery reaches the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For SUCCESS_CODE msg.obj carries the Response, for FAILURE_CODE the Exception; the
            // other codes carry nothing.
            switch (msg.what) {
                case SUCCESS_CODE:
                    Response response = (Response) msg.obj;
                    if (ssRequestCallback != null) {
                        ssRequestCallback.onSuccess(response);
                    }
                    break;
                case FAILURE_CODE:
                    Exception exception = (Exception) msg.obj;
                    if (ssRequestCallback != null) {
                        ssRequestCallback.onFailure(exception);
                    }
                    break;
                case CANCAL:
                    if (ssRequestCallback != null) {
                        ssRequestCallback.onCancel();
                    }
                    break;
                case STARTREQUEST:
                    if (ssRequestCallback != null) {
                        ssRequestCallback.startRequest();
                    }
                    break;
                case ENDREQUEST:
                    if (ssRequestCallback != null) {
                        ssRequestCallback.endRequest();
                    }
                    break;
            }
        }
    };


    /**
     * 设置回调，回调默认再子线程里
     */
    public SSRequest setRequestCallback(SSRequestCallback ssRequestCallback) {
        this.ssRequestCallback = ssRequestCallback;
        // Resets delivery to direct calls, so calling this after the two-argument overload drops
        // main-thread delivery.
        inMainThead = false;
        return this;
    }

    /**
     * @param inMainThead 回调是否再主线程里
     */
    public SSRequest setRequestCallback(SSRequestCallback ssRequestCallback, boolean inMainThead) {
        this.ssRequestCallback = ssRequestCallback;
        this.inMainThead = inMainThead;
        return this;
    }

    /**
     * 访问服务的GET请求方式
     */
    public void requestAsync(String url) {
        // In main-thread mode startRequest is only queued, so it may run after this method has
        // already returned.
        if (inMainThead) {
            mHandler.sendEmptyMessage(STARTREQUEST);
        } else {
            ssRequestCallback.startRequest();
        }

        // A null Call is reported with the same endRequest-then-onFailure order as a network
        // error.
        call = SSHttpClientUtil.GET(url);
        if (call == null) {
            if (inMainThead) {
                // Both messages go to the same main-looper queue in sending order, so endRequest
                // runs before onFailure.
                mHandler.sendEmptyMessage(ENDREQUEST);
                Message message=Message.obtain();
                message.what=FAILURE_CODE;
                message.obj=new Exception("call can not null");
                mHandler.sendMessage(message);
            } else {
                ssRequestCallback.endRequest();
                ssRequestCallback.onFailure(new Exception("call can not null"));
            }
            return;

        }
        SSHttpClientUtil.ASYNC(call, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call is dropped here; cancel() has already reported onCancel, so
                // neither endRequest nor onFailure follows it.
                if (call.isCanceled()) {
                    return;
                }

                if (inMainThead) {
                    mHandler.sendEmptyMessage(ENDREQUEST);
                    Message message=Message.obtain();
                    message.what=FAILURE_CODE;
                    message.obj=e;
                    mHandler.sendMessage(message);
                } else {
                    ssRequestCallback.endRequest();
                    ssRequestCallback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // OkHttp lands any HTTP response here, error status codes included, and the
                // Response is handed to onSuccess as is.
                if (inMainThead) {
                    mHandler.sendEmptyMessage(ENDREQUEST);
                    Message message=Message.obtain();
                    message.what=SUCCESS_CODE;
                    message.obj=response;
                    mHandler.sendMessage(message);
                } else {
                    ssRequestCallback.endRequest();
                    ssRequestCallback.onSuccess(response);
                }

            }
        });
    }

    /**
     * 同步网络请求
     */
    public void requestSync(String url) {
        // Everything here runs on the calling thread; inMainThead and the handler are ignored.
        ssRequestCallback.startRequest();
        call = SSHttpClientUtil.GET(url);
        if (call == null) {
            ssRequestCallback.endRequest();
            ssRequestCallback.onFailure(new Exception("call can not null"));
            return;
        }
        SSHttpClientUtil.SYNC(call, new SSHttpClientUtil.OkHttpCallback() {
            @Override
            public void onSuccess(Response response) {
                ssRequestCallback.endRequest();
                ssRequestCallback.onSuccess(response);
            }

            @Override
            public void onFailure(Exception e) {
                ssRequestCallback.endRequest();
                ssRequestCallback.onFailure(e);
            }
        });
    }

    /**
     * Returns whatever SSHttpClientUtil.SYNC gives for the GET, with no callbacks, and does not
     * store the Call, so cancel() cannot stop it.
     */
    public Response syncRequest(String url) {
        return SSHttpClientUtil.SYNC(SSHttpClientUtil.GET(url));
    }

    /**
     * 取消请求
     */
    public void cancel() {

        // onCancel is called on the caller's thread even in main-thread mode, and only when a
        // request stored a Call.
        if (call != null) {
            call.cancel();
            ssRequestCallback.onCancel();
        }
    }

    /**
     * Adds lifecycle hooks with empty defaults, so an implementer only has to supply onSuccess and
     * onFailure.
     */
    public interface SSRequestCallback extends SSHttpClientUtil.OkHttpCallback {
        default void startRequest(){}
        default void endRequest(){}
        default void onCancel(){}

    }

}
