/*
 * Stand-in for the platform SDK type com.quarilix.test.rules.NdPromTestSuite, which is not available to this build.
 * A plain stand-in: the suite of a project's rule tests, named after the project. Its tests are read from
 * the project's files whose XML root element is "testSuite", one suite a file: each <test name=".." instance=".." node=".."
 * expected=".."/> checks that the node (element names joined with ".") of the rule instance file at the
 * location holds the expected value; it fails when the value differs and errs when there is no such node.
 * It holds only the members that this project calls.
 */
package com.quarilix.test.rules;

import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.test.NdAssertionFailedError;
import com.quarilix.test.framework.NdTestSuite;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class NdPromTestSuite extends NdTestSuite {

    public NdPromTestSuite(NdPromTestCaseContext context, NdPromProject project) throws NdRomException {
        super(project.getDisplayName());
        for (NdPromDirectory directory : project.getAllNonSystemDirectories()) {
            for (NdRomEntry entry : directory.getEntries()) {
                Element root = entry instanceof NdPromItem ? parse(((NdPromItem) entry).getContent()) : null;
                if (root == null || !"testSuite".equals(root.getTagName())) {
                    continue;
                }
                NdTestSuite file = new NdTestSuite(entry.getDisplayName());
                for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element && "test".equals(((Element) n).getTagName())) {
                        file.addTest(test(context, project, (Element) n));
                    }
                }
                addTest(file);
            }
        }
    }

    /** The test a <test name instance node expected/> element describes, on the instances of the project. */
    public static NdPromTestCase test(NdPromTestCaseContext context, final NdPromProject project, final Element test) {
        return new NdPromTestCase(test.getAttribute("name"), new NdPromTestContext(context, null)) {
            protected void runTest() throws Throwable {
                String instance = test.getAttribute("instance");
                NdPromEntry entry = project.lookupEntryByAbsoluteLocation(NdLocationFactory.createLocation(instance));
                Element node = entry instanceof NdPromItem ? parse(((NdPromItem) entry).getContent()) : null;
                for (String name : test.getAttribute("node").split("\\.")) {
                    Node child = node == null ? null : node.getFirstChild();
                    while (child != null && !(child instanceof Element && name.equals(((Element) child).getTagName()))) {
                        child = child.getNextSibling();
                    }
                    node = (Element) child;
                }
                if (node == null) {
                    throw new NdRomException("No node " + test.getAttribute("node") + " in " + instance);
                }
                String expected = test.getAttribute("expected");
                if (!expected.equals(node.getTextContent())) {
                    throw new NdAssertionFailedError(test.getAttribute("node") + " of " + instance + ": expected <"
                        + expected + "> but was <" + node.getTextContent() + ">");
                }
            }
        };
    }

    /** The root element of the text's XML, or null when it is not XML. */
    private static Element parse(String text) {
        if (text == null || !text.trim().startsWith("<")) {
            return null;
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)))
                .getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }
}
