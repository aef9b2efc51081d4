/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdJPMMLImportContext, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.util.Hashtable;
import java.io.InputStream;
public class NdJPMMLImportContext extends NdFileImportContext implements JpmmlImportContext {

    public NdJPMMLImportContext(int contextId, String[] fileNames, InputStream[] streams) {
        super(contextId, fileNames, streams);
    }

    /** Each file must be a PMML document: it must hold a PMML element. */
    public void validate() throws NdRMAException {
        for (int i = 0; i < getFileNames().length; i++) {
            String text = getFileText(i);
            if (text == null || !text.contains("<PMML")) {
                throw new NdRMAException(getFileNames()[i] + " is not a PMML file");
            }
        }
    }

    public String getFolderLocation() {
        return getTargetFolder();
    }

    public Object getSummary() throws NdRMAException {
        return getImportSummary();
    }

    /** Importing runs the PMML executor, whose licence stand-in (JpmmlExecutorLicense) never grants it. */
    public void importModel(NdRmaProject project, String targetDirectory, Hashtable options) throws NdRMAException {
        if (!com.quarilix.objects.jpmml.JpmmlExecutorLicense.isInstalled())
            throw new NdRMAException("The PMML executor is not installed or not licensed.");
        startImport(project, targetDirectory, options);
        runImport();
    }

    public void finishImport() throws NdRMAException {
    }

    public void dispose() {
        close();
    }

    public String getJsonResult() {
        return getImportResult();
    }
}
