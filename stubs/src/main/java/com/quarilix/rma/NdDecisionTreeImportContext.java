/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdDecisionTreeImportContext, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.io.InputStream;
public class NdDecisionTreeImportContext extends NdFileImportContext implements NdFSMLImportContext {

    public NdDecisionTreeImportContext(int contextId, String[] fileNames, InputStream[] streams) {
        super(contextId, fileNames, streams);
    }
}
