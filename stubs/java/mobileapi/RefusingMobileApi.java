/*
 * Stand-in for the mobile API, the product's licence and account server (mobile/licMobile?act=...,
 * service/get, service/set, setup_connection), which can't be had here. It always refuses: every
 * request gets a well-formed "status":"fail" answer with the account-expired code, which the
 * client maps. It listens on loopback only and keeps the requests it was sent.
 */
package mobileapi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RefusingMobileApi {
    /** The code the client reads as an expired account. */
    public static final String REFUSAL_CODE = "0712";
    private static final String REFUSAL = "{\"status\":\"fail\",\"code\":\"" + REFUSAL_CODE
            + "\",\"message\":\"Account expired\",\"statusmsg\":\"Account expired\"}";

    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();

    public RefusingMobileApi() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            }
            byte[] body = REFUSAL.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The base URL that the client's setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Method and URI of each request so far, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
