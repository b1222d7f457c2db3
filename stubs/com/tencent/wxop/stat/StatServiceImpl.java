// Stand-in for the Tencent MTA stat SDK's com.tencent.wxop.stat.StatServiceImpl, because no registry
// serves the MTA SDK. It keeps the common key-values of each custom event id, which the custom event
// (CustomEvent) merges into its properties.
package com.tencent.wxop.stat;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class StatServiceImpl {

    private static final Map<String, Properties> commonKeyValues = new ConcurrentHashMap<>();

    /** Sets the common key-values of the event id; null clears them. */
    public static void setCommonKeyValueForKVEvent(String eventId, Properties properties) {
        if (properties == null) {
            commonKeyValues.remove(eventId);
        } else {
            commonKeyValues.put(eventId, properties);
        }
    }

    /** The common key-values of the event id, or null if none are set. */
    public static Properties getCommonKeyValueForKVEvent(String eventId) {
        return commonKeyValues.get(eventId);
    }
}
