/*
 * Stand-in for the platform SDK type com.quarilix.test.rules.NdPromTestCaseContext, which is not available to this build.
 * A plain stand-in: what the rule tests of a project share; it can be invalidated.\n * It holds only the members that this project calls.
 */
package com.quarilix.test.rules;

import com.quarilix.server.base.NdServerException;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;

public class NdPromTestCaseContext {

    private final NdPromTestConfig config;
    private final NdPromProject project;
    private boolean invalidated;

    public NdPromTestCaseContext(NdPromTestConfig config, NdPromProject project) throws NdRomException {
        this.config = config;
        this.project = project;
    }

    public boolean isInvalidate() {
        return invalidated;
    }

    public void invalidate() throws NdServerException {
        invalidated = true;
    }
}
