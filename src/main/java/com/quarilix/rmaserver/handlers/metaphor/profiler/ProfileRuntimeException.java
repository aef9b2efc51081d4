package com.quarilix.rmaserver.handlers.metaphor.profiler;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Used to pass profiler exceptions in Runtime code instead
 * of checked code.
 *
 */
public class ProfileRuntimeException extends NdWrappedRuntimeException {
    /**
     * Constructor.
     *
     * @param desc A description of this exception in
     *		the appropriate locale for the user
     */
    public ProfileRuntimeException(String desc) {
        // The description must already be localized.
        super(desc);
    }
    
    /**
     * Constructor.
     * 
     * @param desc A description of this exception in
     *		the appropriate locale for the user
     * @param source Throwable object that should be wrapped
     */
    public ProfileRuntimeException(String desc, Throwable source) {
        // Wraps the source throwable under a localized description.
        super(desc, source);
    }
}
