// Stand-in for the Tencent MTA stat SDK's event base, because no registry serves the MTA SDK. It has
// only what the SDK's custom event (CustomEvent) calls: the constructor and the abstract type and
// encode methods.
package com.tencent.wxop.stat.a;

import android.content.Context;

import com.tencent.wxop.stat.StatSpecifyReportedInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Event {

    public Event(Context context, int sessionId, StatSpecifyReportedInfo info) {
    }

    /** The event's type. */
    public abstract EventType getType();

    /** Writes the event's own fields into the report JSON. */
    public abstract boolean encode(JSONObject json) throws JSONException;
}
