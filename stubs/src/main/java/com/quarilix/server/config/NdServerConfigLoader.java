/*
 * Stand-in for the platform SDK type com.quarilix.server.config.NdServerConfigLoader, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.config;

import org.xml.sax.InputSource;
import org.w3c.dom.NodeList;
import org.w3c.dom.Element;
import org.w3c.dom.Document;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.StringReader;
import java.io.File;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.server.rules.NdRulesServiceAgentFactoryFactory;
import com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory;
public class NdServerConfigLoader {

    private final NdClassLoadingContext classLoadingContext;

    private NdServerConfigLoader(NdClassLoadingContext classLoadingContext) {
        this.classLoadingContext = classLoadingContext;
    }

    public static NdServerConfigLoader getDefaultServerConfigLoader(NdClassLoadingContext classLoadingContext) {
        return new NdServerConfigLoader(classLoadingContext);
    }

    /**
     * Loads a server configuration file: {@code <server class=".."><service name=".." deployment=".." loader="..">
     * <entryPoint id=".." srlName=".." returnType=".." argumentTypes="a,b"/></service></server>}.
     */
    public NdServerConfig load(String path) throws com.quarilix.server.base.NdServerException {
        try {
            return read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)));
        } catch (Exception e) {
            throw new com.quarilix.server.base.NdServerException(e);
        }
    }

    /** Reads a server configuration from its text. */
    public NdServerConfig load(StringBuffer text) throws com.quarilix.server.base.NdServerException {
        try {
            return read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text.toString()))));
        } catch (Exception e) {
            throw new com.quarilix.server.base.NdServerException(e);
        }
    }

    private static NdServerConfig read(Document doc) {
        NdServerConfig config = new com.quarilix.server.deploy.rules.NdDeployRulesServerConfig();
        Element root = doc.getDocumentElement();
        if (root.hasAttribute("class")) {
            config.setServerClassName(root.getAttribute("class"));
        }
        NodeList services = root.getElementsByTagName("service");
        for (int i = 0; i < services.getLength(); i++) {
            Element s = (Element) services.item(i);
            NdServiceAgentFactoryFactory factory = s.hasAttribute("loader")
                ? new NdRulesServiceAgentFactoryFactory(new NdRulesProjectInnovatorLoaderFactory(s.getAttribute("loader")))
                : new NdServiceAgentFactoryFactory();
            NdServiceConfig service = new NdServiceConfig(s.getAttribute("name"), s.getAttribute("deployment"), factory);
            NodeList entryPoints = s.getElementsByTagName("entryPoint");
            for (int j = 0; j < entryPoints.getLength(); j++) {
                Element e = (Element) entryPoints.item(j);
                com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig ep =
                    new com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig(e.getAttribute("id"));
                ep.getSrlInvocationFunctional().setSrlName(e.getAttribute("srlName"));
                ep.getSrlInvocationFunctional().setSrlReturnType(e.getAttribute("returnType"));
                String types = e.getAttribute("argumentTypes");
                ep.getSrlInvocationFunctional().setSrlArgumentType(types.isEmpty() ? new String[0] : types.split(","));
                service.getServiceClientContextFactory().addServiceEntryPointConfig(ep);
            }
            config.addServiceConfig(service);
        }
        return config;
    }
}
