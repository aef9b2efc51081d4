/*
 * Stand-in for the client context factory of a service configuration (platform SDK, com.quarilix.server.config),
 * which is not available to this build. A plain stand-in: the entry point configurations of the service, as its server
 * configuration names them.
 */
package com.quarilix.server.config;

import java.util.ArrayList;
import java.util.List;

public class NdServiceClientContextFactory {

    private final List<NdServiceEntryPointConfig> entryPoints = new ArrayList<NdServiceEntryPointConfig>();

    public NdServiceEntryPointConfig[] getServiceEntryPointConfig() {
        return entryPoints.toArray(new NdServiceEntryPointConfig[0]);
    }

    public void addServiceEntryPointConfig(NdServiceEntryPointConfig entryPoint) {
        entryPoints.add(entryPoint);
    }
}
