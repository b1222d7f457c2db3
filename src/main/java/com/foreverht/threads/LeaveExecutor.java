package com.foreverht.threads;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The background thread for saving opened and left pages: one thread, so its tasks run in the
 * order given.
 */
public class LeaveExecutor {

    /**
     * This executor is never shut down, and its one thread is separate from VisitExecutor's, so
     * the two give no order between them.
     */
    private static final Executor sExecutor = Executors.newSingleThreadExecutor();

    public static Executor getExecutor() {
        return sExecutor;
    }
}
