/*
 * Stand-in for the platform SDK type com.quarilix.test.config.NdTestSuiteConfigLoader, which is not available to this build.
 * A plain stand-in: loads a test suite configuration from its XML (see NdTestSuiteConfig); text that is not
 * such a configuration is refused.
 * It holds only the members that this project calls.
 */
package com.quarilix.test.config;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class NdTestSuiteConfigLoader {

    private static final NdTestSuiteConfigLoader loader = new NdTestSuiteConfigLoader();

    public static NdTestSuiteConfigLoader getTestSuiteConfigLoader() {
        return loader;
    }

    public Object load(StringBuffer xmlConfig) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xmlConfig.toString()))).getDocumentElement();
        if (!"testSuiteConfig".equals(root.getTagName())) {
            throw new Exception("Not a test suite configuration: its root element is " + root.getTagName());
        }
        return new NdTestSuiteConfig(root);
    }
}
