/*
 * Stand-in for the platform SDK type com.quarilix.rma.JpmmlImportContext, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.util.Hashtable;
public interface JpmmlImportContext extends ImportContext {

    String OPTION_OVERWRITE_ENTITIES = "OVERWRITE_ENTITIES";

    String OPTION_ADD_TO_SUBFOLDER = "ADD_TO_SUBFOLDER";

    void validate() throws NdRMAException;

    String getFolderLocation();

    Object getSummary() throws NdRMAException;

    String[] getCreatedFolders();

    void importModel(NdRmaProject project, String targetDirectory, Hashtable options) throws NdRMAException;

    void finishImport() throws NdRMAException;

    void dispose();

    String getJsonResult();
}
