/*
 * Hands each runnable to one shared cached pool, which reuses idle threads and starts new ones
 * when none is free.
 */
package com.ixrorio.hsp.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the SDK's network work off the UI thread. */
public final class HSPThreadPoolManager {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HSPThreadPool");
        // Daemon threads keep idle pool threads from holding the process open.
        t.setDaemon(true);
        return t;
    });

    private HSPThreadPoolManager() {}

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
