/*
 * Part of the stand-in for the app's own server (see ReplacementServer): the drives. Each owner's
 * drive files (name, size, media id) are kept in the data under "dropboxes", by owner type and id
 * ("User/u002"). A user's drive is only that user's: another's is refused (40301). A file is saved
 * by a media the server has (40400); both calls answer the drive's files.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class DropboxHandlers {

    static final int ERROR_NOT_YOURS = 40301;

    private DropboxHandlers() {
    }

    static void register(ReplacementServer server) {
        server.route("/v1/dropbox/list", request -> drive(server, request));
        server.route("/v1/dropbox/save", request -> save(server, request));
    }

    /** The drive of the request, which must be the requester's own. */
    private static JsonArray drive(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        String userId = request.requireUserId();
        String type = request.string("source_type");
        if (!"User".equals(type) || !userId.equals(request.string("source_id"))) {
            throw new ReplacementServer.ApiException(ERROR_NOT_YOURS, "This drive is not yours");
        }
        JsonObject data = server.getData();
        synchronized (data) {
            if (!data.has("dropboxes")) {
                data.add("dropboxes", new JsonObject());
            }
            JsonObject drives = data.getAsJsonObject("dropboxes");
            if (!drives.has(type + "/" + userId)) {
                drives.add(type + "/" + userId, new JsonArray());
            }
            return drives.getAsJsonArray(type + "/" + userId);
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
