/*
 * Stand-in for the platform SDK type com.quarilix.test.rules.NdPromTestSuite, which is not available to this build.
 * A plain stand-in: the suite of a project's rule tests, named after the project. Rule tests are\n * functions of the rule object model, which projects here do not have, so the suite holds none.\n * It holds only the members that this project calls.
 */
package com.quarilix.test.rules;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.test.framework.NdTestSuite;

public class NdPromTestSuite extends NdTestSuite {

    public NdPromTestSuite(NdPromTestCaseContext context, NdPromProject project) throws NdRomException {
        super(project.getDisplayName());
    }
}
