/*
 * Stand-in for the platform SDK type com.quarilix.objects.java.NdBeanInfo, which is not available to this build.
 * Working replacement for the one helper the project calls.
 */
package com.quarilix.objects.java;

public class NdBeanInfo {
    /** The package name of a class ("" for the default package). */
    public static String getPackageName(Class<?> c) {
        Package p = c.getPackage();
        if (p != null) return p.getName();
        String n = c.getName();
        int dot = n.lastIndexOf('.');
        return dot < 0 ? "" : n.substring(0, dot);
    }
}
