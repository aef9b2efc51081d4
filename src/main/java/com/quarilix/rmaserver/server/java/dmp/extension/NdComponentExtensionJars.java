/*
 * Installs an extension's project jars into the component in three steps: copy each jar into the
 * component project jars folder, add it to the additional classpath of every supported factory
 * project in the repository, and record its file name in a shared JSON list of all extension jars.
 * applyJars runs these steps in that order, and only when the extension has at least one jar. A
 * copy failure therefore stops the work before any project or the JSON list changes. Repository
 * access goes through the connection context given at construction.
 */
package com.quarilix.rmaserver.server.java.dmp.extension;

import com.quarilix.engines.rules.NdProjectAttributes;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.repository.NdPromProjectFactory;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdJsonUtil;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Handle jar management for the component extension
 *
 */
public class NdComponentExtensionJars {
	public NdComponentExtensionJars(NdComponentBlazeExtension componentExtension, NdRomConnectionContext connectionContext) {
		this.extension = componentExtension;
		this.connectionContext = connectionContext;
	}

	protected void applyJars() throws NdComponentExtensionJarConflictException, NdComponentExtensionRepositoryContentConflictException {
		if (this.extension.getProjectJars() != null && this.extension.getProjectJars().size() > 0) {
			this.copyProjectJars();
			this.updateSupportedFactoryClasspaths();
			this.writeAllExtensionJarsFile();
		}
	}


	private void writeAllExtensionJarsFile() throws NdComponentExtensionJarConflictException {
		File allExtensionJarsFile = NdComponentExtensionConstants.getAllExtensionJarsJsonFile();
		List<String> allExtensionJars = null;
		try {
			// Reads the names already stored, appends this extension's jar names without removing
			// duplicates, and writes the whole list back. Example: a file holding a.jar plus an
			// extension with b.jar writes a.jar, b.jar.
			allExtensionJars = getAllExtensionJars();
			List<File> currentJars = extension.getProjectJars();
			for(int i = 0; i < currentJars.size(); i++){
				allExtensionJars.add(currentJars.get(i).getName());
			}
			
			NdIOUtil.saveTextFile(allExtensionJarsFile.getAbsolutePath(), NdJsonUtil.toJSON(allExtensionJars, NdDMPUtil.getJsonOptions()));
		} catch (IOException e1) {
			// A read or write failure is reported as a jar conflict, and the IO cause is left out
			// of both the log and the thrown exception.
			String errorMessage = NdStrings.getMessage("CannotReadAllExtensionJarFile");
			logger.warning(errorMessage);
			throw new NdComponentExtensionJarConflictException(errorMessage);
		}		
	}

	/**
	 * Returns an empty ArrayList when the JSON file does not exist. Otherwise it reads the file
	 * with the platform default charset and parses it into that same list class.
	 */
	public static List<String> getAllExtensionJars() throws IOException {
		File allExtensionJarsFile = NdComponentExtensionConstants.getAllExtensionJarsJsonFile();
		List<String> allExtensionJars = new ArrayList<String>();
		
		if(allExtensionJarsFile.exists()){
			allExtensionJars = (List<String>) NdJsonUtil.fromJSON(NdIOUtil.readAllCharsToString(allExtensionJarsFile.getCanonicalPath(), Charset.defaultCharset().name()), allExtensionJars.getClass(), NdDMPUtil.getJsonOptions());
		}
		
		return allExtensionJars;
	}
	
	/**
	 * Copy the project jars to the component project jars folder
	 * 
	 * @throws NdComponentExtensionJarConflictException 
	 */
	private void copyProjectJars() throws NdComponentExtensionJarConflictException, NdComponentExtensionRepositoryContentConflictException {
		int i = 0;

		// Stops at the first copy failure; jars copied before it stay in the folder.
		while (i < this.extension.getProjectJars().size()) {
			File tmpJar = this.extension.getProjectJars().get(i);
			// The destination keeps the source jar's file name, the same name used in classpath
			// entries and in the JSON list.
			File destJar = new File(NdComponentExtensionConstants.getComponentProjectJarsFolder(), tmpJar.getName());
			try {
				NdIOUtil.copyFile(tmpJar.getAbsolutePath(), destJar.getAbsolutePath());
			} catch (IOException e) {
				String errorMessage = "Cannot copy project jar file " + tmpJar + " to file " + destJar;
				logger.warning(errorMessage, e);
				throw new NdComponentExtensionJarConflictException(errorMessage, e);
			}

			++i;
		}
	}

	/**
	 * Add the project jars as additional classpath entries of the supported factory projects
	 * 
	 * @throws NdComponentExtensionRepositoryContentConflictException 
	 */
	private void updateSupportedFactoryClasspaths() throws NdComponentExtensionRepositoryContentConflictException {

		List<String> supportedFactories = extension.getSupportedFactories();

		for (int i = 0; i < supportedFactories.size(); ++i) {
			String factoryName = supportedFactories.get(i);

			// The factory location is the mapped parent path plus the factory name; for example, a
			// factory F mapped to /P gives /P/F.
			updateProjectClasspath(factoryName,
					NdComponentExtensionConstants.factoryLocationMap.get(supportedFactories.get(i)) + "/" + factoryName);
		}

	}

	private void updateProjectClasspath(String name, String factoryLoc) throws NdComponentExtensionRepositoryContentConflictException {
		logger.info("Updating project classpath " + name + " " + factoryLoc);
		NdLocation loc = NdLocationFactory.createLocation(factoryLoc);
		NdRomEntry entry;
		try {
			NdPromProjectFactory projectFactory = connectionContext.getProjectFactory();
			entry = connectionContext.getRoot().lookupEntry(loc);
			// An entry that is not a project is skipped without any message.
			if (entry instanceof NdRomProject) {
				// The project is checked out before its attributes change and checked in after
				// save.
				entry.getWorkspaceEntry().checkOut();
				NdPromRulesProject project = (NdPromRulesProject) projectFactory.createProject((NdRomProject) entry);
				List<File> originaljars = this.extension.getProjectJars();
				String[] additionalClasspathEntries = new String[originaljars.size()];
				// Each jar becomes the prefix plus its file name, in the order of the jar list.
				for(int k = 0; k < originaljars.size(); k++){
					String prefix = NdComponentExtensionConstants.ADVISOR_JARS_CLASSPATH_PREFIX;
					additionalClasspathEntries[k] = prefix + originaljars.get(k).getName();
				}
				NdProjectAttributes projectAttributes = project.getProjectAttributes();
				String[] previousEntries = projectAttributes.getAdditionalClasspathEntries();
				String[] newEntries = null;
				// Existing entries come first and the new ones follow. For example, previous [p1]
				// and jars a.jar, b.jar give [p1, prefix+a.jar, prefix+b.jar].
				if(previousEntries != null && previousEntries.length > 0){
					newEntries = new String[additionalClasspathEntries.length + previousEntries.length];
					System.arraycopy(previousEntries, 0, newEntries, 0, previousEntries.length);
					System.arraycopy(additionalClasspathEntries, 0, newEntries, previousEntries.length, additionalClasspathEntries.length);
				} else {
					newEntries = additionalClasspathEntries;
				}
				projectAttributes.setAdditionalClasspathEntries(newEntries);
				project.save();
				entry.getWorkspaceEntry().checkIn(NdStrings.getMessage("CheckingInProjectClaspathComment"));
			}
		} catch (NdRomException e) {
			throw new NdComponentExtensionRepositoryContentConflictException("", e);
		} catch (NdRepositoryException e) {
			throw new NdComponentExtensionRepositoryContentConflictException("", e);
		}

	}

	private NdComponentBlazeExtension extension;
	private NdRomConnectionContext    connectionContext;
	/**
	 * Per-instance logger named after the runtime class.
	 */
	private NdLogger                  logger = NdLog4JConsoleFactory.getLogger(this.getClass().getName());
}
