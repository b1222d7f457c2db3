/*
 * Part of the stand-in for the app's own server (see ReplacementServer): taking the chat messages
 * the app sends, kept in the server's data under "messages" in the order they came, each from its
 * signed-in sender; a message to a bing is a reply in it (BingHandlers).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MessageHandlers {

    private MessageHandlers() {
    }

    static void register(ReplacementServer server) {
        server.route("/v1/message/send", request -> send(server, request));
    }

    /**
     * A message needs its delivery id and its target; the caller is its sender.
     */
    private static JsonElement send(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        String from = request.requireUserId();
        request.string("delivery_id");
        request.string("to");
        JsonObject message = request.mBody.deepCopy();
        message.addProperty("from", from);
        message.addProperty("delivery_time", System.currentTimeMillis());
        BingHandlers.reply(server, from, message);
        JsonObject data = server.getData();
        synchronized (data) {
            if (!data.has("messages")) {
                data.add("messages", new JsonArray());
            }
            data.getAsJsonArray("messages").add(message);
        }
        return message;
    }
}
