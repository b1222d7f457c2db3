/*
 * True for a null array or one of length zero.
 */
package com.selnotro.atwork.infrastructure.utils;

public class ArrayUtil {

    public static boolean isEmpty(Object[] array) {
        return null == array || 0 == array.length;
    }
}
