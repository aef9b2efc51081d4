/*
 * Stand-in for the platform SDK type com.quarilix.util.xpath.NdXPathException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util.xpath;

public class NdXPathException extends Exception {
}
