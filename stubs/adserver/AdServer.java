package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad server (an ad service, not rebuilt): a small HTTP server on loopback.
 * GET /config?placement=ID answers that placement's entries from configs.json in its folder
 * ({"adnetworks": []} for an unknown one); any other path serves the file of that name from the
 * folder, or answers 200 with no body (tracking). Each path asked for is noted in getHits().
 * "{base}" in what it serves becomes its own address, so that VAST URLs point back at it.
 */
public class AdServer implements Closeable {
    public static final File DEFAULT_FOLDER = new File("stubs/adserver/www");

    private final File folder;
    private final HttpServer server;
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

    public AdServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AdServer start() throws IOException {
        return new AdServer(DEFAULT_FOLDER);
    }

    public String getBaseURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<String> getHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        hits.add(query == null ? path : path + "?" + query);
        byte[] body;
        File file = new File(folder, path);
        if (path.equals("/config")) {
            String placement = query == null ? "" : URLDecoder.decode(query.replaceFirst("^placement=", ""), "UTF-8");
            try {
                JSONArray entries = new JSONObject(read(new File(folder, "configs.json"))).optJSONArray(placement);
                body = new JSONObject().put("adnetworks", entries == null ? new JSONArray() : entries).toString()
                        .replace("{base}", getBaseURL()).getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } else if (!path.contains("..") && file.isFile()) {
            String type = Files.probeContentType(file.toPath());
            body = type != null && (type.startsWith("text") || type.endsWith("xml") || type.endsWith("json"))
                    ? read(file).replace("{base}", getBaseURL()).getBytes(StandardCharsets.UTF_8)
                    : Files.readAllBytes(file.toPath());
            if (type != null) {
                exchange.getResponseHeaders().set("Content-Type", type);
            }
        } else {
            body = new byte[0];
        }
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
