/*
 * Stand-in for the platform SDK type com.quarilix.objects.java.NdCollection, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.java;

import java.util.Enumeration;

public class NdCollection {

    public Enumeration buildEnumeration() {
        return null;
    }

    /** Collection types are named "collection<T>" and shown as "collection of T". */
    public static boolean isCollectionName(String name) {
        return name != null && name.startsWith("collection<") && name.endsWith(">");
    }

    public static String getContainedTypeNameFromCollectionClassSignature(String name) {
        return isCollectionName(name) ? name.substring("collection<".length(), name.length() - 1) : null;
    }

    public static String getCollectionDisplayName(String name) {
        return isCollectionName(name) ? "collection of " + getContainedTypeNameFromCollectionClassSignature(name) : name;
    }

    public static String getCollectionNameFromDisplayName(String displayName) {
        return displayName != null && displayName.startsWith("collection of ")
            ? "collection<" + displayName.substring("collection of ".length()) + ">" : null;
    }
}
