package com.quarilix.rmaserver.handlers.daas.config;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.rmaserver.handlers.release.NdRmaAdbSupport;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.admin.NdRomAdmin;
import com.quarilix.template.repository.admin.NdRomAdminSupport;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedIOException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

/**
 * Streams a project, a workspace or a whole repository (TYPE_* values) as a ZIP, plus the DMP
 * project jars when running under DMP.
 */
public class RepositoryZipExporter {

  public static final int TYPE_REPOSITORY = 1;
  public static final int TYPE_WORKSPACE = 2;
  public static final int TYPE_PROJECT = 3;

  public static final String CONTENT_DISPOSITION_HEADER = "Content-Disposition";
  public static final String ATTACHMENT_PREFIX = "attachment; filename=\"";
  public static final String ZIP_SUFFIX = ".zip\"";
  private static final int COMPRESSION_LEVEL = 9;

  private final NdRmaSession session;
  private NdLocation location;
  private final String path;
  private final int type;

  public RepositoryZipExporter(final NdRmaSession session, final int type, final String path) {

    this.session = session;
    this.location = path != null ? NdLocationFactory.createLocation(path) : null;
    
    // With no path, the location defaults to the current project, or to the workspace when no
    // project is open. So validate's null-location check only catches a null result from these
    // lookups.
    if(location == null) {
      if(session.getProject() == null) 
        location = ((NdRmaRepository2)session.getRepository()).getWorkspaceLocation();
      else 
        location = session.getProject().getLocation();
    }
    
    this.path = path;
    this.type = type;
  }
  
  /**
   * Gets a filename suitable to use in the Content-Disposition HTTP header for an attachment.
   * <p>
   * The returned filename is based on the project path if specified or the project or workspace
   * display names, and always ends with a .zip extension.
   * <p>
   * The filename is placed in quotes to ensure extended characters and whitespace is supported by
   * the browser.
   * 
   * @return Return a filename suitable to use in the Content-Disposition HTTP header for an
   *         attachment
   */
  public String getContentDisposition() {
    StringBuilder builder = new StringBuilder(ATTACHMENT_PREFIX);
    builder.append(buildFileBaseName());
    builder.append(ZIP_SUFFIX);
    return builder.toString();
  }

  
  /**
   * Tests whether the specified project / workspace is available for downloading as a ZIP file for
   * a repository zip.
   * 
   * @throws IllegalArgumentException
   */
  public void validate() {

    final NdRmaRepository repository = session.getRepository();
    
    // Full-repository download is allowed only for repositories that pass isVersionedRepository;
    // other types need just a valid location.
    if(type == TYPE_REPOSITORY) {
      if(!isVersionedRepository(repository))
          throw new IllegalArgumentException(NdStrings.getString("RepositoryDownloadNotSupported"));
    } else if(type != TYPE_WORKSPACE && type != TYPE_PROJECT) {
        throw new IllegalArgumentException(NdStrings.getString("InvalidDownloadType"));
    }
    
    if(location == null) 
      throw new IllegalArgumentException(NdStrings.getString("MissingProjectPath"));
    
    if(!repository.isExistingProjectLocation(location)) 
      throw new IllegalArgumentException(NdStrings.getString("InvalidProjectPath"));
  }
  
  /**
   * Exports the specified content to a ZIP file. 
   * <p>
   * The output stream is closed when this method returns or an exception occurs.
   * </p>
   * 
   * @param os  the output stream
   * @throws IOException Thrown if there is a problem while writing the ZIP content
   */
  public void export(OutputStream os) throws IOException {
    ZipOutputStream zo = null;
    try {
      zo = new ZipOutputStream(os);
      zo.setLevel(COMPRESSION_LEVEL);
      writeRepositoryContent(zo);
      writeProjectJars(zo);
      zo.flush();
    } catch(NdRomException e) {
      throw new NdWrappedIOException(e);
    } finally {
      NdIOUtil.closeSafely(zo);
    }
  }
  
  private static boolean isDmpEnvironment() {
    return (NdSystemProperties.getSystemProperty("DMP_ENV") != null);
  }

  /**
   * Writes the project, workspace or repository content to the ZIP stream, depending on the
   * download type.
   * 
   * @param zo
   */
  private void writeRepositoryContent(ZipOutputStream zo) throws NdRomException, IOException {
    
    NdRomAdmin romAdmin = NdRomFactory.newNdRomAdmin();
    
    final NdRepositoryConnection con = session.getRepository().getRepositoryConnection();
    
    if(type == TYPE_PROJECT) 
      romAdmin.exportProjectToZIP((NdWorkspaceConnection)con, location, zo);
    else if(type == TYPE_WORKSPACE) {
      // The whole workspace is updated from the root before export, so the ZIP reflects the
      // current repository state.
      romAdmin.update((NdWorkspaceConnection)con, NdLocationFactory.createLocation("/"), true);
      romAdmin.exportWorkspaceToZIP((NdWorkspaceConnection)con, zo, location);
    } else {
      final String repoStorageLocation = session.getRepository().getRepositoryStorageLocation();
      
      // write folder mapping file to help when importing this zip file
      NdRomAdminSupport.writeExportedProjectLocation(new File(repoStorageLocation).getName(), 
          location, zo);
      NdIOUtil.writeToZIP(repoStorageLocation, zo);
    }
  }

  private void writeProjectJars(final ZipOutputStream zo) throws IOException
  {
    if(isDmpEnvironment()) {

      String jarPath = NdDMPUtil.getDMPHome();
      // DMP_HOME/DMP-INF/projectJars is tried first. Only if it is absent is projectJars under
      // DMP_REPO_DIR, or else under DMP home, used.
      File jarDir = new File(new File(jarPath,"DMP-INF"), "projectJars");
      if(jarDir.exists()) 
        NdIOUtil.writeToZIP(jarDir.getPath(), zo);
      else {
        if(NdDMPUtil.usesRepoDir()) {
          jarPath = NdSystemProperties.getSystemProperty("DMP_REPO_DIR");
          if (jarPath == null || jarPath.length() < 1) 
            throw new RuntimeException(NdStrings.getString("DMP_REPO_DIRNotSpecified"));
        }
        jarDir = new File(jarPath, "projectJars");
        if (jarDir.exists())
          NdIOUtil.writeToZIP(jarDir.getPath(), zo);
      }
    }
  }

  private static boolean isVersionedRepository(final NdRmaRepository repository) {

    return (repository.isVersionControlled() 
        && 1 == repository.getRepositoryVersioningType()
        && 1 == repository.getRepositoryType());
  }
  
  private String buildFileBaseName() {
    
    // use the last segment of the project path if one was given
    String name = null;
    if(path != null) {
      int index = path.lastIndexOf('/');
      // index is always below length here, so a trailing slash gives an empty name. For example
      // "/a/b" gives "b" and "/a/" gives "".
      if(index != -1 && index < path.length()) 
        name = path.substring(index + 1);
      else 
        name = path;
    } else {
      
      // otherwise fall back to the workspace or project display name
      try {
        if(session.getRepository().getRepositoryConnection() != null) {
          if(session.getProject() == null) {
            final NdRmaRepository2 rmaRepository2 = (NdRmaRepository2) session.getRepository();
            name =
              rmaRepository2.getWorkspace(rmaRepository2.getWorkspaceLocation()).getDisplayName();
          } else
            name = session.getProject().getDisplayName();
        }
      } catch(Exception ignored) {}
    }
    
    // An empty or null name skips the underscore. A null name then becomes "nullworkspace" or
    // "nullrepository" through string concatenation.
    if(name != null && name.length() > 0) 
      name += "_";

    if(type == TYPE_PROJECT || type == TYPE_WORKSPACE) 
      name += "workspace";
    else
      name += "repository";

    return NdRmaAdbSupport.dropSpecialCharacters(name);
  }
}
