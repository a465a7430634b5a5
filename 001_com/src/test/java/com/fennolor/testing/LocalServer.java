/*
 * Runs a JDK embedded HTTP or HTTPS server on a free loopback port, records every request it gets,
 * and answers each one with the status and reply bytes the test has set. Handler threads add to
 * the request list while the test thread reads it. The test thread writes status and reply while
 * handlers read them, which is why the list is copy-on-write and those two fields are volatile.
 * Tests set the reply, call url for an address, inspect requests afterwards, and close stops the
 * server at once.
 */
package com.fennolor.testing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** A test server on 127.0.0.1 (HTTP, or HTTPS with src/test/resources/tls) that records each request. */
public class LocalServer implements AutoCloseable {
    public static class Request {
        public String method;
        public String uri;
        public com.sun.net.httpserver.Headers headers;
        public byte[] body;
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public volatile int status = 200;
    public volatile byte[] reply = "ok".getBytes();
    private final HttpServer server;
    private final String scheme;

    public LocalServer(boolean https) throws Exception {
        scheme = https ? "https" : "http";
        // Port 0 lets the system pick a free port, and url reads back the port actually bound.
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
        if (https) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = LocalServer.class.getResourceAsStream("/tls/server.p12")) {
                // The same password opens the keystore here and unlocks its key in the key manager
                // below.
                keys.load(in, "testpass".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "testpass".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(context));
            server = httpsServer;
        } else {
            server = HttpServer.create(address, 0);
        }
        // One context on "/" receives every path.
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.uri = exchange.getRequestURI().toString();
        request.headers = exchange.getRequestHeaders();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        request.body = body.toByteArray();
        requests.add(request);
        // The reply is read once, so the length header and the bytes written come from the same
        // array even if a test swaps reply meanwhile.
        byte[] out = reply;
        // A length of -1 tells the server that no body follows, so an empty reply sends none,
        // while "ok" goes out with length 2.
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    public String url(String path) {
        return scheme + "://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
