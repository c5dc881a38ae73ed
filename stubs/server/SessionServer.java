// Stand-in for the game's session server: players and invitations are kept in memory.
// Start it with: java stubs/server/SessionServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionServer {
    // each player who has logged in, with the invitations waiting for them
    private final Map<String, List<String>> players = new HashMap<>();

    public static HttpServer start(int port) throws IOException {
        SessionServer session = new SessionServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/login", exchange -> reply(exchange, session.login(query(exchange))));
        server.createContext("/invite", exchange -> reply(exchange, session.invite(query(exchange))));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = start(Integer.parseInt(args[0])).getAddress().getPort();
        System.out.println("session server on http://localhost:" + port + "/");
    }

    private synchronized String login(Map<String, String> query) {
        String name = query.getOrDefault("name", "");
        if (name.isEmpty()) {
            return "Error: no name";
        }
        List<String> waiting = players.put(name, new ArrayList<>());
        StringBuilder text = new StringBuilder("Welcome, " + name);
        if (waiting != null) {
            for (String invitation : waiting) {
                text.append('\n').append(invitation);
            }
        }
        return text.toString();
    }

    private synchronized String invite(Map<String, String> query) {
        String from = query.getOrDefault("from", "");
        String to = query.getOrDefault("to", "");
        if (!players.containsKey(from)) {
            return "Error: " + from + " has not logged in";
        }
        if (!players.containsKey(to)) {
            return "Error: no player " + to;
        }
        players.get(to).add(from + " invites you: " + query.getOrDefault("text", ""));
        return "Invitation sent to " + to;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
