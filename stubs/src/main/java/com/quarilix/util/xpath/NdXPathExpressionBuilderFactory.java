/*
 * Stand-in for the platform SDK type com.quarilix.util.xpath.NdXPathExpressionBuilderFactory, which is not available
 * to this build. It holds only the members that this project calls. Working replacement over the JDK's javax.xml.xpath.
 */
package com.quarilix.util.xpath;

public class NdXPathExpressionBuilderFactory {

    public static NdXPathExpressionBuilder createBuilder() {
        return new NdXPathExpressionBuilder();
    }
}
