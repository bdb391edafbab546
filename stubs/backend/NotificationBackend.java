package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * A stand-in for the notification backend (https://api.backend.example), which can't be had here.
 * It keeps notifications per token on 127.0.0.1 and answers the two addresses service_notifaction
 * calls: /Notification/notification?token=T, the token's unread entries as a JSON array of
 * {id,title,msg}, and /Notification/notification_read?id=I&token=T, {"status":"ok"} when it marks
 * an unread entry read, else {"status":"not found"}. start() sends the JVM's https requests for
 * that host here.
 */
public final class NotificationBackend {
    static final String HOST = "api.backend.example";
    static final String PORT = "notification.backend.port";

    private final Map<String, List<String[]>> entries = new HashMap<>();
    private final Set<String> read = new HashSet<>();
    private final HttpServer server;

    private NotificationBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/Notification/", this::answer);
        server.start();
    }

    public static NotificationBackend start() throws IOException {
        NotificationBackend backend = new NotificationBackend();
        System.setProperty(PORT, String.valueOf(backend.server.getAddress().getPort()));
        URL fallback = new URL("https://" + HOST + "/");
        try {
            URL.setURLStreamHandlerFactory(p -> "https".equals(p) ? new Redirect(fallback) : null);
        } catch (Error alreadyDefined) {
            // Set by an earlier start, maybe in another class loader; its handler reads PORT.
        }
        return backend;
    }

    /** Keeps a notification for the token; a null id leaves the entry without one. */
    public synchronized void add(String token, String id, String title, String msg) {
        entries.computeIfAbsent(token, t -> new ArrayList<>()).add(new String[] {id, title, msg});
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery(), path = exchange.getRequestURI().getPath();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String token = query.get("token"), id = query.get("id"), body;
        List<String[]> kept = entries.getOrDefault(token, List.of());
        if (path.equals("/Notification/notification")) {
            List<String> unread = new ArrayList<>();
            for (String[] e : kept) {
                if (e[0] == null || !read.contains(token + "\n" + e[0])) {
                    unread.add("{" + (e[0] == null ? "" : "\"id\":" + JSONObject.quote(e[0]) + ",") + "\"title\":"
                            + JSONObject.quote(e[1]) + ",\"msg\":" + JSONObject.quote(e[2]) + "}");
                }
            }
            body = "[" + String.join(",", unread) + "]";
        } else {
            // notification_read: "ok" only when this marks a kept entry read for the first time.
            boolean known = path.equals("/Notification/notification_read")
                    && kept.stream().anyMatch(e -> e[0] != null && e[0].equals(id));
            body = known && read.add(token + "\n" + id) ? "{\"status\":\"ok\"}" : "{\"status\":\"not found\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(bytes);
        }
    }

    /** https for HOST goes to the stand-in over http; any other host keeps the JDK's handler. */
    private static final class Redirect extends URLStreamHandler {
        private final URL fallback;

        Redirect(URL fallback) {
            this.fallback = fallback;
        }

        private URL target(URL u) throws IOException {
            return HOST.equals(u.getHost())
                    ? new URL("http", "127.0.0.1", Integer.getInteger(PORT), u.getFile())
                    : new URL(fallback, u.toString());
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return target(u).openConnection();
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            return target(u).openConnection(p);
        }
    }
}
