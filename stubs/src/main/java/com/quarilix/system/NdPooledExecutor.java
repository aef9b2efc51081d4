/*
 * Stand-in for the platform SDK type com.quarilix.system.NdPooledExecutor, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.system;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NdPooledExecutor {
    private final ThreadPoolExecutor pool;
    private boolean waitWhenBlocked;

    /** A pool of at most maxThreads daemon threads. */
    public NdPooledExecutor(int maxThreads) {
        pool = new ThreadPoolExecutor(maxThreads, maxThreads, 60, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(maxThreads), r -> {
                Thread t = new Thread(r, "NdPooledExecutor");
                t.setDaemon(true);
                return t;
            });
        pool.allowCoreThreadTimeOut(true);
    }

    /** From now on a caller submitting to a full pool waits for room instead of being refused. */
    public void waitWhenBlocked() {
        waitWhenBlocked = true;
    }

    public void execute(Runnable task) throws InterruptedException {
        if (waitWhenBlocked) {
            while (true) {
                try {
                    pool.execute(task);
                    return;
                } catch (java.util.concurrent.RejectedExecutionException e) {
                    Thread.sleep(10);
                }
            }
        }
        pool.execute(task);
    }
}
