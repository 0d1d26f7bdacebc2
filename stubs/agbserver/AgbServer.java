// Stand-in for the black-flag server (a game's server, not rebuilt here): answers GET
// ?gameId=..&h=.. with the flag kept for that gameId, 0 for one it does not know. It listens on
// 127.0.0.1 at the port of the URL it is given (config.json's agb_url); the start and the tests run it.
package agbserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AgbServer {
    private final Map<String, Integer> flags = new ConcurrentHashMap<String, Integer>();
    private final HttpServer server;

    public AgbServer(String agbUrl) throws IOException {
        URL url = new URL(agbUrl);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            String gameId = null;
            String query = exchange.getRequestURI().getQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("gameId=")) {
                    gameId = pair.substring("gameId=".length());
                }
            }
            byte[] body = String.valueOf(gameId == null ? 0 : flags.getOrDefault(gameId, 0)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public void setFlag(String gameId, int flag) {
        flags.put(gameId, flag);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
