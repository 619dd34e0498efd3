/*
 * Wraps HttpURLConnection for one base URL; the instance keeps a header map and a retry count that
 * every request shares. Each public call builds the full URL and method and hands them to send,
 * which repeats sendOnce until it gets an answer below 500 or runs out of attempts. The async
 * variants run the blocking call on a new thread and post the result, which may be null, to the
 * main looper. Headers set before a call apply to it and to every later call.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's HTTP helper (the first commit also calls it ApiClient and HttpRequest): requests
 * against a base URL, with paths and query parameters appended. Blocking calls return null when
 * no answer came at all; the async ones answer on the main thread. A request that carries an
 * Authorization header does not follow redirects: the caller gets the Location (a signed content
 * link) instead.
 */
public class HttpRequest2 {
    private static final Logger LOG = LoggerFactory.getLogger("HttpRequest2");

    /**
     * Holds one answer: the status, the body bytes (the error body from 400 up, empty when there
     * is none) and the Location header if one came.
     */
    public static class HttpResponse2 {
        public int statusCode;
        public byte[] bytes;
        public String location;

        public boolean isSuccessful() {
            return statusCode >= 200 && statusCode < 300;
        }

        public boolean isRedirect() {
            // A 3xx counts as a redirect only when a Location came with it.
            return statusCode >= 300 && statusCode < 400 && location != null;
        }

        public String getBody() {
            return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
        }
    }

    public interface HttpCallback {
        void onResponse(HttpResponse2 response);
    }

    private final Context context;
    private final String baseUrl;
    private int retries;
    /**
     * Sent on every request in insertion order. Putting the same name again replaces its value, so
     * setAccessToken and setAuthHeader overwrite each other.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public HttpRequest2(Context context, String baseUrl) {
        this(context, baseUrl, 0);
    }

    /** retries: how many times a request that got no answer or a 5xx is sent again. */
    public HttpRequest2(Context context, String baseUrl, int retries) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.retries = retries;
    }

    public HttpRequest2 setRetries(int retries) {
        this.retries = retries;
        return this;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setAccessToken(String token) {
        headers.put("Authorization", "Bearer " + token);
    }

    public void setAuthHeader(String value) {
        headers.put("Authorization", value);
    }

    public void setReferer(String url) {
        headers.put("Referer", url);
    }

    public HttpResponse2 execute() {
        return send("GET", baseUrl, null, null, null);
    }

    public HttpResponse2 get(String path) {
        return get(path, null);
    }

    public HttpResponse2 get(String path, QueryParams params) {
        String url = baseUrl + path;
        // Parameters are joined with & when the URL already has a query, otherwise with ?. Base
        // /api, path /items?x=1 and params a=2 give /api/items?x=1&a=2. Empty params add nothing.
        if (params != null && params.toString().length() > 0)
            url += (url.contains("?") ? "&" : "?") + params;
        return send("GET", url, null, null, null);
    }

    /**
     * The callback runs on the main thread and must cope with a null response.
     */
    public void getAsync(final String path, final HttpCallback callback) {
        async(new Request() {
            public HttpResponse2 run() {
                return get(path);
            }
        }, callback);
    }

    public HttpResponse2 post(String path) {
        // An empty, non-null body still turns on output, so the request is sent with a zero-length
        // body.
        return send("POST", baseUrl + path, null, null, new byte[0]);
    }

    public HttpResponse2 post(String path, Map<String, String> extraHeaders, String contentType, String body) {
        // body must not be null; it is sent as UTF-8.
        return send("POST", baseUrl + path, extraHeaders, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public void post(final String path, final Map<String, String> extraHeaders, final String contentType, final String body, HttpCallback callback) {
        async(new Request() {
            public HttpResponse2 run() {
                return post(path, extraHeaders, contentType, body);
            }
        }, callback);
    }

    public HttpResponse2 delete(String path) {
        return send("DELETE", baseUrl + path, null, null, null);
    }

    private interface Request {
        HttpResponse2 run();
    }

    private static void async(final Request request, final HttpCallback callback) {
        // The handler is tied to the main looper, so the callback lands there whichever thread
        // started the call.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread("HttpRequest2") {
            @Override
            public void run() {
                final HttpResponse2 response = request.run();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        }.start();
    }

    private HttpResponse2 send(String method, String url, Map<String, String> extraHeaders, String contentType, byte[] body) {
        HttpResponse2 response = null;
        // Up to retries + 1 attempts are made: with retries 2 a request is sent at most three
        // times. Any answer below 500, 4xx included, ends the loop; otherwise the last result,
        // null or a 5xx, is returned.
        for (int attempt = 0; attempt <= retries; attempt++) {
            response = sendOnce(method, url, extraHeaders, contentType, body);
            if (response != null && response.statusCode < 500)
                break;
        }
        return response;
    }

    private HttpResponse2 sendOnce(String method, String url, Map<String, String> extraHeaders, String contentType, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            // Only the shared headers are checked, not extraHeaders, so an Authorization passed
            // per call still lets redirects be followed.
            conn.setInstanceFollowRedirects(!headers.containsKey("Authorization"));
            for (Map.Entry<String, String> h : headers.entrySet())
                conn.setRequestProperty(h.getKey(), h.getValue());
            // Extra headers go on after the shared ones, so a per-call header with the same name
            // wins.
            if (extraHeaders != null)
                for (Map.Entry<String, String> h : extraHeaders.entrySet())
                    conn.setRequestProperty(h.getKey(), h.getValue());
            if (body != null) {
                conn.setDoOutput(true);
                if (contentType != null)
                    conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            HttpResponse2 response = new HttpResponse2();
            response.statusCode = conn.getResponseCode();
            response.location = conn.getHeaderField("Location");
            // From 400 up the body is read from the error stream, which can be null; in that case
            // the body is left empty.
            InputStream in = response.statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            response.bytes = in != null ? readAll(in) : new byte[0];
            return response;
        } catch (IOException e) {
            LOG.error(method + " " + url + " failed", e);
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Reads in 16 KiB chunks until the end of the stream and always closes the stream.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            MiscUtils.closeQuietly(in);
        }
    }
}
