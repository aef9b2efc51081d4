package com.quarilix.rmad;

import com.quarilix.dynobj.NdDynObjConfigurationItem;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.generic.version.NdNativeVersioningRepositoryConnection;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.dmp.NdDMPDeploymentDefinitionSupport;
import com.quarilix.server.deploygen.dmp.NdDMPDeploymentDefinitionSupport.NdDMPDeploymentDefinitionInfo;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.component.NdDeploymentDefinitionInfo;
import com.quarilix.template.repository.component.NdRmaGenerationConfig;
import com.quarilix.template.repository.component.NdScreenshotEntryConfig;
import com.quarilix.template.repository.component.NdWebProjectGenerationException;
import com.quarilix.template.repository.component.NdWebProjectGeneratorInputValidator;
import com.quarilix.template.repository.util.NdPromProjectUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * Delivers default implementation for component <code>NdWebProjectGenerator</code> interface
 * {@link NdWebProjectGeneratorInputValidator}.
 * </p>
 * 
 */
public class NdWebProjectGeneratorInputValidatorImpl implements NdWebProjectGeneratorInputValidator
{

	
	/**
	 * The deployment definitions selected by user
	 */
	private NdDMPDeploymentDefinitionInfo selectedDeploymentDefinitionInfo;
	
	
	
	
	private int checkDeploymentEntities(NdPromProject project)
	{
		NdPromRulesProject rulesProject = (NdPromRulesProject)project;
		// The supported definitions are fetched only when none were set or fetched before. A value
		// from setSelectedDeploymentDefinitions therefore takes precedence, and the first fetched
		// result is reused on every later call.
		if (selectedDeploymentDefinitionInfo == null)
		{
			try
			{
				selectedDeploymentDefinitionInfo = NdDMPDeploymentDefinitionSupport.getSupportedDeploymentDefinitions(rulesProject);
			}
			catch(NdServerException e)
			{
				// Flag 1 is returned on its own, and selectedDeploymentDefinitionInfo stays null,
				// so the next call tries the fetch again.
				return 1;
			}
		}
		
		return testDeploymentEntitiesValidity(rulesProject, 
				selectedDeploymentDefinitionInfo.rsds,
				selectedDeploymentDefinitionInfo.dds,
				selectedDeploymentDefinitionInfo.sds);
	}
	
	public NdDeploymentDefinitionInfo getSelectedDeploymentDefinitions()
	{
		return selectedDeploymentDefinitionInfo;
	}
	
	public void setSelectedDeploymentDefinitions(NdDeploymentDefinitionInfo deploymentDefinitionInfo)
	{
		// The cast throws ClassCastException for any other NdDeploymentDefinitionInfo type. A null
		// argument clears the cached selection.
		selectedDeploymentDefinitionInfo = (NdDMPDeploymentDefinitionInfo)deploymentDefinitionInfo;
	}
	
	
	
	
	
	/**
	 * Returns one message for each table key whose bits are all present in flags. For example,
	 * flags 6 selects the messages for 2 and 4. The result follows the Hashtable's enumeration
	 * order, not the flag order, and a key of 0 would always match.
	 */
	private String[] selectMessagesForFlags(int flags, Hashtable messagesTable)
	{
		Vector selectedMessages = new Vector();
		Enumeration keys = messagesTable.keys();

		while (keys.hasMoreElements())
		{
			int flag = ((Integer)keys.nextElement()).intValue();

			if ((flags & flag) == flag)
				selectedMessages.addElement(messagesTable.get(new Integer(flag)));
		}

		String[] result = new String[selectedMessages.size()];
		selectedMessages.copyInto(result);
		return result;
	}
	
	private int checkRuleServiceDefinitionCount(NdRuleServiceDefinition[] ruleServiceDefinitions,
			NdDeploymentDefinition[] deploymentDefinitions,
			NdSystemDefinition[] systemDefinitions
			)
	{
		int result = 0;
		// Exactly one RSD is required; zero or several RSDs set flag 2. The DD and SD arrays are
		// not examined here.
		if(ruleServiceDefinitions.length != 1)
		{
			result = result | 2;
		}
		return result;
	}
	
	
	
	private boolean isRmaWebServiceEnvironment(String envName)
	{
		return (envName.equals("RMA_webservice") || envName.equals("RMA_POJO_webservice"));
	}

	
	/**
	 * Check whether the given directory is empty. Nonexistent dirs are deemed to be empty.
	 * 
	 * @param dir Dir to check.
	 * @return true iff dir is nonexistent or is empty; otherwise false.
	 */
	private boolean isEmptyDirectory(File dir)
	{
		// File.list() returns null when the path is not a directory or cannot be read, so those
		// cases also count as empty.
		String[] names = dir.list();
		return (names == null || names.length == 0);
	}
	
	/**
	 * Test the enablement of the given <code>Boolean</code> object.
	 * 
	 * @param flag The object to test; may be <code>null</code>.
	 * @return Return <code>true</code> only if <code>flag</code> is a <code>Boolean</code>
	 *         representing <code>true</code>; in any other case, including <code>null</code>,
	 *         return <code>false</code>.
	 */
	private boolean isEnabled(Boolean flag)
	{
		return flag != null ? flag.booleanValue() : false;
	}

	/**
	 * <code>Hashtable</code> holding messages keyed by the invalid-project flags.
	 * The messages whose flags are set are returned by {@link #getReasonsForInvalidProject(int)}.
	 */
	protected Hashtable _invalidProjectReasonTable = new Hashtable();
	{
		_invalidProjectReasonTable.put(new Integer(4), NdStrings.get("SimulationProjectInvalidForWebProject"));
		_invalidProjectReasonTable.put(new Integer(1), NdStrings.get("ErrorAnalyzingDeploymentEntities"));
		_invalidProjectReasonTable.put(new Integer(2), NdStrings.get("ProjectRequiresOneRSD"));
		_invalidProjectReasonTable.put(new Integer(16), NdStrings.get("ErrorValidatingProject"));
		_invalidProjectReasonTable.put(new Integer(8), "");
	}

	/**
	 * <p>
	 * Replaces one existing invalid reason with a message.
	 * </p>
	 * <p>
	 * The input validator comes with a default implementation of reasons for invalid project.
	 * In some scenario that you need to use another reason, then call this method.
     * </p>
	 * @param reason the flag of the reason to replace
	 * @param message the string to be returned when the specified kind of invalid project appears
	 */
	public void replaceInvalidProjectReason(int reason, String message)
	{
		// Because Hashtable rejects null values, a null message makes put throw
		// NullPointerException after the old entry has already been removed.
		Integer key = new Integer(reason);
		_invalidProjectReasonTable.remove(key);
		_invalidProjectReasonTable.put(key, message);
	}

	/**
	 * <p>
	 * Return the flags for the errors intended for RMP validation after analyzing the deployment entities.
	 * 
	 * This implementation reports no errors. Tests can be added by subclasses.
	 * </p>
	 * <p>
	 * This is a convenience method that may be adapted by subclass for special use case.
	 * </p>
	 * @param project The Rules Project for which to check the value of the attribute.
     * @param deploymentEnvironment The deployment environment string 
     * @param ruleServiceDefinitions The list of RSDs analyzed from the project
     * @return The bit-wise concatenated flags indicating the errors intended for RMP validation.
     *         The result value will be 0 if and only if no errors are detected.
	 */
	protected int testRuleServiceDefinitionValidity(NdPromRulesProject project, String deploymentEnvironment, NdRuleServiceDefinition[] ruleServiceDefinitions)
	{
		// The hook returns 0 here, so beyond the RSD count no rule-service errors are reported. A
		// subclass's flags are ORed into the result and should use bits distinct from the reason
		// table keys.
		return 0;
	}
		
	protected int testDeploymentEntitiesValidity(NdPromRulesProject project, NdRuleServiceDefinition[] ruleServiceDefinitions, NdDeploymentDefinition[] deploymentDefinitions, NdSystemDefinition[] systemDefinitions)
	{	
		int result = checkRuleServiceDefinitionCount(ruleServiceDefinitions, deploymentDefinitions, systemDefinitions);
	
		// Both operands test the same value, so this branch runs only when the count check set no
		// flag, that is, when there is exactly one RSD.
		if((result == 0) && (result == 0))
		{
			// With more than one DD and more than one SD, no single deployment environment can be
			// chosen, so the hook below is skipped and 0 is returned.
			if((deploymentDefinitions.length > 1) && (systemDefinitions.length > 1))
			{
				// mixed case, skip the rule service definition checks
				return result;
			}

			// The environment comes from the single DD first, then from the single SD. Only when
			// neither count is exactly one is "RMA_webservice" assumed.
			String deploymentEnvironment = null;
			if(deploymentDefinitions.length == 1)
				deploymentEnvironment = deploymentDefinitions[0].getDeploymentEnvironment();
			else if(systemDefinitions.length == 1)
				deploymentEnvironment = systemDefinitions[0].getDeploymentEnvironment();
			else				
				// Predict deployment environment since it was not yet defined
				deploymentEnvironment = "RMA_webservice";
			
			result |= testRuleServiceDefinitionValidity(project, deploymentEnvironment, ruleServiceDefinitions);
		}
		
		return result;
	}

	/**
	 * Return whether a configuration with no RSDs whatsoever is valid.
	 * Returns <code>false</code> here to require RSDs.
	 * 
	 * @return Whether configs with no RSDs are valid.
	 */
	public boolean isNoRuleServiceDefinitionAllowed()
	{
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.quarilix.template.repository.component.NdWebProjectGeneratorInputValidator#isNoDeploymentDefinitionAllowed()
	 */
	public boolean isNoDeploymentDefinitionAllowed()
	{
		return false;
	}

	/**
	 * Return whether a configuration with no SDs whatsoever is valid.
	 * Returns <code>false</code> here to require an SD.
	 * 
	 * @return Whether configs with no SDs are valid.
	 */
	public boolean isNoSystemDefinitionAllowed()
	{
		return false;
	}

	/**
	 * Return the detail message used when the project does not contain exactly one SD.
	 * 
	 * @return The message corresponding to the number of SDs in the project.
	 */
	protected Object getInvalidSystemDefinitionCountMessage()
	{
		return(NdStrings.get("ProjectRequiresOneSD"));
	}

	/*
	 * @see com.quarilix.template.repository.component.NdWebProjectGeneratorInputValidator#validateRmaGenerationConfig(com.quarilix.template.repository.component.NdRmaGenerationConfig)
	 */
	public void validateRmaGenerationConfig(NdRmaGenerationConfig generationConfig) throws NdWebProjectGenerationException
	{
		if(isStringEmpty(generationConfig.getWebProjectName()))
			throw new NdWebProjectGenerationException(NdStrings.get("InvalidWebProject"));
	
		String[] buildClassPaths = generationConfig.getBuildPathEntry();
		if(buildClassPaths != null && buildClassPaths.length > 0)
		{
			for(int _i = 0; _i < buildClassPaths.length; _i++)
			{
				if(!isPathValid(buildClassPaths[_i], false))
					throw new NdWebProjectGenerationException(NdStrings.format("InvalidBuildPath", buildClassPaths[_i]));
			}
		}
		
		String warName = generationConfig.createAbsoluteFileName(generationConfig.getWarLocation());
		if(warName != null)
		{
			int pathValidity = validatePath(warName);
			// a new file is accepted; an existing file only if it may be overwritten
			if(pathValidity != 4 && !(pathValidity == 3 && generationConfig.isOverwriteExistingWar()))
			{
				throw new NdWebProjectGenerationException(NdStrings.format("InvalidWarLocation", warName));
			}
		}
		
	}
	
	/*
	 * @see com.quarilix.template.repository.component.NdWebProjectGeneratorInputValidator#isImagePathValid(java.lang.String)
	 */
	public boolean isImagePathValid(String path)
	{
		return isPathValid(path, false) && isValidImageFile(path);
	}
	
	/*
	 * @see com.quarilix.template.repository.component.NdWebProjectGeneratorInputValidator#isDMPPathValid(java.lang.String)
	 */
	public boolean isDMPPathValid(String dmpPath)
	{
		int res = validatePath(dmpPath);
		// A DMP path is acceptable when it is a new name (4) or an empty directory (1). Existing
		// files and non-empty directories are rejected.
		return (res == 4 ||
				res == 1);
	}
	
	/*
	 * @see com.quarilix.template.repository.component.NdWebProjectGeneratorInputValidator#getInvalidScreenshotPaths(com.quarilix.template.repository.component.NdScreenshotEntryConfig[])
	 */
	public String getInvalidScreenshotPaths(NdScreenshotEntryConfig[] screenshotEntries)
	{
		StringBuffer result = new StringBuffer();
		// A null array is treated like an empty one, and the result is an empty string. Each
		// invalid path is added quoted, on its own line.
		int maxScreenshots = (screenshotEntries != null) ? screenshotEntries.length : 0;
			
		for(int _i = 0; _i < maxScreenshots; _i++)
		{
			String fileName = screenshotEntries[_i].createAbsoluteFileName(screenshotEntries[_i].getPath());
			if(!isImagePathValid(fileName))
				result.append("'" + fileName + "'\n");
		}
		
		return result.toString();
	}
	
	
	
	/*
	 * @see com.quarilix.template.repository.component.NdWebProjectGeneratorInputValidator#getInvalidScreenshotPaths(java.lang.String[][])
	 */
	public String getInvalidScreenshotPaths(String[][] screenshotEntries)
	{
		StringBuffer result = new StringBuffer();
		int maxScreenshots = (screenshotEntries != null) ? screenshotEntries.length : 0;
			
		for(int _i = 0; _i < maxScreenshots; _i++)
		{
			// Only the first column of each row is used as the file name. A null row causes a
			// NullPointerException.
			String fileName = screenshotEntries[_i][0];
			if(!isImagePathValid(fileName))
				result.append("'" + fileName + "'\n");
		}
		
		return result.toString();
	}
	
	/**
	 * Determine whether the given string represents an image file.
	 * 
	 * @param file The full or partial name of the file to test. This string without regard to case
	 *        to find out whether it denotes a screenshot image: if not <code>null</code> and
	 *        ending with one of the extensions defined in {@link #IMAGE_EXTENSIONS},
	 *        the method returns <code>true</code>; it returns <code>false</code>
	 *        in all other cases.
	 * @return Return whether the given <code>file</code> is likely to be an image file.
	 * @see #IMAGE_EXTENSIONS
	 */
	public boolean isValidImageFile(String file)
	{
		if(file != null)
		{
			// Matching is case-insensitive because the name is lowercased before the extensions
			// are compared.
			String lowerCaseFile = file.toLowerCase();
			for(int _i = 0; _i < IMAGE_EXTENSIONS.length; _i++)
			{
				if(lowerCaseFile.endsWith(IMAGE_EXTENSIONS[_i]))
					return true;
			}
		}
	
		return false;
	}
	
	/*
	 * @see com.quarilix.template.repository.component.NdWebProjectGeneratorInputValidator#isPathValid(java.lang.String, boolean)
	 */
	public boolean isPathValid(String pathname, boolean requiresDirectory)
	{
		int pathValidity = validatePath(pathname);
		
		// A directory must exist, whether empty or not. Otherwise only an existing regular file
		// counts, so a name that does not exist yet is invalid.
		if(requiresDirectory)
			return (pathValidity == 2 || pathValidity == 1);
		else
			return (pathValidity == 3);
	}
		
	/*
	 * @see com.quarilix.template.repository.component.NdWebProjectGeneratorInputValidator#validatePath(java.lang.String)
	 */
	public int validatePath(String pathname)
	{
		// 0: blank, 1: empty directory, 2: non-empty directory, 3: existing file, 4: nonexistent
		if(isStringEmpty(pathname))
			return 0;
		
		File dirOrFile = new File(pathname);
		if(dirOrFile.exists())
		{
			if(dirOrFile.isDirectory())
			{
				if(isEmptyDirectory(dirOrFile))
					return 1;
				else
					return 2;
			}
			else
				return 3;
		}
		else
			return 4;
	}
	
	/*
	 * @see com.quarilix.template.repository.component.NdWebProjectGeneratorInputValidator#isStringEmpty(java.lang.String)
	 */
	public boolean isStringEmpty(String aString)
	{
		// A string of only whitespace counts as empty, as does null.
		return(aString == null || aString.trim().length() == 0);
	}
	
	
	
	/*
	 * @see com.quarilix.template.repository.component.NdWebProjectGeneratorInputValidator#testProjectValidity(com.quarilix.template.repository.NdPromProject)
	 */
	public int testProjectValidity(NdPromProject project)
	{
		try
		{   
			// Flag 8 is reset to an empty message on every call, so a message put there through
			// replaceInvalidProjectReason lasts only until the next validity test.
			_invalidProjectReasonTable.put(new Integer(8), "");
			
			if(NdPromProjectUtil.isSimulationProject(project))
			{
				return 4;
			}
			// A simulation project returns 4 without its deployment entities ever being analyzed.
			// Any exception during either check becomes flag 16, with no other flag combined.
			return checkDeploymentEntities(project);
		}
		catch(Exception e)
		{
			return 16;
		}
	}

	/*
	 * @see com.quarilix.template.repository.component.NdWebProjectGeneratorInputValidator#getReasonsForInvalidProject(int)
	 */
	public String[] getReasonsForInvalidProject(int flags)
	{
		return(selectMessagesForFlags(flags, _invalidProjectReasonTable));
	}

	
	/*
	 * @see com.quarilix.template.repository.component.NdWebProjectGeneratorInputValidator#areDeploymentSettingsValid(boolean, boolean)
	 */
	public boolean areDeploymentSettingsValid(boolean asProject, boolean asWebArchive)
	{
			return (asProject || asWebArchive);
	}

	/*
	 * @see com.quarilix.template.repository.component.NdWebProjectGeneratorInputValidator#testRMADValidity(com.quarilix.dynobj.NdDynObjConfigurationItem)
	 */
	public int testRMADValidity(NdDynObjConfigurationItem rmadCi)
	{
		int result = 0;

		if (rmadCi instanceof NdRMADefinition)
		{
			NdRMADefinition rmad = (NdRMADefinition)rmadCi;
			NdRMADLcmOptions lcm = rmad.getLcmOptions();
			if (lcm != null)
			{
				// Enabled authorization in the LCM options marks the RMAD invalid with flag 1. A
				// missing option or a null Boolean counts as disabled.
				if (isEnabled(lcm.getAuthorizationEnabled()))
				{
					result |= 1;
				}
			}
		}

		return result;
	}

	/*
	 * @see com.quarilix.template.repository.component.NdWebProjectGeneratorInputValidator#getReasonsForInvalidRMAD(int)
	 */
	public String[] getReasonsForInvalidRMAD(int rmadValidity)
	{
		Vector result = new Vector();

		if ((rmadValidity & 1) == 1)
		{
			result.addElement(MSG_INVAL_LCM);
		}

		String[] messages = new String[result.size()];
		result.copyInto(messages);
		return(messages);
	}

	/*
	 * @see com.quarilix.template.repository.component.NdWebProjectGeneratorInputValidator#testRMADAppropriateness(com.quarilix.dynobj.NdDynObjConfigurationItem)
	 */
	public int testRMADAppropriateness(NdDynObjConfigurationItem rmadCi)
	{
		int result = 0;

		if (rmadCi instanceof NdRMADefinition)
		{
			NdRMADefinition rmad = (NdRMADefinition)rmadCi;
			NdRMADGeneralOptions gen = rmad.getGeneralOptions();
			if (gen != null)
			{
				// Flag 2 marks sign-out and flag 1 marks sign-in. These bits must match the ones
				// decoded in getReasonsForInappropriateRMAD.
				if (isEnabled(gen.getGenerateSignOut()))
				{
					result |= 2;
				}

				if (isEnabled(gen.getGenerateSignIn()))
				{
					result |= 1;
				}
			}
		}

		return result;
	}

	/*
	 * @see com.quarilix.template.repository.component.NdWebProjectGeneratorInputValidator#getReasonsForInappropriateRMAD(int)
	 */
	public String[] getReasonsForInappropriateRMAD(int rmadAppropriateness)
	{
		Vector result = new Vector();

		if ((rmadAppropriateness & 2) == 2)
		{
			result.addElement(MSG_INAPP_SIGN_OUT);
		}

		if ((rmadAppropriateness & 1) == 1)
		{
			result.addElement(MSG_INAPP_SIGN_IN);
		}

		String[] messages = new String[result.size()];
		result.copyInto(messages);
		return(messages);
	}
	
	/*
	 * @see com.quarilix.template.repository.component.NdWebProjectGeneratorInputValidator#isValidZipFile(java.lang.String)
	 */
	public boolean isValidZipFile(String zipFileName)
	{
		int pathValidity = validatePath(zipFileName);
		// This calls toLowerCase on zipFileName directly, so a null name throws
		// NullPointerException even though validatePath accepts null. The name must end in "zip"
		// and be either an existing file or not exist yet.
		return zipFileName.toLowerCase().endsWith("zip") && (pathValidity == 3 || pathValidity == 4);
	}

	/*
	 * @see com.quarilix.template.repository.component.NdWebProjectGeneratorInputValidator#getRepositoryConnectionIfSupportedForUpload(com.quarilix.template.repository.NdRomConnectionContext)
	 */
	public NdRepositoryConnection getRepositoryConnectionIfSupportedForUpload(NdRomConnectionContext connectionContext) throws NdRomException
	{
		NdRepositoryConnection repositoryConnection = null;
		
		// A connection is returned only for a versioned repository with private workspace support,
		// where the native versioning connection wraps a file repository connection. Every other
		// case yields null.
		if( connectionContext.isVersionControlledRepository() )
		{
			if(connectionContext.isPrivateWorkspaceSupported())
			{
				NdVersioningRepositoryConnection nvRepositoryConnection = connectionContext
					.getWorkspace().getRepositoryConfig().getRepositoryVersionManagerConfig()
					.getVersioningRepositoryConnection();
			
				if (nvRepositoryConnection instanceof NdNativeVersioningRepositoryConnection)
				{
					NdRepositoryConnection wrappedConnection = ((NdNativeVersioningRepositoryConnection)nvRepositoryConnection).
				    getRepositoryConnection();
						
					if (wrappedConnection instanceof NdFileRepositoryConnection)
						repositoryConnection = wrappedConnection;
				}
			}
		}
		
		return repositoryConnection;
	}

	public NdRepositoryEntryAttribute[] createSelectedDeploymentDefinitionAttributes(NdDeploymentDefinitionInfo ddInfo)
	{
		// Any info that is not DMP-based yields an empty array, never null.
		NdRepositoryEntryAttribute[] retValue = new NdRepositoryEntryAttribute[0];
		if(ddInfo instanceof NdDMPDeploymentDefinitionInfo)
		{
			NdDMPDeploymentDefinitionInfo dmpDDInfo = (NdDMPDeploymentDefinitionInfo)ddInfo;
			retValue = NdDMPDeploymentDefinitionSupport.createSelectedDeploymentDefinitionAttributes(dmpDDInfo.rsds,
				dmpDDInfo.dds,dmpDDInfo.sds);
		}		
		return retValue;
	}
}
