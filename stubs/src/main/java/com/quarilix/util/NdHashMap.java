/*
 * Stand-in for the platform SDK type com.quarilix.util.NdHashMap, which is not available to this build.
 * A working replacement: a java.util.HashMap with the Enumeration views the project calls.
 */
package com.quarilix.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

public class NdHashMap<T, U> extends HashMap<T, U> {

    private static final long serialVersionUID = 1L;

    public NdHashMap() {
        super();
    }

    public NdHashMap(int initialCapacity) {
        super(initialCapacity);
    }

    public Enumeration<T> keys() {
        return Collections.enumeration(keySet());
    }

    public Enumeration<U> elements() {
        return Collections.enumeration(values());
    }
}
