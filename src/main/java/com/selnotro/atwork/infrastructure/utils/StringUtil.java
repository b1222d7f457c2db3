package com.selnotro.atwork.infrastructure.utils;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return null == text || text.isEmpty();
    }

    public static boolean isBlank(String text) {
        // Text of only whitespace counts as blank.
        return null == text || text.trim().isEmpty();
    }

    /**
     * A text over maxLength characters keeps its first head and last tail characters around "...".
     */
    public static String ellipsize(String text, int maxLength, int head, int tail, int unused) {
        if (null == text || text.length() <= maxLength) {
            return text;
        }
        // E.g. a 20-character text with head 3 and tail 4 becomes 10 characters long.
        return text.substring(0, head) + "..." + text.substring(text.length() - tail);
    }
}
