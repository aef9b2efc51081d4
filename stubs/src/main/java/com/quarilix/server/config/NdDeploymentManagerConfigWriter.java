/*
 * Stand-in for the platform SDK type com.quarilix.server.config.NdDeploymentManagerConfigWriter, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.config;

import org.w3c.dom.Element;
import org.w3c.dom.Document;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.TransformerFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory;
public class NdDeploymentManagerConfigWriter {

    public static NdDeploymentManagerConfigWriter getDefaultDeploymentManagerConfigWriter() {
        return new NdDeploymentManagerConfigWriter();
    }

    /** Writes {@code <deployment-manager><loader javaName=".."/>..</deployment-manager>}. */
    public void save(String path, NdDeploymentManagerConfig config) throws com.quarilix.server.base.NdServerException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("deployment-manager");
            for (NdRulesProjectInnovatorLoaderFactory f : config.getRulesProjectInnovatorLoaderFactory()) {
                Element e = doc.createElement("loader");
                e.setAttribute("javaName", String.valueOf(f.getJavaName()));
                root.appendChild(e);
            }
            doc.appendChild(root);
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(new File(path)));
        } catch (Exception e) {
            throw new com.quarilix.server.base.NdServerException(e);
        }
    }
}
