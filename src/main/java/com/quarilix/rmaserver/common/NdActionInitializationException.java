/*
 * Exception for failures while action configuration is read: NdActionConfiguration throws it when
 * an XPath query fails while building init parameters, and wraps it in NdWrappedRuntimeException
 * when a configuration file cannot be loaded. Each constructor passes its message and cause on to
 * NdWrappedException, with overloads for NdNonJavaException causes.
 */
package com.quarilix.rmaserver.common;

import com.quarilix.util.NdNonJavaException;
import com.quarilix.util.NdWrappedException;

/**
 * <P>Description:  Thrown during Action initialization failures </P>
 */
public class NdActionInitializationException extends NdWrappedException {
    private static final long serialVersionUID = 1L;

    public NdActionInitializationException() {

    }

    public NdActionInitializationException(Throwable e) {
        super(e);
    }

    public NdActionInitializationException(String errorMessage) {
        super(errorMessage);

    }

    public NdActionInitializationException(String errorMessage, Throwable e) {
        super(errorMessage, e);
    }

    public NdActionInitializationException(NdNonJavaException e) {
        super(e);
    }

    public NdActionInitializationException(String errorMessage, NdNonJavaException e) {
        super(errorMessage, e);
    }
}
