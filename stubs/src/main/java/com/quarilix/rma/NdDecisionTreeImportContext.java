/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdDecisionTreeImportContext, which is not available to this build.
 * Plain stand-in: reading the uploaded decision tree (FSML) files checks that each is XML; importing the model
 * writes the files that are into the import folder of the project they were read for.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class NdDecisionTreeImportContext extends NdFileImportContext implements NdFSMLImportContext {

    private com.quarilix.template.repository.NdPromProject promProject;

    public NdDecisionTreeImportContext(int contextId, String[] fileNames, InputStream[] streams) {
        super(contextId, fileNames, streams);
    }

    /** {"importStatus":{"files":[{"fileName", "status" (OK or FAIL), "message"}..]}, "importContextId":n} */
    public String importTrees(com.quarilix.template.repository.NdPromProject project) {
        promProject = project;
        JSONArray files = new JSONArray();
        for (int i = 0; i < getFileNames().length; i++) {
            JSONObject file = new JSONObject().put("fileName", getFileNames()[i]);
            try {
                javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new org.xml.sax.InputSource(new java.io.StringReader(String.valueOf(getFileText(i)))));
                file.put("status", "OK");
            } catch (Exception e) {
                file.put("status", "FAIL").put("message", e.getMessage());
                getErrors().add(getFileNames()[i] + ": " + e.getMessage());
            }
            files.put(file);
        }
        return new JSONObject().put("importStatus", new JSONObject().put("files", files))
            .put("importContextId", getContextId()).toString();
    }

    /** The contents stay readable until the context is discarded. */
    public void releaseResources() {
    }

    public String[] getMessages() {
        return getErrors().toArray(new String[0]);
    }

    /** Writes the files read as XML into the import folder; {"imported":[their locations]} or {"error":..}. */
    public JSONObject importModel(String contextId, String importFolder) {
        if (!(promProject instanceof NdRmaPromProjectAdapter)) {
            return new JSONObject().put("error", "The trees of import " + contextId + " were not read for a project");
        }
        java.io.File folder = ((NdRmaPromProjectAdapter) promProject).folderOf(
            com.quarilix.repository.naming.NdLocationFactory.createLocation(importFolder));
        folder.mkdirs();
        JSONArray imported = new JSONArray();
        for (int i = 0; i < getFileNames().length; i++) {
            final String fileName = getFileNames()[i];
            String name = new java.io.File(fileName).getName();
            if (getErrors().stream().anyMatch(e -> e.startsWith(fileName + ": ")))
                continue;
            try {
                java.nio.file.Files.write(new java.io.File(folder, name).toPath(),
                    getFileText(i).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                imported.put(importFolder + "/" + name);
            } catch (java.io.IOException e) {
                return new JSONObject().put("error", e.getMessage());
            }
        }
        return new JSONObject().put("imported", imported);
    }
}
