/*
 * Stand-in for the activation (licence) server: a tiny HTTP server on this machine, at the address that
 * the app's setting R.string.activate_url names. Like any licence server's stand-in it always refuses:
 * every answer is JSON with state false, an empty code and a message that the code is not valid.
 */
package com.valrono.xingzhan.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public class ActivationServer {
    private static HttpServer server;
    /** The query of the last request, e.g. "no=…&code=…". */
    public static volatile String lastQuery;

    public static synchronized void start(String url) throws IOException {
        if (server != null) {
            return;
        }
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            lastQuery = exchange.getRequestURI().getQuery();
            byte[] body = "{\"state\":false,\"code\":\"\",\"message\":\"激活码无效\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
