package com.foreverht.threads;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * The shared pool for the app's general background tasks.
 */
public class AsyncTaskThreadPool {

    /**
     * Tasks here may run in parallel and in any order, unlike the single-thread executors.
     */
    public static Executor getExecutor() {
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }
}
