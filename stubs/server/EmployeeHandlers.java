/*
 * Part of the stand-in for the app's own server (see ReplacementServer): the organization and
 * employee calls (the caller's orgs with the caller's employee record in each, the employee search,
 * one employee, employees by ids) and the talk-permission check, over the seed's organizations,
 * their departments and employees, and its per-user "talk_forbidden" lists.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class EmployeeHandlers {

    static final int ERROR_NO_EMPLOYEE = 30002;
    static final int MAX_IDS = 100;

    private EmployeeHandlers() {
    }

    static void register(ReplacementServer server) {
        server.route("/v1/organization/my-orgs", request -> myOrgs(server, request));
        server.route("/v1/employee/search", request -> search(server, request));
        server.route("/v1/employee/query", request -> queryEmployee(server, request));
        server.route("/v1/employee/list", request -> queryEmployees(server, request));
        server.route("/v1/chat/talk-permission", request -> talkPermission(server, request));
    }

    /**
     * Each org of the body's domain_id that has the caller among its employees (and the body's
     * user_id, when given), with the caller's employee record there.
     */
    private static JsonElement myOrgs(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        String userId = request.requireUserId();
        JsonArray pairs = new JsonArray();
        if (!server.getData().get("domain_id").getAsString().equals(request.string("domain_id"))) {
            return pairs;
        }
        JsonElement sharedWith = request.mBody.get("user_id");
        for (JsonElement element : server.getData().getAsJsonArray("organizations")) {
            JsonObject org = element.getAsJsonObject();
            JsonObject entry = entry(org, userId);
            if (null != entry && (null == sharedWith || null != entry(org, sharedWith.getAsString()))) {
                JsonObject organization = new JsonObject();
                organization.add("org_code", org.get("org_code"));
                organization.add("name", org.get("name"));
                organization.add("owner", org.get("owner"));
                organization.add("logo", org.get("logo"));
                JsonObject pair = new JsonObject();
                pair.add("organization", organization);
                pair.add("employee", employee(server, org, entry));
                pairs.add(pair);
            }
        }
        return pairs;
    }

    /**
     * The employees of the listed orgs the caller belongs to whose name (search_mode "name") or
     * name or email contains the query, ignoring case. With check_vpn, senior employees are left
     * out for a caller who is not senior in that org.
     */
    private static JsonElement search(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        String userId = request.requireUserId();
        String query = request.string("query").toLowerCase(Locale.ROOT);
        boolean checkVpn = request.mBody.has("check_vpn") && request.mBody.get("check_vpn").getAsBoolean();
        boolean nameOnly = request.mBody.has("search_mode") && "name".equals(request.mBody.get("search_mode").getAsString());
        JsonArray found = new JsonArray();
        for (String orgCode : strings(request.mBody.getAsJsonArray("id_list"))) {
            JsonObject org = org(server, orgCode);
            JsonObject caller = null == org ? null : entry(org, userId);
            if (null == caller) {
                continue;
            }
            for (JsonElement element : org.getAsJsonArray("employees")) {
                JsonObject employee = employee(server, org, element.getAsJsonObject());
                boolean hidden = checkVpn && employee.get("senior").getAsBoolean() && !isSenior(caller);
                boolean matches = employee.get("name").getAsString().toLowerCase(Locale.ROOT).contains(query)
                        || !nameOnly && employee.get("email").getAsString().toLowerCase(Locale.ROOT).contains(query);
                if (matches && !hidden) {
                    found.add(employee);
                }
            }
        }
        return found;
    }

    private static JsonElement queryEmployee(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        request.requireUserId();
        JsonObject org = org(server, request.string("org_code"));
        JsonObject entry = null == org ? null : entry(org, request.string("user_id"));
        if (null == entry) {
            throw new ReplacementServer.ApiException(ERROR_NO_EMPLOYEE, "No such employee");
        }
        return employee(server, org, entry);
    }

    /**
     * The employees of the org among 1 to 100 user ids; unknown ids are left out.
     */
    private static JsonElement queryEmployees(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        request.requireUserId();
        List<String> userIds = strings(request.mBody.getAsJsonArray("user_ids"));
        if (userIds.isEmpty() || userIds.size() > MAX_IDS) {
            throw new ReplacementServer.ApiException(ReplacementServer.ERROR_BAD_REQUEST, "From 1 to " + MAX_IDS + " user ids");
        }
        JsonObject org = org(server, request.string("org_code"));
        JsonArray found = new JsonArray();
        for (String userId : userIds) {
            JsonObject entry = null == org ? null : entry(org, userId);
            if (null != entry) {
                found.add(employee(server, org, entry));
            }
        }
        return found;
    }

    /**
     * Whether the caller's "talk_forbidden" list names the body's user_id.
     */
    private static JsonElement talkPermission(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        String callerId = request.requireUserId();
        JsonArray forbidden = server.getData().getAsJsonObject("talk_forbidden").getAsJsonArray(callerId);
        JsonObject result = new JsonObject();
        result.addProperty("forbidden", null != forbidden && strings(forbidden).contains(request.string("user_id")));
        return result;
    }

    // ---- data ----

    static JsonObject org(ReplacementServer server, String orgCode) {
        for (JsonElement element : server.getData().getAsJsonArray("organizations")) {
            if (element.getAsJsonObject().get("org_code").getAsString().equals(orgCode)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject entry(JsonObject org, String userId) {
        for (JsonElement element : org.getAsJsonArray("employees")) {
            if (element.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean isSenior(JsonObject entry) {
        return entry.has("senior") && entry.get("senior").getAsBoolean();
    }

    /**
     * The employee as the app reads it: the user's name, domain and online state, the org, and the
     * mobile and custom properties, and the position: its path (the org code and the department ids
     * from the top, joined by "/"), job title and org name.
     */
    static JsonObject employee(ReplacementServer server, JsonObject org, JsonObject entry) {
        JsonObject user = server.findUser("user_id", entry.get("user_id").getAsString());
        JsonObject employee = new JsonObject();
        employee.add("user_id", entry.get("user_id"));
        employee.add("domain_id", user.get("domain_id"));
        employee.add("name", user.get("name"));
        employee.add("username", user.get("username"));
        employee.addProperty("online", user.has("online") && user.get("online").getAsBoolean());
        employee.add("org_code", org.get("org_code"));
        employee.add("org_name", org.get("name"));
        employee.addProperty("senior", isSenior(entry));
        employee.addProperty("email", entry.has("email") ? entry.get("email").getAsString() : "");
        employee.add("mobile", entry.get("mobile"));
        employee.add("properties", entry.get("properties"));
        StringBuilder path = new StringBuilder();
        for (String id = entry.get("department_id").getAsString(); null != id; ) {
            path.insert(0, "/" + id);
            JsonElement parent = department(org, id).get("parent_id");
            id = null == parent || parent.isJsonNull() ? null : parent.getAsString();
        }
        JsonObject position = new JsonObject();
        position.addProperty("path", org.get("org_code").getAsString() + path);
        position.add("job_title", entry.get("position"));
        position.add("org_name", org.get("name"));
        JsonArray positions = new JsonArray();
        positions.add(position);
        employee.add("positions", positions);
        return employee;
    }

    private static JsonObject department(JsonObject org, String id) {
        for (JsonElement element : org.getAsJsonArray("departments")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        throw new IllegalStateException("No department " + id);
    }

    private static List<String> strings(JsonArray array) {
        List<String> strings = new ArrayList<>();
        if (null != array) {
            for (JsonElement element : array) {
                strings.add(element.getAsString());
            }
        }
        return strings;
    }
}
