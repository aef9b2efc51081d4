/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdTransientFileImportContext, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import org.json.JSONObject;
import org.json.JSONArray;
import java.util.List;
import java.util.Hashtable;
import java.util.ArrayList;
import java.nio.file.Files;
import java.io.InputStream;
import java.io.IOException;
import java.io.File;
import java.io.ByteArrayOutputStream;
import com.quarilix.util.logging.NdLogger;
import com.quarilix.repository.naming.NdLocationFactory;
public class NdTransientFileImportContext {

    private int contextId;

    private String[] fileNames;

    private byte[][] contents;

    private NdLogger logger;

    private NdRmaProject project;

    private String targetFolder;

    private Hashtable options = new Hashtable();

    private final List<String> createdFolders = new ArrayList<>();

    private final List<String> importedFiles = new ArrayList<>();

    private final List<String> errors = new ArrayList<>();

    private boolean closed;

    /**
     * An import of the named files (their contents are read at once). Plain stand-in: importing a file copies it
     * into the target folder of the project, under its own name; a file whose name is already there is refused
     * unless overwriting is asked for.
     */
    public NdTransientFileImportContext(int contextId, String[] fileNames, InputStream[] streams) {
        this.contextId = contextId;
        setFileNames(fileNames);
        setInputStreams(streams);
    }

    public int getContextId() {
        return contextId;
    }

    public void setFileNames(String[] fileNames) {
        this.fileNames = fileNames == null ? new String[0] : fileNames;
    }

    public void setInputStreams(InputStream[] streams) {
        contents = new byte[streams == null ? 0 : streams.length][];
        for (int i = 0; i < contents.length; i++) {
            contents[i] = read(streams[i]);
        }
    }

    private static byte[] read(InputStream in) {
        if (in == null) {
            return null;
        }
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public void setLogger(NdLogger logger) {
        this.logger = logger;
    }

    public String[] getFileNames() {
        return fileNames;
    }

    /** A fresh stream over each file's contents (null for a file that could not be read). */
    public InputStream[] getInputStreams() {
        InputStream[] streams = new InputStream[contents.length];
        for (int i = 0; i < contents.length; i++) {
            streams[i] = contents[i] == null ? null : new java.io.ByteArrayInputStream(contents[i]);
        }
        return streams;
    }

    /** The text of the i-th file (UTF-8); null when it could not be read. */
    public String getFileText(int i) {
        return i < contents.length && contents[i] != null ? new String(contents[i], java.nio.charset.StandardCharsets.UTF_8) : null;
    }

    public void startImport(NdRmaProject project, String targetFolder, Hashtable options) throws NdRMAException {
        if (project == null) {
            throw new NdRMAException("No project to import into");
        }
        this.project = project;
        this.targetFolder = targetFolder == null || targetFolder.length() == 0 ? project.getLocation().toString() : targetFolder;
        this.options = options == null ? new Hashtable() : options;
    }

    /** Copies each file into the target folder; refusals are kept in the result's errors. */
    public void runImport() throws NdRMAException {
        if (project == null) {
            throw new NdRMAException("The import was not started");
        }
        File folder = project.getRepository().folderOf(NdLocationFactory.createLocation(targetFolder));
        if (!folder.isDirectory()) {
            if (!folder.mkdirs()) {
                throw new NdRMAException("Cannot create folder " + targetFolder);
            }
            createdFolders.add(targetFolder);
        }
        boolean overwrite = "true".equalsIgnoreCase(String.valueOf(options.get("OVERWRITE_ENTITIES")));
        for (int i = 0; i < fileNames.length; i++) {
            String name = new File(fileNames[i]).getName();
            File target = new File(folder, name);
            if (i >= contents.length || contents[i] == null) {
                errors.add(name + ": the file could not be read");
            } else if (target.exists() && !overwrite) {
                errors.add(name + ": an entity of this name already exists in " + targetFolder);
            } else {
                try {
                    Files.write(target.toPath(), contents[i]);
                    importedFiles.add(targetFolder + "/" + name);
                } catch (IOException e) {
                    throw new NdRMAException(e);
                }
            }
        }
    }

    /** Without a project, processing checks that each file can be read. */
    public void process() {
        for (int i = 0; i < fileNames.length; i++) {
            if (i >= contents.length || contents[i] == null) {
                errors.add(fileNames[i] + ": the file could not be read");
            }
        }
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public String[] getCreatedFolders() {
        return createdFolders.toArray(new String[0]);
    }

    /** {"imported":[..], "errors":[..], "contextId":n} */
    public JSONObject getImportSummary() throws NdRMAException {
        JSONObject o = new JSONObject();
        o.put("contextId", contextId);
        o.put("imported", new JSONArray(importedFiles));
        o.put("errors", new JSONArray(errors));
        return o;
    }

    public String getImportResult() {
        try {
            return getImportSummary().toString();
        } catch (NdRMAException e) {
            return new JSONObject().put("errors", new JSONArray().put(e.getMessage())).toString();
        }
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    protected NdRmaProject getImportProject() {
        return project;
    }

    protected List<String> getErrors() {
        return errors;
    }
}
