package com.quarilix.rmaserver.search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the documents of a search index by the words they hold. A query string is a list of
 * words separated by blanks; a document is found when it holds every word (a word ending in "*"
 * matches any word it begins) in its name, display name, display path, path, type or content.
 */
public class NdIndexSearcher {

    /**
     * The words of all these fields are pooled per document, so the terms of one query may be
     * found in different fields.
     */
    private static final String[] SEARCHED_FIELDS = {"name", "displayname", "displaypath", "path", "type", "content"};

    private List<Map<String,Object>> documents;

    NdIndexSearcher(List<Map<String,Object>> documents) {
        this.documents = documents;
    }

    public List runQueryString(String queryString) throws IOException {
        return runQueryString(queryString, null);
    }

    /**
     * The documents found by the query string among those that meet the scope query (when given).
     */
    public List runQueryString(String queryString, NdIndexQuery scopeQuery) throws IOException {
        List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
        // A null query string gives no terms and finds nothing. Example: " Loan  ap* " gives the
        // terms "loan" and "ap*".
        String[] terms = queryString == null ? new String[0] : queryString.trim().toLowerCase().split("\\s+");

        for (Map<String,Object> doc : documents) {
            if (scopeQuery != null && !scopeQuery.matches(doc))
                continue;
            Set<String> words = new HashSet<String>();
            for (String field : SEARCHED_FIELDS) {
                Object value = doc.get(field);
                if (value != null)
                    for (String word : NdSearchUtils.tokenize(String.valueOf(value)))
                        words.add(word);
            }
            if (_holdsAll(words, terms))
                result.add(new HashMap<String,Object>(doc));
        }
        return result;
    }

    /**
     * Each term is split like the fields, so "order-item" needs both "order" and "item". Only the
     * last word of a term ending in "*" may match as a prefix: "order-it*" needs "order" itself
     * and any word beginning with "it".
     */
    private boolean _holdsAll(Set<String> words, String[] terms) {
        boolean anyWord = false;
        for (String term : terms) {
            boolean prefix = term.endsWith("*");
            String[] termWords = NdSearchUtils.tokenize(term);
            for (int i = 0; i < termWords.length; i++) {
                anyWord = true;
                boolean found = words.contains(termWords[i]);
                if (!found && prefix && i == termWords.length - 1) {
                    for (String word : words) {
                        if (word.startsWith(termWords[i])) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found)
                    return false;
            }
        }
        // False when the terms hold no word (none given, or only signs such as "*"), so such a
        // query finds nothing rather than everything.
        return anyWord;
    }

    public void close() {
        documents = new ArrayList<Map<String,Object>>();
    }
}
