// Stand-in for the Tencent MTA stat SDK's custom-event key (com.tencent.wxop.stat.a.c, called c_2 by
// its callers here), because no registry serves the MTA SDK. It holds the fields the custom event
// (b_2) reads and writes.
package com.tencent.wxop.stat.a;

import org.json.JSONArray;
import org.json.JSONObject;

public class c_2 {

    /** The event id. */
    public String a;

    /** The args, sent as "ar". */
    public JSONArray b;

    /** The properties, sent as "kv". */
    public JSONObject c;
}
