/*
 * Stand-in for the platform SDK type com.quarilix.test.config.NdTestSuiteConfig, which is not available to this build.
 * A plain stand-in: a test suite configuration, which is its own suite factory. It names its project:
 * <testSuiteConfig name=".." repositoryFolder="folder of a file repository" project="/project location">
 * and holds <test name=".." instance=".." node=".." expected=".."/> elements, run on that project's
 * instances as the project's own test suites are (see NdPromTestSuite).
 * It holds only the members that this project calls.
 */
package com.quarilix.test.config;

import com.quarilix.rma.NdRmaInternalProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.test.framework.NdTest;
import com.quarilix.test.framework.NdTestSuite;
import com.quarilix.test.rules.NdPromTestCaseContext;
import com.quarilix.test.rules.NdPromTestConfig;
import com.quarilix.test.rules.NdPromTestSuite;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NdTestSuiteConfig {

    private final Element config;

    NdTestSuiteConfig(Element config) {
        this.config = config;
    }

    public NdTestSuiteConfig getTestSuiteFactory() {
        return this;
    }

    /** The suite of the configuration's tests, on the project it names. */
    public NdTest createTestSuite(NdTestSuiteConfig config) throws Exception {
        Element root = config.config;
        NdPromProject project = ((NdRmaInternalProject) new NdRmaRepository(new File(root.getAttribute("repositoryFolder")), null)
            .openProject(root.getAttribute("project"))).getInternalPromProject();
        NdPromTestCaseContext context = new NdPromTestCaseContext(new NdPromTestConfig(0L), project);
        NdTestSuite suite = new NdTestSuite(root.getAttribute("name"));
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "test".equals(((Element) n).getTagName())) {
                suite.addTest(NdPromTestSuite.test(context, project, (Element) n));
            }
        }
        return suite;
    }
}
