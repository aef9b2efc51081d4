/*
 * Stand-in for the platform SDK type com.quarilix.system.NdAsynchronousChannel, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.system;

public class NdAsynchronousChannel {

    private final java.util.LinkedList<Object> items = new java.util.LinkedList<Object>();
    private boolean aborted;

    public synchronized void put(Object item) throws InterruptedException {
        if (aborted) {
            throw new IllegalStateException("The channel is aborted.");
        }
        items.addLast(item);
        notifyAll();
    }

    /** The next item, waiting for one; fails once the channel is aborted and empty. */
    public synchronized Object take() throws InterruptedException, NdAsynchronousChannelAbortException {
        while (items.isEmpty()) {
            if (aborted) {
                throw new NdAsynchronousChannelAbortException();
            }
            wait();
        }
        return items.removeFirst();
    }

    /** No more items will come: waiting takers give up once the items left are taken. */
    public synchronized void abort() throws NdAsynchronousChannelAbortException {
        aborted = true;
        notifyAll();
    }
}
