/*
 * Stand-in for the platform SDK type com.quarilix.server.deploygen.dmp.NdDMPDeploymentDefinitionSupport, which is not available to this build.
 * Plain stand-in: the deployment definitions of a rules project are those recorded for it (see NdDeploymentEntityExtractor).
 */
package com.quarilix.server.deploygen.dmp;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.server.deploygen.NdDeploymentEntityExtractor;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.repository.NdPromRulesProject;

public class NdDMPDeploymentDefinitionSupport {
    public static class NdDMPDeploymentDefinitionInfo extends com.quarilix.template.repository.component.NdDeploymentDefinitionInfo {
        public NdDeploymentEntityExtractor deployExtractor;
        public NdRuleServiceDefinition[] rsds;
        public NdDeploymentDefinition[] dds;
        public NdSystemDefinition[] sds;
    }

    public static NdDMPDeploymentDefinitionInfo getSupportedDeploymentDefinitions(NdPromRulesProject project) throws com.quarilix.server.base.NdServerException {
        NdDMPDeploymentDefinitionInfo info = new NdDMPDeploymentDefinitionInfo();
        info.deployExtractor = new NdDeploymentEntityExtractor(project, true);
        info.rsds = info.deployExtractor.getAllRuleServiceDefintions();
        info.dds = info.deployExtractor.getAllDeploymentDefintions();
        info.sds = info.deployExtractor.getAllSystemDefintions();
        return info;
    }

    public static NdDMPDeploymentDefinitionInfo getSelectedDeploymentDefinitions(NdPromRulesProject project) throws com.quarilix.server.base.NdServerException {
        return getSupportedDeploymentDefinitions(project);
    }

    /** The locations of the first rule service, deployment and system definitions, as entry attributes. */
    public static NdRepositoryEntryAttribute[] createSelectedDeploymentDefinitionAttributes(NdRuleServiceDefinition[] rsds,
            NdDeploymentDefinition[] dds, NdSystemDefinition[] sds) {
        return new NdRepositoryEntryAttribute[] {
            new NdRepositoryEntryAttribute("selectedRuleServiceDefinition", rsds.length > 0 ? rsds[0].get("promItemLocation") : null),
            new NdRepositoryEntryAttribute("selectedDeploymentDefinition", dds.length > 0 ? dds[0].get("promItemLocation") : null),
            new NdRepositoryEntryAttribute("selectedSystemDefinition", sds.length > 0 ? sds[0].get("promItemLocation") : null),
        };
    }

    public static void clearCachedDeploymentEnvironment(NdProviderContext context) {
    }
}
