/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.dmp.NdAbstractDMPComponent, which is not available
 * to this build. A working replacement: the JAX-RS application a platform component's REST API extends.
 */
package com.quarilix.server.deploy.dmp;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

public abstract class NdAbstractDMPComponent extends Application {

    @Override
    public Set<Class<?>> getClasses() {
        return new HashSet<Class<?>>();
    }
}
