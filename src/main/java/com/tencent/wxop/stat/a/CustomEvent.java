/*
 * Represents a custom analytics event and writes it into a JSON object. encode always writes the
 * event id under "ei" and writes "du" only for a positive duration. It then writes either the raw
 * args under "ar" or the key-value properties under "kv", and before writing the properties it
 * merges in the common properties registered for the event id.
 */
package com.tencent.wxop.stat.a;

import android.content.Context;

import com.tencent.wxop.stat.StatServiceImpl;
import com.tencent.wxop.stat.StatSpecifyReportedInfo;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomEvent  extends Event {
    protected CustomEventKey key;
    private long duration;
 
    /**
     * Common entries overwrite existing properties with the same key, because JSONObject.put
     * replaces. A put that throws is printed and skipped, and the remaining entries are still
     * merged.
     */
    private void mergeCommonProperties() {
        if (this.key.eventId == null) {
            return;
        }
        Properties commonProperties = StatServiceImpl.getCommonKeyValueForKVEvent(key.eventId);

        if(commonProperties != null && commonProperties.size() > 0){
            if(this.key.properties == null || this.key.properties.length() == 0){
                this.key.properties = new JSONObject(commonProperties);
            } else {
                Iterator<Map.Entry<Object, Object>> it = commonProperties.entrySet().iterator();
                Map.Entry<Object, Object> entry;

                while(it.hasNext()){
                    entry = it.next();
                    try {
                        this.key.properties.put(entry.getKey().toString(), entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    @Override
    public EventType getType() {
        return EventType.CUSTOM;
    }

    public CustomEvent(Context context, int id, String eventID, StatSpecifyReportedInfo info) {
        super(context, id, info);
        this.key = new CustomEventKey();
        this.duration = -1L;
        this.key.eventId = eventID;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public boolean encode(JSONObject json) throws JSONException {
        json.put("ei", this.key.eventId);
        // Duration starts at -1, so no "du" key is written unless setDuration gave a positive
        // value; zero is left out as well.
        if(this.duration > 0L) {
            json.put("du", this.duration);
        }

        // Args take precedence over properties: when args are set, the common properties are never
        // merged.
        if(this.key.args == null) {
            this.mergeCommonProperties();
            json.put("kv", this.key.properties);
        }
        else {
            json.put("ar", this.key.args);
        }

        return true;
    }

    public CustomEventKey getKey() {
        return this.key;
    }
}
