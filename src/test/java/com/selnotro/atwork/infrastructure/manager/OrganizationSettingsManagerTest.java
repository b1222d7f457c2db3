/*
 * Checks the per-organization queries of the OrganizationSettingsManager singleton. The first test
 * fills the settings through a real sign-in against TestSession's replacement server. The second
 * hands a hand-written map straight to OrganizationSettingsHelper, then reads it through the
 * manager to pin down defaults for sparse entries and for codes not in the map. Every query sees
 * whatever the last sign-in or setOrganizationSettingsMap stored.
 */
package com.selnotro.atwork.infrastructure.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.testing.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import server.ReplacementServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrganizationSettingsManagerTest {

    private final Context context = BaseApplication.appContext;
    private final OrganizationSettingsManager manager = OrganizationSettingsManager.getInstance();

    @Test
    public void theSignedInUsersOrganizationSettingsAnswerEachQuery() throws Exception {
        ReplacementServer server = TestSession.startServer();
        // The server runs only for the sign-in. Every query below runs after it stops, so the
        // answers come from what sign-in stored.
        try {
            TestSession.signInOnScreen("alice", "alice123");
        } finally {
            server.stop();
        }

        assertTrue(manager.isSyncEnabled("org001"));
        assertEquals("Atwork Demo", manager.getDisplayName("org001"));
        assertEquals(1, manager.getOrganizationType("org001"));
        assertTrue(manager.getDiscussionEnable(context));
        assertTrue(manager.isDiscussionEnabled("org001"));
        assertFalse(manager.isPublicAccessible("org001"));
        assertTrue(manager.isVpnEnabled(context, "org001"));
        assertArrayEquals(new String[]{"1", "2"}, manager.getVpnAddresses(context, "org001"));
        assertTrue(manager.isCustomDiscussion("org001"));
        assertTrue(manager.isWatermarkEnabled("org001"));
        assertEquals(2, manager.getSecurityLevel("org001"));
        assertEquals(1733990400000L, manager.getLastUpdateTime());
        assertTrue(manager.getVpnSettingsList(context).isEmpty());
    }

    @Test
    public void unknownOrganizationsAndMissingEntriesTakeTheDefaults() {
        // Entry a sets type, sync and VPN explicitly. Entry b is an empty object, so every query
        // on it falls back to defaults.
        Map<String, OrganizationSettings> settings = new Gson().fromJson("{"
                + "\"a\":{\"type\":\"employee\",\"sync_settings\":{\"disabled\":true},\"vpn_config\":{\"enabled\":false,\"addresses\":\"\"}},"
                + "\"b\":{}}", new TypeToken<Map<String, OrganizationSettings>>() {
        }.getType());
        OrganizationSettingsHelper.getInstance().setOrganizationSettingsMap(context, settings);

        assertFalse(manager.isSyncEnabled("a"));
        // The type string employee reads as 0, while b, with no type, reads as 2.
        assertEquals(0, manager.getOrganizationType("a"));
        // An empty addresses string gives null, not an empty array.
        assertNull(manager.getVpnAddresses(context, "a"));
        assertFalse(manager.isVpnEnabled(context, "a"));

        assertTrue("no sync entry: sync stays on", manager.isSyncEnabled("b"));
        assertEquals(2, manager.getOrganizationType("b"));
        assertTrue(manager.isVisibleInList("b"));
        assertFalse(manager.isWatermarkEnabled("b"));
        assertFalse(manager.isCustomDiscussion("b"));
        assertEquals("", manager.getVpnHost(context, "b"));

        // An absent code differs from the empty entry b: sync reads off here but on for b.
        assertFalse(manager.isSyncEnabled("missing"));
        assertEquals("", manager.getDisplayName("missing"));
        assertTrue(manager.isVisibleInList("missing"));
        assertTrue(manager.isPublicAccessible("missing"));
        assertFalse(manager.isDiscussionEnabled("missing"));
        // With the map holding only a and b, the context-based discussion check also reads false.
        assertFalse(manager.getDiscussionEnable(context));
    }
}
