// Stand-in for the Tencent MTA stat SDK's custom-event key, because no registry serves the MTA SDK.
// It holds the fields the custom event (CustomEvent) reads and writes.
package com.tencent.wxop.stat.a;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomEventKey {

    /** The event id. */
    public String eventId;

    /** The args, sent as "ar". */
    public JSONArray args;

    /** The properties, sent as "kv". */
    public JSONObject properties;
}
