/*
 * Serializable options for showing a web page, built by chaining: newAction() and then setters
 * that each return the same object, so a whole action can be set up in one expression and passed
 * on.
 */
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

    public String mTitle;

    /**
     * Sharing and the title bar stay on unless turned off; the close control stays off and the URL
     * and title stay null until set.
     */
    public boolean mNeedTitleBar = true;

    public boolean mNeedClose;

    public WebViewControlAction setTitle(String title) {
        mTitle = title;
        return this;
    }

    public WebViewControlAction setNeedTitleBar(boolean needTitleBar) {
        mNeedTitleBar = needTitleBar;
        return this;
    }

    public WebViewControlAction setNeedClose(boolean needClose) {
        mNeedClose = needClose;
        return this;
    }
}
