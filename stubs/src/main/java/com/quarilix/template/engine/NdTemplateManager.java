/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdTemplateManager, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdRepositoryItemReference;

public class NdTemplateManager {
    private NdProviderContext providerContext = new NdProviderContext();
    private com.quarilix.template.repository.NdPromProject project;

    public NdTemplateManager() {
    }

    /** The template manager of a project: providers working in its context see the project's items. */
    public NdTemplateManager(com.quarilix.template.repository.NdPromProject project) {
        this.project = project;
        providerContext.setTemplateManager(this);
    }

    /** The project this manager works for (null when it was made without one). */
    public com.quarilix.template.repository.NdPromProject getProject() {
        return project;
    }

    public NdProviderContext getProviderContext() {
        return providerContext;
    }

    public ReferenceFactory getReferenceFactory() {
        return new ReferenceFactory();
    }

    public ReferenceResolver getReferenceResolver() {
        return new ReferenceResolver();
    }

    /** Resolves references (by id or guid) to locations; this stand-in's projects keep no references, so none resolve. */
    public static class ReferenceResolver {
        public com.quarilix.repository.naming.NdLocation resolveReference(Object reference) {
            return null;
        }
    }

    /** Makes references to repository items from their ids. */
    public static class ReferenceFactory {
        public NdRepositoryItemReference createRepositoryItemReference(String id) {
            return new NdRepositoryItemReference(id);
        }
    }
}
