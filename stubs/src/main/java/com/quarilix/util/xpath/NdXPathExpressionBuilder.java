/*
 * Stand-in for the platform SDK type com.quarilix.util.xpath.NdXPathExpressionBuilder, which is not available to this
 * build. It holds only the members that this project calls. Working replacement: compiles with the JDK's XPath.
 */
package com.quarilix.util.xpath;

import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

public class NdXPathExpressionBuilder {

    private final XPathFactory factory = XPathFactory.newInstance();

    public NdXPathExpression compile(String path) throws NdXPathException {
        try {
            // XPath objects are not thread-safe: one per compiled expression.
            return new NdXPathExpression(factory.newXPath().compile(path));
        } catch (XPathExpressionException e) {
            throw new NdXPathException("Invalid XPath expression: " + path, e);
        }
    }
}
