// Stand-in of the remote check service that HttpUtils posts to: a plain HTTP server on 127.0.0.1
// that checks the key and secret of each form and answers what it received.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Check service on a free loopback port. */
public class CheckServer {
    private final String apiKey;
    private final String apiSecret;
    private final AtomicInteger requestCount = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;

    /** Starts the server, which accepts only this key and secret. */
    public CheckServer(String apiKey, String apiSecret) throws IOException {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        requestCount.incrementAndGet();
        String key = null, secret = null, content = null;
        int dataCount = 0, dataLength = 0;
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : form.split("&")) {
            int eq = field.indexOf('=');
            String value = URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8);
            switch (field.substring(0, eq)) {
                case "api_key": key = value; break;
                case "api_secret": secret = value; break;
                case "content": content = value; break;
                case "data": dataCount++; dataLength += value.length(); break;
                default: break;
            }
        }
        boolean known = apiKey.equals(key) && apiSecret.equals(secret);
        String answer = known
                ? "{\"content\":" + content + ",\"data_count\":" + dataCount + ",\"data_length\":" + dataLength + "}"
                : "{\"error\":\"invalid api key or secret\"}";
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(known ? 200 : 401, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Address to post to. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Number of requests received. */
    public int getRequestCount() {
        return requestCount.get();
    }

    /** Stops the server. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }
}
