/*
 * Stand-in for the platform SDK type com.quarilix.repository.naming.NdRepositoryItemReference, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.naming;

import com.quarilix.template.engine.NdTemplate;

public class NdRepositoryItemReference {
    private final String id;

    public NdRepositoryItemReference(String id) {
        this.id = id;
    }

    /**
     * The template the id names among those kept in the template: a part kept by that uuid, else, for an id
     * "&lt;template uuid&gt;.&lt;part name&gt;", the part of that name; null when there is none.
     */
    public Object lookupTemplate(NdTemplate template) {
        NdTemplate found = template.tryLookup(id);
        for (NdTemplate part : template.getKeptTemplates())
            if (found == null && part.getIdeName() != null && id.endsWith("." + part.getIdeName()))
                found = part;
        return found;
    }

    @Override
    public String toString() {
        return id;
    }
}
