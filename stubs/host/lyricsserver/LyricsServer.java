// Stand-in for the lyrics server (outside the app): a small HTTP server on 127.0.0.1 that answers
// LyricsFetcher's GET /v1/{artist}/{title} with {"lyrics": "..."} from the text file
// "{artist} - {title}.txt" of a folder, and with the server's "no lyrics" sentence when there is
// no such file. Starting it points the setting LyricsFetcher.SERVER_KEY of the app at it.
package lyricsserver;

import android.content.Context;

import app.lyrics.LyricsFetcher;
import app.util.SettingsStore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class LyricsServer implements Closeable {
    static final String NONE = "Sorry, We don't have lyrics for this song yet.\n";
    private final HttpServer server;
    private final File folder;

    private LyricsServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/", this::serve);
        server.start();
    }

    /** Serves the lyrics files of the folder and points the running app's setting at the server. */
    public static LyricsServer start(File folder) throws IOException {
        LyricsServer server = new LyricsServer(folder);
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(LyricsFetcher.SERVER_KEY, server.url()).commit();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().split("/");
        int code = 404;
        byte[] body = new byte[0];
        if (parts.length == 4 && "GET".equals(exchange.getRequestMethod())) {
            String artist = URLDecoder.decode(parts[2], "UTF-8");
            String title = URLDecoder.decode(parts[3], "UTF-8");
            File file = new File(folder, artist + " - " + title + ".txt");
            String lyrics = !artist.contains("..") && !title.contains("..") && file.isFile()
                    ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : NONE;
            try {
                body = new JSONObject().put("lyrics", lyrics).toString().getBytes(StandardCharsets.UTF_8);
                code = 200;
            } catch (JSONException e) {
                code = 500;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
