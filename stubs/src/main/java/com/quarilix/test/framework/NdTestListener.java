/*
 * Stand-in for the platform SDK type com.quarilix.test.framework.NdTestListener, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.test.framework;

import com.quarilix.test.NdAssertionFailedError;

public interface NdTestListener {

    void startTest(NdTest test);

    void endTest(NdTest test);

    void addFailure(NdTest test, NdAssertionFailedError failure);

    void addError(NdTest test, Throwable error);
}
