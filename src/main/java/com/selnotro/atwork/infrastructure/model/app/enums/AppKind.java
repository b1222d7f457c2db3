package com.selnotro.atwork.infrastructure.model.app.enums;

/**
 * How the user came to have an app: {@link #Access} for the apps the user installed.
 */
public enum AppKind {
    /**
     * Gson reads only "Access" into this, so any other kind becomes null.
     */
    Access
}
