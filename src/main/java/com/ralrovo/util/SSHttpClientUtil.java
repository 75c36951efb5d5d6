/*
 * Wraps one lazily built OkHttp client and raw sockets for requests, text exchange and file
 * downloads. Callers build a Call with GET or POST, then run it blocking with SYNC(call), on a
 * shared thread pool with SYNC(call, callback), or on OkHttp's dispatcher with ASYNC.
 * HTTP_DOWNLOAD and SOCKET_DOWNLOAD stream a response body or socket into a file and report start,
 * progress, failure and finish through DownloadCallback. The client and buffer size are static and
 * shared, so setsBufferSize affects every later download.
 */
package com.ralrovo.util;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.selnelor.dv.biz.ActionCamApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

public class SSHttpClientUtil {
    /**
     * Built once by initHttpClient, which every request builder calls first, so it is set before
     * any newCall.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Used only as the connect timeout; read and write timeouts keep OkHttp's defaults.
     */
    private static final int TIMEOUT_SECONDS = 3;
    /**
     * A cached pool creates threads as needed and reuses idle ones, with no upper bound.
     */
    private static final ExecutorService SS_DEFAULT_HTTP_THREAD = Executors.newCachedThreadPool();
    /**
     * Read at each download's start, as the read buffer in both downloads and as the output buffer
     * in SOCKET_DOWNLOAD.
     */
    private static int sBufferSize = 512 * 1024;

    /**
     * Synchronized so concurrent first calls build only one client; responses are cached in
     * "http-cache" under the app's files directory, capped at 16 MiB.
     */
    public static synchronized void initHttpClient() {
        if (null == okHttpClient) {
            File cacheDir = new File(ActionCamApp.getContext().getFilesDir().getAbsolutePath(), "http-cache");
            Cache cache = new Cache(cacheDir, 16 * 1024 * 1024);
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .cache(cache)
                    .build();
        }
    }

    public static void setsBufferSize(int size) {
        // A size of 0 makes HTTP_DOWNLOAD read 0 bytes and leave its loop at once; a negative size
        // throws when the buffer is allocated.
        sBufferSize = size;
    }

    public static Call GET(String url) {
        try {
            // Parsing through java.net.URL turns a malformed string into a null return instead of
            // an exception; SYNC(call) accepts null, while the callback SYNC and ASYNC call
            // methods on it directly.
            URL httpUrl = new URL(url);
            initHttpClient();
            Request request = new Request.Builder().url(httpUrl).get().build();
            return okHttpClient.newCall(request);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Call GET(URL url) {
        initHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        return okHttpClient.newCall(request);
    }

    public static Call POST(String url, RequestBody requestBody) {
        try {
            // Same null-on-malformed rule as the String GET.
            URL httpUrl = new URL(url);
            initHttpClient();
            Request request = new Request.Builder().url(httpUrl).post(requestBody).build();
            return okHttpClient.newCall(request);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Call POST(URL url, RequestBody requestBody) {
        initHttpClient();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        return okHttpClient.newCall(request);
    }

    /**
     * Handles the requested network requests in an asynchronous manner without blocking the current thread
     */
    public static void SYNC(Call call, OkHttpCallback okHttpCallback) {
        // call.execute blocks a pool thread, and both callbacks run on that thread, not the
        // caller's. Only IOException goes to onFailure; the Response passed to onSuccess is the
        // callback's to close.
        SS_DEFAULT_HTTP_THREAD.execute(() -> {
            try {
                Response response = call.execute();
                okHttpCallback.onSuccess(response);
            } catch (IOException e) {
                e.printStackTrace();
                okHttpCallback.onFailure(e);
            }
        });
    }

    /**
     * Blocks the calling thread; null means either a null call or an IOException.
     */
    public static Response SYNC(Call call) {
        if (null != call) {
            try {
                return call.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void ASYNC(Call call, Callback callback) {
        // Runs on OkHttp's dispatcher threads, which also invoke the callback.
        call.enqueue(callback);
    }

    public static void HTTP_DOWNLOAD(@Nullable Response httpResponse, @Nullable String saveFilePath, DownloadCallback downloadCallback) {
        // | evaluates all three checks; without a callback nothing is reported.
        if (httpResponse == null | TextUtils.isEmpty(saveFilePath) | downloadCallback == null) {
            if (downloadCallback != null) {
                Log.e("55555", "HTTP_DOWNLOAD Failure111 savePath=" + saveFilePath);
                downloadCallback.downloadTaskFailure(saveFilePath, "Download params error");
            }
            return;
        }
        // On success the order is startDownload, updateProgress per chunk, downloadFinish(path);
        // on failure, downloadTaskFailure then downloadFinish(""). A close error adds a further
        // failure report after either.
        downloadCallback.startDownload(saveFilePath);
        // The stream is taken before the status check so finally closes it for non-2xx responses
        // too.
        InputStream is = httpResponse.body().byteStream();
        FileOutputStream fos = null;
        File mFile = new File(saveFilePath);
        mFile.setLastModified(System.currentTimeMillis());
        try {
            // A non-2xx status becomes an IOException so it takes the same failure path as a
            // broken read.
            if (!httpResponse.isSuccessful()) throw new IOException("HTTP " + httpResponse.code());
            // Truncates any existing file at this path.
            fos = new FileOutputStream(mFile);
            int length;
            byte[] buff = new byte[sBufferSize];
            // contentLength is -1 when the server gives no length, which makes progress negative.
            long totalSize = httpResponse.body().contentLength();
            while ((length = is.read(buff)) > 0) {
                fos.write(buff, 0, length);
                // FileOutputStream is unbuffered, so the file length tracks bytes written: 1 MiB
                // of 4 MiB gives 25.
                downloadCallback.updateProgress(saveFilePath, mFile.length() * 1.0F / totalSize * 100);
            }
            downloadCallback.downloadFinish(saveFilePath);
        } catch (Exception e) {
            downloadCallback.downloadTaskFailure(saveFilePath, e.getMessage());
            downloadCallback.downloadFinish("");
            Log.e("55555", "HTTP_DOWNLOAD Failure222 savePath=" + saveFilePath + " e.getMessage() " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("55555", "HTTP_DOWNLOAD Failure333 savePath=" + saveFilePath + " e.getMessage() " + e.getMessage());
                downloadCallback.downloadTaskFailure(saveFilePath, e.getMessage());
            }
        }
    }

    @Nullable
    @Deprecated
    private static File createOrExistsFile(@Nullable String filePath, DownloadCallback downloadCallback) {
        File file = new File(filePath);
        try {
            if (!file.createNewFile()) {
                downloadCallback.downloadTaskFailure(filePath, "File operation create");
            }
            return file;
        } catch (IOException e) {
            downloadCallback.downloadTaskFailure(filePath, e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public static void SOCKET_WRITE(Socket socket, String data) {
        if (null == socket) return;
        if (TextUtils.isEmpty(data)) return;

        // Closing the sink closes the socket's output stream, which closes the socket, so each
        // socket takes a single write.
        try (Sink ioSocket = Okio.sink(socket);
             BufferedSink bufferedSink = Okio.buffer(ioSocket)
        ) {
            bufferedSink.writeUtf8(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String SOCKET_READ(Socket socket) {
        if (null == socket) return null;
        StringBuilder stringBuilder = new StringBuilder();
        // Reads lines until the stream ends and joins them without separators, so "a\nb\n" gives
        // "ab"; closing the source closes the socket, and an IOException returns null.
        try (Source ioSocket = Okio.source(socket);
             BufferedSource bufferedSource = Okio.buffer(ioSocket)) {
            String line;
            while ((line = bufferedSource.readUtf8Line()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return stringBuilder.toString();
    }

    public static void SOCKET_DOWNLOAD(Socket socket, String savePath, DownloadCallback downloadCallback) {
        if (socket == null | TextUtils.isEmpty(savePath) | downloadCallback == null) {
            if (downloadCallback != null) {
                downloadCallback.downloadTaskFailure(savePath, "Download params error");
            }
            return;
        }
        File localFile = new File(savePath);

        BufferedOutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            inputStream = socket.getInputStream();
            //Create file
            outputStream = new BufferedOutputStream(new FileOutputStream(localFile, false), sBufferSize);
            int bufferLength;
            byte[] buff = new byte[sBufferSize];
            int current = 0;
            // available() counts only bytes readable without blocking, not the full size; when it
            // is 0, progress stays 0.
            double total = inputStream.available();
            downloadCallback.startDownload(savePath);
            while ((bufferLength = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, bufferLength);
                current += bufferLength;
                downloadCallback.updateProgress(savePath, total > 0 ? (float) (current / total * 100) : 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            downloadCallback.downloadTaskFailure(savePath, e.getMessage());
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                downloadCallback.downloadTaskFailure(savePath, e.getMessage());
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                downloadCallback.downloadTaskFailure(savePath, e.getMessage());
            }
        }
        // Called after the finally block, even when failures were reported, always with the save
        // path.
        downloadCallback.downloadFinish(savePath);
    }

    /**
     * Receives the results of SYNC(call, callback).
     */
    public interface OkHttpCallback {
        void onSuccess(Response successResponse);

        void onFailure(Exception e);
    }

    public interface DownloadCallback {
        void startDownload(String path);

        void downloadFinish(String path);

        void downloadTaskFailure(String path, String errMsg);

        void notEnoughSpace();

        /**
         * v is a percentage from 0 to 100 as computed by each download loop.
         */
        void updateProgress(String path, float v);

        void allTaskFinish();
    }
}
