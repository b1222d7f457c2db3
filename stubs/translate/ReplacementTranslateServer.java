/*
 * Stand-in for the Youdao and Google translation web services, which can't be had here: a small
 * JDK HTTP server on 127.0.0.1 that answers the two request shapes of the app's engines
 * (YoudaoTranslator: a POSTed form with appKey, q, from and to, answered {"translation": ...};
 * GoogleTranslator: a GET with key, q, target and source, answered {"translatedText": ...}).
 * It translates word by word from dictionary.json beside this file (a dictionary for each target
 * language tag, falling back to the tag's language) and leaves unknown words as they are. A
 * request without a key is refused with 401.
 */
package translate;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReplacementTranslateServer {

    private final HttpServer mHttp;
    private final JsonObject mDictionary;

    private ReplacementTranslateServer(HttpServer http, JsonObject dictionary) {
        mHttp = http;
        mDictionary = dictionary;
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes a free port.
     */
    public static ReplacementTranslateServer start(int port) throws IOException {
        JsonObject dictionary;
        try (InputStream in = ReplacementTranslateServer.class.getResourceAsStream("/translate/dictionary.json")) {
            dictionary = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ReplacementTranslateServer server = new ReplacementTranslateServer(http, dictionary);
        http.createContext("/youdao", exchange -> server.answer(exchange, "appKey", "to", "translation"));
        http.createContext("/google", exchange -> server.answer(exchange, "key", "target", "translatedText"));
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
    }

    public String getYoudaoUrl() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/youdao";
    }

    public String getGoogleUrl() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/google";
    }

    public void stop() {
        mHttp.stop(0);
    }

    private void answer(HttpExchange exchange, String keyName, String targetName, String answerName) throws IOException {
        String query = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parse(query);
        JsonObject body = new JsonObject();
        int status = 200;
        String key = params.get(keyName);
        if (null == key || key.isEmpty()) {
            status = 401;
            body.addProperty("error", "missing " + keyName);
        } else {
            // Only a non-empty key is needed, whereas the real services also refuse a key they
            // don't know. The from and source fields are ignored.
            body.addProperty(answerName, translate(params.getOrDefault("q", ""), params.getOrDefault(targetName, "")));
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * This goes word by word on single spaces, unlike the real services. A word with punctuation
     * attached finds no entry and is left as it is.
     */
    private String translate(String text, String target) {
        JsonObject words = mDictionary.getAsJsonObject(target);
        if (null == words && target.contains("-")) {
            words = mDictionary.getAsJsonObject(target.substring(0, target.indexOf('-')));
        }
        if (null == words) {
            return text;
        }
        String[] parts = text.split(" ", -1);
        for (int i = 0; i < parts.length; i++) {
            JsonElement word = words.get(parts[i].toLowerCase(Locale.ROOT));
            if (null != word) {
                parts[i] = word.getAsString();
            }
        }
        return String.join(" ", parts);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (null == query) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
