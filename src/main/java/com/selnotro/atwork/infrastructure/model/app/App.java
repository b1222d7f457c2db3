package com.selnotro.atwork.infrastructure.model.app;

/**
 * An app of the workplace.
 */
public class App {

    public String mAppId;

    public String mDomainId;

    /**
     * The organization the app belongs to.
     */
    public String mOrgId;

    public String mName;

    public String getId() {
        return mAppId;
    }

    public String getDomainId() {
        return mDomainId;
    }
}
