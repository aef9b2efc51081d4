/*
 * Stand-in for the platform SDK type com.quarilix.util.concurrent.atomic.NdAtomicInteger, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util.concurrent.atomic;

public class NdAtomicInteger {

    private final java.util.concurrent.atomic.AtomicInteger value;

    public NdAtomicInteger(int initial) {
        value = new java.util.concurrent.atomic.AtomicInteger(initial);
    }

    public int get() {
        return value.get();
    }

    public int increment() {
        return value.incrementAndGet();
    }
}
