/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdTemplate, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdLocation;

public class NdTemplate {
    private Object ideName;

    public String getIdeName() {
        return null;
    }
    private Object reference;

    public Object getReference() {
        return reference;
    }
    private NdTemplateManager manager;

    public NdTemplateManager getManager() {
        return manager;
    }

    public NdTemplate lookupTemplateByInternalLocation(NdLocation location) throws NdTemplateException {
        return null;
    }

    public NdTemplate tryLookup(String uuid) {
        return null;
    }
}
