/*
 * Sends JSON POST requests, each on a new thread, and reports every outcome back on the main
 * thread through a two-method listener. One shared instance, made lazily under the class lock,
 * owns the main-looper Handler that carries those reports. A system property can replace the
 * request's scheme and host, which the tests use to reach a local server.
 */
package com.obteria.sdk.tools;

import android.os.Handler;
import android.os.Looper;

import com.obteria.sdk.bean.MyJSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils_2 {
    // A setting that points the SDK server's scheme and host elsewhere (e.g. "http://127.0.0.1:8080");
    // without it the URL is used as given.
    public static final String SERVER_PROPERTY = "obteria.sdk.server";
    private static HttpUtils_2 instance;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface HttpSingleListener {
        void onSuccess(String response);

        void onFailed(int type);
    }

    public static synchronized HttpUtils_2 getInstance() {
        if (instance == null) {
            instance = new HttpUtils_2();
        }
        return instance;
    }

    // Posts the params as a JSON body off the main thread; answers on the main thread with the
    // body of a 200 reply, or with the request's type on any other reply or an I/O error.
    public void doPost(final int type, final String url, final MyJSONObject params, final HttpSingleListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String server = System.getProperty(SERVER_PROPERTY);
                    HttpURLConnection conn = (HttpURLConnection) new URL(server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server)).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(params.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // Any status but 200, including other 2xx codes, is thrown here so that the
                    // catch below reports it as a failure.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buf = new byte[4096];
                        // read returns -1 at end of stream; only the n bytes read each time are
                        // copied, so a short last read adds no stale bytes from buf.
                        for (int n; (n = in.read(buf)) != -1; ) {
                            body.write(buf, 0, n);
                        }
                    }
                    final String response = body.toString("UTF-8");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(response);
                        }
                    });
                } catch (Exception e) {
                    // Every exception, from a bad URL to a refused connection or a non-200 reply,
                    // ends here, and the listener gets only the request's type, not the cause.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(type);
                        }
                    });
                }
            }
        }).start();
    }
}
