/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdPMMLImportContext, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import org.json.JSONObject;

import java.util.Hashtable;

public interface NdPMMLImportContext extends NdRmaImportContext {

    default void performImport() {
    }

    default String getImportFolder() {
        return null;
    }

    default JSONObject toJson(NdRmaSession arg0) {
        return null;
    }

    default void applyModelGeneration(String arg0, String arg1, String arg2, String arg3, String arg4) {
    }

    default JSONObject getGenerationConfig(String arg0, String arg1) {
        return null;
    }

    default void importFiles(NdRmaProject arg0, String arg1, Hashtable arg2) throws NdRMAException {
    }

    default void process() {
    }

    default void close() {
    }

    default java.io.InputStream getResultStream() {
        return null;
    }

    default String[] getWarnings() {
        return null;
    }
}
