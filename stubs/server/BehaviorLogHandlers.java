/*
 * Stand-in for the app server's behaviour-log upload, a part of the replacement server
 * (ReplacementServer): it keeps each accepted upload, with the id of the user who sent it and the
 * logs as posted, in the server's data under "behavior_log_uploads".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class BehaviorLogHandlers {

    private BehaviorLogHandlers() {
    }

    static void register(ReplacementServer server) {
        server.route("/v1/behavior-logs", request -> {
            String userId = request.requireUserId();
            JsonElement logs = request.mBody.get("logs");
            if (null == logs || !logs.isJsonArray()) {
                throw new ReplacementServer.ApiException(ReplacementServer.ERROR_BAD_REQUEST, "Missing logs");
            }
            JsonObject upload = new JsonObject();
            upload.addProperty("user_id", userId);
            upload.add("logs", logs.deepCopy());
            JsonObject data = server.getData();
            synchronized (data) {
                if (!data.has("behavior_log_uploads")) {
                    data.add("behavior_log_uploads", new JsonArray());
                }
                data.getAsJsonArray("behavior_log_uploads").add(upload);
            }
            JsonObject result = new JsonObject();
            result.addProperty("count", logs.getAsJsonArray().size());
            return result;
        });
    }
}
