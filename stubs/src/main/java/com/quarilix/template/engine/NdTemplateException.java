/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdTemplateException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdTemplateException extends Exception {

    public NdTemplateException(String arg0) {
        super(arg0);
    }

    public NdTemplateException(Throwable arg0) {
        super(arg0);
    }
}
