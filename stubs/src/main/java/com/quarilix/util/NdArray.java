/*
 * Stand-in for the platform SDK type com.quarilix.util.NdArray, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

import java.util.List;
import java.util.Collection;
import java.util.Arrays;
import java.util.ArrayList;
public class NdArray {

    private final List<Object> items;

    public NdArray(Object[] items) {
        this.items = new ArrayList<>(Arrays.asList(items));
    }

    /** Holds the elements of the array, copied when {@code copy} is true. */
    public NdArray(Object[] items, boolean copy) {
        this.items = copy ? new ArrayList<>(Arrays.asList(items)) : Arrays.asList(items);
    }

    /** Holds the elements of the collection, copied when {@code copy} is true. */
    public NdArray(Collection<?> items, boolean copy) {
        this.items = new ArrayList<>(items);
    }

    /** Sorts the elements in their natural order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sortQuick() {
        items.sort((a, b) -> ((Comparable) a).compareTo(b));
    }

    public void copyInto(Object[] target) {
        for (int i = 0; i < items.size(); i++) {
            target[i] = items.get(i);
        }
    }

    /** The index of the first element equal to the value; -1 when there is none. */
    public int lookup(Object value) {
        return items.indexOf(value);
    }

    /** Adds the values, keeping the elements in their natural order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void addSorted(Object[] values) {
        for (Object v : values) {
            int i = 0;
            while (i < items.size() && ((Comparable) items.get(i)).compareTo(v) <= 0) {
                i++;
            }
            items.add(i, v);
        }
    }

    public int count() {
        return items.size();
    }
}
