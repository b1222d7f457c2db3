/*
 * Part of the stand-in for the app's own server (see ReplacementServer): the chat info calls. A
 * discussion's details, members, owner and settings (kept on the discussion under "discussions"),
 * the signed-in user's settings for each chat (under "user_settings", by user and chat id) and the
 * roaming history (a page of "messages"). A new avatar goes through the media upload (MediaHandlers).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

final class ChatInfoHandlers {

    static final int ERROR_NO_DISCUSSION = 40104;
    static final int ERROR_NOT_OWNER = 40105;
    static final int ERROR_NOT_MEMBER = 40106;
    static final int ERROR_HAS_OWNER = 40107;

    private ChatInfoHandlers() {
    }

    static void register(ReplacementServer server) {
        server.route("/v1/discussion/query", request -> view(server, member(server, request)));
        server.route("/v1/discussion/settings", request -> settings(server, request));
        server.route("/v1/discussion/settings/update", request -> updateSettings(server, request));
        server.route("/v1/discussion/members/add", request -> addMembers(server, request));
        server.route("/v1/discussion/members/remove", request -> removeMember(server, request));
        server.route("/v1/discussion/owner/transfer", request -> transferOwner(server, request));
        server.route("/v1/discussion/owner/claim", request -> claimOwner(server, request));
        server.route("/v1/discussion/exit", request -> exit(server, request));
        server.route("/v1/discussion/dismiss", request -> dismiss(server, request));
        server.route("/v1/discussion/modify", request -> modify(server, request));
        server.route("/v1/user/settings/update", request -> updateUserSettings(server, request));
        server.route("/v1/user/settings", request -> chatSettings(server, request.requireUserId(), request.string("user_id")));
        server.route("/v1/message/roaming", request -> roaming(server, request));
    }

    static JsonObject find(ReplacementServer server, String discussionId) throws ReplacementServer.ApiException {
        JsonObject data = server.getData();
        for (JsonElement element : data.has("discussions") ? data.getAsJsonArray("discussions") : new JsonArray()) {
            if (discussionId.equals(element.getAsJsonObject().get("discussion_id").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        throw new ReplacementServer.ApiException(ERROR_NO_DISCUSSION, "No discussion " + discussionId);
    }

    /** The discussion of the request, of which the requester must be a member. */
    private static JsonObject member(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        String userId = request.requireUserId();
        JsonObject discussion = find(server, request.string("discussion_id"));
        if (!discussion.getAsJsonArray("members").contains(new JsonPrimitive(userId))) {
            throw new ReplacementServer.ApiException(ERROR_NOT_MEMBER, "Not a member");
        }
        return discussion;
    }

    private static JsonObject owned(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        JsonObject discussion = member(server, request);
        if (!request.requireUserId().equals(owner(discussion))) {
            throw new ReplacementServer.ApiException(ERROR_NOT_OWNER, "Only the owner can do this");
        }
        return discussion;
    }

    private static String owner(JsonObject discussion) {
        JsonElement owner = discussion.get("owner");
        return null == owner || owner.isJsonNull() ? null : owner.getAsString();
    }

    /** The discussion as the app reads it: with its owner and its members' details. */
    private static JsonObject view(ReplacementServer server, JsonObject discussion) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"discussion_id", "name", "domain_id", "avatar", "intro", "org_id"}) {
            if (discussion.has(key)) {
                view.add(key, discussion.get(key));
            }
        }
        if (discussion.has("create_time")) {
            JsonObject created = new JsonObject();
            created.add("time", discussion.get("create_time"));
            view.add("created", created);
        }
        if (null != owner(discussion)) {
            JsonObject owner = new JsonObject();
            owner.addProperty("user_id", owner(discussion));
            owner.add("domain_id", discussion.get("domain_id"));
            view.add("owner_info", owner);
        }
        JsonArray members = new JsonArray();
        for (JsonElement id : discussion.getAsJsonArray("members")) {
            JsonObject user = server.findUser("user_id", id.getAsString());
            if (null != user) {
                members.add(ReplacementServer.publicUser(user));
            }
        }
        view.add("member_list", members);
        return view;
    }

    private static JsonObject settingsOf(JsonObject discussion) {
        if (!discussion.has("settings")) {
            JsonObject settings = new JsonObject();
            settings.addProperty("weixin_sync", false);
            settings.addProperty("watermark", false);
            settings.addProperty("only_owner_add", false);
            discussion.add("settings", settings);
        }
        return discussion.getAsJsonObject("settings");
    }

    /** The discussion's settings, with the requester's notify setting for it. */
    private static JsonElement settings(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        JsonObject discussion = member(server, request);
        JsonObject settings = settingsOf(discussion).deepCopy();
        JsonObject notify = new JsonObject();
        notify.add("enable", chatSettings(server, request.requireUserId(), discussion.get("discussion_id").getAsString()).get("notify"));
        settings.add("notify_setting", notify);
        return settings;
    }

    private static JsonElement updateSettings(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        JsonObject settings = settingsOf(owned(server, request));
        for (String key : new String[]{"weixin_sync", "watermark", "only_owner_add"}) {
            if (request.mBody.has(key)) {
                settings.add(key, request.mBody.get(key));
            }
        }
        return settings;
    }

    private static JsonElement addMembers(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        JsonObject discussion = member(server, request);
        if (settingsOf(discussion).get("only_owner_add").getAsBoolean() && !request.requireUserId().equals(owner(discussion))) {
            throw new ReplacementServer.ApiException(ERROR_NOT_OWNER, "Only the owner can invite");
        }
        JsonArray members = discussion.getAsJsonArray("members");
        for (JsonElement id : request.mBody.getAsJsonArray("members")) {
            if (null == server.findUser("user_id", id.getAsString())) {
                throw new ReplacementServer.ApiException(DiscussionHandlers.ERROR_NO_USER, "No user " + id.getAsString());
            }
        }
        for (JsonElement id : request.mBody.getAsJsonArray("members")) {
            if (!members.contains(id)) {
                members.add(id);
            }
        }
        return view(server, discussion);
    }

    private static JsonElement removeMember(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        JsonObject discussion = owned(server, request);
        String userId = request.string("user_id");
        if (userId.equals(owner(discussion)) || !discussion.getAsJsonArray("members").remove(new JsonPrimitive(userId))) {
            throw new ReplacementServer.ApiException(ERROR_NOT_MEMBER, "Can't remove " + userId);
        }
        return view(server, discussion);
    }

    private static JsonElement transferOwner(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        JsonObject discussion = owned(server, request);
        String userId = request.string("user_id");
        if (!discussion.getAsJsonArray("members").contains(new JsonPrimitive(userId))) {
            throw new ReplacementServer.ApiException(ERROR_NOT_MEMBER, "Not a member: " + userId);
        }
        discussion.addProperty("owner", userId);
        return view(server, discussion);
    }

    /** A member of an internal discussion without owner becomes its owner. */
    private static JsonElement claimOwner(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        JsonObject discussion = member(server, request);
        if (null != owner(discussion) || !discussion.has("org_id")) {
            throw new ReplacementServer.ApiException(ERROR_HAS_OWNER, "The discussion can't be claimed");
        }
        discussion.addProperty("owner", request.requireUserId());
        return view(server, discussion);
    }

    /** A member other than the owner leaves. */
    private static JsonElement exit(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        JsonObject discussion = member(server, request);
        String userId = request.requireUserId();
        if (!userId.equals(request.string("user_id")) || userId.equals(owner(discussion))) {
            throw new ReplacementServer.ApiException(ERROR_NOT_MEMBER, "Can't leave");
        }
        discussion.getAsJsonArray("members").remove(new JsonPrimitive(userId));
        return new JsonObject();
    }

    private static JsonElement dismiss(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        server.getData().getAsJsonArray("discussions").remove(owned(server, request));
        return new JsonObject();
    }

    /** Name and intro by any member; the avatar by the owner. */
    private static JsonElement modify(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        JsonObject discussion = member(server, request);
        JsonElement avatar = request.mBody.get("avatar");
        boolean newAvatar = null != avatar && !avatar.isJsonNull() && !avatar.equals(discussion.get("avatar"));
        if (newAvatar && !request.requireUserId().equals(owner(discussion))) {
            throw new ReplacementServer.ApiException(ERROR_NOT_OWNER, "Only the owner can change the avatar");
        }
        for (String key : new String[]{"name", "intro", "avatar"}) {
            if (request.mBody.has(key) && !request.mBody.get(key).isJsonNull()) {
                discussion.add(key, request.mBody.get(key));
            }
        }
        return view(server, discussion);
    }

    /** The user's settings for the chat (a user or discussion id): notify on, no sync by default. */
    private static JsonObject chatSettings(ReplacementServer server, String userId, String chatId) {
        JsonObject data = server.getData();
        if (!data.has("user_settings")) {
            data.add("user_settings", new JsonObject());
        }
        JsonObject mine = data.getAsJsonObject("user_settings");
        if (!mine.has(userId)) {
            mine.add(userId, new JsonObject());
        }
        if (!mine.getAsJsonObject(userId).has(chatId)) {
            JsonObject settings = new JsonObject();
            settings.addProperty("weixin_sync", false);
            settings.addProperty("notify", true);
            mine.getAsJsonObject(userId).add(chatId, settings);
        }
        return mine.getAsJsonObject(userId).getAsJsonObject(chatId);
    }

    private static JsonElement updateUserSettings(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        JsonObject settings = chatSettings(server, request.requireUserId(), request.string("user_id"));
        for (String key : new String[]{"weixin_sync", "notify"}) {
            if (request.mBody.has(key) && !request.mBody.get(key).isJsonNull()) {
                settings.add(key, request.mBody.get(key));
            }
        }
        return settings;
    }

    /**
     * A page of the chat's messages, oldest first: a discussion's messages, or those between the
     * requester and the user, delivered after start (and before end unless it is -1).
     */
    private static JsonElement roaming(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        String me = request.requireUserId();
        String target = request.string("target");
        boolean discussion = "Discussion".equals(request.string("type"));
        if (discussion) {
            request.mBody.addProperty("discussion_id", target);
            member(server, request);
        }
        long start = request.mBody.get("start").getAsLong();
        long end = request.mBody.get("end").getAsLong();
        List<JsonObject> found = new ArrayList<>();
        JsonObject data = server.getData();
        for (JsonElement element : data.has("messages") ? data.getAsJsonArray("messages") : new JsonArray()) {
            JsonObject message = element.getAsJsonObject();
            String from = message.get("from").getAsString();
            String to = message.get("to").getAsString();
            long time = message.has("delivery_time") ? message.get("delivery_time").getAsLong() : 0L;
            boolean inChat = discussion ? target.equals(to)
                    : (me.equals(from) && target.equals(to)) || (target.equals(from) && me.equals(to));
            if (inChat && time > start && (-1 == end || time < end)) {
                found.add(message);
            }
        }
        found.sort((a, b) -> Long.compare(a.get("delivery_time").getAsLong(), b.get("delivery_time").getAsLong()));
        JsonArray page = new JsonArray();
        for (JsonObject message : found.subList(0, Math.min(found.size(), request.mBody.get("limit").getAsInt()))) {
            page.add(message);
        }
        JsonObject result = new JsonObject();
        result.add("messages", page);
        return result;
    }
}
