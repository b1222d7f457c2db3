// Stand-in for the Tencent MTA stat SDK's event base com.tencent.wxop.stat.a.e, because no registry
// serves the MTA SDK. It has only what the SDK's custom event (b_2) calls: the constructor and the
// abstract type and encode methods.
package com.tencent.wxop.stat.a;

import android.content.Context;

import com.tencent.wxop.stat.StatSpecifyReportedInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class e {

    public e(Context context, int sessionId, StatSpecifyReportedInfo info) {
    }

    /** The event's type. */
    public abstract f a();

    /** Writes the event's own fields into the report JSON. */
    public abstract boolean a(JSONObject json) throws JSONException;
}
