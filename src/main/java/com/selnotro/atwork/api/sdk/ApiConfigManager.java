package com.selnotro.atwork.api.sdk;

/**
 * The addresses of the server's web pages.
 */
public class ApiConfigManager {

    private static final ApiConfigManager sInstance = new ApiConfigManager();

    public static ApiConfigManager getInstance() {
        return sInstance;
    }

    /**
     * The app store page; its two placeholders take the org code and the access token.
     */
    public String getAppStoreUrl() {
        // Fill it with String.format(url, orgCode, accessToken), in that order. The base URL is
        // read on each call.
        return UrlConstantManager.getInstance().getBaseUrl() + "app-store?org_code=%s&access_token=%s";
    }
}
