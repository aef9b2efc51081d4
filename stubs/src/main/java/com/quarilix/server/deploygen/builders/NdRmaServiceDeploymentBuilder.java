/*
 * Stand-in for the platform SDK type com.quarilix.server.deploygen.builders.NdRmaServiceDeploymentBuilder, which is not available to this build.
 * Plain stand-in for the deployment platform: it generates no code. A deployment is recorded on disk as the
 * folder <deployDir>/<service> holding deployment.properties (rule service, entry points, environment, runtime
 * properties, classpath), plus <service>.xml and <service>.war (a zip of the same record), and, as the platform keeps
 * a deployment, the project's server configuration in its project cache, copies of the war in DMP-INF/deployments of
 * its home, root and data folders and the compiled project in its cache; undeploying deletes them.
 */
package com.quarilix.server.deploygen.builders;

import com.fico.dmp.component.descriptor.EndpointDescriptor;
import com.fico.dmp.component.descriptor.RESTEndpointDescriptor;
import com.fico.dmp.component.descriptor.WSEndpointDescriptor;
import com.quarilix.codegen.NdDiagnosticListener;
import com.quarilix.objects.java5.JavaTypeRegistry;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.util.progress.NdProgressMonitor;
import com.quarilix.web.NdHttpLoggingContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Records a deployment in files and generates no code. prepareDeployment or generateDeployment
 * must run first: it stores the definitions, the runtime properties (an empty set when null) and
 * the component type. buildDeployment or deployService then writes them, and throws IOException if
 * no rule service definition was stored. Each write clears and rebuilds the endpoint list, with
 * one REST and one WS descriptor per entry point, and getEndpointDescriptors returns a copy of it.
 * The undeploy methods all delete the same files by name, skipping the home, root and repository
 * locations when their setting is null.
 */
public class NdRmaServiceDeploymentBuilder {
    private static final String RECORD = "deployment.properties";

    private final List<String> classpath = new ArrayList<>();
    private final List<EndpointDescriptor> endpoints = new ArrayList<>();
    private NdRuleServiceDefinition rsd;
    private NdDeploymentDefinition dd;
    private NdSystemDefinition sd;
    private Properties runtimeProperties = new Properties();
    private String componentType;

    public NdRmaServiceDeploymentBuilder() {
    }

    public NdRmaServiceDeploymentBuilder(NdDiagnosticListener diagnostics, NdProgressMonitor progressMonitor, JavaTypeRegistry javaTypes) {
    }

    public static String getDeploymentName(String projectId) { return projectId; }
    public static String getBundleName(String projectId) { return projectId; }
    public static String getContextName(String projectId) { return projectId; }

    /** Endpoint ids are "<type>_<entry point>_<project guid>". */
    public static String getProjectGuidFromEndpointId(String endpointId) {
        if (endpointId == null) return null;
        int last = endpointId.lastIndexOf('_');
        return last < 0 ? endpointId : endpointId.substring(last + 1);
    }

    public void addClasspathJar(String jar) { classpath.add(jar); }
    public void addClasspathEntry(String entry) { classpath.add(entry); }

    public void prepareDeployment(NdPromRulesProject project, NdRuleServiceDefinition rsd, NdDeploymentDefinition dd,
            NdSystemDefinition sd, boolean invocationLogging, boolean payloadLogging, boolean ruleServiceLogging,
            Properties runtimeProperties, String componentType, String indexingKey, NdHttpLoggingContext loggingContext) {
        remember(rsd, dd, sd, runtimeProperties, componentType);
    }

    public void generateDeployment(NdPromRulesProject project, NdRuleServiceDefinition rsd, NdDeploymentDefinition dd,
            NdSystemDefinition sd, boolean invocationLogging, boolean payloadLogging, boolean ruleServiceLogging,
            Properties runtimeProperties, String componentType) {
        remember(rsd, dd, sd, runtimeProperties, componentType);
    }

    private void remember(NdRuleServiceDefinition rsd, NdDeploymentDefinition dd, NdSystemDefinition sd,
            Properties runtimeProperties, String componentType) {
        this.rsd = rsd;
        this.dd = dd;
        this.sd = sd;
        this.runtimeProperties = runtimeProperties == null ? new Properties() : runtimeProperties;
        this.componentType = componentType;
    }

    public File[] buildDeployment(String deployDir, String home, String serviceDir) throws IOException {
        return write(deployDir, serviceDir);
    }

    public File[] deployService(String deployDir, String rootDir, String serviceName) throws IOException {
        return write(deployDir, serviceName);
    }

    private File[] write(String deployDir, String name) throws IOException {
        if (rsd == null)
            throw new IOException("No deployment was prepared");
        File dir = getServiceDirectory(deployDir, name);
        dir.mkdirs();
        Properties record = new Properties();
        record.putAll(runtimeProperties);
        record.setProperty("service.name", name);
        record.setProperty("ruleService.name", String.valueOf(rsd.getRuleServiceName()));
        record.setProperty("deploymentEnvironment", String.valueOf(dd == null ? null : dd.getDeploymentEnvironment()));
        record.setProperty("targetDirectory", String.valueOf(sd == null ? null : sd.getTargetDirectory()));
        record.setProperty("componentType", String.valueOf(componentType));
        record.setProperty("classpath", String.join(File.pathSeparator, classpath));
        StringBuilder eps = new StringBuilder();
        endpoints.clear();
        for (NdDeployRulesServiceEntryPointConfig ep : rsd.getEntryPoints()) {
            if (eps.length() > 0) eps.append(',');
            eps.append(ep.getEntryPointId());
            record.setProperty("entryPoint." + ep.getEntryPointId() + ".srlName", String.valueOf(ep.getSrlInvocationFunctional().getSrlName()));
            record.setProperty("entryPoint." + ep.getEntryPointId() + ".returnType", String.valueOf(ep.getSrlInvocationFunctional().getSrlReturnType()));
            EndpointDescriptor rest = new RESTEndpointDescriptor();
            rest.setId(RESTEndpointDescriptor.TYPE + "_" + ep.getEntryPointId() + "_" + name);
            rest.setName(ep.getEntryPointId());
            rest.setUrl("/" + name + "/rest/" + ep.getEntryPointId());
            endpoints.add(rest);
            EndpointDescriptor ws = new WSEndpointDescriptor();
            ws.setId(WSEndpointDescriptor.TYPE + "_" + ep.getEntryPointId() + "_" + name);
            ws.setName(ep.getEntryPointId());
            ws.setUrl("/" + name + "/ws/" + ep.getEntryPointId());
            endpoints.add(ws);
        }
        record.setProperty("entryPoints", eps.toString());

        File recordFile = new File(dir, RECORD);
        try (OutputStream out = new FileOutputStream(recordFile)) {
            record.store(out, "deployment record");
        }
        File xml = new File(deployDir, name + ".xml");
        try (Writer w = Files.newBufferedWriter(xml.toPath(), StandardCharsets.UTF_8)) {
            w.write("<deployment name=\"" + escape(name) + "\" ruleService=\"" + escape(rsd.getRuleServiceName()) + "\">\n");
            for (NdDeployRulesServiceEntryPointConfig ep : rsd.getEntryPoints())
                w.write("  <entryPoint id=\"" + escape(ep.getEntryPointId()) + "\"/>\n");
            w.write("</deployment>\n");
        }
        writeServerConfig(name);
        File war = new File(deployDir, name + ".war");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(war))) {
            zip.putNextEntry(new ZipEntry("WEB-INF/" + RECORD));
            zip.write(Files.readAllBytes(recordFile.toPath()));
            zip.closeEntry();
        }
        // As the platform keeps a deployment: a copy of the war in the DMP-INF/deployments of its home, root and data
        // folders, and the project compiled into its cache and its projects folder (advisor-project-<name>.adb: the
        // deployment record).
        for (File saved : platformFiles(name)) {
            if (saved != null) {
                saved.getParentFile().mkdirs();
                Files.copy(saved.getName().endsWith(".war") ? war.toPath() : recordFile.toPath(), saved.toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return new File[] { war, xml };
    }

    /**
     * As the platform caches a deployed project: its server configuration, the service and its entry points, in
     * DMP-INF/projectCache/<name>/server-config.json of the platform's repository folder (setting DMP_REPO_DIR).
     */
    private void writeServerConfig(String name) throws IOException {
        File dir = projectCache(name);
        if (dir == null)
            return;
        dir.mkdirs();
        StringBuilder xml = new StringBuilder("<server>\n  <service name=\"" + escape(rsd.getRuleServiceName())
            + "\" deployment=\"" + escape(name) + ".war\">\n");
        for (NdDeployRulesServiceEntryPointConfig ep : rsd.getEntryPoints())
            xml.append("    <entryPoint id=\"").append(escape(ep.getEntryPointId())).append("\" srlName=\"")
                .append(escape(ep.getSrlInvocationFunctional().getSrlName())).append("\" returnType=\"")
                .append(escape(ep.getSrlInvocationFunctional().getSrlReturnType())).append("\" argumentTypes=\"")
                .append(escape(String.join(",", ep.getSrlInvocationFunctional().getSrlArgumentType()))).append("\"/>\n");
        xml.append("  </service>\n</server>\n");
        Files.write(new File(dir, "server-config.json").toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static File[] platformFiles(String name) {
        String home = com.quarilix.server.deploy.dmp.NdDMPUtil.getDmpHome();
        String root = com.quarilix.server.deploy.dmp.NdDMPUtil.getDmpRootDir();
        return new File[] { home == null ? null : new File(home, "DMP-INF/deployments/" + name + ".war"),
            root == null ? null : new File(root, "DMP-INF/deployments/" + name + ".war"),
            new File(com.quarilix.server.deploy.dmp.NdDMPUtil.getDataDirectory(), "DMP-INF/deployments/" + name + ".war"),
            new File(com.quarilix.server.deploy.dmp.NdDMPUtil.getCacheDirectory(), name + "/advisor-project-" + name + ".adb"),
            new File(com.quarilix.server.deploy.dmp.NdDMPUtil.getProjectsDir(), name + "/advisor-project-" + name + ".adb") };
    }

    private static File projectCache(String name) {
        String repoDir = com.quarilix.server.deploy.dmp.NdDMPUtil.getDmpRepoDir();
        return repoDir == null ? null : new File(repoDir, "DMP-INF/projectCache/" + name);
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    public List<EndpointDescriptor> getEndpointDescriptors() { return new ArrayList<>(endpoints); }
    public List<EndpointDescriptor> getEndpoints() { return getEndpointDescriptors(); }

    public File getServiceDirectory(String deployDir, String name) { return new File(deployDir, name); }
    public File getDeploymentDirectory(String deployDir, String name) { return new File(deployDir, name); }

    public void undeployService(String deployDir, String name) throws IOException { delete(deployDir, name); }
    public void undeployProject(String deployDir, String projectGuid) throws IOException { delete(deployDir, projectGuid); }
    public void undeployFromDMP(String deployDir, String name, NdRmaProject project) throws IOException { delete(deployDir, name); }
    public void undeployDmpProject(String deployDir, String projectGuid, NdRmaProject project) throws IOException { delete(deployDir, projectGuid); }

    private void delete(String deployDir, String name) throws IOException {
        Files.deleteIfExists(new File(deployDir, name + ".war").toPath());
        Files.deleteIfExists(new File(deployDir, name + ".xml").toPath());
        for (File saved : platformFiles(name))
            if (saved != null)
                Files.deleteIfExists(saved.toPath());
        for (File dir : new File[] { new File(deployDir, name), projectCache(name), new File(com.quarilix.server.deploy.dmp.NdDMPUtil.getCacheDirectory(), name) }) {
            if (dir != null && dir.exists()) {
                try (Stream<java.nio.file.Path> walk = Files.walk(dir.toPath())) {
                    walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        }
    }
}
