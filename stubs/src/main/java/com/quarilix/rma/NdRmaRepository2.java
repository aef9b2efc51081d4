/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaRepository2, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaRepository2 extends NdRmaRepository {

    public NdRmaRepository2(java.io.File rootFolder, com.quarilix.repository.base.NdRepositoryConnection repositoryConnection) {
        super(rootFolder, repositoryConnection);
    }
    private com.quarilix.template.repository.NdRomConnectionContext templateRepository;

    public com.quarilix.template.repository.NdRomConnectionContext getTemplateRepository() {
        return templateRepository;
    }

    /** Re-reads the repository; the folders are read on each call, so nothing is cached. */
    public void refresh() {
    }

    /** The location of the workspace: the repository root. */
    public com.quarilix.repository.naming.NdLocation getWorkspaceLocation() {
        return com.quarilix.repository.naming.NdLocationFactory.createLocation("/");
    }

    /** The workspace at a location: named after the repository folder. */
    public com.quarilix.repository.base.NdWorkspace getWorkspace(com.quarilix.repository.naming.NdLocation location) {
        com.quarilix.repository.base.NdWorkspace workspace = new com.quarilix.repository.base.NdWorkspace();
        workspace.setName(getRootFolder().getName());
        return workspace;
    }

    private com.quarilix.repository.naming.NdLocation projectLocation;
    private com.quarilix.util.NdClassLoadingContext globalClassLoadingContext;

    /** The configured default project location. */
    public void setProjectLocation(com.quarilix.repository.naming.NdLocation projectLocation) {
        this.projectLocation = projectLocation;
    }

    public void setGlobalClassLoadingContext(com.quarilix.util.NdClassLoadingContext context) {
        this.globalClassLoadingContext = context;
    }

    /** The connection context of this repository (see NdRmaRepository.getRomConnectionContext). */
    public com.quarilix.template.repository.NdRomConnectionContext getConnectionContext() {
        return getRomConnectionContext();
    }

    /** A repository over a connection context: its root folder is named by the context's workspace. */
    public NdRmaRepository2(com.quarilix.template.repository.NdRomConnectionContext context) {
        this(new java.io.File(workspaceName(context)), null);
    }

    private static String workspaceName(com.quarilix.template.repository.NdRomConnectionContext context) {
        try {
            return context.getWorkspace().getName();
        } catch (com.quarilix.repository.base.NdRepositoryException e) {
            throw new com.quarilix.util.NdWrappedRuntimeException(e);
        }
    }

    public static String getRepositoryName(java.util.Hashtable parameters, com.quarilix.repository.base.NdWorkspaceConnection connection) {
        return connection.getRepositoryName();
    }

    private final com.quarilix.repository.config.NdRepositoryConfig repositoryConfig = new com.quarilix.repository.config.NdRepositoryConfig();

    /** The repository's configuration (no version manager unless one is set on it). */
    public com.quarilix.repository.config.NdRepositoryConfig getRepositoryConfig() {
        return repositoryConfig;
    }

    /** The root folder of the repository's rule object model. */
    public com.quarilix.template.repository.NdRomDirectory getRootDirectory() {
        return getRomConnectionContext().getRoot();
    }

    /** The rule object model root of the repository (see getRootDirectory). */
    public com.quarilix.template.repository.NdRomDirectory getRomRepository() {
        return getRootDirectory();
    }

    /** The rule repository project at the location, or null when there is none. */
    public com.quarilix.template.repository.NdPromProject getPromProject(com.quarilix.repository.naming.NdLocation location) throws NdRMAException {
        NdRmaProject project = openProject(location);
        return project instanceof NdRmaPromProjectConnection ? ((NdRmaPromProjectConnection) project).getPromProject() : null;
    }

    private final com.quarilix.template.repository.query.NdRomDefaultQueryManager queryManager = new com.quarilix.template.repository.query.NdRomDefaultQueryManager();

    /** The manager of the queries run over this repository's projects. */
    public com.quarilix.template.repository.query.NdRomQueryManager getQueryManager() {
        return queryManager;
    }
}
