/*
 * Part of the stand-in for the app's own server (see ReplacementServer): creating a discussion
 * (group chat) of seed users, kept in the server's data under "discussions".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class DiscussionHandlers {

    static final int ERROR_NO_USER = 40101;
    static final int ERROR_TOO_FEW_MEMBERS = 40102;

    private DiscussionHandlers() {
    }

    static void register(ReplacementServer server) {
        server.route("/v1/discussion/create", request -> create(server, request));
    }

    /**
     * The requester owns the new discussion and is a member; every other member must be a seed
     * user, and there must be two members besides the owner. Without a name it is named after its
     * members.
     */
    private static JsonElement create(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        String owner = request.requireUserId();
        JsonObject data = server.getData();
        JsonArray members = new JsonArray();
        members.add(owner);
        StringBuilder names = new StringBuilder();
        JsonElement requested = request.mBody.get("members");
        for (JsonElement element : null == requested || !requested.isJsonArray() ? new JsonArray() : requested.getAsJsonArray()) {
            JsonObject user = findUser(data, element.getAsString());
            if (null == user) {
                throw new ReplacementServer.ApiException(ERROR_NO_USER, "No user " + element.getAsString());
            }
            if (!members.contains(element)) {
                members.add(element);
                names.append(names.length() == 0 ? "" : ",").append(user.get("name").getAsString());
            }
        }
        if (members.size() < 3) {
            throw new ReplacementServer.ApiException(ERROR_TOO_FEW_MEMBERS, "A discussion needs at least two other members");
        }
        if (!data.has("discussions")) {
            data.add("discussions", new JsonArray());
        }
        JsonArray discussions = data.getAsJsonArray("discussions");
        JsonElement name = request.mBody.get("name");
        JsonObject discussion = new JsonObject();
        discussion.addProperty("discussion_id", "d" + (discussions.size() + 1));
        discussion.addProperty("name", null == name || name.isJsonNull() ? names.toString() : name.getAsString());
        discussion.addProperty("domain_id", data.get("domain_id").getAsString());
        discussion.addProperty("owner", owner);
        discussion.add("members", members);
        discussions.add(discussion);
        return discussion;
    }

    private static JsonObject findUser(JsonObject data, String userId) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (userId.equals(element.getAsJsonObject().get("user_id").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
