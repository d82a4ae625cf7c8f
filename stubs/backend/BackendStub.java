/*
 * Stand-in for the coaching backend that the widgets call through ApiService and AuthApiService:
 * a small HTTP server on 127.0.0.1 that serves their POST paths from a JSON data file (format in
 * the README). It answers 401 to a missing or unknown Bearer token, filters records by userid,
 * by startDate..endDate and by type, and on oAuth2/token checks the client and refresh token,
 * then issues a fresh token pair and retires the old one.
 *
 * Run: java -cp <gson jar> stubs/backend/BackendStub.java <port> <data file>
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/**
 * Parses the data file once into memory, and every request goes through the synchronized handle,
 * which checks the method, then answers oAuth2/token or checks the Bearer token before routing by
 * path. Token rotation changes only that in-memory copy, so the file stays as written and a new
 * stub starts with the file's tokens again.
 */
public class BackendStub {

    private final JsonObject data;
    private final HttpServer server;

    public BackendStub(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, error("method not allowed"));
            return;
        }
        JsonObject body = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (path.equals("/oAuth2/token")) {
            token(exchange, body);
            return;
        }
        if (userWithToken("accessToken", bearer(exchange)) == null) {
            send(exchange, 401, error("invalid_token"));
            return;
        }
        switch (path) {
            case "/goal/getNutrition": {
                JsonArray goals = records("nutritionGoals", body);
                if (goals.isEmpty()) {
                    send(exchange, 404, error("no nutrition goal"));
                } else {
                    send(exchange, 200, goals.get(0));
                }
                break;
            }
            case "/dailyNutrition/getList":
                send(exchange, 200, wrap("dailyNutrition", records("dailyNutrition", body)));
                break;
            case "/calendar/getList":
                send(exchange, 200, wrap("calendar", records("calendar", body)));
                break;
            case "/appointment/getList":
                send(exchange, 200, wrap("appointments", records("appointments", body)));
                break;
            case "/healthData/getList":
                send(exchange, 200, wrap("healthData", records("healthData", body)));
                break;
            default:
                send(exchange, 404, error("unknown path " + path));
        }
    }

    private void token(HttpExchange exchange, JsonObject body) throws IOException {
        JsonObject user = userWithToken("refreshToken", string(body, "refresh_token"));
        if (user == null
                || !string(user, "clientId").equals(string(body, "client_id"))
                || !string(user, "clientSecret").equals(string(body, "client_secret"))) {
            send(exchange, 400, error("invalid_grant"));
            return;
        }
        user.addProperty("accessToken", UUID.randomUUID().toString());
        user.addProperty("refreshToken", UUID.randomUUID().toString());
        JsonObject tokens = new JsonObject();
        tokens.addProperty("access_token", string(user, "accessToken"));
        tokens.addProperty("refresh_token", string(user, "refreshToken"));
        tokens.addProperty("token_type", "Bearer");
        send(exchange, 200, tokens);
    }

    /**
     * The records of one kind that belong to the body's userid and, where the body has them, fall
     * within startDate..endDate and match its type.
     */
    private JsonArray records(String kind, JsonObject body) {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray(kind)) {
            JsonObject record = element.getAsJsonObject();
            if (!string(record, "userid").equals(string(body, "userid"))) continue;
            if (body.has("startDate") && string(record, "date").compareTo(string(body, "startDate")) < 0) continue;
            if (body.has("endDate") && string(record, "date").compareTo(string(body, "endDate")) > 0) continue;
            if (body.has("type") && !string(record, "type").equals(string(body, "type"))) continue;
            result.add(record);
        }
        return result;
    }

    private JsonObject userWithToken(String kind, String token) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (token != null && token.equals(string(user, kind))) return user;
        }
        return null;
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject wrap(String key, JsonArray records) {
        JsonObject object = new JsonObject();
        object.add(key, records);
        return object;
    }

    private static JsonObject error(String message) {
        JsonObject object = new JsonObject();
        object.addProperty("error", message);
        return object;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = new BackendStub(Integer.parseInt(args[0]), Path.of(args[1]));
        stub.start();
        System.out.println("Coaching backend stand-in on " + stub.endpoint());
    }
}
