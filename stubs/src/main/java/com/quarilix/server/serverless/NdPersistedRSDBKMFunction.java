/*
 * Stand-in for the platform SDK type com.quarilix.server.serverless.NdPersistedRSDBKMFunction, which is not available to this build.
 * Plain stand-in: the functions persisted for a project are the files <folder>/<project>/...; deleting removes that folder.
 */
package com.quarilix.server.serverless;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

public class NdPersistedRSDBKMFunction {
    private final String folder;

    public NdPersistedRSDBKMFunction(String folder) { this.folder = folder; }

    public void deleteFunctionsByProject(String project) throws IOException {
        File dir = new File(folder, project);
        if (!dir.exists()) return;
        try (Stream<java.nio.file.Path> walk = Files.walk(dir.toPath())) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /** The functions persisted for the project: each <id>.function.json file of its folder. */
    public java.util.List<com.fico.dmp.functions.descriptor.FunctionDescriptor> listFunctionsByProject(String project)
        throws IOException {
        java.util.List<com.fico.dmp.functions.descriptor.FunctionDescriptor> result =
            new java.util.ArrayList<com.fico.dmp.functions.descriptor.FunctionDescriptor>();
        File[] files = new File(folder, project).listFiles((d, n) -> n.endsWith(".function.json"));
        if (files != null) {
            java.util.Arrays.sort(files);
            com.fasterxml.jackson.databind.ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper();
            for (File f : files) {
                result.add(mapper.readValue(f, com.fico.dmp.functions.descriptor.FunctionDescriptor.class));
            }
        }
        return result;
    }

    /** The functions persisted for every project (each sub-folder). */
    public java.util.List<com.fico.dmp.functions.descriptor.FunctionDescriptor> listFunctions() throws IOException {
        java.util.List<com.fico.dmp.functions.descriptor.FunctionDescriptor> result =
            new java.util.ArrayList<com.fico.dmp.functions.descriptor.FunctionDescriptor>();
        File[] projects = new File(folder).listFiles(File::isDirectory);
        if (projects != null) {
            java.util.Arrays.sort(projects);
            for (File p : projects) {
                result.addAll(listFunctionsByProject(p.getName()));
            }
        }
        return result;
    }

    /** The interface persisted with the function: <id>.interface.json in its project's folder; null if none. */
    public com.fico.dmp.functions.descriptor.FunctionInterfaceDescriptor getFunctionInterface(String functionId)
        throws IOException {
        File[] projects = new File(folder).listFiles(File::isDirectory);
        if (projects != null) {
            for (File p : projects) {
                File f = new File(p, functionId + ".interface.json");
                if (f.isFile()) {
                    return new com.fasterxml.jackson.databind.ObjectMapper().readValue(f,
                        com.fico.dmp.functions.descriptor.FunctionInterfaceDescriptor.class);
                }
            }
        }
        return null;
    }
}
