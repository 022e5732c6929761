/*
 * Turns an artist and title into a lyrics string with one HTTP request per call and reports the
 * outcome through a ResultCallback. getInstance keeps one fetcher per application context. fetch
 * reads the server setting on the calling thread, queues the request on the fetcher's single
 * background thread and posts every outcome, success or failure, back through mainHandler. readAll
 * drains the response body that fetch then parses as JSON.
 */
package app.lyrics;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.util.SettingsStore;

import net.RequestError;
import net.ResultCallback;
import net.data.ResponseData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Looks lyrics up on a lyrics server: GET {server}/v1/{artist}/{title}, answered with
 * {"lyrics": "..."}. The server's base address is the setting SERVER_KEY in SettingsStore's
 * preferences file; the request runs in the background and the callback runs on the main thread.
 */
public class LyricsFetcher {
    /** Setting that names the lyrics server's base address, e.g. http://host:port. */
    public static final String SERVER_KEY = "PREF_LYRICS_SERVER";
    /**
     * Set separately for connecting and for each read, so a request can wait up to 10 seconds to
     * connect and then up to 10 seconds on any single read.
     */
    private static final int TIMEOUT_MS = 10000;
    private static LyricsFetcher instance;

    private final Context context;
    /**
     * A single thread, so requests from one fetcher run one after another in the order fetch was
     * called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Every callback is posted here, so callers may touch views from it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LyricsFetcher(Context context) {
        this.context = context;
    }

    public static synchronized LyricsFetcher getInstance(Context context) {
        // A new application (as each run of the host makes) gets a fetcher reading its own settings.
        if (instance == null || instance.context != context.getApplicationContext()) {
            // Keeps the application context rather than the caller's, matching the comparison
            // above.
            instance = new LyricsFetcher(context.getApplicationContext());
        }
        return instance;
    }

    public void fetch(String artist, String title, ResultCallback<String> callback) {
        // Read on each call, so a changed server setting applies to the next fetch without a new
        // instance.
        String server = context.getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(SERVER_KEY, "");
        // A missing key gives the empty default, and a blank value fails the same way with code
        // -1; the failure is posted rather than called directly, so the callback never runs inside
        // fetch.
        if (server == null || server.trim().isEmpty()) {
            mainHandler.post(() -> callback.onFailure(new RequestError(-1, "No lyrics server set")));
            return;
        }
        String address = Uri.parse(server.trim()).buildUpon().appendPath("v1")
                .appendPath(artist).appendPath(title).build().toString();
        executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // Sends the GET and waits for the status; timeouts and I/O errors throw into the
                // catch below.
                int code = connection.getResponseCode();
                // Codes of 400 and up carry their body on the error stream, which can be null, so
                // an empty body is used then.
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                String body = in == null ? "" : readAll(in);
                // Only 200 counts as success; any other code, even 201 or 204, is reported as a
                // failure carrying that code and the body.
                if (code != HttpURLConnection.HTTP_OK) {
                    mainHandler.post(() -> callback.onFailure(new RequestError(code, body)));
                    return;
                }
                // Throws when the body is not JSON or has no "lyrics" key, which the catch turns
                // into a -1 failure.
                String lyrics = new JSONObject(body).getString("lyrics");
                ResponseData response = new ResponseData(code, body);
                mainHandler.post(() -> callback.onSuccess(lyrics, response));
            } catch (Exception e) {
                // String.valueOf turns a null message into the text "null" instead of passing null
                // on.
                mainHandler.post(() -> callback.onFailure(new RequestError(-1, String.valueOf(e.getMessage()))));
            } finally {
                // Runs after every outcome, including the early return for a non-200 code.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * Reads the stream to its end; try-with-resources closes it even when a read throws.
     */
    private static String readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once at the end keeps a multi-byte character that is split across two
            // 8192-byte reads intact.
            return out.toString("UTF-8");
        }
    }
}
