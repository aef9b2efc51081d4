/*
 * Stand-in for the platform SDK type com.fico.decmethod.fsml.FSMLDecMethod, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.fico.decmethod.fsml;

public class FSMLDecMethod extends com.fico.decmethod.DecisionMethod {

    public String[] getLevelCategoricalValues(Object arg0) {
        return null;
    }
}
