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

    public Object lookupTemplate(NdTemplate template) {
        return null;
    }

    @Override
    public String toString() {
        return id;
    }
}
