package com.selnotro.atwork.infrastructure.utils;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return null == text || text.isEmpty();
    }
}
