/*
 * Stand-in for the platform SDK type com.quarilix.util.NdClassLoadingContext, which is not available to this build.
 * It holds only the members that this project calls (directly or through the stand-ins that load classes by name).
 * Working replacement: classes are loaded through the thread's context class loader, else this class's loader.
 */
package com.quarilix.util;

public class NdClassLoadingContext {

    public ClassLoader getClassLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : NdClassLoadingContext.class.getClassLoader();
    }

    public Class<?> loadClass(String name) throws ClassNotFoundException {
        return Class.forName(name, false, getClassLoader());
    }
}
