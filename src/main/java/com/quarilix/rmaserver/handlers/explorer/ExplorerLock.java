package com.quarilix.rmaserver.handlers.explorer;

import com.quarilix.system.NdReentrantMutex;

/**
 * Used to manage a single lock for the Explorer view.
 * 
 */
public class ExplorerLock {

    /**
     * One static mutex serves every Explorer caller, and being reentrant it lets the holding
     * thread acquire again.
     */
    private static final NdReentrantMutex mutex = new NdReentrantMutex();

    public static void acquireLock() throws InterruptedException {
        mutex.acquire();
    }

    /**
     * Each acquire must be matched by a release from the same holder before others can proceed.
     */
    public static void releaseLock() {
        mutex.release();
    }
}
