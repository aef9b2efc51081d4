/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.tools.NdAdvisorProjectCompiler, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.deploy.tools;

import org.w3c.dom.Element;
import org.w3c.dom.Document;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.TransformerFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import java.util.Map;
import java.io.OutputStream;
import java.io.IOException;
import java.io.File;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.server.config.NdServerConfigWriter;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.base.NdServerException;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.codegen.NdStandardFileProvider;
public class NdAdvisorProjectCompiler {

    private final NdAdvisorProjectCompilerOptions options;

    private NdClassLoadingContext classLoadingContext;

    private NdRomExtractorConfig romExtractorConfig;

    public NdAdvisorProjectCompiler(NdAdvisorProjectCompilerOptions options) {
        this.options = options;
    }

    public void setClassLoadingContext(NdClassLoadingContext context) {
        this.classLoadingContext = context;
    }

    public void setRomExtractorConfig(NdRomExtractorConfig config) {
        this.romExtractorConfig = config;
    }

    public static String createOutputFileName(String baseName, String suffix, String extension) {
        return baseName + suffix + extension;
    }

    /**
     * Writes the deployment package: an XML record {@code <adb name=".."><source location="..">text</source>..</adb>}
     * of the rule sources the project resource holds.
     */
    public void compileAdvisorProject(String outputFileName, NdProjectResource resource, OutputStream out, int mode,
                                      boolean useSystemScript, boolean removeUnusedExternalClasses,
                                      boolean keepUnusedExplicitImports) throws NdCompilationException, IOException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("adb");
            root.setAttribute("name", resource.getName());
            root.setAttribute("file", new File(outputFileName).getName());
            for (Map.Entry<String, String> e : resource.getSources().entrySet()) {
                Element s = doc.createElement("source");
                s.setAttribute("location", e.getKey());
                s.setTextContent(e.getValue());
                root.appendChild(s);
            }
            doc.appendChild(root);
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        } catch (javax.xml.parsers.ParserConfigurationException | javax.xml.transform.TransformerException e) {
            throw new IOException(e);
        }
    }

    /** Records a server deployment: the server configuration, re-written under the output name beside it. */
    public void compileServerDeployment(String serverFile, String outputName, NdStandardFileProvider provider, int mode,
                                        boolean useSystemScript, boolean removeUnusedExternalClasses,
                                        boolean keepUnusedExplicitImports) throws NdServerException {
        File in = new File(serverFile);
        File folder = provider != null && provider.getLocation() != null ? new File(provider.getLocation()) : in.getAbsoluteFile().getParentFile();
        NdServerConfigWriter.getDefaultServerConfigWriter().save(new File(folder, outputName).getPath(),
            NdServerConfigLoader.getDefaultServerConfigLoader(classLoadingContext).load(serverFile));
    }

    /** Records a deployment manager deployment: the list of server files it deploys, in the provider's folder. */
    public void compileDeploymentManagerDeployment(String dmFileName, String[] serverFileNames, NdStandardFileProvider provider,
                                                   Object listener) throws NdServerException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("deployment");
            root.setAttribute("manager", dmFileName);
            for (String s : serverFileNames) {
                Element e = doc.createElement("server");
                e.setAttribute("file", s);
                root.appendChild(e);
            }
            doc.appendChild(root);
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc),
                new StreamResult(new File(provider.getLocation(), dmFileName + ".deployment")));
        } catch (Exception e) {
            throw new NdServerException(e);
        }
    }
}
