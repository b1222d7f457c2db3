/*
 * Part of the stand-in for the app's own server (see ReplacementServer): the drives. Each owner's
 * drive files (name, size, media id) are kept in the data under "dropboxes", by owner type and id
 * ("User/u002", "Discussion/d3"). A user's drive is only that user's, a discussion's only its
 * members': another's is refused (40301). A file is saved by a media the server has (40400); both
 * calls answer the drive's files.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class DropboxHandlers {

    static final int ERROR_NOT_YOURS = 40301;

    private DropboxHandlers() {
    }

    static void register(ReplacementServer server) {
        server.route("/v1/dropbox/list", request -> drive(server, request));
        server.route("/v1/dropbox/save", request -> save(server, request));
    }

    /** The drive of the request: the requester's own, or that of a discussion the requester is in. */
    private static JsonArray drive(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        String userId = request.requireUserId();
        String type = request.string("source_type");
        String ownerId = request.string("source_id");
        if ("User".equals(type) ? !userId.equals(ownerId) : !"Discussion".equals(type)
                || !ChatInfoHandlers.find(server, ownerId).getAsJsonArray("members").contains(new JsonPrimitive(userId))) {
            throw new ReplacementServer.ApiException(ERROR_NOT_YOURS, "This drive is not yours");
        }
        JsonObject data = server.getData();
        synchronized (data) {
            if (!data.has("dropboxes")) {
                data.add("dropboxes", new JsonObject());
            }
            JsonObject drives = data.getAsJsonObject("dropboxes");
            if (!drives.has(type + "/" + ownerId)) {
                drives.add(type + "/" + ownerId, new JsonArray());
            }
            return drives.getAsJsonArray(type + "/" + ownerId);
        }
    }

    private static JsonElement save(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        JsonArray drive = drive(server, request);
        String mediaId = request.string("media_id");
        if (!server.getData().has("medias") || !server.getData().getAsJsonObject("medias").has(mediaId)) {
            throw new ReplacementServer.ApiException(MediaHandlers.ERROR_MEDIA_NOT_FOUND, "media not found");
        }
        JsonObject file = new JsonObject();
        file.addProperty("name", request.string("name"));
        file.addProperty("size", Long.parseLong(request.string("size")));
        file.addProperty("media_id", mediaId);
        synchronized (server.getData()) {
            drive.add(file);
        }
        return drive;
    }
}
