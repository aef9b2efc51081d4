/*
 * Stand-in for the platform SDK type com.quarilix.util.NdIdUtils, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdIdUtils {

    /** The form of an item id that id references carry: the stand-in's ids are used as they are. */
    public static String toReferenceId(String id) {
        return id;
    }
}
