// Stand-in for the maker's config server (outside the app): a small HTTP server on 127.0.0.1
// that serves the files of the classpath folder configserver/ (the config JSON and the images
// the more-apps dialog loads). In text files it writes its own address for @BASE@. Starting it
// points ConstantsApp.URL_APP_CONFIG_DEFAULT at its /app_config.json.
package configserver;

import com.nordelor.mi.music.player.utility.ConstantsApp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class ConfigServer implements Closeable {
    private final HttpServer server;
    private final String base;

    private ConfigServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::serve);
        server.start();
    }

    public static ConfigServer start() throws IOException {
        ConfigServer server = new ConfigServer();
        ConstantsApp.URL_APP_CONFIG_DEFAULT = server.url("/app_config.json");
        return server;
    }

    public String url(String path) {
        return base + path;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (!path.contains("..")) {
            try (InputStream in = ConfigServer.class.getResourceAsStream("/configserver" + path)) {
                if (in != null) {
                    body = in.readAllBytes();
                }
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            if (path.endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).replace("@BASE@", base)
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            } else if (path.endsWith(".png")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
