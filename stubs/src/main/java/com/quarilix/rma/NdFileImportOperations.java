/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdFileImportOperations, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.io.InputStream;
public class NdFileImportOperations extends NdFileImportContext {

    public static final String OVERWRITE_ENTITIES = "OVERWRITE_ENTITIES";

    public static final String ADD_TO_SUBFOLDER = "ADD_TO_SUBFOLDER";

    public NdFileImportOperations(int contextId, String[] fileNames, InputStream[] streams) {
        super(contextId, fileNames, streams);
    }

    public static final String OPT_CREATE_FOLDERS = "OPT_CREATE_FOLDERS";

    public static final String OPT_IGNORE_DUPLICATES = "OPT_IGNORE_DUPLICATES";

    public static final String OPT_STRICT_VALIDATION = "OPT_STRICT_VALIDATION";

    private int[] requiredColumns = new int[0];

    private int[] optionalColumns = new int[0];

    public void setRequiredColumns(int[] columns) {
        this.requiredColumns = columns;
    }

    public void setOptionalColumns(int[] columns) {
        this.optionalColumns = columns;
    }

    /** The files were copied by runImport; committing keeps them. */
    public void commitImport() throws NdRMAException {
    }
}
