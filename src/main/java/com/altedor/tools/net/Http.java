/*
 * Fetches a URL on a new background thread and passes the body, decoded as UTF-8, to a
 * BodyConsumer.
 */
package com.altedor.tools.net;

import com.altedor.tools.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class Http {

    /**
     * The returned thread is not started. It GETs url and hands the whole body to consumer; a
     * request that fails, or is answered with an error status, is logged and hands nothing on.
     */
    public static Thread getAsync(String url, BodyConsumer consumer) {
        // The tests look threads up by this name to wait for the request to finish.
        return new Thread(() -> {
            String body;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    body = out.toString("UTF-8");
                } finally {
                    // Disconnecting in finally releases the connection on failure too.
                    connection.disconnect();
                }
            } catch (Exception e) {
                Logger.d("GET " + url + " failed", e);
                return;
            }
            // The consumer runs on this background thread and outside the try, so an exception it
            // throws is not caught or logged here.
            consumer.consume(body);
        }, "Http.getAsync");
    }
}
