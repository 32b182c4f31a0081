// Stand-in for the vendor's config and results server: on this machine, it answers from what a test puts into it.
package com.apptimize;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;

/**
 * GET of a stored path answers its body (with its ETag, or 304 when the request's If-None-Match is that
 * ETag); the metadata is stored at "/".
 */
final class ConfigServer {
    private final HttpServer server;
    private final Map<String, String[]> bodies = new HashMap<>();
    private final List<String> requests = new ArrayList<>();

    private ConfigServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free port of 127.0.0.1. */
    static ConfigServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ConfigServer stub = new ConfigServer(http);
        http.createContext("/", stub::handle);
        http.start();
        return stub;
    }

    /** The base URL: the SDK's server URL setting points here. */
    String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    synchronized void putMetadata(String json, String etag) {
        bodies.put("/", new String[] {json, etag});
    }

    synchronized void putList(String path, Collection<String> list) {
        bodies.put(path, new String[] {new JSONArray(list).toString(), null});
    }

    /** Method and path of each request received, in order. */
    synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer = new byte[0];
        int code;
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + path);
            if (!bodies.containsKey(path)) {
                code = 404;
            } else {
                String[] stored = bodies.get(path);
                if (stored[1] != null) {
                    exchange.getResponseHeaders().set("ETag", stored[1]);
                }
                if (stored[1] != null && stored[1].equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                    code = 304;
                } else {
                    code = 200;
                    answer = stored[0].getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        exchange.sendResponseHeaders(code, code == 304 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
