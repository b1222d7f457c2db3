package com.foreverht.db.service;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Base of the services that read the app database off the main thread: they share one thread, so
 * their reads and writes run in the order they were asked for.
 */
public class BaseDbService {

    /**
     * One thread for all subclasses, so a slow task holds up every task queued after it.
     */
    protected static final Executor DB_EXECUTOR = Executors.newSingleThreadExecutor();
}
