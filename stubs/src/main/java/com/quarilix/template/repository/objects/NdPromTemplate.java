/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.NdPromTemplate, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdInstantiationElement;

public class NdPromTemplate extends com.quarilix.template.engine.NdStructuredTemplate {
    private boolean displayName;

    public String getDisplayName() {
        return null;
    }
    private boolean ideName;

    public String getIdeName() {
        return null;
    }

    public NdInstantiationElement generateInstantiation(boolean arg0) {
        return null;
    }
}
