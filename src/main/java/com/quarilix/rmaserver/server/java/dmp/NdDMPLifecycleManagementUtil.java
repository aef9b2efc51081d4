package com.quarilix.rmaserver.server.java.dmp;

import com.fico.dmp.context.DMPContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Startup file moves for a DMP deployment: restores saved state, then copies validated project
 * WARs and their context XML into Tomcat.
 */
public class NdDMPLifecycleManagementUtil {
	private static final Logger logger = LoggerFactory.getLogger(NdDMPLifecycleManagementUtil.class);
	/**
	 * Environment values are read once when the class loads, so later changes are not seen.
	 */
	private static final String dataDir = DMPContext.getEnv("DMP_DATA_DIR");
	private static final String deploymentsPath = "DMP-INF/deployments";
	private static final String environment = DMPContext.getDmpEnvironment();
	private static final String copyMessageFormat = "In \"{0}\" request for \"{1}\", \"{2}\" is copied to \"{3}\" for deployment";
	private static final String missingSourceMessageFormat = "Error copying folder. No source folder exists at the location \"{0}\"";
	private static final String createDirFailedMessageFormat = "Failed to create directory \"{0}\"";
	private static final String designEnvironment = "design";

	private static final String adbValidationSucceededMessage = "### The ADB file validation for the project - \"{0}\" has succeeded.";
	private static final String multipleAdbFilesMessage = "### There are multiple ADB files available for the project - \"{0}\" . This is not a valid scenario.";
	private static final String noAdbFileMessage = "### No ADB file is available for the project - \"{0}\" . This is not a valid scenario.";
	private static final String adbValidationFailedMessage = "### The ADB file validation for the project - \"{0}\" has failed and hence not deploying the project.";

	/**
	 * Each subfolder of DMP-INF/state replaces the same-named folder under DMP-INF. Existing
	 * target contents are deleted first, so stale files do not survive.
	 */
	public static void copyStateFolderIfNeeded() throws IOException {
		logger.info("### Check and copy state folder");
		File cacheCopyPath = new File(dataDir, "/DMP-INF/state");

		// check if state folder exists
		if (cacheCopyPath.exists()) {
			logger.info("### copying state folder");
			File[] stateFolderEntries = cacheCopyPath.listFiles();

			// copy state folder contents to respective DMP-INF folder
			for (int i = 0; i < stateFolderEntries.length; i++) {
				if (stateFolderEntries[i].isDirectory()) {
					String currentFolderName = stateFolderEntries[i].getName();
					File[] fileList = stateFolderEntries[i].listFiles();
					logger.info("### Copy " + fileList.length + " entries of "
							+ stateFolderEntries[i].getPath());

					File currentFolderCacheDirPath = new File(dataDir,
							"/DMP-INF/" + currentFolderName);
					if (currentFolderCacheDirPath.exists()) {
						deleteRecursively(currentFolderCacheDirPath);
					}
					currentFolderCacheDirPath.mkdirs();

					copyFolderRecursively(
							stateFolderEntries[i].getAbsolutePath(),
							currentFolderCacheDirPath.getAbsolutePath());
				}
			}

			// Copy state component.json file, if it exists
			File componentFile = new File(cacheCopyPath, "component.json");
			if (componentFile.exists()) {
				logger.info("### Copy component.json");
				File currentComponentFilePath = new File(dataDir,
						"/DMP-INF/component.json");
				Files.copy(componentFile.toPath(),
						currentComponentFilePath.toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			} else {
				logger.info("### No state component.json");
			}
		} else {
			logger.info("### state folder copy is not needed");
		}
	}

	/**
	 * Returns true only if the deployments folder exists and is non-empty, even if every WAR fails
	 * validation. Deployed WARs that were not copied in this run are removed, except ROOT.war.
	 */
	public static boolean deployProjectWar(String requestType)
			throws IOException {
		File cacheDeployPath = new File(dataDir, deploymentsPath);
		List<String> warFiles = new ArrayList<String>();
		List<String> allContextFiles = new ArrayList<String>();
		boolean isDeploymentFolderExists = false;

		// collect the list of deployed war files
		File contextFolderCopyPath = new File(
				DMPContext.getEnv("DMP_DEPLOY_DIR"));
		String catalinaHome = DMPContext.getEnv("CATALINA_HOME");
		if (catalinaHome == null) {
			throw new RuntimeException(
					"Missing environment variable CATALINA_HOME");
		}
		File catalinaHomeDir = new File(catalinaHome);
		if (!catalinaHomeDir.exists()) {
			throw new RuntimeException(
					"Invalid value of CATALINA_HOME. Directory: "
							+ catalinaHomeDir.getAbsolutePath() + " not found.");
		}

		File contextXmlFolderCopyPath = new File(catalinaHome,
				"conf/Catalina/localhost");

		// This throws if DMP_DEPLOY_DIR is unset or not a readable directory, because listFiles
		// then returns null.
		File[] deployedWarFiles = contextFolderCopyPath.listFiles();
		for (File deployedWar : deployedWarFiles) {
			if (deployedWar.getName().endsWith(".war")) {
				allContextFiles.add(deployedWar.getName());
			}
		}

		if (cacheDeployPath.exists()) {
			File[] deploymentFiles = cacheDeployPath.listFiles();
			logger.info("Total number of deployment files in "
					+ cacheDeployPath + " :: " + deploymentFiles.length);

			if (deploymentFiles.length > 0) {
				isDeploymentFolderExists = true;
			}

			for (File deploymentFile : deploymentFiles) {
				if (deploymentFile.getName().endsWith(".war")) {
					// The name is taken up to the first ".war", e.g. "loan.war" gives "loan". It
					// must match the projectCache subfolder and the XML file name.
					String projectName = deploymentFile.getName().split("\\.war")[0];

					if (validateAdbFile(projectName)) {
						File currentWarPath = new File(contextFolderCopyPath,
								deploymentFile.getName());
						Files.copy(deploymentFile.toPath(),
								currentWarPath.toPath(),
								StandardCopyOption.REPLACE_EXISTING);

						logger.info(formatCopyMessage(requestType,
								environment, deploymentFile.getCanonicalPath(),
								currentWarPath.getCanonicalPath()));

						String xmlFileName = projectName + ".xml";
						File currentXmlPath = new File(
								deploymentFile.getParent(), xmlFileName);
						File currentContextXmlFolderCopyPath = new File(
								contextXmlFolderCopyPath, currentXmlPath
										.getName());
						// A WAR without a matching .xml beside it makes this throw after the WAR
						// has already been copied.
						Files.copy(currentXmlPath.toPath(),
								currentContextXmlFolderCopyPath.toPath(),
								StandardCopyOption.REPLACE_EXISTING);

						logger.info(formatCopyMessage(
								requestType,
								environment,
								currentXmlPath.getCanonicalPath(),
								currentContextXmlFolderCopyPath
										.getCanonicalPath()));

						warFiles.add(deploymentFile.getName());
					}
					// not proceeding with the deployment if the adb is not
					// valid
					else {
						logger.info(formatValidationMessage(projectName,
								NdDMPAdbValidationScenarios.ADB_VALIDATION_FAILED));
					}
				}
			}
		}

		// remove project contexts which is not deployed and redundant
		if (deployedWarFiles.length > 0) {
			// A WAR skipped by validation is absent from warFiles, so any copy already deployed is
			// removed.
			allContextFiles.removeAll(warFiles);
			for (String contextFile : allContextFiles) {
				// ignore ROOT.war
				if (!contextFile.equals("ROOT.war")) {
					File contexFileCopyPath = new File(contextFolderCopyPath,
							contextFile);
					deleteRecursively(contexFileCopyPath);

					String xmlFileName = contextFile.substring(0, contextFile
							.indexOf(".war")) + ".xml";
					File contextXmlFolder = new File(contextXmlFolderCopyPath,
							xmlFileName);
					if (contextXmlFolder.exists()) {
						contextXmlFolder.delete();
					}
				}
			}
		}

		return isDeploymentFolderExists;
	}

	@SuppressWarnings("unused")
	private static boolean projectCachesMatch() {
		File stateCacheDir = new File(DMPContext.getEnv("DMP_DATA_DIR"),
				"/DMP-INF/state/projectCache");
		File projectCacheDir = new File(DMPContext.getEnv("DMP_DATA_DIR"),
				"/DMP-INF/projectCache");

		File[] projectCacheList = projectCacheDir.listFiles();
		File[] stateCacheList = stateCacheDir.listFiles();

		if (stateCacheList == null || projectCacheList == null) {
			return false;
		}

		logger.info("### DMP-INF projects: " + projectCacheList.length
				+ "---- State projects: " + stateCacheList.length);

		// both caches must contain the same number of projects
		if (projectCacheList.length != stateCacheList.length) {
			return false;
		}

		for (int i = 0; i < stateCacheList.length; i++) {
			boolean found = false;
			for (int j = 0; j < projectCacheList.length; j++) {
				if (stateCacheList[i].getName().equals(
						projectCacheList[j].getName())) {
					found = true;
					break;
				}

			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	// A helper method to perform the recursive delete of a directory and all
	// files and subdirectories within it. If the provided File object refers
	// to a normal file, this method simply deletes that file.
	private static void deleteRecursively(File dir) {
		// If the File object is a directory
		if (dir.isDirectory()) {
			// Get a list of all children (files and subdirectories) of the
			// directory
			File[] files = dir.listFiles();
			// If the directory contains children
			if (files != null && files.length > 0) {
				// Process each child file or subdirectory
				for (File file : files) {
					// Recursively delete the child file or subdirectory
					deleteRecursively(file);
				}
			}

			// After deleting all children (if any), delete the directory itself
			dir.delete();
		} else {
			// If the File object is a normal file, delete it directly
			dir.delete();
		}
	}

	// A helper method to perform the recursive copy of a directory tree from
	// sourcePath to targetPath
	private static void copyFolderRecursively(String sourcePath,
			String targetPath) throws IOException {
		// Create File object for the source directory
		File sourceFolder = new File(sourcePath);

		// Check if the source folder exists, throw an exception if not
		if (!sourceFolder.exists()) {
			throw new IOException(formatMissingSourceMessage(sourcePath));
		}

		// Get a list of all files and folders within the source directory
		File[] files = sourceFolder.listFiles();

		// Iterate through each file and folder in the source directory
		for (int i = 0; i < files.length; i++) {
			// Get the current file or folder name
			String currentFileOrFolderName = files[i].getName();

			// If the current item is a directory
			if (files[i].isDirectory()) {
				// Create the target directory if it doesn't exist
				File targetDirectory = new File(targetPath,
						currentFileOrFolderName);
				if (!targetDirectory.exists()) {
					targetDirectory.mkdirs();
				}
				// Recursively copy the subdirectory to the target directory
				copyFolderRecursively(files[i].getPath(),
						targetDirectory.getPath());
			}
			// If the current item is a file
			else {
				// Copy the file to the target directory
				Files.copy(files[i].toPath(),
						new File(targetPath, currentFileOrFolderName).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}

		// If the source directory is empty, create the target directory
		if ((files.length == 0)) {
			// An empty source still gets a target directory. mkdirs returns false if it already
			// exists, so only a missing directory throws here.
			if (!new File(targetPath).mkdirs() && !new File(targetPath).isDirectory()) {
				throw new IOException(formatCreateDirMessage(targetPath));
			}
		}
	}

	private static String formatCopyMessage(String requestType, String environment, String srcFileCanonicalPath, String destFileCanonicalPath) {
		Object[] formattingArgs = {
				requestType,
				environment,
				srcFileCanonicalPath,
				destFileCanonicalPath
		};

		MessageFormat formatter = new MessageFormat(copyMessageFormat);

		return formatter.format(formattingArgs);
	}
	
	private static String formatMissingSourceMessage(String sourcePath) {
		Object[] formattingArgs = {
				sourcePath,
		};
		
		MessageFormat formatter = new MessageFormat(missingSourceMessageFormat);
		
		return formatter.format(formattingArgs);
	}
	
	private static String formatCreateDirMessage(String dir) {
		Object[] formattingArgs = {
				dir,
		};
		
		MessageFormat formatter = new MessageFormat(createDirFailedMessageFormat);
		
		return formatter.format(formattingArgs);
	}

	/**
	 * The design environment skips validation. Elsewhere exactly one matching .adb file must
	 * exist; zero or several files reject the project.
	 */
	private static boolean validateAdbFile(String projectName) {
		
		if(DMPContext.getDmpEnvironment().equalsIgnoreCase(designEnvironment)){
			return true;
		}

		boolean isValidAdb = false;
		int adbCount = 0;
		String expectedAdbPrefix = "advisor-project-" + projectName;
		File currentProjectCacheStatePath = new File(dataDir, "/DMP-INF/projectCache/"
				+ projectName);
		if (currentProjectCacheStatePath.exists()) {
			File[] projectCacheFiles = currentProjectCacheStatePath
					.listFiles();
			for (File projectCacheFile : projectCacheFiles) {
				String projectCacheFileName = projectCacheFile.getName();
				// contains, not startsWith, so any name holding the prefix matches. Prefix
				// "advisor-project-a" also matches files of project "ab".
				if (projectCacheFileName.endsWith(".adb")
						&& projectCacheFileName.contains(expectedAdbPrefix)) {

					adbCount++;
				}
			}
		}

		if (adbCount == 1) {
			isValidAdb = true;
			logger.info(formatValidationMessage(projectName, NdDMPAdbValidationScenarios.ADB_VALIDATION_SUCCEEDED));
		} else if (adbCount > 1) {
			logger.info(formatValidationMessage(projectName, NdDMPAdbValidationScenarios.MULTIPLE_ADB_AVAILABLE_FOR_THE_PROJECT));
		} else {
			logger.info(formatValidationMessage(projectName, NdDMPAdbValidationScenarios.NO_ADB_AVAILABLE_FOR_THE_PROJECT));
		}

		return isValidAdb;
	}

	private static String formatValidationMessage(String projectName, NdDMPAdbValidationScenarios messageType) {
		
		Object[] formattingArgs = {
				projectName,
		};
		
		MessageFormat formatter = null;
		
		if (messageType.equals(NdDMPAdbValidationScenarios.ADB_VALIDATION_SUCCEEDED)) {
			formatter = new MessageFormat(adbValidationSucceededMessage);
		} else if (messageType.equals(NdDMPAdbValidationScenarios.MULTIPLE_ADB_AVAILABLE_FOR_THE_PROJECT)) {
			formatter = new MessageFormat(multipleAdbFilesMessage);
		} else if(messageType.equals(NdDMPAdbValidationScenarios.NO_ADB_AVAILABLE_FOR_THE_PROJECT)){
			formatter = new MessageFormat(noAdbFileMessage);
		} else if(messageType.equals(NdDMPAdbValidationScenarios.ADB_VALIDATION_FAILED)){
			formatter = new MessageFormat(adbValidationFailedMessage);
		} else {
			// Unknown scenarios produce an empty message rather than an exception.
			return "";
		}
		
		return formatter.format(formattingArgs);
	}
	
}
