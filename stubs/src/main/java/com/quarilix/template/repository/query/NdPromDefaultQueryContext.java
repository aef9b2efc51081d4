/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.query.NdPromDefaultQueryContext, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.query;

public class NdPromDefaultQueryContext extends NdRomQueryContext {

    private final Object entity;
    private final com.quarilix.template.repository.NdPromProject project;

    /** A query about the entity, run over the project. */
    public NdPromDefaultQueryContext(NdRomQueryManager queryManager, Object entity, com.quarilix.template.repository.NdPromProject project) {
        super(queryManager);
        this.entity = entity;
        this.project = project;
    }

    public Object getEntity() {
        return entity;
    }

    public com.quarilix.template.repository.NdPromProject getProject() {
        return project;
    }
}
