/*
 * Stand-in for the platform SDK type com.quarilix.util.xml.NdXMLParserFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util.xml;

public class NdXMLParserFactory {
}
