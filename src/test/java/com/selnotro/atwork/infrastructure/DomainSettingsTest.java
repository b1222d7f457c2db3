/*
 * Checks how domain settings are loaded, parcelled and applied. BaseApplication.getDomainSettings
 * reads JSON saved in DomainSettingsManager's shared preferences, keeps the first parsed result in
 * the static BaseApplication.domainSettings, and returns that from then on. tearDown clears the
 * field and the AppState switches so each test starts unloaded. UserSchemaSettingItem's modifiable
 * and visible answers also depend on those AppState switches, and items sort by sort_order.
 */
package com.selnotro.atwork.infrastructure;

import android.content.Context;
import android.os.Parcel;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.model.domain.ConnectionMode;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.model.domain.PasswordStrength;
import com.selnotro.atwork.infrastructure.model.domain.UserSchemaSettingItem;
import com.selnotro.atwork.infrastructure.store.DomainSettingsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DomainSettingsTest {

    /**
     * The two schema items have sort orders 5 and 2, so sorting must reverse their JSON order.
     * max_undo_time 120000 is checked again after the parcel round trip.
     */
    private static final String JSON = "{\"domain_id\":\"atwork\","
            + "\"user_settings\":{\"password_strength\":\"STRONG\",\"password_regexs\":[\"^.{8,}$\"]},"
            + "\"chat_settings\":{\"max_undo_time\":120000,\"connection_mode\":\"FRIEND_ONLY\"},"
            + "\"user_schema_settings\":[{\"property\":\"avatar\",\"modifiable\":true,\"visible\":true,\"sort_order\":5,\"_modifiable\":true,\"_visible\":true},"
            + "{\"property\":\"birthday\",\"modifiable\":true,\"visible\":true,\"sort_order\":2,\"_modifiable\":true,\"_visible\":true}]}";

    @After
    public void tearDown() {
        // getDomainSettings caches in this static field; clearing it makes the next test read
        // preferences afresh.
        BaseApplication.domainSettings = null;
        AppState.avatarModifyEnabled = true;
        AppState.userInfoSettings = new AppState.UserInfoSettings();
    }

    private static void store(String json) {
        // commit writes synchronously, so the JSON is stored before the test goes on.
        BaseApplication.appContext.getSharedPreferences(DomainSettingsManager.SP_NAME, Context.MODE_PRIVATE)
                .edit().putString(DomainSettingsManager.KEY_DOMAIN_SETTINGS, json).commit();
    }

    @Test
    public void loadsTheStoredSettingsLazilyCachesThemAndRetriesWhileNoneAreStored() {
        // With nothing stored the result is null, and the null is not cached: the next call, made
        // after storing JSON, still loads it.
        assertNull(BaseApplication.getDomainSettings());

        store(JSON);
        DomainSettings settings = BaseApplication.getDomainSettings();
        assertEquals("atwork", settings.mDomainId);
        assertEquals(PasswordStrength.STRONG.toString(), settings.userSettings.passwordStrength);
        assertEquals(ConnectionMode.FRIEND_ONLY, settings.chatSettings.getConnectionMode());

        store("{\"domain_id\":\"other\"}");
        // Once settings are cached, new JSON in preferences is ignored and the same object comes
        // back.
        assertSame(settings, BaseApplication.getDomainSettings());
    }

    @Test
    public void unreadableJsonLoadsAsNone() {
        store("{not json");
        // Malformed JSON yields null rather than an exception.
        assertNull(BaseApplication.getDomainSettings());
    }

    private static DomainSettings parcelled(DomainSettings settings) {
        Parcel parcel = Parcel.obtain();
        settings.writeToParcel(parcel, 0);
        // Rewinds to the start; otherwise createFromParcel would read from the end of the written
        // data.
        parcel.setDataPosition(0);
        return DomainSettings.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void aParcelledCopyEqualsTheOriginal() {
        DomainSettings settings = new Gson().fromJson(JSON, DomainSettings.class);

        DomainSettings copy = parcelled(settings);

        assertEquals(settings, copy);
        // Equal objects must have equal hash codes, so this checks that hashCode agrees with
        // equals on the copy.
        assertEquals(settings.hashCode(), copy.hashCode());
        assertEquals(120000, copy.chatSettings.getMaxUndoTime());

        // A connection mode this app doesn't know reads as none, and is parcelled as none.
        DomainSettings unknownMode = new Gson().fromJson(JSON.replace("FRIEND_ONLY", "FRIEND_OF_FRIEND"), DomainSettings.class);
        assertEquals(unknownMode, parcelled(unknownMode));
    }

    @Test
    public void schemaItemsFollowTheAppSwitchesAndSortByOrder() {
        // Copied into an ArrayList so it can be extended and sorted without touching the parsed
        // settings' list.
        List<UserSchemaSettingItem> items = new ArrayList<>(new Gson().fromJson(JSON, DomainSettings.class).userSchemaSettings);
        UserSchemaSettingItem avatar = items.get(0);
        UserSchemaSettingItem birthday = items.get(1);
        // Created with sort order 9, so it sorts after both JSON items.
        UserSchemaSettingItem qrCode = new UserSchemaSettingItem("qr_code", "QR", null, false, false, 9);

        assertTrue(avatar.isModifiable());
        assertTrue(qrCode.isModifiable());
        assertFalse(qrCode.isVisible());
        assertTrue(birthday.isVisible());

        // The app-wide switches override what the domain allows: avatar stops being modifiable and
        // birthday stops being visible, though both items had true in the JSON.
        AppState.avatarModifyEnabled = false;
        AppState.userInfoSettings.birthdayEnabled = false;
        assertFalse(avatar.isModifiable());
        assertFalse(birthday.isVisible());

        items.add(qrCode);
        // Sort orders birthday 2, avatar 5, qr_code 9 give birthday first and qr_code third.
        Collections.sort(items);
        assertEquals("birthday", items.get(0).getProperty());
        assertEquals("qr_code", items.get(2).getProperty());
    }
}
