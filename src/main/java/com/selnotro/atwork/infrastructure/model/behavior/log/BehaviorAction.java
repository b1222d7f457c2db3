package com.selnotro.atwork.infrastructure.model.behavior.log;

/**
 * What a behaviour log records.
 */
public enum BehaviorAction {
    /** The user is in the app (the workplace). */
    CLIENT_VISIT,
    /** The app was opened, once for each of the user's organizations. */
    CLIENT_CLICK,
    /** A shake opened a web page. */
    SHAKE_URL_VISIT,
    /** An app of the workplace is open. */
    APP_VISIT
}
