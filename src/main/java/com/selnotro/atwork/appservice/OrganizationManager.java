/*
 * Sends organization requests to the server as JSON POST bodies through the shared HttpRequester
 * and turns each reply into a callback. The two fetch methods start from the shared body helper,
 * which puts in the org code and the search option's picking and senior-filter flags, then add
 * their own keys. Exiting sends only the org code. When an exit succeeds, the org code is dropped
 * from DomainManager's list before the callback is told. Each reply is parsed into the response
 * class passed with the request, which is why each success branch can cast to that class.
 */
package com.selnotro.atwork.appservice;

import android.content.Context;

import com.google.gson.JsonObject;
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryEmployeeListResponse;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.organization.OrganizationCallbacks;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.appservice.option.SearchOption;

import java.util.List;

/**
 * The organization tree, a department's employees and leaving an organization, from the server.
 * The callbacks run on the main thread.
 */
public class OrganizationManager {

    /**
     * Created eagerly when the class loads, so every caller shares this one instance.
     */
    private static final OrganizationManager sInstance = new OrganizationManager();

    public static OrganizationManager getInstance() {
        return sInstance;
    }

    public interface ExitCallback {
        void onSuccess();

        void onFailure(int errorCode, String error);
    }

    /**
     * The top departments for parent "-1"; otherwise the parent department first, carrying its
     * departments and employees. Nodes below the parent are one level deeper.
     */
    public void fetchOrganizationTree(Context context, String orgCode, String parentId, int level, SearchOption option, OrganizationCallbacks.TreeCallback callback) {
        // The option must not be null, because the helper reads its fields directly; parent_id and
        // level are added on top of the shared keys.
        JsonObject body = body(orgCode, option);
        body.addProperty("parent_id", parentId);
        body.addProperty("level", level);
        // The reply is parsed as EmployeesTreeResponseJson, so the cast in the success branch
        // matches the class passed here.
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getOrganizationTreeUrl(), body.toString(), EmployeesTreeResponseJson.class, result -> {
            if (result.isRequestSuccess()) {
                // The nodes list is handed over as parsed, with no filtering or reordering here.
                callback.onSuccess(((EmployeesTreeResponseJson) result.resultResponse).nodes);
            } else {
                // On failure the requester's error code and message are passed through unchanged.
                callback.onFailure(result.getErrorCode(), result.getErrorMessage());
            }
        });
    }

    /**
     * Every employee of the department and the departments below it; for node "-1", of the whole
     * organization.
     */
    public void fetchEmployees(Context context, String orgCode, String nodeId, SearchOption option, OrganizationCallbacks.EmployeeCallback callback) {
        // Same shared body as the tree request, with only node_id added.
        JsonObject body = body(orgCode, option);
        body.addProperty("node_id", nodeId);
        // Parsed as QueryEmployeeListResponse to match the cast below.
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getOrganizationEmployeesUrl(), body.toString(), QueryEmployeeListResponse.class, result -> {
            if (result.isRequestSuccess()) {
                callback.onSuccess(((QueryEmployeeListResponse) result.resultResponse).employeeList);
            } else {
                callback.onFailure(result.getErrorCode(), result.getErrorMessage());
            }
        });
    }

    public void exitOrganization(Context context, String orgCode, ExitCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("org_code", orgCode);
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getExitOrganizationUrl(), body.toString(), BasicResponseJSON.class, result -> {
            if (result.isRequestSuccess()) {
                // List.remove(Object) drops only the first equal entry, and a code that is not in
                // the list leaves it as it was; the edited list is then written back through
                // updateOrgs.
                List<String> orgCodes = DomainManager.getInstance().getOrgCodes();
                orgCodes.remove(orgCode);
                DomainManager.getInstance().updateOrgs(orgCodes);
                // The callback runs only after the local list is updated, so a listener that reads
                // DomainManager already sees the organization gone.
                callback.onSuccess();
            } else {
                callback.onFailure(result.getErrorCode(), result.getErrorMessage());
            }
        });
    }

    /**
     * Builds the keys common to both fetch requests; exitOrganization builds its own smaller body
     * instead.
     */
    private static JsonObject body(String orgCode, SearchOption option) {
        JsonObject body = new JsonObject();
        body.addProperty("org_code", orgCode);
        body.addProperty("selectable", option.mSelectable);
        // filter_senior is sent only when the option holds a value, so a null leaves the key out
        // and the server decides.
        if (null != option.mFilterSenior) {
            body.addProperty("filter_senior", option.mFilterSenior);
        }
        return body;
    }
}
