/*
 * Stand-in for the platform SDK type com.quarilix.util.xpath.NdXPathExpressionBuilder, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util.xpath;

public class NdXPathExpressionBuilder {
}
