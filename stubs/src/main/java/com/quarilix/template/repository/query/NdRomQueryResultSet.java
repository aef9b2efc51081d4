/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.query.NdRomQueryResultSet, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.query;

public class NdRomQueryResultSet {

    private final java.util.List<NdRomQueryResultItem> results = new java.util.ArrayList<>();

    public void addResult(NdRomQueryResultItem item) {
        results.add(item);
    }

    public java.util.List<NdRomQueryResultItem> getResults() {
        return results;
    }
}
