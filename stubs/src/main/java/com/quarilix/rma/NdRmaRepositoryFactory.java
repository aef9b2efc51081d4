/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaRepositoryFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaRepositoryFactory {

    /** The repository of a rule repository connection: the folder of its workspace's connection. */
    public static NdRmaRepository connectToRepository(com.quarilix.template.repository.NdRomConnectionContext context) throws NdRMAException {
        try {
            com.quarilix.repository.base.NdRepositoryConnection connection = context.getWorkspace().getRepositoryConnection();
            return new NdRmaRepository2(com.quarilix.template.repository.admin.NdRomAdmin.folderOf(connection), connection);
        } catch (com.quarilix.template.repository.NdRomException e) {
            throw new NdRMAException(e);
        }
    }
}
