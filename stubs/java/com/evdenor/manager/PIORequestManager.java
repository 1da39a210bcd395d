/*
 * Stand-in for the push SDK's network layer (outside code): sends the SDK's requests to the push
 * back end, one at a time in the order they were made, on a background thread, and tells the
 * listener on that thread. The address is the system property "evdenor.push" (default
 * http://localhost:8089/push/).
 */
package com.evdenor.manager;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

enum PIORequestManager {
    INSTANCE;

    private static final String DEFAULT_ADDRESS = "http://localhost:8089/push/";
    private static final int TIMEOUT_MS = 15000;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "EvdeNor requests");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The segments, each encoded, joined by slashes: path("devices", id, "messages", name).
     */
    static String path(String... segments) {
        StringBuilder path = new StringBuilder();
        for (String segment : segments) {
            path.append(path.length() == 0 ? "" : "/").append(Uri.encode(segment));
        }
        return path.toString();
    }

    /**
     * A body is sent as JSON; the listener (may be null) gets the answer's body on success (2xx),
     * else the status and body, or the error when the back end can't be reached.
     */
    void send(final String method, final String path, final String body, final PIOCompletionListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String address = System.getProperty("evdenor.push", DEFAULT_ADDRESS) + path;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int status = connection.getResponseCode();
                    String answer = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                    PIOLogger.v("PIORM " + method + " " + path + " " + status);
                    if (listener == null) {
                        return;
                    }
                    if (status / 100 == 2) {
                        listener.onSuccess(answer);
                    } else {
                        listener.onFailure(status + " " + answer);
                    }
                } catch (IOException e) {
                    PIOLogger.w("PIORM " + method + " " + path + " " + e);
                    if (listener != null) {
                        listener.onFailure(e.toString());
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
