/*
 * Stand-in for the platform SDK type com.quarilix.test.framework.NdDefaultExecutionContext, which is not available to this build.
 * A plain stand-in: it runs test cases, tells its listeners of each, and stops when asked to.\n * It holds only the members that this project calls.
 */
package com.quarilix.test.framework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.quarilix.test.NdAssertionFailedError;

public class NdDefaultExecutionContext {

    private final List<NdTestListener> listeners = new CopyOnWriteArrayList<NdTestListener>();
    private volatile boolean stopped;

    public void addListener(NdTestListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NdTestListener listener) {
        listeners.remove(listener);
    }

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Runs one test case: its failure or error goes to the listeners between start and end. */
    void runTestCase(NdTestCase test) {
        for (NdTestListener l : listeners) {
            l.startTest(test);
        }
        try {
            test.runTest();
        } catch (NdAssertionFailedError failure) {
            for (NdTestListener l : listeners) {
                l.addFailure(test, failure);
            }
        } catch (Throwable error) {
            for (NdTestListener l : listeners) {
                l.addError(test, error);
            }
        }
        for (NdTestListener l : listeners) {
            l.endTest(test);
        }
    }
}
