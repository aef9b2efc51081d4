/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaCompilableProject, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.template.repository.deploy.NdPromDefaultEntityContentExtractor;

public interface NdRmaCompilableProject extends NdRmaProject {

    com.quarilix.template.repository.NdPromProject getPromProject();

    void compile(com.quarilix.template.repository.deploy.NdPromEntityContentExtractor extractor, boolean warnOnDiscrepancies) throws NdRMAException;

    NdRMAException[] getCompilationErrors();

    NdRMAException[] getCompilationWarnings();


    default Object getDeploymentConfiguration() throws NdRMAException {
        return null;
    }

    default void compileEntities(NdPromDefaultEntityContentExtractor arg0, boolean arg1) throws NdRMAException {
    }

    default NdRMAException[] getCompileErrors() {
        return null;
    }
}
