/*
 * Stand-in for the platform SDK type com.quarilix.objects.java5.ExtensibleClassLoaderFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.java5;

public class ExtensibleClassLoaderFactory {
    private static final ExtensibleClassLoaderFactory instance = new ExtensibleClassLoaderFactory();

    public static ExtensibleClassLoaderFactory getInstance() {
        return instance;
    }

    /** A class loader below the parent to which class path entries can be added. */
    public static com.quarilix.util.NdExtensibleClassLoader create(ClassLoader parent) {
        return new com.quarilix.util.NdExtensibleClassLoader(parent);
    }

    /** The Java heap figures (bytes) of the running server. */
    public String getMemoryStats() {
        Runtime runtime = Runtime.getRuntime();
        return "free=" + runtime.freeMemory() + ", total=" + runtime.totalMemory() + ", max=" + runtime.maxMemory();
    }
}
