package com.selnotro.atwork.infrastructure.model.app;

import com.google.gson.annotations.SerializedName;

/**
 * A part of this app listed among the apps (such as the mail), opened by its intent action.
 */
public class LocalApp extends App {

    /**
     * Null when the server sends no "action".
     */
    @SerializedName("action")
    public String mAction;
}
