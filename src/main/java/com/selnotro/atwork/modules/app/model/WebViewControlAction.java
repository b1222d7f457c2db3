package com.selnotro.atwork.modules.app.model;

import java.io.Serializable;

/**
 * What the web page shows: its URL, and whether it offers sharing.
 */
public class WebViewControlAction implements Serializable {

    public String mUrl;

    public boolean mNeedShare = true;

    public static WebViewControlAction newAction() {
        return new WebViewControlAction();
    }

    public WebViewControlAction setUrl(String url) {
        mUrl = url;
        return this;
    }

    public WebViewControlAction setNeedShare(boolean needShare) {
        mNeedShare = needShare;
        return this;
    }
}
