/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.NdStatelessServer, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.deploy;

import org.w3c.dom.NodeList;
import org.w3c.dom.Element;
import javax.xml.parsers.DocumentBuilderFactory;
import java.util.regex.Pattern;
import java.util.regex.Matcher;
import java.io.File;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServerException;
/**
 * Runs services from a server configuration: createServer loads the configuration text and builds,
 * by reflection, the class it names (or this one). invokeService takes the last service with the
 * given name and scans its deployment file's source elements. It answers the string literal
 * returned by a matching function. After shutdown, calls fail.
 */
public class NdStatelessServer {

    private final NdServerConfig config;

    private boolean running = true;

    public NdStatelessServer(NdServerConfig config) throws NdLocalServerException {
        this.config = config;
    }

    /** Builds the server the configuration names (its class attribute), from the configuration text. */
    public static NdStatelessServer createServer(StringBuffer configText, ClassLoader loader) throws NdLocalServerException {
        try {
            NdServerConfig config = NdServerConfigLoader.getDefaultServerConfigLoader(null).load(configText);
            String className = config.getServerClassName() != null ? config.getServerClassName() : NdStatelessServer.class.getName();
            Class<?> c = Class.forName(className, true, loader != null ? loader : NdStatelessServer.class.getClassLoader());
            return (NdStatelessServer) c.getConstructor(NdServerConfig.class).newInstance(config);
        } catch (NdServerException | ReflectiveOperationException e) {
            throw new NdLocalServerException(e);
        }
    }

    /**
     * Invokes a function of the deployment package the named service runs. This stand-in runs only functions whose
     * recorded body returns a string literal; it answers that literal.
     */
    public Object invokeService(String serviceName, String functionName, Object context, Object[] args)
        throws NdServerException, NdServiceException, NdServiceSessionException {
        if (!running) {
            throw new NdServiceSessionException("Server is shut down");
        }
        NdServiceConfig service = null;
        for (NdServiceConfig s : config.getServiceConfig()) {
            if (s.getName().equals(serviceName)) {
                service = s;
            }
        }
        if (service == null) {
            throw new NdServiceException("No service named " + serviceName);
        }
        NodeList sources;
        try {
            sources = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(service.getDeploymentFile())).getElementsByTagName("source");
        } catch (Exception e) {
            throw new NdServerException(e);
        }
        Pattern p = Pattern.compile("function\\s+" + Pattern.quote(functionName) + "\\s*\\([^)]*\\)[^{]*\\{\\s*return\\s+\"([^\"]*)\"\\s*;\\s*\\}");
        for (int i = 0; i < sources.getLength(); i++) {
            Matcher m = p.matcher(((Element) sources.item(i)).getTextContent());
            if (m.find()) {
                return m.group(1);
            }
        }
        throw new NdServiceException("Function " + functionName + " not found in service " + serviceName);
    }

    public void shutdown() throws NdServerException {
        running = false;
    }
}
