/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRMAClassAddException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.util.Map;
import java.util.LinkedHashMap;
import java.util.Enumeration;
import java.util.Collections;
public class NdRMAClassAddException extends NdRMAException {

    private final Map<String, Throwable> failures = new LinkedHashMap<>();

    public NdRMAClassAddException() {
    }

    /** Class name -> why it could not be added. */
    public NdRMAClassAddException(Map<String, Throwable> failures) {
        super("Classes could not be added: " + failures.keySet());
        this.failures.putAll(failures);
    }

    public Enumeration getClasses() {
        return Collections.enumeration(failures.keySet());
    }

    public Throwable getClassException(String className) {
        return failures.get(className);
    }
}
