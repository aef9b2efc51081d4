/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.query.NdRomQueryManager, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.query;

public class NdRomQueryManager {

    private final java.util.Map<String, NdRomQuery> queries = new java.util.HashMap<>();

    public void addQuery(NdRomQuery query) {
        queries.put(query.getName(), query);
    }

    /** The query of that name: one added, or else a reference query of that name (see NdRomQuery). */
    public NdRomQuery lookupQuery(String name) {
        NdRomQuery query = queries.get(name);
        return query != null ? query : new NdRomQuery(name);
    }
}
