/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdInstantiationFix, which is not available to this build.
 * A plain stand-in: a fix for a linking error of an instance, told by its message.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdInstantiationFix {

    private final String message;

    public NdInstantiationFix(String message) {
        this.message = message;
    }

    /** What the fix does, for the user. */
    public String getMessage() {
        return message;
    }
}
