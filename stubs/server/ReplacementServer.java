/*
 * Stand-in for the app's own server, which can't be had here: a small JDK HTTP server on this
 * machine that keeps its data in memory, seeded from seed.json beside this file, with one handler
 * for each call that the app's api classes make. Every answer is the app's envelope
 * {"status": 0 | error code, "message": ..., "result": ...}; a call that needs a signed-in user and
 * carries no valid token gets HTTP 401.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ReplacementServer {

    public static final int ERROR_WRONG_PASSWORD = 10001;
    public static final int ERROR_BAD_REQUEST = 10400;

    private final HttpServer mHttp;
    private final JsonObject mData;
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();

    private ReplacementServer(HttpServer http, JsonObject data) {
        mHttp = http;
        mData = data;
    }

    /**
     * Starts a server with fresh seed data on 127.0.0.1; port 0 takes a free port.
     */
    public static ReplacementServer start(int port) throws IOException {
        JsonObject data;
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/server/seed.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ReplacementServer server = new ReplacementServer(http, data);
        server.route("/v1/auth/login", server::login);
        server.route("/v1/auth/verify-password", server::verifyPassword);
        server.route("/v1/user/modify-password", server::modifyPassword);
        BehaviorLogHandlers.register(server);
        UserHandlers.register(server);
        EmployeeHandlers.register(server);
        OrganizationHandlers.register(server);
        WalletHandlers.register(server);
        MediaHandlers.register(server, http);
        AppHandlers.register(server);
        ChatHandlers.register(server);
        DiscussionHandlers.register(server);
        MessageHandlers.register(server);
        SearchHandlers.register(server);
        BingHandlers.register(server);
        ChatInfoHandlers.register(server);
        DropboxHandlers.register(server);
        http.createContext("/v1/app/config", exchange -> server.sendRaw(exchange, data.get("config")));
        http.createContext("/v1/app/modules", exchange -> server.sendRaw(exchange, data.get("modules")));
        http.start();
        return server;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/";
    }

    public void stop() {
        mHttp.stop(0);
    }

    /**
     * The server's data as it stands, for a test to check what a call changed.
     */
    public JsonObject getData() {
        return mData;
    }

    // ---- handlers ----

    private JsonElement login(Request request) throws ApiException {
        String username = request.string("username");
        JsonObject user = findUser("username", username);
        if (null == user || !user.get("password").getAsString().equals(request.string("password"))) {
            throw new ApiException(ERROR_WRONG_PASSWORD, "Wrong account or password");
        }
        JsonObject result = new JsonObject();
        result.addProperty("access_token", issueToken(user.get("user_id").getAsString()));
        JsonObject publicUser = publicUser(user);
        JsonArray orgCodes = orgCodes(user.get("user_id").getAsString());
        publicUser.add("org_codes", orgCodes);
        result.add("user", publicUser);
        JsonObject settings = new JsonObject();
        for (JsonElement org : mData.getAsJsonArray("organizations")) {
            JsonObject organization = org.getAsJsonObject();
            if (orgCodes.contains(organization.get("org_code")) && organization.has("settings")) {
                settings.add(organization.get("org_code").getAsString(), organization.get("settings"));
            }
        }
        result.add("organization_settings", settings);
        result.add("domain_settings", mData.get("domain_settings"));
        result.addProperty("init_password", user.has("init_password") && user.get("init_password").getAsBoolean());
        return result;
    }

    private JsonElement verifyPassword(Request request) throws ApiException {
        JsonObject user = findUser("user_id", request.requireUserId());
        JsonObject result = new JsonObject();
        result.addProperty("valid", user.get("password").getAsString().equals(request.string("password")));
        return result;
    }

    /**
     * Checks the old password, stores the new one, and replaces the user's tokens with a new one.
     */
    private JsonElement modifyPassword(Request request) throws ApiException {
        String userId = request.requireUserId();
        if (!userId.equals(request.string("user_id"))) {
            throw new UnauthorizedException();
        }
        JsonObject user = findUser("user_id", userId);
        if (!user.get("password").getAsString().equals(request.string("old_password"))) {
            throw new ApiException(ERROR_WRONG_PASSWORD, "Wrong old password");
        }
        user.addProperty("password", request.string("new_password"));
        user.remove("init_password");
        mTokens.values().removeIf(userId::equals);
        JsonObject result = new JsonObject();
        result.addProperty("access_token", issueToken(userId));
        return result;
    }

    private String issueToken(String userId) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, userId);
        return token;
    }

    // ---- data ----

    JsonObject findUser(String key, String value) {
        for (JsonElement element : mData.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get(key).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The codes of the organizations that have the user among their employees.
     */
    JsonArray orgCodes(String userId) {
        JsonArray codes = new JsonArray();
        for (JsonElement org : mData.getAsJsonArray("organizations")) {
            for (JsonElement employee : org.getAsJsonObject().getAsJsonArray("employees")) {
                if (employee.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                    codes.add(org.getAsJsonObject().get("org_code"));
                    break;
                }
            }
        }
        return codes;
    }

    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("init_password");
        return copy;
    }

    /**
     * Answers with the JSON as it is, without the envelope: the app reads the config calls' bodies
     * raw.
     */
    private void sendRaw(HttpExchange exchange, JsonElement body) throws IOException {
        try {
            byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    // ---- plumbing: the handlers of each area of the app register themselves through route() ----

    interface Handler {
        JsonElement handle(Request request) throws ApiException;
    }

    static class ApiException extends Exception {
        final int mStatus;

        ApiException(int status, String message) {
            super(message);
            mStatus = status;
        }
    }

    static class UnauthorizedException extends ApiException {
        UnauthorizedException() {
            super(401, "Unauthorized");
        }
    }

    class Request {
        final HttpExchange mExchange;
        final JsonObject mBody;

        Request(HttpExchange exchange, JsonObject body) {
            mExchange = exchange;
            mBody = body;
        }

        String string(String key) throws ApiException {
            JsonElement value = mBody.get(key);
            if (null == value || value.isJsonNull()) {
                throw new ApiException(ERROR_BAD_REQUEST, "Missing " + key);
            }
            return value.getAsString();
        }

        String requireUserId() throws ApiException {
            String header = mExchange.getRequestHeaders().getFirst("Authorization");
            String userId = null == header ? null : mTokens.get(header.replaceFirst("^Bearer ", ""));
            if (null == userId) {
                throw new UnauthorizedException();
            }
            return userId;
        }
    }

    void route(String path, Handler handler) {
        mHttp.createContext(path, exchange -> {
            try {
                JsonObject body = new JsonObject();
                try (InputStream in = exchange.getRequestBody()) {
                    JsonElement parsed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    if (parsed.isJsonObject()) {
                        body = parsed.getAsJsonObject();
                    }
                } catch (RuntimeException e) {
                    // An empty or unreadable body reads as no fields.
                }
                JsonObject answer = new JsonObject();
                int httpStatus = 200;
                try {
                    JsonElement result = handler.handle(new Request(exchange, body));
                    answer.addProperty("status", 0);
                    answer.addProperty("message", "ok");
                    answer.add("result", result);
                } catch (UnauthorizedException e) {
                    httpStatus = 401;
                    answer.addProperty("status", e.mStatus);
                    answer.addProperty("message", e.getMessage());
                } catch (ApiException e) {
                    answer.addProperty("status", e.mStatus);
                    answer.addProperty("message", e.getMessage());
                }
                byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(httpStatus, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            } finally {
                exchange.close();
            }
        });
    }
}
