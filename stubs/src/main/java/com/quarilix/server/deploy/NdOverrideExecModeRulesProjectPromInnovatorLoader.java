/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.NdOverrideExecModeRulesProjectPromInnovatorLoader, which is not available to this build.
 * A plain stand-in: the deployment platform's loader of a rules project. It keeps the configuration and project it is
 * given; it opens no repository itself, so a project must have been handed to it before its items are read.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromDefaultItemExtractor;
import com.quarilix.template.repository.deploy.NdPromItemExtractor;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.engines.rules.NdExecutionModeOptions;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.innovator.NdInnovatorRepositoryAccessorFactory;
public class NdOverrideExecModeRulesProjectPromInnovatorLoader {

    protected NdPromRulesProject rulesProject;

    protected NdPromItem[] deployableItems;

    protected NdRomExtractorConfig _extractorConfig;

    private final String id;

    private final String projectPath;

    private final NdInnovatorRepositoryAccessorFactory repositoryAccessorFactory;

    private NdPromItemExtractor promItemExtractor;

    private int connectionUsers;

    public NdOverrideExecModeRulesProjectPromInnovatorLoader(NdServiceConfig config, String localPath,
            NdInnovatorRepositoryAccessorFactory accessorFactory) {
        this(config, localPath, null, accessorFactory);
    }

    public NdOverrideExecModeRulesProjectPromInnovatorLoader(NdServiceConfig config, String localPath, String rtsDir,
            NdInnovatorRepositoryAccessorFactory accessorFactory) {
        this(config.getName(), localPath, rtsDir, accessorFactory);
    }

    public NdOverrideExecModeRulesProjectPromInnovatorLoader(NdDeploymentManagerConfig dmcfg, String name,
            NdInnovatorRepositoryAccessorFactory accessorFactory) {
        this(dmcfg, name, null, accessorFactory);
    }

    public NdOverrideExecModeRulesProjectPromInnovatorLoader(NdDeploymentManagerConfig dmcfg, String name, String rtsDir,
            NdInnovatorRepositoryAccessorFactory accessorFactory) {
        this(name, name, rtsDir, accessorFactory);
    }

    private NdOverrideExecModeRulesProjectPromInnovatorLoader(String id, String projectPath, String rtsDir,
            NdInnovatorRepositoryAccessorFactory accessorFactory) {
        this.id = id;
        this.projectPath = projectPath;
        this.repositoryAccessorFactory = accessorFactory;
    }

    /** No execution mode is overridden for a project in this stand-in. */
    public static NdExecutionModeOptions createOverrideExecutionModeOptionsIfNeeded(NdPromRulesProject project) {
        return null;
    }

    public String getId() {
        return id;
    }

    public String getProjectPath() {
        return projectPath;
    }

    public NdInnovatorRepositoryAccessorFactory getRepositoryAccessorFactory() {
        return repositoryAccessorFactory;
    }

    /** Reads the deployable items of the project handed to the loader (the stand-in opens no repository). */
    protected void _prepareGetRulesProject() {
        if (rulesProject == null)
            throw new IllegalStateException("No rules project is open for " + projectPath);
        try {
            if (promItemExtractor == null)
                promItemExtractor = _getItemExtractor(_getRomSchemaSupport());
            deployableItems = promItemExtractor.extract(rulesProject);
        } catch (NdRomException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Counts the users of the repository connection: 1 acquires it, -1 releases it. */
    protected synchronized void prepareRepositoryConnection(int delta) {
        connectionUsers = Math.max(0, connectionUsers + delta);
    }

    protected void _disposeProjectAndCloseConnection() {
        if (rulesProject != null)
            rulesProject.dispose();
        rulesProject = null;
        deployableItems = null;
        connectionUsers = 0;
    }

    protected NdRomSchemaSupport _getRomSchemaSupport() throws NdRomException {
        if (rulesProject == null)
            throw new NdRomException("No rules project is open for " + projectPath);
        return new NdRomSchemaSupport(rulesProject.getRomConnectionContext().getSchemaManager());
    }

    protected NdPromItemExtractor _getItemExtractor(NdRomSchemaSupport rms) throws NdRomException {
        return _getItemExtractorFromConfig(rms);
    }

    protected NdPromItemExtractor _getItemExtractorFromConfig(NdRomSchemaSupport rms) throws NdRomException {
        return new NdPromDefaultItemExtractor(rms);
    }

    protected void _setPromItemExtractor(NdPromItemExtractor extractor) {
        this.promItemExtractor = extractor;
    }
}
