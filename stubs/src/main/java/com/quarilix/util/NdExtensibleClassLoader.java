/*
 * Stand-in for the platform SDK type com.quarilix.util.NdExtensibleClassLoader, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdExtensibleClassLoader extends java.net.URLClassLoader {

    public NdExtensibleClassLoader(ClassLoader parent) {
        super(new java.net.URL[0], parent);
    }

    /** Adds the jar files or folders (paths or URLs) to the places classes are loaded from. */
    public void addClasspathEntries(String[] entries) {
        for (String entry : entries) {
            try {
                addURL(entry.contains("://") ? new java.net.URL(entry) : new java.io.File(entry).toURI().toURL());
            } catch (java.net.MalformedURLException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
    }
}
