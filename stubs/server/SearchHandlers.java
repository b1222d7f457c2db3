/*
 * Part of the stand-in for the app's own server (see ReplacementServer): the online user search,
 * which answers a page (20 a page) of the users whose name or username holds the query.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

final class SearchHandlers {

    static final int PAGE_SIZE = 20;

    private SearchHandlers() {
    }

    static void register(ReplacementServer server) {
        server.route("/v1/user/search", request -> searchUsers(server, request));
    }

    private static JsonElement searchUsers(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        request.requireUserId();
        String query = request.string("query").toLowerCase(Locale.ROOT);
        int skip = (Math.max(1, request.mBody.get("page").getAsInt()) - 1) * PAGE_SIZE;
        JsonArray found = new JsonArray();
        for (JsonElement element : server.getData().getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            boolean matches = user.get("name").getAsString().toLowerCase(Locale.ROOT).contains(query)
                    || user.get("username").getAsString().toLowerCase(Locale.ROOT).contains(query);
            if (matches && skip-- <= 0 && found.size() < PAGE_SIZE) {
                found.add(ReplacementServer.publicUser(user));
            }
        }
        return found;
    }
}
