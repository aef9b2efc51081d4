/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdFunction, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules;

public class NdFunction {

    public Object invoke(Object[] arg0) {
        return null;
    }
}
