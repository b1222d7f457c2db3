package com.selnotro.atwork.infrastructure.model.app;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A web app, opened in the app's web view.
 */
public class LightApp extends App {

    /**
     * Added to the app's address when it is opened from a search or a link; may be null.
     */
    public String mLaunchParam;

    /** The app's entry URL per platform ("MOBILE", ...), when the server gives them. */
    @SerializedName("access_endpoints")
    public Map<String, String> mAccessEndPoints;
}
