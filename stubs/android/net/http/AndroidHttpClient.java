// Stand-in for android.net.http.AndroidHttpClient (the org.apache.http.legacy client of Android,
// absent from android-all 15): an org.apache.http.client.HttpClient that sends each request with
// java.net.HttpURLConnection and hands back the reply as httpcore's BasicHttpResponse with the whole
// body read into a ByteArrayEntity. It honours the user agent given to newInstance and the
// "http.connection.timeout" / "http.socket.timeout" parameters.
package android.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient implements HttpClient {

    private static final String CONNECTION_TIMEOUT = "http.connection.timeout";
    private static final String SOCKET_TIMEOUT = "http.socket.timeout";
    private static final int DEFAULT_TIMEOUT_MS = 60 * 1000;

    private final String userAgent;
    private final HttpParams params = new BasicHttpParams();
    private volatile boolean closed = false;

    private AndroidHttpClient(String userAgent) {
        this.userAgent = userAgent;
        params.setIntParameter(CONNECTION_TIMEOUT, DEFAULT_TIMEOUT_MS);
        params.setIntParameter(SOCKET_TIMEOUT, DEFAULT_TIMEOUT_MS);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    /**
     * Here close only marks the client closed so later execute calls throw IllegalStateException;
     * no connection pool is shut down as in the platform class.
     */
    public void close() {
        closed = true;
    }

    @Override
    public HttpParams getParams() {
        return params;
    }

    /**
     * There is no pooled connection manager: every request opens its own HttpURLConnection.
     */
    @Override
    public ClientConnectionManager getConnectionManager() {
        // The platform class returns the connection manager it was built with; this stub gives
        // null, so any call made on the result throws NullPointerException.
        return null;
    }

    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return execute(null, request, (HttpContext) null);
    }

    @Override
    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
        return execute(null, request, context);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException {
        return execute(target, request, (HttpContext) null);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
        if (closed) {
            throw new IllegalStateException("AndroidHttpClient closed");
        }
        URL url = toUrl(target, request);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(params.getIntParameter(CONNECTION_TIMEOUT, DEFAULT_TIMEOUT_MS));
            connection.setReadTimeout(params.getIntParameter(SOCKET_TIMEOUT, DEFAULT_TIMEOUT_MS));
            connection.setRequestMethod(request.getRequestLine().getMethod());
            // The platform class turns redirect handling off and hands 3xx replies back to the
            // caller; here HttpURLConnection follows them itself.
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            for (Header header : request.getAllHeaders()) {
                connection.addRequestProperty(header.getName(), header.getValue());
            }
            if (request instanceof HttpEntityEnclosingRequest
                    && ((HttpEntityEnclosingRequest) request).getEntity() != null) {
                HttpEntity body = ((HttpEntityEnclosingRequest) request).getEntity();
                connection.setDoOutput(true);
                if (body.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", body.getContentType().getValue());
                }
                OutputStream out = connection.getOutputStream();
                try {
                    body.writeTo(out);
                } finally {
                    out.close();
                }
            }

            int code = connection.getResponseCode();
            String reason = connection.getResponseMessage();
            BasicHttpResponse response = new BasicHttpResponse(
                    new BasicStatusLine(HttpVersion.HTTP_1_1, code, reason == null ? "" : reason));
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                for (String value : entry.getValue()) {
                    response.addHeader(entry.getKey(), value);
                }
            }
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayEntity entity = new ByteArrayEntity(in == null ? new byte[0] : readAll(in));
            if (connection.getContentType() != null) {
                entity.setContentType(connection.getContentType());
            }
            response.setEntity(entity);
            return response;
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler)
            throws IOException, ClientProtocolException {
        return execute(null, request, handler, null);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext context)
            throws IOException, ClientProtocolException {
        return execute(null, request, handler, context);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler)
            throws IOException, ClientProtocolException {
        return execute(target, request, handler, null);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler,
                         HttpContext context) throws IOException, ClientProtocolException {
        HttpResponse response = execute(target, request, context);
        try {
            return handler.handleResponse(response);
        } finally {
            EntityUtils.consume(response.getEntity());
        }
    }

    private static URL toUrl(HttpHost target, HttpRequest request) throws IOException {
        if (request instanceof HttpUriRequest) {
            URI uri = ((HttpUriRequest) request).getURI();
            if (uri.isAbsolute()) {
                return uri.toURL();
            }
        }
        if (target == null) {
            throw new ClientProtocolException("no target host for " + request.getRequestLine().getUri());
        }
        return new URL(target.toURI() + request.getRequestLine().getUri());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
