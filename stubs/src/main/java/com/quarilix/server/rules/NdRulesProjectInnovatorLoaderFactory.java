/*
 * Stand-in for the platform SDK type com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.rules;

import com.quarilix.server.innovator.NdInnovatorRepositoryAccessorFactory;
public class NdRulesProjectInnovatorLoaderFactory {

    private String javaName;

    private final NdInnovatorRepositoryAccessorFactory innovatorRepositoryAccessorFactory = new NdInnovatorRepositoryAccessorFactory();

    public NdRulesProjectInnovatorLoaderFactory(String javaName) {
        this.javaName = javaName;
    }

    public String getJavaName() {
        return javaName;
    }

    public void setJavaName(String javaName) {
        this.javaName = javaName;
    }

    public NdInnovatorRepositoryAccessorFactory getInnovatorRepositoryAccessorFactory() {
        return innovatorRepositoryAccessorFactory;
    }
}
