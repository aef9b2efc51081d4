package com.quarilix.rmaserver.search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the documents of a search index as they were committed when it was opened.
 */
public class NdIndexReader {

    /**
     * Emptied on close, so a closed reader finds nothing rather than failing.
     */
    private List<Map<String,Object>> documents;

    NdIndexReader(List<Map<String,Object>> documents) {
        this.documents = documents;
    }

    /**
     * Copies of the documents that meet the query.
     */
    public List<Map<String,Object>> runQuery(NdIndexQuery query) throws IOException {
        List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
        // A null query matches every document. Each hit is a shallow copy, so callers may change
        // the returned maps without changing the documents read.
        for (Map<String,Object> doc : documents)
            if (query == null || query.matches(doc))
                result.add(new HashMap<String,Object>(doc));
        return result;
    }

    /**
     * A copy of the first document whose field has the value, or null.
     */
    public Map<String,Object> fetchDocument(String fieldName, String fieldValue) throws IOException {
        for (Map<String,Object> doc : documents) {
            Object value = doc.get(fieldName);
            // Values of any type are compared by their string form: a field holding the number 42
            // matches "42".
            if (value != null && String.valueOf(value).equals(fieldValue))
                return new HashMap<String,Object>(doc);
        }
        return null;
    }

    public void close() {
        documents = new ArrayList<Map<String,Object>>();
    }
}
