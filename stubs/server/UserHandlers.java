/*
 * Part of the stand-in for the app's own server (see ReplacementServer): the user query, which
 * answers a user of the data (without the password) to a signed-in caller.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class UserHandlers {

    static final int ERROR_NO_USER = 30001;

    private UserHandlers() {
    }

    static void register(ReplacementServer server) {
        server.route("/v1/user/query", request -> queryUser(server, request));
    }

    /**
     * The user with the body's user_id, in the body's domain_id when one is given.
     */
    private static JsonElement queryUser(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        request.requireUserId();
        JsonObject user = server.findUser("user_id", request.string("user_id"));
        JsonElement domainId = request.mBody.get("domain_id");
        if (null == user || (null != domainId && !domainId.isJsonNull() && !domainId.getAsString().equals(user.get("domain_id").getAsString()))) {
            throw new ReplacementServer.ApiException(ERROR_NO_USER, "No such user");
        }
        return ReplacementServer.publicUser(user);
    }
}
