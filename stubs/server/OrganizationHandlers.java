/*
 * Part of the stand-in for the app's own server (see ReplacementServer): an organization's tree
 * (its departments level by level, each with its employees and head count), every employee under a
 * department, and leaving an organization (refused to its owner), over the seed's organizations.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

final class OrganizationHandlers {

    static final int ERROR_NO_ORGANIZATION = 30101;
    static final int ERROR_NO_DEPARTMENT = 30102;
    static final int ERROR_OWNER_CANNOT_EXIT = 30103;

    private OrganizationHandlers() {
    }

    static void register(ReplacementServer server) {
        server.route("/v1/organization/tree", request -> tree(server, request));
        server.route("/v1/organization/employees", request -> employees(server, request));
        server.route("/v1/organization/exit", request -> exit(server, request));
    }

    /**
     * For parent_id "-1": the top departments at level 0. Otherwise the parent department (at the
     * body's level) first, with its departments and employees one level below. With filter_senior,
     * senior employees are left out.
     */
    private static JsonElement tree(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        JsonObject org = member(server, request);
        String parentId = request.string("parent_id");
        int level = request.mBody.get("level").getAsInt();
        boolean filterSenior = request.mBody.has("filter_senior") && request.mBody.get("filter_senior").getAsBoolean();
        JsonArray nodes = new JsonArray();
        if ("-1".equals(parentId)) {
            for (JsonObject department : children(org, null)) {
                nodes.add(node(org, department, 0));
            }
            return nodes;
        }
        JsonObject parent = node(org, department(org, parentId), level);
        JsonArray children = new JsonArray();
        for (JsonObject department : children(org, parentId)) {
            children.add(node(org, department, level + 1));
        }
        JsonArray employees = new JsonArray();
        for (JsonElement element : org.getAsJsonArray("employees")) {
            JsonObject entry = element.getAsJsonObject();
            if (parentId.equals(entry.get("department_id").getAsString()) && !(filterSenior && EmployeeHandlers.isSenior(entry))) {
                JsonObject employee = EmployeeHandlers.employee(server, org, entry);
                employee.addProperty("id", entry.get("user_id").getAsString());
                employee.addProperty("level", level + 1);
                employees.add(employee);
            }
        }
        parent.add("children", children);
        parent.add("employees", employees);
        nodes.add(parent);
        return nodes;
    }

    /**
     * Every employee of the department and the departments below it; for node_id "-1", of the
     * whole organization.
     */
    private static JsonElement employees(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        JsonObject org = member(server, request);
        String nodeId = request.string("node_id");
        List<String> departmentIds = "-1".equals(nodeId) ? subtree(org, null) : subtree(org, department(org, nodeId).get("id").getAsString());
        boolean filterSenior = request.mBody.has("filter_senior") && request.mBody.get("filter_senior").getAsBoolean();
        JsonArray employees = new JsonArray();
        for (JsonElement element : org.getAsJsonArray("employees")) {
            JsonObject entry = element.getAsJsonObject();
            if (departmentIds.contains(entry.get("department_id").getAsString()) && !(filterSenior && EmployeeHandlers.isSenior(entry))) {
                employees.add(EmployeeHandlers.employee(server, org, entry));
            }
        }
        return employees;
    }

    /**
     * Takes the caller out of the organization's employees; its owner may not leave.
     */
    private static JsonElement exit(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        String userId = request.requireUserId();
        JsonObject org = member(server, request);
        if (org.has("owner") && userId.equals(org.get("owner").getAsString())) {
            throw new ReplacementServer.ApiException(ERROR_OWNER_CANNOT_EXIT, "The owner cannot leave the organization");
        }
        org.getAsJsonArray("employees").remove(EmployeeHandlers.entry(org, userId));
        return new JsonObject();
    }

    // ---- data ----

    /**
     * The body's organization, which the caller must belong to.
     */
    private static JsonObject member(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        String userId = request.requireUserId();
        JsonObject org = EmployeeHandlers.org(server, request.string("org_code"));
        if (null == org || null == EmployeeHandlers.entry(org, userId)) {
            throw new ReplacementServer.ApiException(ERROR_NO_ORGANIZATION, "No such organization");
        }
        return org;
    }

    private static JsonObject department(JsonObject org, String id) throws ReplacementServer.ApiException {
        for (JsonElement element : org.getAsJsonArray("departments")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        throw new ReplacementServer.ApiException(ERROR_NO_DEPARTMENT, "No such department");
    }

    private static List<JsonObject> children(JsonObject org, String parentId) {
        List<JsonObject> children = new ArrayList<>();
        for (JsonElement element : org.getAsJsonArray("departments")) {
            JsonElement parent = element.getAsJsonObject().get("parent_id");
            if (Objects.equals(parentId, null == parent || parent.isJsonNull() ? null : parent.getAsString())) {
                children.add(element.getAsJsonObject());
            }
        }
        return children;
    }

    /**
     * The department's id and the ids of all departments below it.
     */
    private static List<String> subtree(JsonObject org, String id) {
        List<String> ids = new ArrayList<>();
        ids.add(id);
        for (JsonObject child : children(org, id)) {
            ids.addAll(subtree(org, child.get("id").getAsString()));
        }
        return ids;
    }

    private static JsonObject node(JsonObject org, JsonObject department, int level) {
        String id = department.get("id").getAsString();
        List<String> ids = subtree(org, id);
        int count = 0;
        for (JsonElement element : org.getAsJsonArray("employees")) {
            if (ids.contains(element.getAsJsonObject().get("department_id").getAsString())) {
                count++;
            }
        }
        JsonObject node = new JsonObject();
        node.addProperty("id", id);
        node.addProperty("name", department.get("name").getAsString());
        node.addProperty("level", level);
        node.addProperty("all_employee_count", count);
        return node;
    }
}
