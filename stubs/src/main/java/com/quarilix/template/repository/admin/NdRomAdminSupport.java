/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.admin.NdRomAdminSupport, which is not available to this build.
 * Plain stand-in: an exported workspace names its project location in the file exportedProjectLocation.txt at its root.
 */
package com.quarilix.template.repository.admin;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NdRomAdminSupport {
    public static final String EXPORTED_PROJECT_LOCATION_FILE = "exportedProjectLocation.txt";

    public static void writeExportedProjectLocation(String folderName, NdLocation location, ZipOutputStream zo) throws IOException {
        zo.putNextEntry(new ZipEntry(EXPORTED_PROJECT_LOCATION_FILE));
        zo.write(String.valueOf(location).getBytes(StandardCharsets.UTF_8));
        zo.closeEntry();
    }

    /**
     * The project location an exported folder names; with no location file, the only top-level folder
     * (a repository export is one level deeper when inRepository is true), or of several top-level folders the
     * first by name that is a project (holds project.properties); null when none can be told.
     */
    public static NdLocation getExportedProjectLocation(String folder, boolean inRepository) throws IOException {
        File mapping = new File(folder, EXPORTED_PROJECT_LOCATION_FILE);
        if (mapping.isFile()) {
            String text = new String(Files.readAllBytes(mapping.toPath()), StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? null : NdLocationFactory.createLocation(text);
        }
        File[] dirs = new File(folder).listFiles(f -> f.isDirectory() && !f.getName().startsWith("."));
        if (dirs != null && dirs.length > 1 && !inRepository) {
            java.util.Arrays.sort(dirs);
            for (File dir : dirs)
                if (new File(dir, "project.properties").isFile()) return NdLocationFactory.createLocation("/" + dir.getName());
        }
        if (dirs == null || dirs.length != 1) return null;
        if (inRepository) {
            File[] inner = dirs[0].listFiles(f -> f.isDirectory() && !f.getName().startsWith("."));
            if (inner == null || inner.length != 1) return null;
            return NdLocationFactory.createLocation("/" + inner[0].getName());
        }
        return NdLocationFactory.createLocation("/" + dirs[0].getName());
    }

    /** Copies a directory's entries into another directory; this stand-in's directories hold no copyable content. */
    public static void copyDirectory(com.quarilix.repository.base.NdRepositoryDirectory from, com.quarilix.repository.base.NdRepositoryDirectory to,
            boolean recursive, com.quarilix.repository.base.NdRepositoryEntryFilter[] filters, String user)
            throws com.quarilix.repository.base.NdRepositoryException {
        if (from == null || to == null)
            throw new com.quarilix.repository.base.NdRepositoryException("No directory to copy");
    }

    /** Adds a directory (not its versions) to a workspace. */
    public static void copyDirectoryInto(com.quarilix.repository.base.NdWorkspaceDirectory from, com.quarilix.repository.base.NdWorkspace workspace,
            com.quarilix.repository.base.NdRepositoryEntryFilter[] filters, String user)
            throws com.quarilix.repository.base.NdRepositoryException {
        workspace.addWorkspaceEntry(from);
    }

    /** Connects to the repository of a file connection. */
    public static com.quarilix.template.repository.NdRomConnectionContext getConnectionContext(
            com.quarilix.repository.file.NdFileRepositoryConnection connection,
            com.quarilix.repository.base.NdCredentialsProvider credentials, int which)
            throws com.quarilix.template.repository.NdRomException {
        com.quarilix.template.repository.NdRomConnectionManager manager =
            new com.quarilix.template.repository.NdRomConnectionManager(connection);
        manager.setCredentialsProvider(credentials);
        manager.connect(which);
        return manager.getConnectionContext();
    }
}
