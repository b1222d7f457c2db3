package com.selnotro.atwork.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Rules of the employees' profile fields.
 */
public class EmployeePropertyUtil {

    private static final List<String> BASIC_PROPERTIES = Arrays.asList("name", "avatar", "gender", "birthday", "email", "mobile", "tel");

    /**
     * Whether the field is one of every employee's own fields rather than a custom one of the org.
     */
    public static boolean isBasicProperty(String property) {
        return BASIC_PROPERTIES.contains(property);
    }
}
