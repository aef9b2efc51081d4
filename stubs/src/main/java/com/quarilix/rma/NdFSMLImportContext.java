/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdFSMLImportContext, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.fico.decmethod.DecisionMethod;
import com.quarilix.template.repository.NdPromProject;
import java.util.ArrayList;
import org.json.JSONObject;

public interface NdFSMLImportContext extends NdRmaImportContext {

    default JSONObject importModel(String arg0, String arg1) {
        return null;
    }

    default DecisionMethod getDecisionMethod() {
        return null;
    }

    default JSONObject getStrategies() {
        return null;
    }

    default ArrayList<String> validateInputOutput(String arg0, String arg1, String arg2, NdRmaSession arg3) {
        return null;
    }

    default String importTrees(NdPromProject arg0) {
        return null;
    }

    default int getContextId() {
        return 0;
    }

    default void releaseResources() {
    }

    default String[] getMessages() {
        return null;
    }
}
