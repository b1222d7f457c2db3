package com.selnotro.atwork.infrastructure.model.app;

import com.google.gson.annotations.SerializedName;

/**
 * An Android app of its own, installed from its package.
 */
public class NativeApp extends App {

    /**
     * Null when the server sends no "package_name".
     */
    @SerializedName("package_name")
    public String mPackageName;
}
