/*
 * Stand-in for the platform SDK type com.quarilix.util.xml.NdXMLDOMSerializer, which is not available to this build.
 * It holds only the members that this project calls. Working replacement: writes a DOM document to a Writer with the
 * JDK's identity Transformer.
 */
package com.quarilix.util.xml;

import java.io.IOException;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Serializes a DOM document to the given writer with the JDK's identity Transformer, set from the
 * constructor's encoding, indent and declaration flags; a TransformerException is rethrown as an
 * IOException.
 */
public class NdXMLDOMSerializer {

    private final Writer writer;
    private final String encoding;
    private final boolean indent;
    private final boolean suppressXMLDecl;
    private final boolean standalone;

    public NdXMLDOMSerializer(Writer writer) {
        this(writer, "UTF-8");
    }

    public NdXMLDOMSerializer(Writer writer, String encoding) {
        this(writer, encoding, false, false, false);
    }

    public NdXMLDOMSerializer(Writer writer, String encoding, boolean indent, boolean suppressXMLDecl, boolean standalone) {
        this.writer = writer;
        this.encoding = encoding;
        this.indent = indent;
        this.suppressXMLDecl = suppressXMLDecl;
        this.standalone = standalone;
    }

    public void writeDocument(Document document) throws IOException {
        writeDocumentNode(document);
    }

    public void writeDocumentNode(Document document) throws IOException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, encoding);
            t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, suppressXMLDecl ? "yes" : "no");
            if (standalone) {
                t.setOutputProperty(OutputKeys.STANDALONE, "yes");
            }
            t.transform(new DOMSource(document), new StreamResult(writer));
        } catch (TransformerException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public void flush() throws IOException {
        writer.flush();
    }
}
