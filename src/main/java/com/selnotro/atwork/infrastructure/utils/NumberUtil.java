package com.selnotro.atwork.infrastructure.utils;

public class NumberUtil {

    /**
     * @return the number the text holds, or 0 when the text is null or not a whole number
     */
    public static long parseLong(String text) {
        if (null == text) {
            return 0;
        }
        try {
            // " 42 " gives 42; "4.2" or a number beyond long's range gives 0.
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
