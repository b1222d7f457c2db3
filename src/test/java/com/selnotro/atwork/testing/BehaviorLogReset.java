package com.selnotro.atwork.testing;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.foreverht.threads.LeaveExecutor;
import com.foreverht.threads.VisitExecutor;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.config.BehaviorLogConfig;
import com.selnotro.atwork.modules.behaviorlog.BehaviorLogManager;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Ends a test's behaviour log as the end of its process would, once the work the test queued has
 * run: the manager's timer stopped and the manager dropped, the app database closed, the default
 * config. Call it when the test's application terminates, while the test's environment still stands.
 */
public final class BehaviorLogReset {

    /**
     * Only static use.
     */
    private BehaviorLogReset() {
    }

    public static void reset() {
        try {
            // Queued visit and leave work is drained first, so it runs before the manager and
            // database are closed under it.
            drain(VisitExecutor.getExecutor());
            drain(LeaveExecutor.getExecutor());
            Object manager = field(BehaviorLogManager.class, "instance").get(null);
            if (null != manager) {
                // shutdownNow interrupts the manager's timer, and the wait gives it up to 10 s to
                // end.
                ExecutorService scheduler = (ExecutorService) field(BehaviorLogManager.class, "scheduler").get(manager);
                scheduler.shutdownNow();
                scheduler.awaitTermination(10, TimeUnit.SECONDS);
                // Clearing the instance makes the next test create a fresh manager.
                field(BehaviorLogManager.class, "instance").set(null, null);
            }
            AtworkDatabaseHelper database = (AtworkDatabaseHelper) field(AtworkDatabaseHelper.class, "sInstance").get(null);
            if (null != database) {
                // The database is closed and its instance cleared so the next test opens one in
                // its own environment.
                database.getDatabase().close();
                field(AtworkDatabaseHelper.class, "sInstance").set(null, null);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            // A renamed or missing field surfaces here as an unchecked failure.
            throw new IllegalStateException(e);
        }
        AppState.behaviorLogConfig = new BehaviorLogConfig();
    }

    private static void drain(Executor executor) throws InterruptedException {
        // The marker task counts down when the executor reaches it. On an executor that runs tasks
        // in order, everything queued before it has run. After 10 s the wait gives up and reset
        // continues.
        CountDownLatch done = new CountDownLatch(1);
        executor.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        // Lets non-public fields be read and written.
        field.setAccessible(true);
        return field;
    }
}
