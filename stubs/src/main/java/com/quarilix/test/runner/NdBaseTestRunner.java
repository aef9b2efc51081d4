/*
 * Stand-in for the platform SDK type com.quarilix.test.runner.NdBaseTestRunner, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.test.runner;

public abstract class NdBaseTestRunner {
}
