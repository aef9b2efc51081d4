/*
 * Stand-in for the platform SDK type com.quarilix.dynobj.xml.NdConfigurationException, which is not available to
 * this build. It holds only the members that this project calls: a configuration that cannot be read or copied.
 */
package com.quarilix.dynobj.xml;

public class NdConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public NdConfigurationException(String message) {
        super(message);
    }

    public NdConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
