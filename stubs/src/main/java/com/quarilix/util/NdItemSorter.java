/*
 * Stand-in for the platform SDK type com.quarilix.util.NdItemSorter, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

import java.util.Arrays;

public class NdItemSorter {
    private final Object[] items;

    public NdItemSorter(Object[] items) {
        this.items = items;
    }

    /** The items in ascending order of their text, ignoring case. */
    public Object[] getSortedItems() {
        Object[] sorted = items.clone();
        Arrays.sort(sorted, (a, b) -> String.valueOf(a).compareToIgnoreCase(String.valueOf(b)));
        return sorted;
    }
}
