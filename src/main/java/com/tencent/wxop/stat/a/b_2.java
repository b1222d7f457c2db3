package com.tencent.wxop.stat.a;

import android.content.Context;

import com.tencent.wxop.stat.StatServiceImpl;
import com.tencent.wxop.stat.StatSpecifyReportedInfo;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom event that writes the event ID, an optional duration, and either the merged key-value map
 * or the "ar" value into the report JSON.
 */
public class b_2  extends e {
    protected c_2 a;
    private long m;
 
    private void h() {
        // With no event ID, no common properties are fetched and the map stays as it is.
        if (this.a.a == null) {
            return;
        }
        Properties commonProperties = StatServiceImpl.getCommonKeyValueForKVEvent(a.a);

        if(commonProperties != null && commonProperties.size() > 0){
            if(this.a.c == null || this.a.c.length() == 0){
                this.a.c = new JSONObject(commonProperties);
            } else {
                // Common properties are merged into the existing map; put() replaces the value of
                // any key already present.
                Iterator<Map.Entry<Object, Object>> it = commonProperties.entrySet().iterator();
                Map.Entry<Object, Object> entry;

                while(it.hasNext()){
                    entry = it.next();
                    try {
                        this.a.c.put(entry.getKey().toString(), entry.getValue());
                    } catch (JSONException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }

    }

    @Override
    public f a() {
        return f.CUSTOM;
    }

    public b_2(Context context, int id, String eventID, StatSpecifyReportedInfo info) {
        super(context, id, info);
        this.a = new c_2();
        this.m = -1L;
        this.a.a = eventID;
    }

    public void a(long duration) {
        this.m = duration;
    }

    @Override
    public boolean a(JSONObject json) throws JSONException {
        json.put("ei", this.a.a);
        // Both zero and the initial -1 mean "no duration", so "du" is left out.
        if(this.m > 0L) {
            json.put("du", this.m);
        }

        // "kv" and "ar" are exclusive: common properties are merged and sent only when no "ar"
        // value is set.
        if(this.a.b == null) {
            this.h();
            json.put("kv", this.a.c);
        }
        else {
            json.put("ar", this.a.b);
        }

        return true;
    }

    public c_2 b() {
        return this.a;
    }
}
