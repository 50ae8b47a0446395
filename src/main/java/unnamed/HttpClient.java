/*
 * Callers pass a full URL to get or post. request hands the work to a pool of four threads, where
 * resolve may rewrite the URL to the set server and send performs a blocking HttpURLConnection
 * exchange. The outcome, an exception or the response body, is posted to a main-looper handler, so
 * callbacks can touch views. The server setting is one static field shared by all requests; it is
 * read when each request runs, not when it is queued.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's HTTP transport. Requests run on a background thread and the callback runs on the
 * main thread, with the error (or null) and the body (or null when no answer arrived).
 *
 * The server setting: when set, every request goes to that server, keeping its path and query.
 */
public class HttpClient {
    public interface HttpCallback {
        void onResponse(Exception error, String body);
    }

    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts from the talkmoment.server system property; when that is unset this is null and URLs
     * go out unchanged.
     */
    private static String server = System.getProperty("talkmoment.server");

    /** Points every request at the given server ("http://host:port"); null sends them as given. */
    public static void setServer(String base) {
        server = base;
    }

    public static void get(String url, HttpCallback callback) {
        request("GET", url, null, callback);
    }

    public static void post(String url, String body, HttpCallback callback) {
        request("POST", url, body, callback);
    }

    /**
     * With a server set, a URL with path /v1/feed and query page=2 becomes server +
     * "/v1/feed?page=2". The given scheme, host, port and fragment are dropped. A malformed URL
     * makes URI.create throw inside the worker's try, so it reaches the callback as the error.
     */
    static String resolve(String url) {
        if (server == null) {
            return url;
        }
        URI uri = URI.create(url);
        String rest = uri.getRawPath() == null ? "" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            rest += "?" + uri.getRawQuery();
        }
        return server + rest;
    }

    private static void request(final String method, final String url, final String body, final HttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                String result = null;
                try {
                    result = send(method, resolve(url), body);
                } catch (Exception e) {
                    error = e;
                }
                // With no callback, the body or error is dropped once the request has finished.
                if (callback == null) {
                    return;
                }
                // Final copies, so the Runnable posted to the main thread can capture them.
                final Exception e = error;
                final String r = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(e, r);
                    }
                });
            }
        });
    }

    private static String send(String method, String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            // Only a call with a non-null body writes one, sent as UTF-8 JSON; a get passes null
            // and sends no body.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status outside 200 to 299 becomes an IOException naming the code and the
            // resolved URL, so the callback gets that error and a null body.
            if (code / 100 != 2) {
                throw new java.io.IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return bytes.toString("UTF-8");
        } finally {
            // Runs after a success and after every thrown exception alike.
            connection.disconnect();
        }
    }
}
