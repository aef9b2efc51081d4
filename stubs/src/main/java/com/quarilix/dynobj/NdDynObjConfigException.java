/*
 * Stand-in for the platform SDK type com.quarilix.dynobj.NdDynObjConfigException, which is not available to this
 * build. It holds only the members that this project calls: the failure of a configuration load.
 */
package com.quarilix.dynobj;

public class NdDynObjConfigException extends Exception {

    private static final long serialVersionUID = 1L;

    public NdDynObjConfigException(String message) {
        super(message);
    }

    public NdDynObjConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
