/*
 * Stand-in: a small replacement for the app's own backend (the REST server behind BackendAPI, which
 * cannot be had). Plain Java on the JDK's com.sun.net.httpserver, listening on this machine's loopback.
 * It keeps every object PUT under its path for the server's lifetime (a newer stored copy wins), lists
 * the objects below a collection path, answers 404 for a missing item, and takes the multipart GPS
 * upload of a trip and serves the same bytes back.
 *
 * Start (see README): mvn -q compile exec:java -Dexec.mainClass=server.BackendServer
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Each request under /dashio/api/v1 goes through handle, which strips the prefix and any trailing
 * slash, then dispatches on a /gps suffix and on the method while holding the instance lock that
 * get and getFile also take. Objects and GPS files live in two in-memory sorted maps keyed by
 * path. PUT and the user POST both go through put's timestamp check. A POST under /users/ is
 * stored under the internalUniqueId read from its body, not under the request path. A
 * RuntimeException thrown while handling, such as a JSON parse failure, becomes a 400 reply
 * carrying its message.
 */
public class BackendServer {

    private static final String PREFIX = "/dashio/api/v1";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final List<String> COLLECTIONS =
            Arrays.asList("vehicles", "friends", "expenses", "fillups", "trips", "settings");

    private final Map<String, String> objects = new TreeMap<String, String>();
    private final Map<String, byte[]> files = new TreeMap<String, byte[]>();
    private final HttpServer server;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(UTF8));
            } finally {
                exchange.close();
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored JSON object under a path below /dashio/api/v1, or null. */
    public synchronized String get(String path) {
        return objects.get(path);
    }

    /** The stored GPS file of a trip path, or null. */
    public synchronized byte[] getFile(String tripPath) {
        return files.get(tripPath + "/gps");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String method = exchange.getRequestMethod();
        byte[] body = readAll(exchange.getRequestBody());
        synchronized (this) {
            if (path.endsWith("/gps")) {
                if ("GET".equals(method)) {
                    byte[] file = files.get(path);
                    reply(exchange, file == null ? 404 : 200, "application/octet-stream", file);
                } else {
                    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                    Map<String, byte[]> parts = parseMultipart(body, contentType);
                    String tripPath = path.substring(0, path.length() - "/gps".length());
                    if (parts.containsKey("gps")) {
                        files.put(path, parts.get("gps"));
                    }
                    String trip = parts.containsKey("trip_entry")
                            ? put(tripPath, new String(parts.get("trip_entry"), UTF8)) : objects.get(tripPath);
                    replyJson(exchange, trip);
                }
            } else if ("GET".equals(method)) {
                if (objects.containsKey(path)) {
                    replyJson(exchange, objects.get(path));
                } else if (COLLECTIONS.contains(path.substring(path.lastIndexOf('/') + 1))) {
                    replyJson(exchange, list(path));
                } else {
                    reply(exchange, 404, "text/plain", null);
                }
            } else if ("PUT".equals(method)) {
                replyJson(exchange, put(path, new String(body, UTF8)));
            } else if ("POST".equals(method) && path.startsWith("/users/")) {
                JsonObject user = parse(new String(body, UTF8));
                replyJson(exchange, put("/users/" + user.get("internalUniqueId").getAsString(), user.toString()));
            } else {
                reply(exchange, 405, "text/plain", null);
            }
        }
    }

    /** Stores the object under the path unless the stored copy is newer; returns what is stored. */
    private String put(String path, String json) {
        JsonObject object = parse(json);
        String stored = objects.get(path);
        if (stored != null && updated(parse(stored)) > updated(object)) {
            return stored;
        }
        objects.put(path, json);
        return json;
    }

    private String list(String collectionPath) {
        StringBuilder array = new StringBuilder("[");
        String prefix = collectionPath + "/";
        for (Map.Entry<String, String> entry : objects.entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getKey().indexOf('/', prefix.length()) < 0) {
                array.append(array.length() > 1 ? "," : "").append(entry.getValue());
            }
        }
        return array.append(']').toString();
    }

    private static long updated(JsonObject object) {
        JsonElement updated = object.get("internalTimestampUpdated");
        return updated == null ? 0 : updated.getAsLong();
    }

    private static JsonObject parse(String json) {
        try {
            return new JsonParser().parse(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("not a JSON object");
        }
    }

    /** Splits a multipart/form-data body into its parts' bodies by part name. */
    static Map<String, byte[]> parseMultipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new TreeMap<String, byte[]>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            throw new IllegalArgumentException("not multipart");
        }
        byte[] delimiter = ("--" + contentType.substring(b + "boundary=".length()).replace("\"", "")).getBytes(UTF8);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, UTF8);
            int n = headers.indexOf("name=\"");
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            parts.put(name, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void replyJson(HttpExchange exchange, String json) throws IOException {
        reply(exchange, json == null ? 404 : 200, "application/json; charset=UTF-8",
                json == null ? null : json.getBytes(UTF8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // No kept-alive connections: a client must not reuse one into a server stopped since.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, data == null ? -1 : data.length);
        if (data != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new BackendServer(port).start();
        System.out.println("Backend stand-in listening on http://localhost:" + port + PREFIX);
    }
}
