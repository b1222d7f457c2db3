package com.selnotro.atwork.api.sdk;

/**
 * Hears how an upload to the server goes. Its hooks are defaults, so a listener overrides only
 * those it needs.
 */
public interface UploadCallback {
}
