/*
 * A single shared UploadCallback that overrides nothing, reached through instance; the private
 * constructor keeps it the only one.
 */
package com.selnotro.atwork.appservice;

import com.selnotro.atwork.api.sdk.UploadCallback;

final class DefaultSdkCallback implements UploadCallback {

    static final UploadCallback instance = new DefaultSdkCallback();

    private DefaultSdkCallback() {
    }
}
