package com.quarilix.rmaserver.handlers.daas.config;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaProjectAdapter;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerConstants;
import com.quarilix.rmaserver.handlers.NdActionConstants;
import com.quarilix.rmaserver.handlers.daas.deploy.NdDeployRuleServiceHandler;
import com.quarilix.rmaserver.server.NdAjaxActionRequest;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentManagerChangeMonitor;
import com.quarilix.server.deploy.dmp.NdDMPUploadRulesSupport;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploy.dmp.DmpUploadChecks;
import com.quarilix.server.deploygen.dmp.NdDMPDeploymentDefinitionSupport;
import com.quarilix.server.deploygen.dmp.DeploymentRulesSettings;
import com.quarilix.template.repository.NdPromInvalidProjectException;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomImplicitEntrySet;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.admin.NdRomAdmin;
import com.quarilix.template.repository.admin.NdRomAdminSupport;
import com.quarilix.template.repository.impl.ProjectAttributesCopier;
import com.quarilix.template.repository.impl.ClasspathProjectAttributes;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedIOException;
import com.quarilix.util.xml.NdXMLDOMSerializer;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.util.xpath.NdXPathException;
import com.quarilix.web.NdDefaultHttpServerComponent;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpResponseWriter;
import com.quarilix.web.NdHttpServerComponentException;
import com.quarilix.web.NdHttpServletContext;
import com.quarilix.web.NdHttpSession;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdUploadRulesController extends NdDefaultHttpServerComponent implements NdActionConfigurationConstants,
		NdRmaServerConstants, NdActionConstants {
	private static final String contentTypeHeader = "Content-Type:";
	private static final String filenameParam = "filename=\"";
	private static final String backslash = "\\";
	private static final String quoteChar = "\"";
	private static final String nameParam = "name=";
	private static final String contentDispositionHeader = "Content-Disposition:";
	private static final String crlf = "\r\n";
	private static final String innovatorAttributesSuffix = ".innovator_attbs";
	private static final String[] exportedProjectFiles = { ".innovator_exported_project", "com_quarilix_repository_config.cfg",
			"com_quarilix_rom_config.cfg" };
	private static final String slash = "/";
	private static final String dmpInfoFolder = "DMP-INF";

	
	/*-------------------------------------------------------
	 * Method Overrides
	 *-------------------------------------------------------*/
	/**
	 * Method processHttpPost
	 * @see com.quarilix.web.NdHttpServerComponent#processHttpPost(com.quarilix.web.NdHttpRequest, com.quarilix.web.NdHttpResponse, com.quarilix.web.NdHttpSession)
	 */
	public void processHttpPost(NdHttpRequest req, NdHttpResponse res, NdHttpSession session) throws NdHttpServerComponentException,
			IOException {
		handleUpload(req, res, session);
	}
	
	/**
	 * Method processHttpGet
	 * @see com.quarilix.web.NdHttpServerComponent#processHttpGet(com.quarilix.web.NdHttpRequest, com.quarilix.web.NdHttpResponse, com.quarilix.web.NdHttpSession)
	 */
	public void processHttpGet(NdHttpRequest req, NdHttpResponse res, NdHttpSession session) throws NdHttpServerComponentException,
			IOException {
		handleUpload(req, res, session);
	}
	
	public void log(String s)
	{
		getContext().log(s);
	}
	public void log(String s, Throwable e)
	{
		getContext().log(s, e);
	}

	
	/*-------------------------------------------------------
	 * Private methods
	 *-------------------------------------------------------*/
	/**
	 * Handles the DMP rules upload request.
	 * 
	 * @param req
	 * @param res
	 * @param session
	 * @throws NdHttpServerComponentException
	 * @throws IOException
	 */
	private void handleUpload(NdHttpRequest req, NdHttpResponse res, NdHttpSession session) throws NdHttpServerComponentException,
			IOException {
		NdHttpServletContext ndServletContext = getContext();
		NdRmaSession rmaSession = (NdRmaSession) new NdAjaxActionRequest(req, session, ndServletContext)
				.getAttribute("com.quarilix.rma.rmaSession");

		// Ensure a valid session
		if (!isValidSession(rmaSession)) {
			throw new NdHttpServerComponentException(NdStrings.getString("SessionExpired"));
		}

		// Read the entire body and convert to a string, split on the
		// boundary
		final String bodyEncoding = "ISO-8859-1";
		String requestBody = null;
		try {
			requestBody = req.getRequestBody(bodyEncoding);
		}
		catch (IOException io) {
			log(io.getMessage(), io);
			throw new NdHttpServerComponentException(io);
		}
		// The multipart boundary is taken as the body's first line, up to the first CRLF.
		String boundary = requestBody.substring(0, requestBody.indexOf(crlf));
		// Every part after the first begins with the remainder of the boundary text; the parsing
		// below only looks for markers with indexOf, so that leftover text does not matter.
		String[] parts = splitByDelimiter(requestBody, boundary);

		// Extract form values
		Hashtable files = new Hashtable();
		Hashtable params = new Hashtable();
		String uploadFileName = null;
		int uploadCount = 0;
		// A part carrying filename=" is the uploaded file; any other part carrying name= is a
		// plain form field.
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].indexOf(filenameParam) > -1) {
				// ***
				// Rules has a single zip file containing the uploaded workspace
				// ***

				// Bail if already encountered an upload file
				if (uploadCount != 0) {
					String text = NdStrings.getString("OnlyOneZipAllowedForUploadRules");
					log(text);
					writeTextResponse(res, text);
					return;
				}

				// Extract the filename
				final int filenameParamLength = filenameParam.length();
				// filenameBlock starts just after the opening quote of filename=".
				String filenameBlock = parts[i].substring(parts[i].indexOf(filenameParam) + filenameParamLength);
				String filenameString = filenameBlock.substring(0, filenameBlock.indexOf(crlf));
				// Cuts everything up to the last backslash, so a full client path such as
				// C:\dir\rules.zip becomes rules.zip, and drops the closing quote.
				filenameString = filenameString.substring(filenameString.lastIndexOf(backslash) + 1, filenameString.indexOf(quoteChar));

				// Extract the content
				int contentTypeLoc = parts[i].indexOf(contentTypeHeader);
				// A file part need not carry a Content-Type header: then its Content-Disposition
				// line is its last header.
				if (contentTypeLoc < 0)
					contentTypeLoc = parts[i].indexOf(contentDispositionHeader);
				// startContent is the line after the Content-Type header, which is the blank
				// separator line; endContent then skips that blank line, so the content starts at
				// the first byte of the file.
				int startContent = parts[i].indexOf(crlf, contentTypeLoc) + crlf.length();
				int endContent = parts[i].indexOf(crlf, startContent) + crlf.length();
				String contentString = parts[i].substring(endContent);
				// Drops the CRLF that comes before the next boundary, so it is not written into
				// the zip bytes.
				contentString = contentString.substring(0, contentString.lastIndexOf(crlf));

				// Collect the file
				uploadFileName = filenameString;
				uploadCount++;

				// Check that a zip was uploaded
				if (uploadFileName.toLowerCase().indexOf(".zip") < 1) {
					String text = NdStrings.getString("UploadRulesRequiresAZIPFile");
					log(text);
					writeTextResponse(res, text);
					return;
				}

				// Add the file content
				files.put(uploadFileName, contentString);
			} else if (parts[i].indexOf(nameParam) > -1) {
				// Extract the form variable name, skipping the opening quote
				int parmStart = parts[i].indexOf(nameParam) + nameParam.length() + 1;
				String parmBlock = parts[i].substring(parmStart);
				// The - 1 drops the closing quote at the end of the header line; for name="x"
				// followed by CRLF this gives x.
				String parmName = parmBlock.substring(0, parmBlock.indexOf(crlf) - 1);

				// Extract the form variable value
				int contentDispositionLoc = parts[i].indexOf(contentDispositionHeader);
				// startContent is the line after Content-Disposition (the blank line), endContent
				// is the start of the value, and the value ends at the next CRLF, so only
				// single-line values are read.
				int startContent = parts[i].indexOf(crlf, contentDispositionLoc) + crlf.length();
				int endContent = parts[i].indexOf(crlf, startContent) + crlf.length();
				int endValueIndex = parts[i].indexOf(crlf, endContent);
				String contentString = parts[i].substring(endContent, endValueIndex);

				// Collect the parameter
				params.put(parmName, contentString);
			}
		}

		// selected_project_path is passed as is to the undeploy step and may be null if the form
		// did not send it.
		String selectedProjectPath = (String) params.get("selected_project_path");
		String uploadContent = (String) files.get(uploadFileName);
		// Converts back with the same ISO-8859-1 encoding to rebuild the original zip bytes.
		uploadRulesContent(rmaSession, res, uploadFileName, uploadContent.getBytes(bodyEncoding), selectedProjectPath);
	}

	/**
	 * Creates the set of files that may sit at the root of an exported DMP
	 * project.
	 * 
	 * @return
	 *         A map of the files that may reside at the exported project's root
	 *         indexed on the file's (name, name).
	 */
	private static HashMap<String, String/*-file name-*/> createExportedFileMap() {
		HashMap<String, String> files = new HashMap<String, String>(exportedProjectFiles.length);
		for (int i = 0; i < exportedProjectFiles.length; i++) {
			files.put(exportedProjectFiles[i], exportedProjectFiles[i]);
		}

		return files;
	}

	/**
	 * Renames the upload content workspace to the constant value
	 * <code>workspace</code>.
	 * <p>
	 * Assumes the named workspace folder exists; fails if the
	 * <code>workspace</code> folder already exists.
	 * </p>
	 * 
	 * @param uploadedContentDir
	 *            dir in which contents were uploaded
	 * @param workspaceName
	 *            the name of the folder holding the named content
	 * @throws IOException
	 *             if the <code>workspace</code> folder already exists or
	 *             unable to rename the folder
	 */
	private static void renameUploadedWorkspace(File uploadedContentDir, String workspaceName) throws IOException {
		// The caller must first make sure nothing else already holds the fixed name workspace;
		// otherwise the upload is rejected as invalid content.
		File namedWorkspace = new File(uploadedContentDir, workspaceName);
		if (new File(uploadedContentDir, "workspace").exists()) {
			throw new IOException(NdStrings.getString("InvalidUploadedContent"));
		} else if (!renameFolder(namedWorkspace, new File(uploadedContentDir, "workspace"))) {
			throw new IOException(NdStrings.getString("UploadFailedCouldNotRenameUploadedWorkspace"));
		}
	}

	/**
	 * Extracts the contents of the upload zip into the given directory.
	 * 
	 * @param uploadContent
	 *            the file to upload
	 * @param uploadedContentDir
	 *            the directory to unzip into
	 * @throws IOException
	 *             if unable to extract the content from the upload zip file
	 *             or no workspace or repository was found
	 */
	private static void extractUploadedZip(byte[] uploadContent, File uploadedContentDir) throws IOException {
		// Extract the content from the upload file
		boolean foundWorkspace = false;
		boolean foundRepository = false;
		String repositoryEntryPrefix = "repository/";
		String workspaceEntryPrefix = "workspace/";
		String workspacesEntryPrefix = "workspaces/";
		String projectJarsEntryPrefix = "projectJars/";
		ZipInputStream zipIS = new ZipInputStream(new ByteArrayInputStream(uploadContent));
		try {
			ZipEntry ze = zipIS.getNextEntry();
			try {
				byte buffer[] = new byte[2048];
				String existingWorkspaceName = null;
				String prefixException = null;
				HashMap<String, String> exportedFiles = null;
				// Once any known top-level folder has been seen, no later unknown folder can
				// become a named workspace, so the two layouts are never mixed.
				boolean scannedKnownRepos = false;
				while (ze != null) {
					String zipEntryName = ze.getName();
					File entry = new File(uploadedContentDir, zipEntryName);
					String parentFile;

					// Until a named workspace is chosen, every entry under a known prefix is
					// extracted, and a matching directory entry marks that a workspace or
					// repository is present.
					if (existingWorkspaceName == null) {
						// Still looking for the workspace
						if (zipEntryName.startsWith(workspaceEntryPrefix)) {
							scannedKnownRepos = true;
							if (ze.isDirectory()) {
								foundWorkspace = true;
							}
						} else if (zipEntryName.startsWith(repositoryEntryPrefix)) {
							scannedKnownRepos = true;
							if (ze.isDirectory()) {
								foundRepository = true;
							}
						} else if (zipEntryName.startsWith(projectJarsEntryPrefix)) {
							scannedKnownRepos = true;
							// Skip
						} else if (zipEntryName.startsWith(workspacesEntryPrefix)) {
							scannedKnownRepos = true;
							// Skip
						} else if (!scannedKnownRepos && ze.isDirectory()) {
							// Take the first unknown folder as a named workspace
							existingWorkspaceName = zipEntryName.substring(0, zipEntryName.indexOf('/'));
							prefixException = existingWorkspaceName + slash;
							exportedFiles = createExportedFileMap();
							foundWorkspace = true;
						} else if (!scannedKnownRepos && zipEntryName.indexOf('/') > 0) {
							// The workspace may be exported without an
							// explicit folder entry.
							// Extract the workspace name from the first zip
							// entry not in the set of
							// known handled files/folders.
							existingWorkspaceName = zipEntryName.substring(0, zipEntryName.indexOf('/'));
							prefixException = existingWorkspaceName + slash;
							exportedFiles = createExportedFileMap();
							foundWorkspace = true;

							// Take this as the exported project
							String exportedEntryName = new File(zipEntryName).getName();
							if (exportedFiles.size() > 0 && exportedFiles.containsKey(exportedEntryName)) {
								exportedFiles.remove(exportedEntryName);
							}
						} else {
							// Skip
							ze = zipIS.getNextEntry();
							continue;
						}
					} else if (zipEntryName.startsWith(prefixException)) {
						boolean fileAccepted = false;
						if (!ze.isDirectory()) {
							// Accept files without an extension, attribute
							// files and the exported project files
                            String exportedEntryName = new File(zipEntryName).getName();
							// Within the named workspace only three kinds of file are written:
							// files with no extension, .innovator_attbs attribute files, and each
							// listed exported project file, the first time it is seen.
							if (exportedEntryName.indexOf('.') < 0) {
                                // Accept because doesn't have an extension
                                fileAccepted = true;
                            } else if (exportedEntryName.endsWith(innovatorAttributesSuffix)) {
                                // Attribute files are copied over as well
                                fileAccepted = true;
                            } else if (exportedFiles != null && exportedFiles.size() > 0 && exportedFiles.containsKey(exportedEntryName)) {
                                // Exported project file
                                fileAccepted = true;
                                exportedFiles.remove(exportedEntryName);
                            }
                        } else {
                            // Dirs are always accepted
                            fileAccepted = true;
                        }
                        if (!fileAccepted) {
                            ze = zipIS.getNextEntry();
                            continue;
                        }
                    } else {
                        // Skip
                        ze = zipIS.getNextEntry();
                        continue;
                    }

					// Entries must resolve inside the upload folder
					if (!isInsideFolder(uploadedContentDir, entry)) {
						throw new IOException(NdStrings.getString("InvalidUploadedContent"));
					}

					if (!ze.isDirectory()) {
						parentFile = entry.getParent();
					} else {
						parentFile = entry.getPath();
					}
					// Create the directory if it doesn't exist
					File repositoryFile = new File(parentFile);
					// Directory entries are created themselves; file entries get their parent
					// folders created, because zips may leave out folder entries.
					repositoryFile.mkdirs();

					// Extract the file content
					if (!ze.isDirectory()) {
						FileOutputStream zipOutputStream = new FileOutputStream(entry);
						try {
							int extractedFileData;
							// read returns -1 at the end of the current entry, so the loop copies
							// exactly one entry.
							while ((extractedFileData = zipIS.read(buffer)) > 0) {
								zipOutputStream.write(buffer, 0, extractedFileData);
							}
						}
						finally {
							// Closed in finally so a failed write does not keep the file handle
							// open, which would block later rename or delete of the folder.
							zipOutputStream.close();
						}
					}

					// Get the next entry
					ze = zipIS.getNextEntry();
				}

				// Check for new content format which allows the folder name to
				// be other than 'workspace'
				if (existingWorkspaceName != null) {
					// Every exported project file must have been found
					if (exportedFiles != null && exportedFiles.size() > 0) {
						throw new IOException(NdStrings.getString("InvalidUploadedContent"));
					}
					// The named workspace is renamed to workspace, which is where the later steps
					// look for it.
					renameUploadedWorkspace(uploadedContentDir, existingWorkspaceName);
				} else if (scannedKnownRepos) {
					// Check for no workspace directory but extracted
					// files/folders into the
					// uploaded content directory. This indicates a zip with a
					// named folder to
					// attach the content.
					String[] topLevelFileNames = uploadedContentDir.list();
					String namedFolder = null;
					for (int i = 0; i < topLevelFileNames.length; i++) {
						// Every entry must be a folder, only one folder can be
						// present
						if (!new File(uploadedContentDir, topLevelFileNames[i]).isDirectory()) {
							namedFolder = null;
							break;
						} else if (namedFolder != null) {
							namedFolder = null;
							break;
						} else {
							namedFolder = topLevelFileNames[i];
						}
					}

					if (namedFolder != null) {
						File folder = new File(uploadedContentDir, namedFolder);
						// Check for an exported project in the target folder
						boolean setFolder = true;
						for (int i = 0; i < exportedProjectFiles.length; i++) {
							File f = new File(folder, exportedProjectFiles[i]);
							if (!f.exists()) {
								setFolder = false;
								break;
							}
						}
						// A folder that is already named workspace needs no rename.
						if (setFolder && !"workspace".equals(folder.getName())) {
							renameUploadedWorkspace(uploadedContentDir, namedFolder);
						}
					}
				}
			}
			finally {
				// closeEntry runs before close, including when extraction fails partway through.
				zipIS.closeEntry();
			}
		}
		finally {
			zipIS.close();
		}

		// The deployment info template is copied in only after the zip stream is closed and the
		// content is on disk, before the presence check below.
		NdUploadRulesSupport.copyDeploymentInfoTemplate(uploadedContentDir);

		// Ensure a workspace or repository was uploaded
		if (!foundWorkspace && !foundRepository) {
			// Error, should have uploaded one of them
			throw new IOException(NdStrings.getString("FailedToFindUploadedWorkspace"));
		}
	}

	/**
	 * Attempts to restore the workspace, repository, workspaces and
	 * projectJars folders from their backup folders.
	 * <p>
	 * Ignores errors to leave the workspace, repository, and projectJars
	 * components in the corresponding non-backup locations.
	 * </p>
	 * 
	 * @param workspace
	 *            the destination DMP-INF workspace folder
	 * @param backupWorkspace
	 *            the source DMP-INF backup workspace folder
	 * @param repository
	 *            the destination DMP-INF repository folder
	 * @param backupRepository
	 *            the source DMP-INF backup repository folder
	 * @param workspaces
	 *            the destination workspaces folder
	 * @param backupWorkspaces
	 *            the source backup workspaces folder
	 * @param projectJars
	 *            the destination DMP-INF projectJars folder
	 * @param backupProjectJars
	 *            the source DMP-INF backup projectJars folder
	 * @param uploadedContent
	 *            the previously uploaded content
	 */
	private void restoreBackup(File workspace, File backupWorkspace, File repository, File backupRepository, File workspaces,
			File backupWorkspaces, File projectJars, File backupProjectJars, File uploadedContent) {
		// Replace the workspace folder
		if (backupWorkspace.exists()) {
			for (int i = 0; i < 5; i++) {
				// Cleanup the workspace destination folder, then we need to
				// find success in replacing this workspace destination folder
				// with content from the backup.
				NdIOUtil.deleteFolder(workspace.getPath());

				// After making sure folder is deleted, try to rename backup to
				// workspace
				if (backupWorkspace.renameTo(workspace)) {
					// Break on successfully renamed
					break;
				} else {
					try {
						// Yield and try again
						System.gc();
						System.runFinalization();
						Thread.sleep(1000);
					}
					catch (InterruptedException e) {
						// Ignore condition where thread waiting for lock is
						// interrupted
					}
				}
			}
		}

		// Replace the repository folder
		if (backupRepository.exists()) {
			for (int i = 0; i < 5; i++) {
				NdIOUtil.deleteFolder(repository.getPath());
				if (backupRepository.renameTo(repository)) {
					break;
				} else {
					try {
						// Yield and try again
						System.gc();
						System.runFinalization();
						Thread.sleep(1000);
					}
					catch (InterruptedException e) {
						// Ignore condition where thread waiting for lock is
						// interrupted
					}
				}
			}
		}
		if (backupWorkspaces.exists()) {
			for (int i = 0; i < 5; i++) {
				NdIOUtil.deleteFolder(workspaces.getPath());
				if (backupWorkspaces.renameTo(workspaces)) {
					break;
				} else {
					try {
						// Yield and try again
						System.gc();
						System.runFinalization();
						Thread.sleep(1000);
					}
					catch (InterruptedException e) {
						// Ignore condition where thread waiting for lock is
						// interrupted
					}
				}
			}
		}
		if (backupProjectJars.exists()) {
			for (int i = 0; i < 5; i++) {
				NdIOUtil.deleteFolder(projectJars.getPath());
				if (backupProjectJars.renameTo(projectJars)) {
					break;
				} else {
					try {
						// Yield and try again
						System.gc();
						System.runFinalization();
						Thread.sleep(1000);
					}
					catch (InterruptedException e) {
						// Ignore condition where thread waiting for lock is
						// interrupted
					}
				}
			}
		} else if (projectJars.exists()) {
			deleteFolder(projectJars);
		}

		// Delete the uploaded content (if exists)
		if (uploadedContent.exists()) {
			deleteFolder(uploadedContent);
		}
	}

	/**
	 * True only if file is folder itself or lies beneath it, comparing canonical paths.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String basePath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The trailing separator keeps a sibling from matching: /base/up is not taken as inside
		// /base/u.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	private static boolean renameFolder(File fileToRename, File newFile) {
		// Tries up to 5 times with 1000 ms between tries; returns false if every try fails.
		return NdIOUtil.tryRenameFolder(fileToRename, newFile, 5, 1000);
	}

	private static boolean deleteFolder(File fileToDelete) {
		// Tries up to 5 times with 1000 ms between tries; returns false if the folder still cannot
		// be deleted.
		return NdIOUtil.tryDeleteFolder(fileToDelete, 5, 1000);
	}

	/**
	 * Returns the upload information for the uploaded content.
	 * 
	 * @param uploadedContentDir
	 *            the upload content to evaluate
	 * @return the information for the uploaded content
	 * @see NdDMPUploadRulesSupport.UploadInfo
	 */
	private NdDMPUploadRulesSupport.UploadInfo readUploadInfo(File uploadedContentDir) {
		// Only the repository subfolder of the staged upload is examined; the upload type and
		// validity below come from it.
		return DmpUploadChecks.getUploadInfo(new File(uploadedContentDir, "repository").getPath());
	}

	/**
	 * Sets the default deployment rules settings, if feasible, for the current
	 * rules project.
	 * 
	 * @param session
	 *            the RMA session
	 * @param refreshProjects
	 *            true if need to refresh the tree to pickup externally added
	 *            attributes
	 */
	private void refreshDeploymentRules(NdRmaSession session, boolean refreshProjects) throws NdRomException, NdRMAException {
		NdRmaProject rmaProject = session.getProject();
		if (refreshProjects) {
			rmaProject.refresh();
		}
		NdPromRulesProject rulesProject = (NdPromRulesProject) ((NdRmaProjectAdapter) rmaProject).getRulesProject();

		// Verify if the current project is valid for retrieving deployment
		// information
		DeploymentRulesSettings rulesSettings = new DeploymentRulesSettings(rulesProject);
		String selectedRulesProjectPath = rulesSettings.getSelectedPath();
		if (selectedRulesProjectPath == null) {
			// See if only one sub project
			NdLocation[] subProjects = rulesProject.getSubProjectLocations();
			if (subProjects.length == 1) {
				selectedRulesProjectPath = subProjects[0].toString();
				DeploymentRulesSettings.setSelectedPath(rulesProject, selectedRulesProjectPath);
			}
		}
		if (selectedRulesProjectPath != null) {
			// Search for the selected sub project
			NdPromProject[] subProjects = rulesProject.getSubProjects();
			NdPromProject selectedSubProject = null;
			for (int i = 0; i < subProjects.length; i++) {
				if (selectedRulesProjectPath.equals(subProjects[i].getLocation().toString())) {
					selectedSubProject = subProjects[i];
					break;
				}
			}

			if (selectedSubProject != null) {
				// A sub project whose display name is DMP gets fixed default definition paths,
				// written only when no default RSD is set yet.
				if ("DMP".equals(selectedSubProject.getDisplayName())) {
					// Ensure default deployment definitions exist
					if (rulesSettings.getDefaultRsd() == null) {
						rulesSettings.setDefaultRsd("/Decision Executor Folder/Excluded from RMA/defaultRsd");
						rulesSettings.setDefaultDd("/Decision Executor Folder/Excluded from RMA/defaultDd");
						rulesSettings.setDefaultSd("/Decision Executor Folder/Excluded from RMA/defaultSd");
						rulesSettings.saveSettings(rulesProject);
					}
				} else {
					// Determine default deployment definitions
					DeploymentRulesSettings subProjectRulesSettings = new DeploymentRulesSettings(selectedSubProject);

					// Load a separate copy of the sub project to read its
					// deployment definitions
					if (subProjectRulesSettings.getDefaultRsd() == null) {
						NdPromProject subProject = null;
						try {
							try {
								subProject = rulesProject.getRomConnectionContext().getProjectFactory().createProject(
										selectedSubProject.getRomProject());
							}
							catch (NdRomException ree) {
								// If loading fails with an invalid-project error, the partly built
								// project is disposed, and no defaults are set.
								if (ree instanceof NdPromInvalidProjectException) {
									NdPromProject invalidProject = ((NdPromInvalidProjectException) ree).getProject();
									if (invalidProject != null) {
										invalidProject.dispose();
									}
								}
								subProject = null;
							}
							if (subProject != null) {
								// Set the class loading context
								NdClassLoadingContext classLoadingContext = rulesProject.getTemplateManager().getProviderContext()
										.getClassLoadingContext();
								// The copy uses the rules project's class loading context so its
								// templates resolve the same classes.
								subProject.getTemplateManager().getProviderContext().setClassLoadingContext(classLoadingContext);

								try {
									// Find the deployment definitions supported
									// by the sub project
									NdDMPDeploymentDefinitionSupport.NdDMPDeploymentDefinitionInfo deploymentDefinitionInfo = NdDMPDeploymentDefinitionSupport.getSupportedDeploymentDefinitions((NdPromRulesProject) subProject);
									// Defaults are written only when the choice is unambiguous:
									// exactly one RSD and at most one DD and one SD.
									if (deploymentDefinitionInfo.rsds.length == 1 && deploymentDefinitionInfo.dds.length < 2
											&& deploymentDefinitionInfo.sds.length < 2) {
										NdRepositoryEntryAttribute[] attrs = NdDMPDeploymentDefinitionSupport.createSelectedDeploymentDefinitionAttributes(
												deploymentDefinitionInfo.rsds, deploymentDefinitionInfo.dds, deploymentDefinitionInfo.sds);

										// Check out the workspace
										boolean checkedOutWorkspace = false;
										try {
											NdRepositoryEntryLockInfo lockInfo = selectedSubProject.getWorkspaceEntry().getEntryLockInfo();
											checkedOutWorkspace = NdRepositorySupport.isCheckedOutByThisUser(lockInfo);
											// The workspace entry is checked out only if nobody
											// holds it; if another user holds it, the attributes
											// are left unset and nothing is checked in.
											if (!checkedOutWorkspace && NdRepositorySupport.isNotCheckedOut(lockInfo)) {
												// Not checked out yet
												selectedSubProject.getWorkspaceEntry().checkOut();
												checkedOutWorkspace = true;
											}
										}
										catch (NdRepositoryException re) {
											throw new NdRomException(NdStrings.getString("ErrorCheckingOutWorkspace"), re);
										}

										if (checkedOutWorkspace) {
											// Set the attributes and check in
											selectedSubProject.setEntryAttributes(attrs);
											try {
												selectedSubProject.getWorkspaceEntry().checkIn("");
											}
											catch (NdRepositoryException re) {
												throw new NdRomException(NdStrings.getString("ErrorCheckingInUploadedWorkspace"), re);
											}
										}
									}
								}
								catch (NdServerException se) {
									// Log and continue the upload
									log(NdStrings.getString("FailedToDetermineDeploymentDefinitions"), se);
								}
							}
						}
						finally {
							if (subProject != null) {
								subProject.dispose();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adds the classpath entry for the projectJars from the uploaded content
	 * project.
	 * 
	 * @param projectJarsDir
	 *            the uploaded project jars dir
	 * @param projectAttributes
	 *            the project attributes to update
	 */
	private static void addClasspathEntries(File projectJarsDir, ClasspathProjectAttributes projectAttributes) {
		String[] entries = projectJarsDir.list();
		String[] classpathEntries = new String[entries.length];

		// Prefix each entry with the project jars root
		for (int i = 0; i < entries.length; i++) {
			classpathEntries[i] = NdUploadRulesSupport.PROJECT_JARS_DIR_VARIABLE + entries[i];
		}

		// Set the additional class entries
		projectAttributes.setAdditionalClasspathEntries(classpathEntries);
	}

	/**
	 * Applies the given localizedProjectJarsFolder to the project and refreshes
	 * the session project to refresh any trees.
	 * 
	 * @param session
	 *            the session to modify
	 * @param localizedProjectJarsFolder
	 *            the localized uploaded project jars folder
	 */
	private void applyClasspathAndRefresh(NdRmaSession session, File localizedProjectJarsFolder) throws IOException, NdRMAException,
			NdRomException {
		if (localizedProjectJarsFolder.exists()) {
			// Add the project configuration, project jars
			NdRmaProject rmaProject = session.getProject();
			rmaProject.refresh();
			NdPromRulesProject rulesProject = (NdPromRulesProject) ((NdRmaProjectAdapter) rmaProject).getRulesProject();

			// Add the project jars to the additional classpath entries
			addClasspathEntries(localizedProjectJarsFolder, (ClasspathProjectAttributes) rulesProject.getProjectAttributes());

			// Save the project cfg and refresh the project
			rulesProject.save();
		}

		// Refresh the deployment rules settings to pickup any new deployment
		// definitions
		refreshDeploymentRules(session, true);
	}

	/**
	 * Updates the project so that the selected path points to the given rules
	 * project.
	 * <p>
	 * If the location given is not the same as the session rules project's
	 * location then it becomes the only sub project of the session project,
	 * the session project attributes are copied to it, the selected path is
	 * set to the new sub project, and the settings for the session project are
	 * saved.
	 * </p>
	 * <p>
	 * In either case the deployment rules are refreshed.
	 * </p>
	 * 
	 * @param session
	 *            the RMA session
	 * @param projectLocation
	 *            the new rules project location for the project selected path
	 * @throws IOException
	 *             if no project location is given
	 */
	private void updateSubProject(NdRmaSession session, NdLocation projectLocation, File projectJarsDir) throws IOException,
			NdRMAException, NdRomException {
		if (projectLocation != null) {
			// Get the RMA project, ensure hierarchy pickup changes
			NdRmaProject rmaProject = session.getProject();
			rmaProject.refresh();
			boolean savedProject = false;

			// Check if selected rules project is equal to the given rules
			// project
			NdPromRulesProject rulesProject = (NdPromRulesProject) ((NdRmaProjectAdapter) rmaProject).getRulesProject();
			if (!rulesProject.getLocation().equals(projectLocation)) {
				// Reload this, but load the DMP project so attribs may be
				// migrated
				NdRomConnectionContext romConnectionContext = rulesProject.getRomConnectionContext();
				NdRomProject romProject = (NdRomProject) romConnectionContext.getRoot().lookupEntry(projectLocation);
				NdPromRulesProject dmpRulesProject = (NdPromRulesProject) romConnectionContext.getProjectFactory().createProject(
						romProject);

				// Copy the session rules project attributes to the DMP rules
				// project
				ProjectAttributesCopier.copyAttributes(rulesProject, (ClasspathProjectAttributes) dmpRulesProject.getProjectAttributes());

				// Pick up from the upload
				if (projectJarsDir.exists()) {
					// Add the project jars to the additional classpath entries
					addClasspathEntries(projectJarsDir, (ClasspathProjectAttributes) rulesProject.getProjectAttributes());
					savedProject = true;
				}

				// Swap the session root sub project with the DMP rules project
				NdLocation[] subProjectLocations = rulesProject.getSubProjectLocations();
				if (subProjectLocations.length > 0) {
					for (int i = 0; i < subProjectLocations.length; i++) {
						rulesProject.removeSubProject(subProjectLocations[i]);
					}
				}
				rulesProject.addSubProject(projectLocation);

				rulesProject.save();
				DeploymentRulesSettings.setSelectedPath(rulesProject, dmpRulesProject.getLocation().toString());
			}

			// Get the DMP rules project from the session root and pickup the
			// deployment definition from the project...
			refreshDeploymentRules(session, savedProject);
		} else {
			throw new IOException(NdStrings.getString("InvalidUploadedContentNoDMPProject"));
		}
	}

	/**
	 * An entry filter which allows editable entries (not checked out by another
	 * user).
	 */
	private static final class EditableEntryFilter implements NdRepositoryEntryFilter {
		private final NdWorkspace workspace;

		EditableEntryFilter(NdWorkspace workspace) {
			this.workspace = workspace;
		}

		public boolean accepts(NdRepositoryEntry entry) throws NdRepositoryException {
			NdWorkspaceEntry workspaceEntry;
			if (entry instanceof NdWorkspaceEntry) {
				workspaceEntry = (NdWorkspaceEntry) entry;
			} else {
				NdLocation location = NdRepositorySupport.getLocation(entry);
				workspaceEntry = NdRepositorySupport.lookupWorkspaceEntry(workspace, location);
			}
			boolean editable = false;
			if (workspaceEntry != null) {
				NdRepositoryEntryLockInfo lockInfo = workspaceEntry.getEntryLockInfo();
				editable = NdRepositorySupport.isCheckedOutByThisUser(lockInfo);
				if (!editable) {
					editable = !NdRepositorySupport.isCheckedOutByAnotherUser(lockInfo);
				}
			}
			return editable;
		}
	}

	/**
	 * Replaces the server's DMP workspace and repository with uploaded content. Current folders
	 * are moved to old_* before the new content goes in; on any failure, restoreBackup moves them
	 * back. Errors are reported as an XML error document rather than thrown.
	 */
	private void uploadRulesContent(NdRmaSession session, NdHttpResponse res, String fileName, byte[] uploadContent, String selectedProjectPath)
			throws IOException {
		String dmpBasePath = NdDMPUtil.getDmpBasePath();
		File dmpBaseDir = new File(dmpBasePath);
		File dmpInfoDir = new File(dmpBasePath, dmpInfoFolder);
		File workspaceDir = new File(dmpInfoDir, "workspace");
		File oldWorkspaceDir = new File(dmpInfoDir, "old_workspace");
		File repositoryDir = new File(dmpInfoDir, "repository");
		File oldRepositoryDir = new File(dmpInfoDir, "old_repository");
		File workspacesDir = new File(dmpBaseDir, "workspaces");
		File oldWorkspacesDir = new File(dmpBaseDir, "old_workspaces");
		File projectJarsDir = new File(dmpInfoDir, "projectJars");
		File oldProjectJarsDir = new File(dmpInfoDir, "old_projectJars");
		File uploadedContentDir = new File(dmpBaseDir, "uploadedContent");
		File fnDeployments = new File(dmpInfoDir, "fndeployments");
		boolean projectJarsStaged = false;

		// Undeploy the current version of DMP
		try {
			// A 15 s quiet period is set before undeploy, then a 30 s wait period after it, so the
			// deployment monitor does not react while folders are being swapped; the finally block
			// resets the quiet period.
			NdDMPDeploymentManagerChangeMonitor.setQuietPeriod(15000);
			NdDeployRuleServiceHandler.undeploy(session, selectedProjectPath);
			NdDMPDeploymentManagerChangeMonitor.setWaitPeriod(30000);

			// Remove the fndeployments folder
			if (fnDeployments.exists()) {
				if (!NdIOUtil.tryDeleteFolder(fnDeployments, 5, 1000)) {
					{
						log(NdStrings.formatWithArg(NdStrings.getString("UnabletoDeleteFolder"), fnDeployments.getAbsolutePath()));
					}
				}
			}

			// Clear the old upload contents dir
			if (uploadedContentDir.exists()) {
				if (!deleteFolder(uploadedContentDir)) {
					throw new IOException(NdStrings.getString("UploadFailedCouldNotMakeUploadedContentDir"));
				}
			}
			// mkdir fails if the parent folder is missing or the folder could not be deleted, and
			// the upload stops before anything is extracted.
			if (!uploadedContentDir.mkdir()) {
				throw new IOException(NdStrings.getString("UploadFailedCouldNotMakeUploadedContentDir"));
			}

			try {
				extractUploadedZip(uploadContent, uploadedContentDir);
			}
			catch (IOException io) {
				throw new NdWrappedIOException(NdStrings.getString("UploadFailedToExtract"), io);
			}
			catch (RuntimeException re) {
				throw new NdWrappedIOException(NdStrings.getString("UploadFailedToExtract"), re);
			}

			// Read the upload information and check that it is valid
			NdDMPUploadRulesSupport.UploadInfo uploadInfo = readUploadInfo(uploadedContentDir);

			if (!uploadInfo.isValidUpload) {
				throw new IOException(NdStrings.getString("InvalidUploadedContent"));
			}

			// Locate the backup repository and workspace
			File repositoryBackupDMPINF;
			if (NdDMPUtil.isSystemRepoDirEnabled()) {
				String dmpRepoDir = NdSystemProperties.getSystemProperty("DMP_REPO_DIR");
				repositoryBackupDMPINF = new File(dmpRepoDir, "DMP-INF");
			} else {
				repositoryBackupDMPINF = new File(dmpBasePath, "repo/DMP-INF");
			}
			File repositoryBackup = new File(repositoryBackupDMPINF, "repository");
			File workspaceBackup = new File(repositoryBackupDMPINF, "workspace");
			// If the newer backup location has no workspace, the older repo/workspace location is
			// used instead.
			if (!workspaceBackup.exists()) {
				// Fall back to the older backup location
				workspaceBackup = new File(dmpBasePath, "repo/workspace");
			}

			// If new upload doesn't match a 'similar' workspace or repository
			// then backup the old
			boolean uploadMatchesExistingWorkspace = DmpUploadChecks.hasWorkspaceMatch(workspaceDir.getPath(),
					session.getSessionProperties().isBKMHostEnabled());
			if (!uploadMatchesExistingWorkspace) {
				uploadMatchesExistingWorkspace = DmpUploadChecks.hasRepositoryMatch((NdPromRulesProject) ((NdRmaProjectAdapter) session.getProject()).getRulesProject());
			}

			// The backup is refreshed from the live folders only when the upload matches the
			// current workspace or repository and DMP_REPO_DIR is not in use. Otherwise the backup
			// is kept as the base to rebuild from.
			if (uploadMatchesExistingWorkspace &&
			// Skip replacing the backup contents when DMP_REPO_DIR is used
			!NdDMPUtil.isSystemRepoDirEnabled()) {
				// Replace backup with these files
				if (repositoryBackup.exists()) {
					deleteFolder(repositoryBackup);
				}
				if (workspaceBackup.exists()) {
					deleteFolder(workspaceBackup);
				}
				NdIOUtil.copyFolder(repositoryDir.getPath(), repositoryBackup.getPath());
				NdIOUtil.copyFolder(workspaceDir.getPath(), workspaceBackup.getPath());
			}

			// Back up the projectJars folder and move in the uploaded one
			if (projectJarsDir.exists()) {
				if (!renameFolder(projectJarsDir, oldProjectJarsDir)) {
					throw new IOException(NdStrings.getString("UploadFailedCouldNotReplaceProjectJars"));
				}
			}
			projectJarsStaged = true;
			File uploadedProjectJarsDir = new File(uploadedContentDir, "projectJars");
			if (uploadedProjectJarsDir.exists()) {
				if (!renameFolder(uploadedProjectJarsDir, projectJarsDir)) {
					throw new IOException(NdStrings.getString("UploadFailedCouldNotReplaceProjectJars"));
				}
			}

			// The quiet period is cleared once the files are staged, so later changes are picked
			// up.
			NdDMPDeploymentManagerChangeMonitor.setQuietPeriod(0);

			// Perform upload
			NdRmaProject rmaProject;
			// Types 1 and 2 import a workspace into the existing repository. Type 3 replaces the
			// repository itself. Any other value is rejected as invalid content.
			if (uploadInfo.uploadType == 2 || uploadInfo.uploadType == 1) {
				// Move the old workspace content to old_workspace folder
				if (uploadMatchesExistingWorkspace) {
					// Uploading workspace contents from a different workspace
					// but same repository, and already moved the workspace into
					// the repository.
				} else {
					// Backup the current workspace
					if (!renameFolder(workspaceDir, oldWorkspaceDir)) {
						throw new IOException(NdStrings.getString("UploadFailedCouldNotReplaceWorkspace"));
					}
					if (!renameFolder(repositoryDir, oldRepositoryDir)) {
						throw new IOException(NdStrings.getString("UploadFailedCouldNotReplaceRepository"));
					}
					if (workspacesDir.exists() && !renameFolder(workspacesDir, oldWorkspacesDir)) {
						throw new IOException(NdStrings.getString("UploadFailedCouldNotReplaceWorkspaces"));
					}

					// Copy the backup repository content to repository folder
					NdIOUtil.copyFolder(repositoryBackup.getPath(), repositoryDir.getPath());

					// Copy the workspace backup to workspace folder
					NdIOUtil.copyFolder(workspaceBackup.getPath(), workspaceDir.getPath());

					// Create an empty workspaces folder
					workspacesDir.mkdir();
				}

				// Import the uploaded workspace into the session workspace
				NdFileRepositoryConnection fileRepositoryConnection = new NdFileRepositoryConnection();
				File uploadedWorkspaceDir = new File(uploadedContentDir, "workspace");
				fileRepositoryConnection.setRepositoryFolder(uploadedWorkspaceDir.getPath());
				fileRepositoryConnection.setClassLoadingContext(session.getGlobalClassLoadingContext());
				NdWorkspaceConnection workspaceConnection = (NdWorkspaceConnection) session.getRepository().getRepositoryConnection();
				rmaProject = session.getProject();
				NdRomConnectionContext romConnectionContext = ((NdPromRulesProject) ((NdRmaProjectAdapter) rmaProject).getRulesProject()).getRomConnectionContext();
				NdRomAdmin ndRomAdmin = NdRomFactory.newNdRomAdmin();
				ndRomAdmin.setRepositoryCredentialsProvider(romConnectionContext.getWorkspace().getCredentialsProvider());
				try {
					// The whole workspace is checked out from the root before the import, and
					// checked in from the root after it.
					ndRomAdmin.checkOut(workspaceConnection, NdLocationFactory.createLocation(slash), true);
				}
				catch (NdRomException re) {
					throw new NdRomException(NdStrings.getString("ErrorCheckingOutWorkspace"), re);
				}
				ndRomAdmin.exportImportWorkspace(fileRepositoryConnection, workspaceConnection);

				if (uploadInfo.uploadType == 1) {
					// Point the selected path at the exported project
					NdLocation exportedProjectLocation = NdRomAdminSupport.getExportedProjectLocation(uploadedWorkspaceDir.getPath(),
							false);
					if (uploadedContentDir.exists()) {
						deleteFolder(uploadedContentDir);
					}
					updateSubProject(session, exportedProjectLocation, projectJarsDir);
				} else {
					if (uploadedContentDir.exists()) {
						deleteFolder(uploadedContentDir);
					}
					applyClasspathAndRefresh(session, projectJarsDir);
				}

				try {
					ndRomAdmin.checkIn(workspaceConnection, NdLocationFactory.createLocation(slash), "", true);
				}
				catch (NdRomException re) {
					throw new NdRomException(NdStrings.getString("ErrorCheckingInUploadedWorkspace"), re);
				}

				// Cleanup old content
				if (!uploadMatchesExistingWorkspace) {
					if (!deleteFolder(oldWorkspaceDir)) {
						log(NdStrings.formatWithArg("FailedToCleanupOldFolder", oldWorkspaceDir.getPath()));
					}
					if (!deleteFolder(oldRepositoryDir)) {
						log(NdStrings.formatWithArg("FailedToCleanupOldFolder", oldRepositoryDir.getPath()));
					}
					if (!deleteFolder(oldWorkspacesDir)) {
						log(NdStrings.formatWithArg("FailedToCleanupOldFolder", oldWorkspacesDir.getPath()));
					}
				}

				// Refresh the project
				rmaProject.refresh();
			} else if (uploadInfo.uploadType == 3) {
				// Backup the current workspace
				if (!renameFolder(workspaceDir, oldWorkspaceDir)) {
					throw new IOException(NdStrings.getString("UploadFailedCouldNotReplaceWorkspace"));
				}
				if (!renameFolder(repositoryDir, oldRepositoryDir)) {
					throw new IOException(NdStrings.getString("UploadFailedCouldNotReplaceRepository"));
				}
				if (workspacesDir.exists() && !renameFolder(workspacesDir, oldWorkspacesDir)) {
					throw new IOException(NdStrings.getString("UploadFailedCouldNotReplaceWorkspaces"));
				}

				// Replace the repository with the uploaded repository
				if (!renameFolder(new File(uploadedContentDir, "repository"), repositoryDir)) {
					throw new IOException(NdStrings.getString("UploadFailedCouldNotReplaceRepository"));
				}
				NdLocation exportedProjectLocation = NdRomAdminSupport.getExportedProjectLocation(repositoryDir.getPath(), true);

				// Replace the old workspace folder content with the upload
				// workspace content
				File uploadedWorkspacesDir = new File(uploadedContentDir, "workspaces");
				if (uploadedWorkspacesDir.exists()) {
					if (!renameFolder(uploadedWorkspacesDir, workspacesDir)) {
						throw new IOException(NdStrings.getString("UploadFailedCouldNotReplaceWorkspaces"));
					}
				} else {
					workspacesDir.mkdir();
				}

				File uploadedWorkspaceDir = new File(uploadedContentDir, "workspace");
				// With an uploaded workspace it is moved in as is; the project jars are applied
				// under a checkout and checkin of the root.
				if (uploadedWorkspaceDir.exists()) {
					// Move in the uploaded workspace
					if (!renameFolder(uploadedWorkspaceDir, workspaceDir)) {
						throw new IOException(NdStrings.getString("UploadFailedCouldNotReplaceWorkspace"));
					}

					// Hook in the project jars if present
					if (projectJarsDir.exists()) {
						// Checkout workspace
						NdRomConnectionContext romConnectionContext = ((NdPromRulesProject) ((NdRmaProjectAdapter) session.getProject()).getRulesProject()).getRomConnectionContext();
						NdWorkspaceConnection workspaceConnection = (NdWorkspaceConnection) romConnectionContext.getWorkspace().getRepositoryConnection();
						NdRomAdmin ndRomAdmin = NdRomFactory.newNdRomAdmin();
						ndRomAdmin.setRepositoryCredentialsProvider(romConnectionContext.getWorkspace().getCredentialsProvider());
						try {
							ndRomAdmin.checkOut(workspaceConnection, NdLocationFactory.createLocation(slash), false);
						}
						catch (NdRomException re) {
							throw new NdRomException(NdStrings.getString("ErrorCheckingOutWorkspace"), re);
						}

						applyClasspathAndRefresh(session, projectJarsDir);

						// Check back in updated project file
						try {
							ndRomAdmin.checkIn(workspaceConnection, NdLocationFactory.createLocation(slash), "", false);
						}
						catch (NdRomException re) {
							throw new NdRomException(NdStrings.getString("ErrorCheckingInUploadedWorkspace"), re);
						}
					}
				} else {
					// No uploaded workspace, create a new workspace on the
					// uploaded repository content

					NdRomConnectionContext romConnectionContext = ((NdPromRulesProject) ((NdRmaProjectAdapter) session.getProject()).getRulesProject()).getRomConnectionContext();
					NdWorkspaceConnection workspaceConnection = (NdWorkspaceConnection) romConnectionContext.getWorkspace().getRepositoryConnection();
					NdVersioningRepositoryConnection vrc = romConnectionContext.getWorkspace().getRepositoryConfig().getRepositoryVersionManagerConfig().getVersioningRepositoryConnection();
					NdRomAdmin ndRomAdmin = NdRomFactory.newNdRomAdmin();
					ndRomAdmin.setRepositoryCredentialsProvider(romConnectionContext.getWorkspace().getCredentialsProvider());

					// Create an empty workspace
					ndRomAdmin.createWorkspace(workspaceConnection, vrc);
					// Need to initialize the root since just created using the
					// NdRomAdmin
					NdRomDirectory importRoot = romConnectionContext.getRoot();
					((NdRomVersioningDirectory) importRoot).update(new NdRomImplicitEntrySet(importRoot, false, true));

					// If not workspace empty, then have a project to check in
					if (!DmpUploadChecks.isWorkspaceEmpty(workspaceDir.getPath())) {
						// Export the backup workspace into the session
						// workspace
						NdFileRepositoryConnection fileRepositoryConnection = new NdFileRepositoryConnection();
						fileRepositoryConnection.setRepositoryFolder(workspaceBackup.getPath());
						fileRepositoryConnection.setUser(workspaceConnection.getUser());
						fileRepositoryConnection.setPassword(workspaceConnection.getPassword());
						fileRepositoryConnection.setClassLoadingContext(session.getGlobalClassLoadingContext());

						ndRomAdmin.exportImportWorkspace(fileRepositoryConnection, workspaceConnection);

						// Update the selected path to point to the uploaded
						// project
						updateSubProject(session, exportedProjectLocation, projectJarsDir);

						try {
							ndRomAdmin.checkIn(workspaceConnection, NdLocationFactory.createLocation(slash), "", true,
									new EditableEntryFilter(romConnectionContext.getWorkspace()));
						}
						catch (NdRomException re) {
							throw new NdRomException(NdStrings.getString("ErrorCheckingInUploadedWorkspace"), re);
						}
					} else {
						// There was no project in the workspace
						if (projectJarsDir.exists()) {
							// Check out the workspace
							try {
								ndRomAdmin.checkOut(workspaceConnection, NdLocationFactory.createLocation(slash), false);
							}
							catch (NdRomException re) {
								throw new NdRomException(NdStrings.getString("ErrorCheckingOutWorkspace"), re);
							}

							applyClasspathAndRefresh(session, projectJarsDir);

							// Check in the changes to the empty workspace
							try {
								ndRomAdmin.checkIn(workspaceConnection, NdLocationFactory.createLocation(slash), "", false);
							}
							catch (NdRomException re) {
								throw new NdRomException(NdStrings.getString("ErrorCheckingInUploadedWorkspace"), re);
							}
						} else {
							// Check out the workspace
							try {
								ndRomAdmin.checkOut(workspaceConnection, NdLocationFactory.createLocation(slash), false);
							}
							catch (NdRomException re) {
								throw new NdRomException(NdStrings.getString("ErrorCheckingOutWorkspace"), re);
							}

							// Refresh the deployment information.
							refreshDeploymentRules(session, true);

							// Check in the changes to the empty workspace
							try {
								ndRomAdmin.checkIn(workspaceConnection, NdLocationFactory.createLocation(slash), "", false);
							}
							catch (NdRomException re) {
								throw new NdRomException(NdStrings.getString("ErrorCheckingInUploadedWorkspace"), re);
							}
						}
					}
				}

				// Cleanup uploaded contents
				if (uploadedContentDir.exists()) {
					deleteFolder(uploadedContentDir);
				}

				// Cleanup old content
				if (!deleteFolder(oldWorkspaceDir)) {
					log(NdStrings.formatWithArg("FailedToCleanupOldFolder", oldWorkspaceDir.getPath()));
				}
				if (!deleteFolder(oldRepositoryDir)) {
					log(NdStrings.formatWithArg("FailedToCleanupOldFolder", oldRepositoryDir.getPath()));
				}
				if (!deleteFolder(oldWorkspacesDir)) {
					log(NdStrings.formatWithArg("FailedToCleanupOldFolder", oldWorkspacesDir.getPath()));
				}

				// Refresh the project
				rmaProject = session.getProject();
				rmaProject.refresh();
			} else {
				throw new IOException(NdStrings.getString("InvalidUploadedContent"));
			}

			// Refresh cached environment information
			NdDMPDeploymentDefinitionSupport.clearCachedDeploymentEnvironment(((NdPromRulesProject) ((NdRmaProjectAdapter) rmaProject).getRulesProject()).getTemplateManager().getProviderContext());

			// Cleanup the old project jars
			if (oldProjectJarsDir.exists() && !deleteFolder(oldProjectJarsDir)) {
				log(NdStrings.formatWithArg("FailedToCleanupOldFolder", oldProjectJarsDir.getPath()));
			}

			// Send the result document
			Document document = createUploadResultDocument(fileName);
			writeXmlResponse(res, document);
		}
		catch (Exception e) {
			log(e.getMessage(), e);
			// Restore the servers content for workspace and repository
			// Until the projectJars folder is staged, the live projectJars folder is left alone
			restoreBackup(workspaceDir, oldWorkspaceDir, repositoryDir, oldRepositoryDir, workspacesDir, oldWorkspacesDir,
					projectJarsStaged ? projectJarsDir : new File(uploadedContentDir, "projectJars"), oldProjectJarsDir, uploadedContentDir);

			// Create the return error document
			Document document = createErrorDocument(e);
			writeXmlResponse(res, document);
		}
		finally {
			// Runs on success and on failure, so the quiet period is never left set.
			NdDMPDeploymentManagerChangeMonitor.resetQuietPeriod(0);
		}
	}

	private boolean isValidSession(NdRmaSession rmaSession) {
		// A session without a repository is treated the same as a missing session.
		if (rmaSession == null || !rmaSession.hasRepository()) {
			return false;
		} else {
			return true;
		}
	}

	private void writeTextResponse(NdHttpResponse res, String text) throws IOException {
		res.setContentType("text/html;charset=utf-8");
		NdHttpResponseWriter writer = res.getWriter();
		writer.print(text);
		writer.flush();
		writer.close();
	}

	private void writeXmlResponse(NdHttpResponse res, Document document) throws IOException {
		final String encoding = "UTF-8";
		StringWriter sw = new StringWriter();
		NdXMLDOMSerializer xmlSerializer = new NdXMLDOMSerializer(sw, encoding);
		xmlSerializer.writeDocument(document);
		res.setContentType("text/xml;charset=utf-8");

		NdHttpResponseWriter writer = res.getWriter();
		String xmlResult = sw.toString();
		writer.print(xmlResult);

		writer.flush();
		writer.close();
	}

	/**
	 * Splits the parts of a HTTP multi-part request separated by the given
	 * boundary.
	 * 
	 * @param host
	 *            the entire request content
	 * @param boundary
	 *            the boundary token used to separate parts
	 * @return the parts of request separated by the boundary
	 */
	private static String[] splitByDelimiter(String host, String boundary) {
		Vector vector = new Vector();
		int index = host.indexOf(boundary);
		while (index > -1) {
			vector.addElement(host.substring(0, index));
			host = host.substring(index + 1);
			index = host.indexOf(boundary);
		}
		vector.addElement(host);
		String[] result = new String[vector.size()];
		vector.copyInto(result);
		return result;
	}

	/**
	 * The result document has a single root element holding the uploaded file name.
	 */
	private Document createUploadResultDocument(String fileName) throws NdXPathException, NdRMAException {
		Document document = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element root = document.createElement("uploadRulesFileName");
		NdXPathUtils.setNodeValue(root, fileName);
		document.appendChild(root);

		return document;
	}

	private Document createErrorDocument(Exception e) {
		return createErrorMessageDocument(e.getLocalizedMessage());
	}

	/**
	 * The error document has a single error_action root element holding the message text, which
	 * may be null when the exception has no message.
	 */
	private Document createErrorMessageDocument(String text) {
		Document document = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element root = document.createElement("error_action");
		document.appendChild(root);
		NdXPathUtils.setNodeValue(root, text);

		return document;
	}
}
