/*
 * Import manager for SAS program uploads. It inherits the transient-file upload flow and hands
 * both the validation criteria and the actual import to a program handler created in init. Both
 * its resource type and its file type are "sasprogram".
 */
package com.quarilix.rmaserver.resources;

import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdSASProgramImportContext;
import com.quarilix.rma.NdTransientFileImportContext;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.modelimport.NdImportSASProgramHandler;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class NdSASProgramImportManager extends NdAnalyticModelImportManager {
    private NdImportSASProgramHandler programHandler;

    public NdSASProgramImportManager() {
    }

    /**
     * The handler exists only after init, so getValidationCriteria and handleImportFiles must not
     * be called before it.
     */
    @Override
    public void init() {
        super.init();
        this.programHandler = new NdImportSASProgramHandler();
    }

    @Override
    protected Hashtable getValidationCriteria(int maxFileSizeInMB) {
        return this.programHandler.getValidationCriteria(maxFileSizeInMB);
    }

    @Override
    public String getResourceFileType() {
        return "sasprogram";
    }

    @Override
    protected NdTransientFileImportContext createFileImportContext(int contextId, String[] fileNames, InputStream[] fileIs) {
        // Passes the manager's current counter, which equals contextId when called through
        // createImportContext because the counter was just incremented there.
        return new NdSASProgramImportContext(this._contextIdGenerator, fileNames, fileIs);
    }

    @Override
    protected String handleImportFiles(NdRmaTransientFileResourceManager importManager, NdRmaProject project, Vector acceptedFiles, Vector rejectedFiles, Hashtable[] filesProps, Hashtable props) throws NdRmaServerException {
        String modelImportsDir = (String)props.get("targetDir");
        return this.programHandler.handleImportSASFiles(this, project, acceptedFiles, rejectedFiles, filesProps, props);
    }

    @Override
    public String getResourceType() {
        return "sasprogram";
    }
}
