/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdInstantiationFix, which is not available to this build.
 * A plain stand-in: a fix for a linking error of an instance, told by its message: the element it adds to the instance
 * (a value its template declares and the instance lacks), or the name of the element it removes (one the template does
 * not declare); see NdInstantiationFixer.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdInstantiationFix {

    private final String message;
    private final NdInstantiationElement added;
    private final String removed;

    /** A fix adding the element (added not null), else removing the instance's element named removed. */
    public NdInstantiationFix(String message, NdInstantiationElement added, String removed) {
        this.message = message;
        this.added = added;
        this.removed = removed;
    }

    /** What the fix does, for the user. */
    public String getMessage() {
        return message;
    }

    /** The element the fix adds, or null. */
    NdInstantiationElement getAdded() {
        return added;
    }

    /** The name of the element the fix removes, or null. */
    String getRemoved() {
        return removed;
    }
}
