/*
 * Stand-in for the platform SDK type com.quarilix.server.serverless.NdRSDBKMFunctionGenerator, which is not
 * available to this build. A plain stand-in for the function generator of a rule service: each entry point of the
 * rule service becomes a persisted function of the project, written to the functions folder as
 * <folder>/<project id>/<entry point id>.function.json (its id and name) and <entry point id>.interface.json
 * (the project and the ADB files it runs with). No code is generated.
 */
package com.quarilix.server.serverless;

import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.template.repository.NdPromRulesProject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

public class NdRSDBKMFunctionGenerator {

    private final String functionsFolder;
    private boolean serverlessExecutionSupported;
    private String adbFilePath;
    private String adbServerFilePath;

    public NdRSDBKMFunctionGenerator(NdPromRulesProject rulesProject, File[] bkmJars, File[] projectJars,
        String restPath, String functionsFolder, boolean overwrite) {
        this.functionsFolder = functionsFolder;
    }

    public void setIsServerlessExecutionSupported(boolean serverlessExecutionSupported) {
        this.serverlessExecutionSupported = serverlessExecutionSupported;
    }

    public void setAdbFilesPathInfo(String adbFilePath, String adbServerFilePath) {
        this.adbFilePath = adbFilePath;
        this.adbServerFilePath = adbServerFilePath;
    }

    /** A descriptor is current when it was written (a timestamp of 0 means it is missing). */
    public static boolean isFunctionDescriptorCurrent(NdPromRulesProject rulesProject, long timestamp) {
        return timestamp > 0;
    }

    public void generateFunctions(NdRuleServiceDefinition rsd, File[] xsdFiles, boolean overwrite, String projectId,
        String projectName) throws IOException {
        generateFunctionsMetaData(rsd, rsd.getEntryPoints(), xsdFiles, projectId, projectName);
    }

    public void generateFunctionsMetaData(NdRuleServiceDefinition rsd, NdDeployRulesServiceEntryPointConfig[] entryPoints,
        File[] xsdFiles, String projectId, String projectName) throws IOException {
        for (NdDeployRulesServiceEntryPointConfig entryPoint : entryPoints) {
            generateFunctionArtifact(rsd, entryPoint, xsdFiles, projectId, projectName);
        }
    }

    public void generateFunctionArtifact(NdRuleServiceDefinition rsd, NdDeployRulesServiceEntryPointConfig entryPoint,
        File[] xsdFiles, String projectId, String projectName) throws IOException {
        if (entryPoint == null) {
            return;
        }
        File dir = new File(functionsFolder, projectId);
        Files.createDirectories(dir.toPath());
        String id = entryPoint.getEntryPointId();
        write(new File(dir, id + ".function.json"), new JSONObject().put("id", id).put("name", id));
        write(new File(dir, id + ".interface.json"), new JSONObject().put("id", id).put("projectId", projectId)
            .put("projectName", projectName).put("ruleService", String.valueOf(rsd.getName()))
            .put("adbFile", String.valueOf(adbFilePath)).put("adbServerFile", String.valueOf(adbServerFilePath))
            .put("serverless", serverlessExecutionSupported));
    }

    private static void write(File file, JSONObject json) throws IOException {
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
