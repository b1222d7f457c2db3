/*
 * Gson fills mMenus from the answer's "result" array; AppAsyncNetService.queryServiceApps returns
 * that list only when the request succeeds.
 */
package com.selnotro.atwork.api.sdk.app.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;

import java.util.List;

public class QueryServiceMenusResponse extends BasicResponseJSON {

    @SerializedName("result")
    public List<ServiceApp.ServiceMenu> mMenus;
}
