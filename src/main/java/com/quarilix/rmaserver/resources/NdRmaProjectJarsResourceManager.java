package com.quarilix.rmaserver.resources;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper;
import com.quarilix.rmaserver.util.NdRmaFileUploadValidator;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.jackson.objectMapper.NdJacksonObjectMapper;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Implementation of resource manager for project JAR files.
 * 
 */
public class NdRmaProjectJarsResourceManager implements NdIRmaResourceManager {
	
	private static final String projectJarIdPrefix = "projectjar_";  //this constant will be used as the prefix for ids
	
	private int idCounter = 1;
	private NdRmaSession session = null;
	private File jarDirectory = null;
	private boolean directoryScanned = false;
	private Hashtable resources = new Hashtable();
	private Hashtable validationCriteria = new Hashtable(3);
	
	/** This class is not to be invoked directly */
	NdRmaProjectJarsResourceManager()
	{
		
	}

	/**
	 * Gets the type of resource managed by this implementation.
	 * 
	 * @return	The type of resource managed by this implementation.
	 */
	public String getResourceType()
	{
		return "projectjar";
	}
	
	/**
	 * Sets the RmaSession.
	 * 
	 * @param session	A reference for the RmaSession this instance is associated with.
	 */
	public void setSession(NdRmaSession session)
	{
		this.session = session;
	}

	/** 
	 * Initializes this instance.
	 * 
	 */
	public void init()
	{
		initJarDirectory();
		initValidationCriteria();
	}
	
	/**
	 * Cleans this instance.
	 *  
	 */
	public void cleanup()
	{
		this.resources.clear();
		this.validationCriteria.clear();
		this.session = null;
	}
	
	/**
	 * Adds an invalid jar info to the list.
	 * 
	 * @param resultsList		The list to add the info to.
	 * @param jarFileName		The name of the invalid jar file.
	 * @param reasonInvalid		The reason the jar is invalid.
	 */
	private void addInvalidJar(Vector resultsList, String jarFileName, String reasonInvalid)
	{
		resultsList.addElement(new NdRmaInvalidProjectJar(jarFileName, reasonInvalid));
	}
	
	/**
	 * Saves resources to a project
	 * 
	 * @param project					A reference to the project.
	 * @param resourcesInfoList			A list of resources info structures.
	 * @param resourcesStreamsList		A list of streams associated with the resources.
	 * @param params					A set of general parameters for the upload operation.
	 * @return							A struct holding upload results and statistics.
	 * @throws NdRmaServerException
	 */
	public NdRmaSaveResourcesReport saveResources(NdRmaProject project, Hashtable[] resourcesInfoList, InputStream[] resourcesStreamsList, Hashtable params) throws NdRmaServerException
	{
		ensureReady();

		NdRmaSaveResourcesReport resourcesReport = new NdRmaSaveResourcesReport();
		NdRmaProjectJarsResourceInfoV1 jarsStatus = new NdRmaProjectJarsResourceInfoV1();

		// Info and stream arrays are paired by index. If they are null, empty or of different
		// lengths, nothing is saved, yet an empty status response is still built.
		if (resourcesInfoList != null && resourcesStreamsList != null && resourcesInfoList.length > 0 && resourcesInfoList.length == resourcesStreamsList.length)
		{
			for (int i = 0; i < resourcesInfoList.length; i++)
			{
				Hashtable currentResourceInfo = resourcesInfoList[i];
				InputStream currentInputStream = resourcesStreamsList[i];

				// A null entry on either side skips that pair without reporting it as invalid.
				if (currentResourceInfo == null || currentInputStream == null)
				{
					continue;
				}

				NdRmaSavedResourceInfo savedResourceInfo = new NdRmaSavedResourceInfo(currentResourceInfo);
				String currentInputFileName = (String)currentResourceInfo.get("fileName");
				// The extension check and the directory check must both pass before any file is
				// created. Otherwise an uploaded name could write outside the project jar
				// directory.
				if (!NdRmaFileUploadValidator.validateFileNameExtension(currentInputFileName, (String[])validationCriteria.get("allowedFileExtensions"))
						|| !isInJarDirectory(currentInputFileName))
				{
					String invalidFileReason = NdStrings.get("InvalidJarFileName");
					
					//report it back to the savedResourceInfo
					savedResourceInfo.setCanSave(false);
					savedResourceInfo.setCannotSaveReason(invalidFileReason);
					
					//add to invalid jars list 
					addInvalidJar(jarsStatus.getInvalidJars(), currentInputFileName, invalidFileReason);
				}
				else
				{
					FileOutputStream outputStr = null;
					File savedFile = new File(this.jarDirectory.getAbsolutePath(), (String)currentResourceInfo.get("fileName"));
					// This must be read before the copy creates the file, because it decides
					// whether a new id is issued or the existing resource is refreshed.
					boolean fileExistedBeforeSave = savedFile.exists();

					long timeBeforeSave = System.currentTimeMillis();
					long bytesSaved = -1;
	 
					try
					{
						// The copy is capped at maxFileSize. Any IOException, not only exceeding
						// the cap, is reported as "JarFileTooLarge", and the partial file is
						// removed.
						bytesSaved = NdIOUtil.copyStream(currentInputStream, new FileOutputStream(savedFile), ((Integer)validationCriteria.get("maxFileSize")).intValue());
					}
					catch (IOException e)
					{
						String invalidFileReason = NdStrings.get("JarFileTooLarge");
						
						//report it back to the savedResourceInfo
						savedResourceInfo.setCanSave(false);
						savedResourceInfo.setCannotSaveReason(invalidFileReason);
						
						//add to invalid jars list 
						addInvalidJar(jarsStatus.getInvalidJars(), currentInputFileName, invalidFileReason);
						
						//delete the resulting file
						savedFile.delete();
					}
					
					if (savedResourceInfo.canSave())
					{
						ZipInputStream zis = null;
						ProjectJarStatistics statistics = new ProjectJarStatistics();
						statistics.setTimeToSaveResource(System.currentTimeMillis() - timeBeforeSave);
						statistics.setResourcePath(savedFile.getAbsolutePath());
						statistics.setResourceSize(bytesSaved);
						savedResourceInfo.setStatistics(statistics);
						// The saved info enters the report before the zip check, so a jar later
						// found invalid still appears in the report, marked as not saveable.
						resourcesReport.addSavedResourceInfo(savedResourceInfo);
		
						//ensure the file is a valid jar file 
						try
						{
							zis = new ZipInputStream(new FileInputStream(savedFile));
							ZipEntry entry = zis.getNextEntry();
							// A file with no readable first entry is treated as not being a jar.
							// An entry-level read error instead escapes as an NdRmaServerException
							// and aborts the whole upload batch.
							if (entry == null)
							{
								//deemed invalid
								String invalidFileReason = NdStrings.get("InvalidJarFile");
								
								//report it back to the savedResourceInfo
								savedResourceInfo.setCanSave(false);
								savedResourceInfo.setCannotSaveReason(invalidFileReason);
								
								//add to invalid jars list 
								addInvalidJar(jarsStatus.getInvalidJars(), currentInputFileName, invalidFileReason);
							}
						}
						catch (Exception e)
						{
							throw new NdRmaServerException(e);
						}
						finally
						{
							// The upload stream is closed only on this path; entries rejected
							// earlier leave their stream open for the caller.
							NdIOUtil.closeSafely(currentInputStream);
							NdIOUtil.closeSafely(zis);
							//delete this file if it's determined to be invalid
							if (!savedResourceInfo.canSave())
							{
								//delete the resulting file
								savedFile.delete();
							}
						}
					}
					
					// canSave is checked again because the zip check above may have cleared it
					// after the file was written.
					if (savedResourceInfo.canSave())
					{
						if (!fileExistedBeforeSave) 
						{
							// addResource always issues a fresh id, so it is only called for names
							// not yet on disk. This keeps one resource per file name.
							addResource(savedFile);
						}
						else
						{
							updateResource(savedFile);
						}
		
						//add to valid jars list 
						jarsStatus.getValidJars().addElement(currentInputFileName);
					}
				}
			}
			
			// The classpath is resynced after every batch that passes the argument checks, even
			// when no jar was saved, so it reflects the current directory listing.
			syncProjectClasspath(project);
		}
		
		try
		{
			//set the response
			String responseInfo = NdJacksonObjectMapper.getInstance().writeValueAsString(jarsStatus);
			resourcesReport.setResponse(responseInfo);
		}
		catch (JsonProcessingException jsonProcEx)
		{
			throw new NdRmaServerException(jsonProcEx);
		}
		
		return resourcesReport;
	}

	/**
	 * Tells whether the given file name denotes a file placed directly in the jar directory.
	 * 
	 * @param fileName	The name of the file.
	 * @return			true if the file lies directly in the jar directory.
	 */
	private boolean isInJarDirectory(String fileName)
	{
		if (fileName == null)
		{
			return false;
		}
		try
		{
			// Canonicalizing both sides resolves ".." and symbolic links, so a name like
			// "../x.jar" or "sub/x.jar" yields a parent that differs from the base and is
			// rejected. Only a bare file name placed directly in the jar directory passes.
			File base = this.jarDirectory.getCanonicalFile();
			File parent = new File(base, fileName).getParentFile();
			// A null parent can only come from an unusual base path; it is treated as outside the
			// directory rather than risking a NullPointerException on the comparison.
			return parent != null && base.equals(parent.getCanonicalFile());
		}
		catch (IOException e)
		{
			// If the path cannot be resolved, the name is refused rather than accepted.
			return false;
		}
	}

	/**
	 * Sync Project classpath
	 * 
	 * @param project					A reference to the project.
	 * @throws NdRmaServerException
	 */
	private void syncProjectClasspath(NdRmaProject project) throws NdRmaServerException
	{
		// Sync project classpath
		NdRmaServerFileResource[] resources = getResources(false);
		File[] jars = new File[resources.length];
		for (int i = 0; i < resources.length; i++) {
			jars[i] = new File(resources[i].getPath() + File.separator + resources[i].getName());
		}
		try
		{
			// In DaaS mode the helper resyncs from the session. The jar list built above is only
			// used by the non-DaaS branch.
			if (session.getSessionProperties().isDaaSEnabled())
			{
				NdRmaProjectEndpointsHelper.syncProjectClasspath(session);
			}
			else
			{
				project.updateProjectClasspath(NdRmaRESTSupport.buildUploadRulePaths(jars));
			}
		} catch (NdRMAException ndme) {
			throw new NdRmaServerException(ndme);
		}
	}

	/**
	 * 	Initializes the jarDirectory variable
	 *
	 */
	private void initJarDirectory()
	{
		//only initialize for DaaS environments
		if (this.session.getSessionProperties().isDaaSEnabled())
		{
			//resolve the location for the jars
			String basePath = NdDMPUtil.getDmpDirectoryPath();
			File dmpInf = new File(basePath, "DMP-INF");
			this.jarDirectory = new File(dmpInf, "projectJars");
			if (!this.jarDirectory.isDirectory())
			{
				// The mkdir result is not checked; ensureReady reports a missing directory on
				// first use.
				this.jarDirectory.mkdir();
			}
		}
	}
	
	/**
	 * 	Initializes the validationCriteria variable
	 *
	 */
	private void initValidationCriteria()
	{
		this.validationCriteria.put("allowedFileExtensions", new String [] {"jar"});

		// The default is 100 MB, that is 104857600 bytes.
		int maxFileSizeInBytes = 100 /*100 MB*/ * 1024/* KB */ * 1024/* bytes */;
		String maxFileSizeInMB = NdSystemProperties.getSystemProperty("MAX_UPLOAD_FILE_SIZE");
		if (maxFileSizeInMB != null)
		{
			// The property is given in megabytes; "50" gives 52428800 bytes. A non-numeric value
			// throws NumberFormatException out of init. Values above 2047 overflow the int.
			maxFileSizeInBytes = Integer.parseInt(maxFileSizeInMB) * 1024/* KB */ * 1024/* bytes */;
		}
		this.validationCriteria.put("maxFileSize", new Integer(maxFileSizeInBytes)); //max size in bytes
	}
	
	/**
	 * 	Explores the project jars directory for files and loads them
	 * 	into the resources hashtable
	 *
	 */
	private void loadResourcesFromDirectory()
	{
		//clear the resources hashtable
		this.resources.clear();
		if (this.jarDirectory != null)
		{
			File[] fileResources = this.jarDirectory.listFiles();
			if (fileResources != null)
			{
				for (int i = 0; i < fileResources.length; i++)
				{
					// Hidden files and subdirectories are not registered as project jars.
					if (fileResources[i].isFile() && !fileResources[i].isHidden())
					{
						addResource(fileResources[i]);
					}
				}
			}
			//mark this flag to know the directory was explored once
			this.directoryScanned = true;
		}
	}
	
	/**
	 * Gets the validation criteria for the project jar.
	 * 
	 * @return	A Hashtable containing the validation criteria.
	 */
	public Hashtable getValidationCriteria()
	{
		return this.validationCriteria;
	}
	
	/**
	 * Gets project JAR resources.
	 * 
	 * @return	A list of project JAR resources.
	 */
	public NdRmaServerFileResource[] getResources(boolean forceRefresh) throws NdRmaServerException
	{
		ensureReady();
		if (!this.directoryScanned || forceRefresh)
		{
			loadResourcesFromDirectory();
		}
		
		// The returned array is a snapshot; changing it does not affect the table. Its order
		// follows the Hashtable and is not defined.
		Object[] resourcesList = this.resources.values().toArray();
		NdRmaServerFileResource[] resources = new NdRmaServerFileResource[resourcesList.length];
		System.arraycopy(resourcesList, 0, resources, 0, resourcesList.length);
		return resources;
	}
	
	/**
	 * Gets project JAR resources by id.
	 * 
	 * @param id The resource Id
	 * @return The requested resource
	 */
	public NdRmaServerFileResource getResource(String id) throws NdRmaServerException
	{
		ensureReady();
		NdRmaServerFileResource result = null;
		if (id != null)
		{
			result = (NdRmaServerFileResource)this.resources.get(id);
		}

		return result;
	}
		
	/**
	 * Gets the Id for a given file name.  If nothing is found null is 
	 * returned.
	 * 
	 * @param fileName	The name of the file to find the Id for.
	 * @return			The Id associated with this file.
	 * @throws NdRmaServerException
	 */
	public String getResourceIdForFile(String fileName) throws NdRmaServerException
	{
		ensureReady();
		String id = null;
		if (!this.resources.isEmpty())
		{
			// If several resources share a name, the last one found wins. Because that order is
			// undefined, addResource callers must keep names unique.
			for (Iterator it = this.resources.values().iterator(); it.hasNext();)
			{
				NdRmaServerFileResource resource = (NdRmaServerFileResource)it.next();
				if (resource.getName().equals(fileName))
				{
					id = resource.getId();
				}
			}
		}

		return id; 
	}
	
	/**
	 * Gets the File resource for the given file name.
	 * 
	 * @param fileName	The name of the file to return.
	 * @return			The File requested.
	 * @throws NdRmaServerException
	 */
	public File getFileResource(String fileName) throws NdRmaServerException
	{
		// A null id from the lookup makes getResource return null, so an unknown name ends in the
		// ResourceNotFound exception.
		NdRmaServerFileResource resource = getResource(getResourceIdForFile(fileName));
		File file = null;
		if (resource != null)
		{
			file = new File(resource.getPath(), resource.getName());
		}
		else
		{
			throw new NdRmaServerException(NdStrings.get("ResourceNotFound"));
		}
		
		return file; 
	}
	
	/**
	 * Deletes the given JAR file.
	 * 
	 * @param id	The Id of the JAR to delete.
	 * @throws NdRmaServerException
	 */
	public void deleteResource(String id) throws NdRmaServerException
	{
		ensureReady();
		String msg = null;
		Exception cause = null;
		Object resourceObj = this.resources.get(id);
		if (resourceObj != null)
		{
			NdRmaServerFileResource resource = (NdRmaServerFileResource)resourceObj;
			File file = new File(resource.getPath(), resource.getName());
			// A resource whose file is already gone is dropped from the table without an error.
			// Only a failed delete of an existing file is reported.
			if (file.exists())
			{
				if (file.delete())
				{
					this.resources.remove(id);
				}
				else
				{
					msg = NdStrings.format("CouldNotDeleteProjectJarFile", resource.getLabel());
				}
			}
			else
			{
				this.resources.remove(id);
			}
		}
		else
		{
			msg = NdStrings.get("CouldNotDeleteRequestedProjectJarFile");
			cause = new Exception(NdStrings.format("ResourceNotFound", id));
		}
		if (msg != null)
		{
			if (cause != null)
			{
				throw new NdRmaServerException(msg, cause);
			}
			else
			{
				throw new NdRmaServerException(msg);
			}
		}
	}
	
	/**
	 * For the invoker, simply adds a resource based on the file's containing path and name, duplicates
	 * are possible in this scheme, care needs to be taken to avoid the insertion of duplicates
	 * 
	 * @param projectJarFile	The File resource to add
	 * @return			The NdRmaServerFileResource added
	 */
	private NdRmaServerFileResource addResource(File projectJarFile)
	{
		NdRmaServerFileResource resource = null;
		if (projectJarFile != null)
		{
			resource = new NdRmaServerFileResource();
			// Ids look like "projectjar_1", "projectjar_2", and so on. They are unique for this
			// instance only and restart at 1 in a new instance.
			resource.setId(projectJarIdPrefix + (idCounter++));
			fillResourceFields(resource, projectJarFile);
			this.resources.put(resource.getId(), resource);
		}
		
		return resource; 
	}
	
	/**
	 * Refreshes the registered resource whose name matches the given file.
	 * 
	 * @param projectJarFile	The File whose resource is refreshed.
	 * @return			true if a matching resource was found and updated.
	 * @throws NdRmaServerException
	 */
	private boolean updateResource(File projectJarFile) throws NdRmaServerException
	{
		boolean result = false;
		
		if (projectJarFile != null)
		{
			NdRmaServerFileResource resource = getResource(getResourceIdForFile(projectJarFile.getName()));
			if (resource != null)
			{
				fillResourceFields(resource, projectJarFile);
				result = true;
			}
		}
		
		return result; 
	}
	
	/**
	 * Copies the file's location, name, size and timestamp into the resource.
	 * 
	 * @param resource			The resource to fill.
	 * @param projectJarFile	The File to read the fields from.
	 */
	private void fillResourceFields(NdRmaServerFileResource resource, File projectJarFile)
	{
		if (resource != null && projectJarFile != null)
		{
			resource.setPath(projectJarFile.getParent());
			resource.setName(projectJarFile.getName());
			resource.setLabel(projectJarFile.getName());
			resource.setSize(projectJarFile.length());
			resource.setTimestamp(projectJarFile.lastModified());
		}
	}
	
	/**
	 * 	Utility method that encapsulates the validation logic to use the implementation
	 *
	 * @throws NdRmaServerException
	 */
	private void ensureReady() throws NdRmaServerException
	{
		// Every public operation requires DaaS mode and an existing jar directory. The session
		// must be set before this is called, or a NullPointerException follows.
		if (!this.session.getSessionProperties().isDaaSEnabled())
		{
			throw new NdRmaServerException(NdStrings.get("FeatureSupportedInDMOnly"));
		}
		
		if (this.jarDirectory == null || !this.jarDirectory.isDirectory())
		{
			throw new NdRmaServerException(NdStrings.get("ProjectJarsDirDoesNotExist"));
		}
	}

	private class ProjectJarStatistics implements NdSavedResourceStatistics
	{
		private long resourceSize;
		private long timeToSaveResource;
		private String resourcePath;
		
		/**
		 * Sets the size of the resource.
		 * 
		 * @param resourceSize		The size of the resource.
		 */
		public void setResourceSize(long resourceSize)
		{
			this.resourceSize = resourceSize;
		}

		/**
		 * Gets the resource size.
		 * 
		 * @return	The resource size.
		 */
		public long getResourceSize()
		{
			return this.resourceSize;
		}

		/**
		 * Sets the time required to save the resource.
		 * 
		 * @param timeToSaveResource	The time required to save the resource.
		 */
		public void setTimeToSaveResource(long timeToSaveResource)
		{
			this.timeToSaveResource = timeToSaveResource;
		}

		/**
		 * Gets the time required to save the resource.
		 * 
		 * @return	The time required to save the resource.
		 */
		public long getTimeToSaveResource()
		{
			return this.timeToSaveResource;
		}

		public void setResourcePath(String resourcePath)
		{
			this.resourcePath = resourcePath;
		}

		public String getResourcePath()
		{
			return this.resourcePath;
		}
		
	}
}
