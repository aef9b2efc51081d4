/*
 * Stand-in for the platform SDK type com.quarilix.system.NdSemaphore, which is not available to this build.
 * A working replacement handing on to java.util.concurrent.Semaphore.
 */
package com.quarilix.system;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class NdSemaphore {

    private final Semaphore semaphore;

    public NdSemaphore(int permits) {
        semaphore = new Semaphore(permits);
    }

    public void acquire() throws InterruptedException {
        semaphore.acquire();
    }

    public boolean attempt(long millis) throws InterruptedException {
        return semaphore.tryAcquire(millis, TimeUnit.MILLISECONDS);
    }

    public void release() {
        semaphore.release();
    }

    public long permits() {
        return semaphore.availablePermits();
    }
}
