/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdTemplateParameterList, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdTemplateParameterList extends NdTemplate {
    private com.quarilix.repository.naming.NdRepositoryItemReference templateReference;

    /** The reference of the template the list's elements instantiate. */
    public com.quarilix.repository.naming.NdRepositoryItemReference getTemplateReference() {
        return templateReference;
    }

    public void setTemplateReference(com.quarilix.repository.naming.NdRepositoryItemReference templateReference) {
        this.templateReference = templateReference;
    }
}
