/*
 * Stand-in for the platform SDK type com.quarilix.util.NdArrayList, which is not available to this build.
 * A working replacement: a java.util.ArrayList with the Vector-style members the project calls.
 */
package com.quarilix.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class NdArrayList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    public NdArrayList() {
        super();
    }

    public NdArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    public void addElement(T element) {
        add(element);
    }

    public T elementAt(int index) {
        return get(index);
    }

    public Enumeration<T> elements() {
        return Collections.enumeration(this);
    }
}
