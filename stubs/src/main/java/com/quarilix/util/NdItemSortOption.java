/*
 * Stand-in for the platform SDK type com.quarilix.util.NdItemSortOption, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdItemSortOption {

    public static final NdItemSortOption SORT_CASE_INSENSITIVE = new NdItemSortOption("caseInsensitive");

    private final String displayName;

    private NdItemSortOption(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
