/*
 * Stand-in for the platform SDK type com.quarilix.server.config.NdServerConfigWriter, which is not available to this build.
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
import com.quarilix.server.rules.NdRulesServiceAgentFactoryFactory;
public class NdServerConfigWriter {

    public static NdServerConfigWriter getDefaultServerConfigWriter() {
        return new NdServerConfigWriter();
    }

    /** Writes the configuration in the form {@link NdServerConfigLoader} reads. */
    public void save(String path, NdServerConfig config) throws com.quarilix.server.base.NdServerException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("server");
            if (config.getServerClassName() != null) {
                root.setAttribute("class", config.getServerClassName());
            }
            for (NdServiceConfig s : config.getServiceConfig()) {
                Element e = doc.createElement("service");
                e.setAttribute("name", s.getName());
                e.setAttribute("deployment", s.getDeploymentFile());
                if (s.getServiceAgentFactoryFactory() instanceof NdRulesServiceAgentFactoryFactory) {
                    e.setAttribute("loader", ((NdRulesServiceAgentFactoryFactory) s.getServiceAgentFactoryFactory())
                        .getRulesProjectInnovatorLoaderFactory().getJavaName());
                }
                root.appendChild(e);
            }
            doc.appendChild(root);
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(new File(path)));
        } catch (Exception e) {
            throw new com.quarilix.server.base.NdServerException(e);
        }
    }
}
