/*
 * Part of the stand-in for the app's own server (see ReplacementServer): the bings (urgent
 * messages), kept in the server's data under "bings", each with its members, their receipts
 * (confirmations), the members who starred it, its links, files (media ids under "medias") and
 * replies. Pages of the requester's bings, a new bing, a bing's receipts, and a member's reply.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

final class BingHandlers {

    static final int ERROR_NO_BING = 40201;
    static final int ERROR_NO_USER = 40202;

    private BingHandlers() {
    }

    static void register(ReplacementServer server) {
        server.route("/v1/bing/list", request -> list(server, request));
        server.route("/v1/bing/create", request -> create(server, request));
        server.route("/v1/bing/receipts", request -> receipts(server, request));
    }

    /**
     * The requester's bings (sent or a member of) delivered at or before "before" (0 or none: the
     * latest), latest first, at most "size" of them; each says whether the requester starred it.
     */
    private static JsonElement list(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        String userId = request.requireUserId();
        long before = request.mBody.has("before") ? request.mBody.get("before").getAsLong() : 0;
        int size = request.mBody.has("size") ? request.mBody.get("size").getAsInt() : Integer.MAX_VALUE;
        List<JsonObject> page = new ArrayList<>();
        for (JsonElement element : bings(server)) {
            JsonObject bing = element.getAsJsonObject();
            long time = bing.get("delivery_time").getAsLong();
            if (bing.getAsJsonArray("members").contains(new JsonPrimitive(userId)) && (before <= 0 || time <= before)) {
                page.add(bing);
            }
        }
        page.sort((a, b) -> Long.compare(b.get("delivery_time").getAsLong(), a.get("delivery_time").getAsLong()));
        JsonArray result = new JsonArray();
        for (JsonObject bing : page.subList(0, Math.min(size, page.size()))) {
            JsonObject copy = bing.deepCopy();
            copy.addProperty("star", bing.has("starred") && bing.getAsJsonArray("starred").contains(new JsonPrimitive(userId)));
            copy.remove("starred");
            result.add(copy);
        }
        return result;
    }

    /**
     * A bing from the requester to seed users, in the requester's first org; the sender is a
     * member and has confirmed it. It needs a text and another member.
     */
    private static JsonElement create(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        String userId = request.requireUserId();
        String content = request.string("content").trim();
        JsonArray members = new JsonArray();
        members.add(userId);
        JsonElement requested = request.mBody.get("members");
        for (JsonElement member : null == requested || !requested.isJsonArray() ? new JsonArray() : requested.getAsJsonArray()) {
            if (!hasUser(server, member.getAsString())) {
                throw new ReplacementServer.ApiException(ERROR_NO_USER, "No user " + member.getAsString());
            }
            if (!members.contains(member)) {
                members.add(member);
            }
        }
        if (content.isEmpty() || members.size() < 2) {
            throw new ReplacementServer.ApiException(ReplacementServer.ERROR_BAD_REQUEST, "A bing needs a text and a member");
        }
        long now = System.currentTimeMillis();
        JsonObject bing = new JsonObject();
        bing.addProperty("bing_id", "b" + (bings(server).size() + 1));
        bing.addProperty("from", userId);
        bing.addProperty("domain_id", server.getData().get("domain_id").getAsString());
        bing.addProperty("org_code", orgOf(server, userId));
        bing.addProperty("content", content);
        bing.addProperty("delivery_time", now);
        bing.add("members", members);
        JsonObject receipt = new JsonObject();
        receipt.addProperty("receive_from", userId);
        receipt.addProperty("timestamp", now);
        JsonArray receipts = new JsonArray();
        receipts.add(receipt);
        bing.add("receipts", receipts);
        bings(server).add(bing);
        return bing;
    }

    /**
     * Who confirmed the bing, and when; only for its members.
     */
    private static JsonElement receipts(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        String userId = request.requireUserId();
        String bingId = request.string("bing_id");
        for (JsonElement element : bings(server)) {
            JsonObject bing = element.getAsJsonObject();
            if (bingId.equals(bing.get("bing_id").getAsString()) && bing.getAsJsonArray("members").contains(new JsonPrimitive(userId))) {
                return bing.has("receipts") ? bing.get("receipts") : new JsonArray();
            }
        }
        throw new ReplacementServer.ApiException(ERROR_NO_BING, "No bing " + bingId);
    }

    /**
     * A message to a bing is a reply in it: taken only from its members, and kept with its replies.
     */
    static void reply(ReplacementServer server, String from, JsonObject message) throws ReplacementServer.ApiException {
        String bingId = message.get("to").getAsString();
        for (JsonElement element : bings(server)) {
            JsonObject bing = element.getAsJsonObject();
            if (bingId.equals(bing.get("bing_id").getAsString())) {
                if (!bing.getAsJsonArray("members").contains(new JsonPrimitive(from))) {
                    throw new ReplacementServer.ApiException(ERROR_NO_BING, "No bing " + bingId);
                }
                JsonObject reply = new JsonObject();
                reply.add("delivery_id", message.get("delivery_id"));
                reply.addProperty("from", from);
                reply.add("delivery_time", message.get("delivery_time"));
                reply.addProperty("type", "text");
                reply.add("text", message.get("text"));
                if (!bing.has("replies")) {
                    bing.add("replies", new JsonArray());
                }
                bing.getAsJsonArray("replies").add(reply);
            }
        }
    }

    private static JsonArray bings(ReplacementServer server) {
        if (!server.getData().has("bings")) {
            server.getData().add("bings", new JsonArray());
        }
        return server.getData().getAsJsonArray("bings");
    }

    private static boolean hasUser(ReplacementServer server, String userId) {
        for (JsonElement user : server.getData().getAsJsonArray("users")) {
            if (userId.equals(user.getAsJsonObject().get("user_id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static String orgOf(ReplacementServer server, String userId) {
        for (JsonElement org : server.getData().getAsJsonArray("organizations")) {
            for (JsonElement employee : org.getAsJsonObject().getAsJsonArray("employees")) {
                if (userId.equals(employee.getAsJsonObject().get("user_id").getAsString())) {
                    return org.getAsJsonObject().get("org_code").getAsString();
                }
            }
        }
        return null;
    }
}
