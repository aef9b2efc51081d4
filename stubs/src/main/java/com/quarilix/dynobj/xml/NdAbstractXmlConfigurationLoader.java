/*
 * Stand-in for the platform SDK type com.quarilix.dynobj.xml.NdAbstractXmlConfigurationLoader, which is not
 * available to this build. It holds only the members that this project calls. Working replacement: parses the XML
 * (JDK DOM) and builds the item of its root element (see NdDynObjConfigLoader).
 */
package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdDynObjConfigException;
import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.util.NdClassLoadingContext;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public abstract class NdAbstractXmlConfigurationLoader extends NdDynObjConfigLoader {

    protected NdAbstractXmlConfigurationLoader() {
        super();
    }

    /** A loader that loads classes as the given loader does. */
    protected NdAbstractXmlConfigurationLoader(NdDynObjConfigLoader parent) {
        super(parent != null ? parent.getClassLoadingContext() : null);
    }

    protected NdAbstractXmlConfigurationLoader(NdClassLoadingContext classLoadingContext) {
        super(classLoadingContext);
    }

    /** Loads from a URL, or from a file when the location has no URL scheme. */
    protected Object loadInternal(String location) throws NdDynObjConfigException {
        String systemId;
        try {
            systemId = location.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? new URL(location).toString()
                : new File(location).toURI().toString();
        } catch (java.net.MalformedURLException e) {
            throw new NdDynObjConfigException("Invalid configuration location: " + location, e);
        }
        return load(new InputSource(systemId));
    }

    protected Object loadInternal(StringBuffer data) throws NdDynObjConfigException {
        return load(new InputSource(new StringReader(data.toString())));
    }

    protected Object loadInternal(Reader data) throws NdDynObjConfigException {
        return load(new InputSource(data));
    }

    protected Object loadInternal(InputStream data) throws NdDynObjConfigException {
        return load(new InputSource(data));
    }

    private Object load(InputSource source) throws NdDynObjConfigException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(source);
        } catch (Exception e) {
            throw new NdDynObjConfigException("Cannot read configuration: " + e.getMessage(), e);
        }
        return createItem(new NdDynObjObject(doc.getDocumentElement()));
    }
}
