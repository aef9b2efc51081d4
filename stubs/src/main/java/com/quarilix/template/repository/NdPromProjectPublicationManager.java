/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdPromProjectPublicationManager, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository;

public class NdPromProjectPublicationManager {

    /** Publishes the released project to a new target by running the copier. */
    public void publishProject(NdPromProjectReleaseManagerContext context, NdPromPublishedTargetContext target, NdPromProjectCopier copier) throws NdRomException {
        copier.copyProject();
    }

    public void updateProject(NdPromProjectReleaseManagerContext context, NdPromPublishedTargetContext target, NdPromProjectCopier copier) throws NdRomException {
        copier.copyProject();
    }

    public void replaceProject(NdPromProjectReleaseManagerContext context, NdPromPublishedTargetContext target, NdPromProjectCopier copier) throws NdRomException {
        copier.copyProject();
    }
}
