package com.foreverht.webview;

/**
 * Whether the device can show web pages (the local preview opens in one).
 */
public class WebViewHelper {

    /**
     * Answers true on every device.
     */
    public static boolean isAvailable() {
        return true;
    }
}
