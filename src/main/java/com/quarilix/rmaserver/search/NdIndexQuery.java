package com.quarilix.rmaserver.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A condition on the documents of the search index: a field prefix, a field value, a document
 * visibility rule for a user of a versioned repository, or an AND/OR of other queries.
 */
public class NdIndexQuery {

    static final int PREFIX = 0;
    static final int TERM = 1;
    static final int USER_CONTEXT = 2;
    static final int AND = 3;
    static final int OR = 4;

    private int kind;
    private String field;
    private String value;
    private List<NdIndexQuery> clauses = new ArrayList<NdIndexQuery>();

    NdIndexQuery(int kind, String field, String value) {
        this.kind = kind;
        this.field = field;
        this.value = value;
    }

    NdIndexQuery(int kind, List<NdIndexQuery> clauses) {
        this.kind = kind;
        this.clauses.addAll(clauses);
    }

    /**
     * Whether the document (keys in lower case, as the file parser builds them) meets this query.
     */
    public boolean matches(Map<String,Object> doc) {
        switch (kind) {
            case PREFIX:
                // A missing field reads as the text "null", here and in TERM.
                return value != null && String.valueOf(doc.get(field)).startsWith(value);
            case TERM:
                return value != null && value.equals(String.valueOf(doc.get(field)));
            case USER_CONTEXT:
                // A user sees his own new documents but not the ones he deleted locally; other
                // users do not see documents that are still new.
                boolean own = value.equals(String.valueOf(doc.get("owner")));
                // Flags are compared as text, so Boolean true and the string "true" both count.
                if (own)
                    return !"true".equals(String.valueOf(doc.get("islocallydeleted")));
                return !"true".equals(String.valueOf(doc.get("isnew")));
            case AND:
                // Null clauses are skipped in both AND and OR.
                for (NdIndexQuery q : clauses)
                    if (q != null && !q.matches(doc))
                        return false;
                // An AND without clauses matches every document.
                return true;
            default:
                for (NdIndexQuery q : clauses)
                    if (q != null && q.matches(doc))
                        return true;
                // An OR without clauses also matches every document; any kind code not listed
                // above is handled as OR.
                return clauses.isEmpty();
        }
    }
}
