package com.selnotro.atwork;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.utils.AppRuntimeFlags;

import java.lang.reflect.Field;

/**
 * Robolectric starts this in place of AtworkApplication for each test: a new process would begin
 * with the process-wide state empty, but the tests share one JVM.
 */
public class TestAtworkApplication extends AtworkApplication {

    @Override
    public void onCreate() {
        BaseApplication.domainSettings = null;
        AppRuntimeFlags.sGestureLockShowing = false;
        forget(AtworkDatabaseHelper.class, "sInstance");
        super.onCreate();
    }

    /**
     * Drops a singleton that holds the previous test's context or files.
     */
    static void forget(Class<?> type, String field) {
        try {
            Field instance = type.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
