// Stand-in of the remote check service that HttpUtils posts to: a plain HTTP server on 127.0.0.1
// that checks the key and secret of each form and answers what it received.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class CheckServer {
    private final AtomicInteger requestCount = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;

    /** Starts the server, which accepts only this key and secret. */
    public CheckServer(String apiKey, String apiSecret) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            requestCount.incrementAndGet();
            String key = null, secret = null, content = null;
            int dataCount = 0, dataLength = 0;
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] pair = field.split("=", 2);
                String value = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
                switch (pair[0]) {
                    case "api_key": key = value; break;
                    case "api_secret": secret = value; break;
                    case "content": content = value; break;
                    case "data": dataCount++; dataLength += value.length(); break;
                }
            }
            boolean known = apiKey.equals(key) && apiSecret.equals(secret);
            byte[] body = (known ? "{\"content\":" + content + ",\"data_count\":" + dataCount + ",\"data_length\":" + dataLength + "}"
                    : "{\"error\":\"invalid api key or secret\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(known ? 200 : 401, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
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
