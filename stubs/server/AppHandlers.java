/*
 * Part of the stand-in for the app's own server (see ReplacementServer): the app calls. Each
 * organization of the data has its app catalogue ("apps", with "app_menus", its "service_menus" and
 * the light apps' notice counts "light_notices"); "app_installs" holds, per user and org, the ids
 * of the apps the user has. A light app's notice URL in the catalogue is a path of this server,
 * answered with the app's notice count.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class AppHandlers {

    static final int ERROR_NOT_MEMBER = 40001;
    static final int ERROR_NO_APP = 40002;

    private static final String NOTICE_PATH = "/v1/apps/light-notice/";

    private final ReplacementServer mServer;

    private AppHandlers(ReplacementServer server) {
        mServer = server;
    }

    static void register(ReplacementServer server) {
        AppHandlers handlers = new AppHandlers(server);
        server.route("/v1/apps/list", handlers::list);
        server.route("/v1/apps/query", handlers::query);
        server.route("/v1/apps/service-menus", handlers::serviceMenus);
        server.route("/v1/apps/check-updates", handlers::checkUpdates);
        server.route("/v1/apps/install", handlers::install);
        server.route(NOTICE_PATH, handlers::lightNotice);
    }

    /**
     * The org of the body's org_code, which the signed-in user must belong to.
     */
    private JsonObject org(ReplacementServer.Request request, String userId) throws ReplacementServer.ApiException {
        String orgCode = request.string("org_code");
        if (!mServer.orgCodes(userId).contains(new JsonPrimitive(orgCode))) {
            throw new ReplacementServer.ApiException(ERROR_NOT_MEMBER, "Not a member of the organization");
        }
        for (JsonElement org : mServer.getData().getAsJsonArray("organizations")) {
            if (orgCode.equals(org.getAsJsonObject().get("org_code").getAsString())) {
                return org.getAsJsonObject();
            }
        }
        throw new ReplacementServer.ApiException(ERROR_NOT_MEMBER, "No such organization");
    }

    private static JsonArray array(JsonObject object, String name) {
        if (!object.has(name)) {
            object.add(name, new JsonArray());
        }
        return object.getAsJsonArray(name);
    }

    /**
     * The ids of the apps the user has in the org; changes to it are kept.
     */
    private JsonArray installs(String userId, JsonObject org) {
        JsonObject users = mServer.getData().getAsJsonObject("app_installs");
        if (null == users) {
            users = new JsonObject();
            mServer.getData().add("app_installs", users);
        }
        if (!users.has(userId)) {
            users.add(userId, new JsonObject());
        }
        return array(users.getAsJsonObject(userId), org.get("org_code").getAsString());
    }

    private static Map<String, JsonObject> catalogue(JsonObject org) {
        Map<String, JsonObject> apps = new HashMap<>();
        for (JsonElement app : array(org, "apps")) {
            apps.put(app.getAsJsonObject().get("app_id").getAsString(), app.getAsJsonObject());
        }
        return apps;
    }

    /**
     * The app as the client gets it: a notice path becomes this server's address.
     */
    private JsonObject out(JsonObject app) {
        JsonObject copy = app.deepCopy();
        for (JsonElement bundle : copy.has("bundles") ? copy.getAsJsonArray("bundles") : new JsonArray()) {
            JsonElement url = bundle.getAsJsonObject().get("light_notice_url");
            if (null != url && !url.getAsString().startsWith("http")) {
                bundle.getAsJsonObject().addProperty("light_notice_url", mServer.getBaseUrl() + url.getAsString());
            }
        }
        return copy;
    }

    private static Set<String> ids(JsonArray array) {
        Set<String> ids = new HashSet<>();
        for (JsonElement id : array) {
            ids.add(id.getAsString());
        }
        return ids;
    }

    private JsonArray menus(JsonObject org, Set<String> appIds) {
        JsonArray menus = new JsonArray();
        for (JsonElement menu : array(org, "app_menus")) {
            if (appIds.contains(menu.getAsJsonObject().get("app_id").getAsString())) {
                menus.add(menu);
            }
        }
        return menus;
    }

    private JsonElement list(ReplacementServer.Request request) throws ReplacementServer.ApiException {
        String userId = request.requireUserId();
        JsonObject org = org(request, userId);
        Map<String, JsonObject> catalogue = catalogue(org);
        Set<String> installed = ids(installs(userId, org));
        JsonArray apps = new JsonArray();
        for (String appId : installed) {
            if (catalogue.containsKey(appId)) {
                apps.add(out(catalogue.get(appId)));
            }
        }
        JsonObject result = new JsonObject();
        result.add("apps", apps);
        result.add("app_menus", menus(org, installed));
        return result;
    }

    private JsonElement query(ReplacementServer.Request request) throws ReplacementServer.ApiException {
        JsonObject app = catalogue(org(request, request.requireUserId())).get(request.string("app_id"));
        if (null == app) {
            throw new ReplacementServer.ApiException(ERROR_NO_APP, "No such app");
        }
        return out(app);
    }

    private JsonElement serviceMenus(ReplacementServer.Request request) throws ReplacementServer.ApiException {
        return array(org(request, request.requireUserId()), "service_menus");
    }

    /**
     * Compares the device's apps (id and version) with the user's: the device's apps gone from
     * the catalogue are deleted, those the user no longer has are removed, the user's apps the
     * device lacks are added, and those with a newer version are updated.
     */
    private JsonElement checkUpdates(ReplacementServer.Request request) throws ReplacementServer.ApiException {
        String userId = request.requireUserId();
        JsonObject org = org(request, userId);
        Map<String, JsonObject> catalogue = catalogue(org);
        Set<String> installed = ids(installs(userId, org));
        Map<String, Long> local = new HashMap<>();
        for (String key : new String[]{"access_apps", "other_apps"}) {
            for (JsonElement app : array(request.mBody, key)) {
                local.put(app.getAsJsonObject().get("app_id").getAsString(), app.getAsJsonObject().get("version").getAsLong());
            }
        }
        JsonArray deleted = new JsonArray();
        JsonArray removed = new JsonArray();
        JsonArray added = new JsonArray();
        JsonArray updated = new JsonArray();
        for (Map.Entry<String, Long> app : local.entrySet()) {
            JsonObject current = catalogue.get(app.getKey());
            if (null == current) {
                deleted.add(app.getKey());
            } else if (!installed.contains(app.getKey())) {
                removed.add(app.getKey());
            } else if (current.get("version").getAsLong() > app.getValue()) {
                updated.add(out(current));
            }
        }
        for (String appId : installed) {
            if (catalogue.containsKey(appId) && !local.containsKey(appId)) {
                added.add(out(catalogue.get(appId)));
            }
        }
        JsonObject result = new JsonObject();
        result.add("deleted_app_ids", deleted);
        result.add("removed_app_ids", removed);
        result.add("added_apps", added);
        result.add("updated_apps", updated);
        result.add("app_menus", menus(org, installed));
        return result;
    }

    private JsonElement install(ReplacementServer.Request request) throws ReplacementServer.ApiException {
        String userId = request.requireUserId();
        JsonObject org = org(request, userId);
        Map<String, JsonObject> catalogue = catalogue(org);
        JsonArray installs = installs(userId, org);
        boolean install = request.mBody.has("install") && request.mBody.get("install").getAsBoolean();
        for (JsonElement appId : array(request.mBody, "app_ids")) {
            installs.remove(appId);
            if (install && catalogue.containsKey(appId.getAsString())) {
                installs.add(appId);
            }
        }
        return JsonNull.INSTANCE;
    }

    private JsonElement lightNotice(ReplacementServer.Request request) throws ReplacementServer.ApiException {
        request.requireUserId();
        String appId = request.mExchange.getRequestURI().getPath().substring(NOTICE_PATH.length());
        for (JsonElement org : mServer.getData().getAsJsonArray("organizations")) {
            JsonObject notices = org.getAsJsonObject().getAsJsonObject("light_notices");
            if (null != notices && notices.has(appId)) {
                JsonObject result = new JsonObject();
                result.add("count", notices.get(appId));
                return result;
            }
        }
        throw new ReplacementServer.ApiException(ERROR_NO_APP, "No such app");
    }
}
