/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.admin.NdRomAdmin, which is not available to this build.
 * Plain stand-in for the rule repository administration over folder repositories: a connection's content is the
 * folder of its NdFileRepositoryConnection (or its connection argument "repositoryFolder"). Import copies folders,
 * export writes them to a zip; there is no version server, so check-in/check-out/update only record the request.
 */
package com.quarilix.template.repository.admin;

import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.generic.version.NdNativeVersioningRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdIOUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

public class NdRomAdmin {
    private NdCredentialsProvider credentialsProvider;
    private final List<String> versioningRequests = new ArrayList<>();

    /** The folder holding a connection's content. */
    public static File folderOf(NdRepositoryConnection connection) throws NdRomException {
        String folder = null;
        if (connection instanceof NdFileRepositoryConnection)
            folder = ((NdFileRepositoryConnection) connection).getRepositoryFolder();
        if (folder == null && connection != null)
            folder = (String) connection.getConnectionArgs().get("repositoryFolder");
        if (folder == null)
            throw new NdRomException("The repository connection names no folder");
        return new File(folder);
    }

    private static File folderOf(NdRepositoryConnection connection, NdLocation location) throws NdRomException {
        File f = folderOf(connection);
        if (location != null)
            for (String c : location.getComponents()) f = new File(f, c);
        return f;
    }

    public void setRepositoryCredentialsProvider(NdCredentialsProvider provider) { this.credentialsProvider = provider; }

    /** The check-in, check-out and update requests received, in order (e.g. "checkIn /"). */
    public List<String> getVersioningRequests() { return versioningRequests; }

    public void checkOut(NdWorkspaceConnection wc, NdLocation location, boolean recursive) throws NdRomException {
        versioningRequests.add("checkOut " + location);
    }

    public void checkIn(NdWorkspaceConnection wc, NdLocation location, String comment, boolean recursive) throws NdRomException {
        versioningRequests.add("checkIn " + location);
    }

    public void checkIn(NdWorkspaceConnection wc, NdLocation location, String comment, boolean recursive, NdRepositoryEntryFilter filter) throws NdRomException {
        versioningRequests.add("checkIn " + location);
    }

    public void update(NdWorkspaceConnection wc, NdLocation location, boolean recursive) throws NdRomException {
        versioningRequests.add("update " + location);
    }

    public void createWorkspace(NdWorkspaceConnection wc, NdVersioningRepositoryConnection versioning) throws NdRomException {
        folderOf(wc).mkdirs();
    }

    public void createWorkspace(NdFileRepositoryConnection wc, NdNativeVersioningRepositoryConnection versioning) throws NdRomException {
        folderOf(wc).mkdirs();
    }

    /** Copies the content of the source folder into the workspace folder. */
    public void exportImportWorkspace(NdFileRepositoryConnection from, NdWorkspaceConnection to) throws NdRomException {
        exportImportWorkspace(from, to, new NdRepositoryEntryFilter[0]);
    }

    public void exportImportWorkspace(NdFileRepositoryConnection from, NdWorkspaceConnection to, NdRepositoryEntryFilter[] filters) throws NdRomException {
        File source = folderOf(from);
        File target = folderOf(to);
        if (!source.isDirectory())
            throw new NdRomException("No repository folder " + source);
        try {
            target.mkdirs();
            NdIOUtil.copyFolder(source.getPath(), target.getPath());
        } catch (IOException e) {
            throw new NdRomException(e);
        }
    }

    public void exportProjectToZIP(NdWorkspaceConnection wc, NdLocation location, ZipOutputStream zo) throws NdRomException, IOException {
        File project = folderOf(wc, location);
        if (!project.exists())
            throw new NdRomException("No project at " + location);
        NdIOUtil.writeToZIP(project.getPath(), zo);
    }

    public void exportWorkspaceToZIP(NdWorkspaceConnection wc, ZipOutputStream zo, NdLocation location) throws NdRomException, IOException {
        File workspace = folderOf(wc);
        if (!workspace.exists())
            throw new NdRomException("No workspace folder " + workspace);
        NdRomAdminSupport.writeExportedProjectLocation(workspace.getName(), location, zo);
        NdIOUtil.writeToZIP(workspace.getPath(), zo);
    }
}
