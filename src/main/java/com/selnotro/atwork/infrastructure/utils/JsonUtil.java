/*
 * Turns any object into JSON text with one shared default Gson instance.
 */
package com.selnotro.atwork.infrastructure.utils;

import com.google.gson.Gson;

public class JsonUtil {

    private static final Gson sGson = new Gson();

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }
}
