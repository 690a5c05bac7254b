/*
 * Every task goes to one process-wide cached pool, which starts threads on demand and reuses idle
 * ones.
 */
package com.albeno.av.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared pool for short background work.
 */
public final class ThreadPool {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ThreadPool() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
