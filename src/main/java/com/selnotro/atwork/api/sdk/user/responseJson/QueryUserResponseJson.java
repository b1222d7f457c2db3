/*
 * Gson maps the answer's result object onto a User; the field stays null when the answer has no
 * result.
 */
package com.selnotro.atwork.api.sdk.user.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.user.User;

/**
 * The server's answer to a user query.
 */
public class QueryUserResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public User result;
}
