/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdAdvisorExternalObject, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules;

public class NdAdvisorExternalObject {
    private boolean collection;

    public boolean isCollection() {
        return collection;
    }
    private Object implementationObject;

    public Object getImplementationObject() {
        return implementationObject;
    }
}
