/*
 * Wraps the server's employee and organization endpoints as blocking calls. Each method builds a
 * JSON body, using JsonObject for small requests or Gson for a request object. It then posts the
 * body to a URL from UrlConstantManager and returns the HttpResult parsed into the response class
 * for that call.
 */
package com.selnotro.atwork.api.sdk.Employee;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selnotro.atwork.api.sdk.Employee.model.SearchEmployeeRequest;
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryEmployeeListResponse;
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryEmployeeResponseJson;
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryOrgAndEmpListResponse;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;

import java.util.List;

/**
 * The employee and organization calls of the server, blocking: call them off the main thread.
 */
public class EmployeeSyncNetService {

    /**
     * Eagerly created singleton with no state of its own.
     */
    private static final EmployeeSyncNetService sInstance = new EmployeeSyncNetService();

    public static EmployeeSyncNetService getInstance() {
        return sInstance;
    }

    /**
     * The signed-in user's organizations in the domain, each with the user's employee record.
     */
    public HttpResult queryOrgAndEmployees(Context context, String domainId) {
        // The body is {"domain_id": domainId}; no user id is sent.
        JsonObject body = new JsonObject();
        body.addProperty("domain_id", domainId);
        return post(UrlConstantManager.getInstance().getOrgAndEmployeesUrl(), body.toString(), QueryOrgAndEmpListResponse.class);
    }

    /**
     * The organizations that the user shares with the signed-in user, each with the signed-in
     * user's employee record.
     */
    public HttpResult queryOrgAndEmpList(Context context, String userId) {
        JsonObject body = new JsonObject();
        // Reads the domain from the signed-in user. Uses the same URL and response type as
        // queryOrgAndEmployees, with user_id added.
        body.addProperty("domain_id", AppSessionManager.getInstance().getLoginUser(context).mDomainId);
        body.addProperty("user_id", userId);
        return post(UrlConstantManager.getInstance().getOrgAndEmployeesUrl(), body.toString(), QueryOrgAndEmpListResponse.class);
    }

    public HttpResult searchEmployees(Context context, SearchEmployeeRequest request) {
        // Gson writes the request object's fields as the JSON body.
        return post(UrlConstantManager.getInstance().getSearchEmployeesUrl(), new Gson().toJson(request), QueryEmployeeListResponse.class);
    }

    public HttpResult queryEmployee(Context context, String orgCode, String userId) {
        JsonObject body = new JsonObject();
        body.addProperty("org_code", orgCode);
        body.addProperty("user_id", userId);
        return post(UrlConstantManager.getInstance().getQueryEmployeeUrl(), body.toString(), QueryEmployeeResponseJson.class);
    }

    public HttpResult queryEmployeeList(Context context, List<String> userIds, String orgCode) {
        JsonObject body = new JsonObject();
        body.addProperty("org_code", orgCode);
        // toJsonTree turns the list into a JSON array, such as ["u1","u2"].
        body.add("user_ids", new Gson().toJsonTree(userIds));
        return post(UrlConstantManager.getInstance().getQueryEmployeeListUrl(), body.toString(), QueryEmployeeListResponse.class);
    }

    /**
     * Sends the body with HttpRequester's POST, then parses the response as the given subclass of
     * BasicResponseJSON.
     */
    private static HttpResult post(String url, String json, Class<? extends BasicResponseJSON> type) {
        return HttpRequester.getInstance().postHttp(url, json).parseResponse(type);
    }
}
