// Stand-in for the Firebase Cloud Messaging send endpoint: a small HTTP server on 127.0.0.1
// that takes POST /fcm/send, refuses a request without an "Authorization: key=..." header,
// answers a message id and keeps each message body for its "to" token.
package stubs.fcm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FcmEndpoint {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, List<String>> messages = new HashMap<>();
    private HttpServer server;
    private String lastAuthorization;
    private long counter;

    /** Starts the server on a free port and returns its base URL, ending in "/fcm/". */
    public synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/fcm/", this::handle);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/fcm/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The raw JSON bodies accepted for this token, in arrival order. */
    public synchronized List<String> messagesFor(String token) {
        List<String> list = messages.get(token);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    /** The Authorization header of the last request to /fcm/send (null when it had none). */
    public synchronized String lastAuthorization() {
        return lastAuthorization;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"/fcm/send".equals(exchange.getRequestURI().getPath())) {
                reply(exchange, 404, "text/plain", "Not found");
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "text/plain", "Use POST");
                return;
            }
            String body = readAll(exchange.getRequestBody());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                lastAuthorization = auth;
            }
            // Any non-empty key passes here; FCM answers 401 unless the key belongs to the
            // sender's project.
            if (auth == null || !auth.startsWith("key=") || auth.substring(4).trim().isEmpty()) {
                reply(exchange, 401, "text/plain", "Unauthorized: missing or invalid server key");
                return;
            }
            JsonNode json;
            try {
                json = MAPPER.readTree(body);
            } catch (IOException e) {
                json = null;
            }
            // A body with registration_ids but no "to", which FCM accepts for multicast, is
            // refused here.
            if (json == null || !json.hasNonNull("to")) {
                reply(exchange, 400, "text/plain", "Bad request: a JSON body with \"to\" is needed");
                return;
            }
            long n;
            synchronized (this) {
                n = ++counter;
                messages.computeIfAbsent(json.get("to").asText(), k -> new ArrayList<>()).add(body);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("message_id", "0:" + System.currentTimeMillis() + "%" + Long.toHexString(n));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("multicast_id", 6_000_000_000_000_000_000L + n);
            // Every accepted token counts as delivered; FCM reports failure 1 with an error such
            // as NotRegistered or InvalidRegistration for a token it does not know.
            answer.put("success", 1);
            answer.put("failure", 0);
            answer.put("results", Collections.singletonList(result));
            reply(exchange, 200, "application/json", MAPPER.writeValueAsString(answer));
        } finally {
            exchange.close();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
