/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.java.NdJavaClassImportResourceException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules.java;

public class NdJavaClassImportResourceException extends Exception {

    private final String javaClassName;

    public NdJavaClassImportResourceException(String javaClassName, String message) {
        super(message);
        this.javaClassName = javaClassName;
    }

    public String getJavaClassName() {
        return javaClassName;
    }
}
