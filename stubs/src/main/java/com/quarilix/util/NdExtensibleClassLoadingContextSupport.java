/*
 * Stand-in for the platform SDK type com.quarilix.util.NdExtensibleClassLoadingContextSupport, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdExtensibleClassLoadingContextSupport {

    /** No extension is configured here, so the given context is used as it is. */
    public static NdClassLoadingContext tryNewExtensibleClassLoadingContext(Object engineInfo, NdClassLoadingContext context) {
        return context;
    }
}
