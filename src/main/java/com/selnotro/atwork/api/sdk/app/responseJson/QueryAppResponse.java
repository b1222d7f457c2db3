/*
 * Gson maps the single app in the answer's "result" field to mApp, which stays null when the field
 * is absent.
 */
package com.selnotro.atwork.api.sdk.app.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.app.App;

public class QueryAppResponse extends BasicResponseJSON {

    @SerializedName("result")
    public App mApp;
}
