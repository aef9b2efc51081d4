/*
 * Stand-in for the platform SDK type com.quarilix.server.base.NdAsyncExecutor, which is not available to this build.
 * It holds only the members that this project calls. Working replacement over java.util.concurrent: a pool of the
 * given number of daemon threads, named after the executor, that runs each task handed to execute.
 */
package com.quarilix.server.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public class NdAsyncExecutor {

    private final ExecutorService pool;

    public NdAsyncExecutor(String threadCount, String name) {
        final AtomicInteger counter = new AtomicInteger();
        pool = Executors.newFixedThreadPool(Integer.parseInt(threadCount.trim()), r -> {
            Thread t = new Thread(r, name + "-" + counter.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    /** Runs the task on a pool thread; an executor that no longer accepts tasks throws IllegalStateException. */
    public void execute(Runnable task) throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        try {
            pool.execute(task);
        } catch (RejectedExecutionException e) {
            throw new IllegalStateException(e);
        }
    }
}
