/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdStructuredInstance, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdRepositoryItemReference;

public class NdStructuredInstance extends NdInstantiationElement {

    public NdStructuredInstance() {
    }

    public NdStructuredInstance(String name) {
        super(name);
    }

    /** A structured instance of the template the reference names; it is named after the reference. */
    public NdStructuredInstance(NdRepositoryItemReference reference) {
        super(String.valueOf(reference));
    }

    public void initializeAllValues(boolean arg0) {
    }
    private Object templateElement;

    public void setTemplateElement(Object templateElement) {
        this.templateElement = templateElement;
    }
}
