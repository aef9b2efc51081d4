/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdPMMLScorecardImportContext, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.io.InputStream;
public class NdPMMLScorecardImportContext extends NdFileImportContext implements NdPMMLImportContext {

    public NdPMMLScorecardImportContext(int contextId, String[] fileNames, InputStream[] streams) {
        super(contextId, fileNames, streams);
    }
}
