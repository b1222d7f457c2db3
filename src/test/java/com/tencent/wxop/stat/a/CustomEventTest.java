/*
 * Tests how CustomEvent encodes itself into JSON. The event id goes under ei and a positive
 * duration under du. Args go under ar when set; otherwise properties go under kv, merged with the
 * common key-values registered for the event id through StatServiceImpl. tearDown clears the
 * common values set for login, so one test's set does not reach the next.
 */
package com.tencent.wxop.stat.a;

import com.tencent.wxop.stat.StatServiceImpl;
import com.tencent.wxop.stat.StatSpecifyReportedInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomEventTest {

    @After
    public void tearDown() {
        StatServiceImpl.setCommonKeyValueForKVEvent("login", null);
    }

    private static CustomEvent event(String eventId) {
        return new CustomEvent(RuntimeEnvironment.getApplication(), 7, eventId, new StatSpecifyReportedInfo());
    }

    private static Properties properties(String... keyValues) {
        Properties properties = new Properties();
        // Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException
        // when reading the last key's value.
        for (int i = 0; i < keyValues.length; i += 2) {
            properties.setProperty(keyValues[i], keyValues[i + 1]);
        }
        return properties;
    }

    private static JSONObject encode(CustomEvent event) throws Exception {
        JSONObject json = new JSONObject();
        // encode must report success, else the test stops before any field is read.
        assertTrue(event.encode(json));
        return json;
    }

    @Test
    public void argsAreSentInsteadOfPropertiesWithThePositiveDuration() throws Exception {
        StatServiceImpl.setCommonKeyValueForKVEvent("login", properties("app", "atwork"));
        CustomEvent event = event("login");
        event.setDuration(1500L);
        // With args set, ar is sent and kv is left out, even though the event and its id both have
        // properties.
        event.getKey().args = new JSONArray().put("alice").put(3);
        event.getKey().properties = new JSONObject().put("user", "alice");

        JSONObject json = encode(event);

        assertEquals(EventType.CUSTOM, event.getType());
        assertEquals("login", json.getString("ei"));
        assertEquals(1500L, json.getLong("du"));
        assertEquals("[\"alice\",3]", json.getJSONArray("ar").toString());
        assertFalse(json.has("kv"));
    }

    @Test
    public void propertiesAreMergedWithTheCommonOnesOfTheEventId() throws Exception {
        StatServiceImpl.setCommonKeyValueForKVEvent("login", properties("app", "atwork", "user", "common"));
        CustomEvent merged = event("login");
        // A zero duration leaves du out altogether.
        merged.setDuration(0L);
        merged.getKey().properties = new JSONObject().put("user", "alice").put("tries", 2);

        JSONObject json = encode(merged);

        assertEquals("login", json.getString("ei"));
        assertFalse(json.has("du"));
        assertFalse(json.has("ar"));
        JSONObject kv = json.getJSONObject("kv");
        assertEquals(3, kv.length());
        assertEquals("atwork", kv.getString("app"));
        // On a clash the common value wins: user stays common rather than the event's own value.
        // That gives three keys: app, user and tries.
        assertEquals("common", kv.getString("user"));
        assertEquals(2, kv.getInt("tries"));

        // With no properties of its own the event sends the common ones; another event id gets none.
        JSONObject commonOnly = encode(event("login")).getJSONObject("kv");
        assertEquals(2, commonOnly.length());
        assertEquals("atwork", commonOnly.getString("app"));
        // logout has no common values, so kv is exactly its own properties; du is absent without
        // any setDuration call.
        CustomEvent other = event("logout");
        other.getKey().properties = new JSONObject().put("user", "alice");
        JSONObject otherJson = encode(other);
        assertFalse(otherJson.has("du"));
        assertEquals("{\"user\":\"alice\"}", otherJson.getJSONObject("kv").toString());
    }
}
