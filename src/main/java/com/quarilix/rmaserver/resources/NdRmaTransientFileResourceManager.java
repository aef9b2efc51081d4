/*
 * Base for import managers that take uploaded files, hold them in numbered in-memory import
 * contexts and pass them to a type-specific handler. saveResources reads each upload into memory
 * up to a size limit and sorts it into accepted or rejected lists using criteria from the
 * subclass. It then gives both lists to handleImportFiles, whose return value becomes the report's
 * response. Contexts live in a table keyed by an increasing integer, which init and cleanup reset.
 */
package com.quarilix.rmaserver.resources;

import com.quarilix.rma.NdFileImportContext;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdTransientFileImportContext;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.util.NdRmaFileUploadValidator;
import com.quarilix.util.NdByteArrayInputStream;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public abstract class NdRmaTransientFileResourceManager implements NdIRmaResourceManager {
    protected NdRmaSession _session = null;
    protected Hashtable _contexts = new Hashtable();
    /**
     * Holds the last id handed out, so ids start at 1 after init or cleanup.
     */
    protected int _contextIdGenerator = 0;

    public NdRmaTransientFileResourceManager() {
    }

    @Override
    public void init() {
        this._contexts = new Hashtable();
        this._contextIdGenerator = 0;
    }

    @Override
    public void cleanup() {
        this._contexts.clear();
        this._contextIdGenerator = 0;
    }

    @Override
    public abstract String getResourceType();

    public abstract String getResourceFileType();

    @Override
    public void setSession(NdRmaSession session) {
        this._session = session;
    }

    protected abstract NdTransientFileImportContext createFileImportContext(int contextId, String[] fileNames, InputStream[] fileIs);

    /**
     * The counter is bumped before the subclass builds the context, so the context and its table
     * key share the same number.
     */
    public NdTransientFileImportContext createImportContext(String[] fileNames, InputStream[] fileIs) {
        ++this._contextIdGenerator;
        NdTransientFileImportContext ctx = this.createFileImportContext(this._contextIdGenerator, fileNames, fileIs);
        this._contexts.put(new Integer(this._contextIdGenerator), ctx);
        return ctx;
    }

    public NdFileImportContext getImportContext(int contextId) {
        return (NdFileImportContext)this._contexts.get(new Integer(contextId));
    }

    public void removeImportContext(int contextId) {
        this._contexts.remove(new Integer(contextId));
    }

    protected abstract Hashtable getValidationCriteria(int maxFileSizeInMB);

    protected abstract String handleImportFiles(NdRmaTransientFileResourceManager importManager, NdRmaProject project, Vector acceptedFiles, Vector rejectedFiles, Hashtable[] filesProps, Hashtable props) throws NdRmaServerException;

    @Override
    public NdRmaSaveResourcesReport saveResources(NdRmaProject project, Hashtable[] filesProps, InputStream[] fileIs, Hashtable props) throws NdRmaServerException {
        NdRmaSaveResourcesReport report = new NdRmaSaveResourcesReport();
        long totalSize = 0L;
        int maxFileSizeInMB;
        // props must not be null, and a "maxFileSizeInMB" entry must be an Integer or the cast
        // throws. When the entry is absent, the MAX_UPLOAD_FILE_SIZE system property is parsed,
        // with 100 as the fallback.
        if (props.containsKey("maxFileSizeInMB")) {
            maxFileSizeInMB = (Integer)props.get("maxFileSizeInMB");
        } else {
            String sysProp = NdSystemProperties.getSystemProperty("MAX_UPLOAD_FILE_SIZE");
            if (sysProp == null) {
                maxFileSizeInMB = 100;
            } else {
                maxFileSizeInMB = Integer.parseInt(sysProp);
            }
        }

        // Converts the limit to bytes; 100 MB gives 104857600.
        int maxFileSize = maxFileSizeInMB * 1024 * 1024;
        // When the arrays are null, empty or of unequal length, nothing is validated or handed on,
        // and the report has a null response.
        if (filesProps != null && fileIs != null && filesProps.length > 0 && filesProps.length == fileIs.length) {
            InputStream fis = null;
            Hashtable criteria = this.getValidationCriteria(maxFileSizeInMB);
            Vector acceptedFiles = new Vector();
            Vector rejectedFiles = new Vector();

            for(int i = 0; i < filesProps.length; ++i) {
                Hashtable props0 = filesProps[i];
                fis = fileIs[i];
                // Entries with a null property table or stream are skipped and appear in neither
                // list.
                if (props0 != null && fis != null) {
                    String fileName = (String)props0.get("fileName");
                    byte[] fileToByteArray = null;

                    try {
                        // Reading one byte past the limit lets an oversized file show a size above
                        // the limit instead of being cut to exactly the limit. A failed read
                        // leaves the array null, which the size line turns into -1 for the
                        // validator. The stream is closed either way.
                        fileToByteArray = NdIOUtil.defaultJavaReadLimitedBytes(fis, 2048, maxFileSize + 1);
                    } catch (Exception ex) {
                    } finally {
                        NdIOUtil.closeSafely(fis);
                    }

                    long size = fileToByteArray != null ? (long)fileToByteArray.length : -1L;
                    if (NdRmaFileUploadValidator.isFileValidForUpload(fileName, size, criteria)) {
                        totalSize += size;
                        // The limit also caps the sum of accepted files: with 100 MB, accepting 60
                        // MB and then 50 MB throws on the second file and abandons the whole save.
                        if (totalSize > (long)maxFileSize) {
                            throw new NdRmaServerException(NdStrings.format("TotalUploadedContentTooLarge", Integer.valueOf(maxFileSizeInMB)));
                        }

                        // Each accepted entry pairs the file name with an in-memory stream over
                        // the bytes read; each rejected entry pairs the name with the reason key
                        // "invalidFile".
                        acceptedFiles.addElement(new Object[]{fileName, new NdByteArrayInputStream(fileToByteArray)});
                    } else {
                        rejectedFiles.addElement(new Object[]{fileName, "invalidFile"});
                    }
                }
            }

            report.setResponse(this.handleImportFiles(this, project, acceptedFiles, rejectedFiles, filesProps, props));
        }

        return report;
    }
}
