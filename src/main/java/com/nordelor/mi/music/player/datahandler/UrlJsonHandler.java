package com.nordelor.mi.music.player.datahandler;

import android.util.Log;

import com.nordelor.mi.music.player.utility.ConstantsApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads the body of a URL with a plain HTTP GET. Must run off the main thread.
 */
public class UrlJsonHandler {

    /**
     * Returns the response body, or null when the request fails or the server does not answer
     * 200 OK.
     */
    public String makeServiceCall(String reqUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200, including 204 or 206, returns null without reading the
            // body. The finally block still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The body is always decoded as UTF-8, whatever charset the response declares. An
                // empty body gives an empty string, not null.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // A bad URL, a timeout after 15 s or an IO error all end here as null, so callers
            // cannot tell them from a non-200 answer.
            Log.e(ConstantsApp.TAG, "makeServiceCall: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
