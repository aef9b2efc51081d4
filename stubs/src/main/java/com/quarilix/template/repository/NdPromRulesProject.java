/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdPromRulesProject, which is not available to this build.
 * Plain stand-in: a rules project of the project object model.
 */
package com.quarilix.template.repository;

import com.quarilix.template.repository.objects.bom.NdPromBomSupport;

public interface NdPromRulesProject extends NdPromProject {

    NdPromBomSupport getBomSupport();

    /** The project's attributes (such as its classpath). */
    com.quarilix.engines.rules.NdProjectAttributes getProjectAttributes();

    void removeSubProject(com.quarilix.repository.naming.NdLocation location) throws NdRomException;

    void save() throws NdRomException;
}
