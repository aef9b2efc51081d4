/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig, which is not available to this build.
 * Plain stand-in: an entry point id with its SRL function signature.
 */
package com.quarilix.server.deploy.rules;

public class NdDeployRulesServiceEntryPointConfig extends com.quarilix.server.config.NdServiceEntryPointConfig {
    private String entryPointId;
    private NdSrlInvocationFunctional srlInvocationFunctional = new NdSrlInvocationFunctional();

    public String getEntryPointId() { return entryPointId; }
    public void setEntryPointId(String id) { this.entryPointId = id; }
    public NdSrlInvocationFunctional getSrlInvocationFunctional() { return srlInvocationFunctional; }

    public NdDeployRulesServiceEntryPointConfig() {
    }

    public NdDeployRulesServiceEntryPointConfig(String entryPointId) {
        this.entryPointId = entryPointId;
    }

    public void setSrlInvocationFunctional(NdSrlInvocationFunctional functional) {
        this.srlInvocationFunctional = functional;
    }

    public void setSrlArgumentsObjectFactory(Object factory) {
    }

    public void setSrlMappingArgumentsObjectFactory(Object factory) {
    }

    public void setSrlMappingClass(Class<?> mappingClass) {
    }

    public void setSrlResultExtractorFunctional(Object functional) {
    }
}
