// Stand-in for the ad server: serves the configuration of an app id from a folder, serves files
// (images) from the same folder and records the events posted to it. Runs on 127.0.0.1.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * GET /getinfo?app_id=ID answers the file ID.json of the folder, with every ${SERVER} in it
 * replaced by this server's base URL, or 404 when there is no such file. GET /files/NAME answers
 * the file NAME of the folder. POST /event/... records the (gunzipped) body with its path.
 */
public class AdServer implements AutoCloseable {
    private final HttpServer server;
    private final File folder;
    private final List<String> events = new ArrayList<>();

    public AdServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/getinfo", this::getInfo);
        server.createContext("/files/", this::file);
        server.createContext("/event/", this::event);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The URL to give the app as its adfurikun_api_url meta-data. */
    public String apiUrl() {
        return baseUrl() + "/getinfo";
    }

    /** The posted events, each as "PATH BODY", oldest first. */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    private void getInfo(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String appId = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("app_id=")) {
                appId = URLDecoder.decode(pair.substring(7), "UTF-8");
            }
        }
        File file = new File(folder, appId + ".json");
        if (appId.isEmpty() || !file.isFile()) {
            answer(exchange, 404, new byte[0]);
            return;
        }
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        answer(exchange, 200, json.replace("${SERVER}", baseUrl()).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (file.isFile()) {
            answer(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            answer(exchange, 404, new byte[0]);
        }
    }

    private void event(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        synchronized (this) {
            events.add(exchange.getRequestURI().getPath() + " " + body.toString(StandardCharsets.UTF_8));
        }
        answer(exchange, 200, new byte[0]);
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
