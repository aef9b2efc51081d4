/*
 * Keeps one shared index manager per index location and builds the NdIndexQuery conditions that
 * readers and searchers test documents against; every method here ignores its indexType argument.
 */
package com.quarilix.rmaserver.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives the index manager of an index location and builds the queries run against it.
 * Every index type is served by the same disk index (NdIndexManager).
 */
public class NdSearchFactory {

    public static final String DISK_INDEX = "LUCENE_DISK_INDEX";

    /**
     * Read and written only inside the synchronized getIndexManager, so two threads asking for one
     * location get the same manager.
     */
    private static Map<String, NdIndexManager> managers = new HashMap<String, NdIndexManager>();

    public static synchronized NdIndexManager getIndexManager(String indexType, String indexLocation) {
        // Keying by the normalized path makes "/ws//.searchindex/" and "/ws/.searchindex" share a
        // manager, though the manager is built with the raw location.
        String key = NdSearchUtils.normalizePath(indexLocation);
        NdIndexManager manager = managers.get(key);
        if (manager == null) {
            manager = new NdIndexManager(indexLocation);
            managers.put(key, manager);
        }
        return manager;
    }

    public static NdIndexQuery createPrefixQuery(String indexType, String fieldName, String prefix) {
        return new NdIndexQuery(NdIndexQuery.PREFIX, fieldName, prefix);
    }

    public static NdIndexQuery createTermQuery(String indexType, String fieldName, String value) {
        return new NdIndexQuery(NdIndexQuery.TERM, fieldName, value);
    }

    public static NdIndexQuery createBooleanQuery(String indexType, NdIndexQuery first, NdIndexQuery second, String operator) {
        List<NdIndexQuery> queries = new ArrayList<NdIndexQuery>();
        // A null first or second query is allowed: matches skips null clauses.
        queries.add(first);
        queries.add(second);
        return createBooleanQuery(indexType, queries, operator);
    }

    public static NdIndexQuery createBooleanQuery(String indexType, List queries, String operator) {
        // Any operator but "AND" in any case, null included, gives OR.
        int kind = "AND".equalsIgnoreCase(operator) ? NdIndexQuery.AND : NdIndexQuery.OR;
        // The constructor copies the list, so later changes to the caller's list do not change the
        // query.
        return new NdIndexQuery(kind, (List<NdIndexQuery>) queries);
    }

    /**
     * The documents a user of a versioned repository may find (see NdIndexQuery).
     */
    public static NdIndexQuery getVersioningRepoFilter(String indexType, String contextName) {
        // The USER_CONTEXT match reads the "owner" key itself and compares it with contextName.
        return new NdIndexQuery(NdIndexQuery.USER_CONTEXT, "owner", contextName);
    }
}
