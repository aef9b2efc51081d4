/*
 * Stand-in for the platform SDK type com.quarilix.util.xml.NdXMLParserFactory, which is not available to this build.
 * It holds only the members that this project calls. Working replacement over the JDK's DOM parser (JAXP).
 */
package com.quarilix.util.xml;

import com.quarilix.util.NdWrappedRuntimeException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class NdXMLParserFactory {

    private static DocumentBuilder newBuilder() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /** Parses the source into a DOM document; a parse or read failure is thrown as a runtime exception. */
    public static Document getDOMDocument(InputSource source) {
        try {
            return newBuilder().parse(source);
        } catch (Exception e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /** A new, empty DOM document. */
    public static Document getNewInstanceDOMDocument() {
        return newBuilder().newDocument();
    }
}
