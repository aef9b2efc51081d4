/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdPMMLScorecardImportContext, which is not available to this build.
 * Plain stand-in: the models of the import are the elements of the uploaded PMML files that carry a "modelName"
 * (with their "initialScore"); importing copies the files into the target folder (see NdTransientFileImportContext).
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class NdPMMLScorecardImportContext extends NdFileImportContext implements NdPMMLImportContext {

    public NdPMMLScorecardImportContext(int contextId, String[] fileNames, InputStream[] streams) {
        super(contextId, fileNames, streams);
    }

    public void importFiles(NdRmaProject project, String folder, java.util.Hashtable options) throws NdRMAException {
        startImport(project, folder, options);
    }

    public void performImport() {
        try {
            runImport();
        } catch (NdRMAException e) {
            throw new com.quarilix.util.NdWrappedRuntimeException(e);
        }
    }

    public String getImportFolder() {
        return getTargetFolder();
    }

    /** The import's summary (see getImportSummary). */
    public InputStream getResultStream() {
        return new java.io.ByteArrayInputStream(getImportResult().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public String[] getWarnings() {
        return getErrors().toArray(new String[0]);
    }

    /** {"models":[{"fileName", "modelName", "modelType", "initialScore"}..]}, the models of the uploaded files. */
    public JSONObject toJson(NdRmaSession session) {
        JSONArray models = new JSONArray();
        for (int i = 0; i < getFileNames().length; i++) {
            String text = getFileText(i);
            org.w3c.dom.Document document;
            try {
                document = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new org.xml.sax.InputSource(new java.io.StringReader(text == null ? "" : text)));
            } catch (Exception notPmml) {
                continue;
            }
            org.w3c.dom.NodeList all = document.getElementsByTagName("*");
            for (int j = 0; j < all.getLength(); j++) {
                org.w3c.dom.Element e = (org.w3c.dom.Element) all.item(j);
                if (e.hasAttribute("modelName")) {
                    JSONObject model = new JSONObject();
                    model.put("fileName", getFileNames()[i]);
                    model.put("modelName", e.getAttribute("modelName"));
                    model.put("modelType", e.getTagName());
                    if (e.hasAttribute("initialScore"))
                        model.put("initialScore", e.getAttribute("initialScore"));
                    models.put(model);
                }
            }
        }
        return new JSONObject().put("models", models);
    }
}
