/*
 * Checks VoipInfoLoader against a Robolectric database. Rows are inserted straight into the
 * voip_info_ table with SQL, then read back through the loader's callback-based async lookup and
 * its blocking lookup. The blocking test also checks how the loader works with VoipInfoCache: a
 * cache hit comes back as the very same object, and a database hit is put into the cache.
 */
package com.selnotro.atwork.appservice;

import android.content.Context;

import com.foreverht.cache.VoipInfoCache;
import com.foreverht.db.service.AtworkDatabaseHelper;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.voip.VoipInfo;
import com.selnotro.atwork.testing.Waiter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VoipInfoLoaderTest {

    private final Context context = BaseApplication.appContext;

    /**
     * Writes the row directly, bypassing the loader, so only the loader's read path is exercised.
     * The boolean is stored as 1 or 0 because SQLite has no boolean column type.
     */
    private static void store(String id, boolean readOnly) {
        AtworkDatabaseHelper.getInstance().getDatabase().execSQL("INSERT INTO voip_info_ (id, read_only) VALUES (?, ?)",
                new Object[]{id, readOnly ? 1 : 0});
    }

    @Test
    public void theStoredInfoLoadsAsynchronouslyOrNotAtAll() {
        store("meeting-a", true);
        AtomicReference<VoipInfo> loaded = new AtomicReference<>();
        // The callback may run on another thread, so results sit in atomics. answered is kept
        // apart from loaded because null is a valid answer and can't signal completion.
        AtomicBoolean answered = new AtomicBoolean();

        VoipInfoLoader.getInstance().loadVoipInfoAsync(context, "meeting-a", info -> {
            loaded.set(info);
            answered.set(true);
        });
        // Blocks until the callback has run; reading loaded earlier could see a stale value.
        Waiter.until(answered::get);
        assertTrue(loaded.get().mReadOnly);

        // Reset, or the wait below would pass at once on the first lookup's answer.
        answered.set(false);
        VoipInfoLoader.getInstance().loadVoipInfoAsync(context, "unknown", info -> {
            loaded.set(info);
            answered.set(true);
        });
        Waiter.until(answered::get);
        // An unknown id still gets a callback, with null, rather than no callback.
        assertNull(loaded.get());
    }

    @Test
    public void theBlockingLookupReadsTheCacheFirstAndCachesWhatTheDatabaseGives() {
        store("meeting-b", false);
        VoipInfo fromDatabase = VoipInfoLoader.getInstance().getVoipInfo(context, "meeting-b");
        assertFalse(fromDatabase.mReadOnly);
        // assertSame rather than assertEquals: the loader must cache the exact object it returned.
        assertSame(fromDatabase, VoipInfoCache.getInstance().getVoipInfo("meeting-b"));

        VoipInfo cached = new VoipInfo("meeting-c", true);
        VoipInfoCache.getInstance().putVoipInfo(cached);
        // meeting-c was never written to the database, so only the cache can answer it.
        assertSame(cached, VoipInfoLoader.getInstance().getVoipInfo(context, "meeting-c"));
        assertNull(VoipInfoLoader.getInstance().getVoipInfo(context, "none"));
    }
}
