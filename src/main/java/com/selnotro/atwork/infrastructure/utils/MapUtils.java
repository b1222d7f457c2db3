/*
 * True when the map is null or holds no entries.
 */
package com.selnotro.atwork.infrastructure.utils;

import java.util.Map;

public class MapUtils {

    public static boolean isEmpty(Map<?, ?> map) {
        return null == map || map.isEmpty();
    }
}
