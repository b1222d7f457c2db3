/*
 * Part of the stand-in for the app's own server (see ReplacementServer): the media download. The
 * media are kept in the data under "medias", by media id, as Base64 of their bytes; each is kept
 * once, so every quality asked for gets that file. A download answers with the raw bytes; a missing
 * media gets HTTP 404 with the envelope's "media not found", a call without a valid token HTTP 401.
 * An upload ("name", Base64 "content") keeps the file under a new media id and answers that id; a
 * file larger than the app config's "max_upload_size" is refused (40413). The online preview of a
 * media answers its pages' paths, one page; audio, video and an empty file can't be converted
 * (202401).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class MediaHandlers {

    static final int ERROR_MEDIA_NOT_FOUND = 40400;

    private static final String PATH = "/v1/medias/";

    private final ReplacementServer mServer;

    private MediaHandlers(ReplacementServer server) {
        mServer = server;
    }

    static void register(ReplacementServer server, HttpServer http) {
        http.createContext(PATH, new MediaHandlers(server)::download);
        server.route(PATH + "upload", request -> upload(server, request));
        server.route(PATH + "preview", request -> preview(server, request));
    }

    static final int ERROR_TRANSFORM_FAIL = 202401;

    static final int ERROR_TOO_LARGE = 40413;

    private static JsonElement upload(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        request.requireUserId();
        request.string("name");
        String content = request.string("content");
        JsonElement limit = server.getData().getAsJsonObject("config").get("max_upload_size");
        if (null != limit && Base64.getDecoder().decode(content).length > limit.getAsLong()) {
            throw new ReplacementServer.ApiException(ERROR_TOO_LARGE, "the file is larger than the upload limit");
        }
        String mediaId = java.util.UUID.randomUUID().toString();
        JsonObject data = server.getData();
        synchronized (data) {
            if (!data.has("medias")) {
                data.add("medias", new JsonObject());
            }
            data.getAsJsonObject("medias").addProperty(mediaId, content);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("media_id", mediaId);
        return answer;
    }

    private static JsonElement preview(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        request.requireUserId();
        String mediaId = request.string("media_id");
        if (!server.getData().has("medias") || !server.getData().getAsJsonObject("medias").has(mediaId)) {
            throw new ReplacementServer.ApiException(ERROR_MEDIA_NOT_FOUND, "media not found");
        }
        String fileType = request.mBody.has("file_type") ? request.string("file_type") : "";
        if ("audio".equals(fileType) || "video".equals(fileType)
                || server.getData().getAsJsonObject("medias").get(mediaId).getAsString().isEmpty()) {
            throw new ReplacementServer.ApiException(ERROR_TRANSFORM_FAIL, "the file can't be converted");
        }
        com.google.gson.JsonArray pages = new com.google.gson.JsonArray();
        pages.add(PATH + mediaId);
        return pages;
    }

    private void download(HttpExchange exchange) throws IOException {
        try {
            mServer.new Request(exchange, new JsonObject()).requireUserId();
            String mediaId = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(PATH.length()), "UTF-8");
            JsonElement media = mServer.getData().has("medias") ? mServer.getData().getAsJsonObject("medias").get(mediaId) : null;
            if (null == media) {
                throw new ReplacementServer.ApiException(ERROR_MEDIA_NOT_FOUND, "media not found");
            }
            send(exchange, 200, "application/octet-stream", Base64.getDecoder().decode(media.getAsString()));
        } catch (ReplacementServer.ApiException e) {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", e.mStatus);
            answer.addProperty("message", e.getMessage());
            send(exchange, e instanceof ReplacementServer.UnauthorizedException ? 401 : 404, "application/json; charset=utf-8",
                    new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
