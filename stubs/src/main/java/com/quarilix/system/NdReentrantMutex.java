/*
 * Stand-in for the platform SDK type com.quarilix.system.NdReentrantMutex, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.system;

public class NdReentrantMutex {

    private final java.util.concurrent.locks.ReentrantLock lock = new java.util.concurrent.locks.ReentrantLock();

    public void acquire() {
        lock.lock();
    }

    public void release() {
        lock.unlock();
    }
}
