package com.selnotro.atwork.infrastructure.model.app;

/**
 * A web app, opened in the app's web view.
 */
public class LightApp extends App {

    /**
     * Added to the app's address when it is opened from a search or a link; may be null.
     */
    public String mLaunchParam;
}
