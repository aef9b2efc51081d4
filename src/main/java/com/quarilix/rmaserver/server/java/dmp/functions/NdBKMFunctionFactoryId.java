/*
 * Parses a factory id under the "Project Templates" folder and rewrites a project name ending in
 * "BF" to end in "BKM". It creates BKM function ids that point back to it and use its instance,
 * support and model paths.
 */
package com.quarilix.rmaserver.server.java.dmp.functions;

/**
 * The Function Factory Id carries information about the Business Knowledge
 * Model.
 */
public class NdBKMFunctionFactoryId extends NdAbstractFunctionId
{
	static private final String	SUFFIX_BF	= "BF";
	static private final String	SUFFIX_BKM	= "BKM";

	private NdBKMFunctionFactoryId(String id)
	{
		super(id, "Project Templates");
	}

	@Override
	protected String extractProjectName(String projectName)
	{
		// For example, "LoanBF" becomes "LoanBKM"; names without the suffix pass through
		// unchanged.
		if (projectName.endsWith(SUFFIX_BF))
		{
			String projNameNoSuffix = projectName.substring(0, projectName.length() - SUFFIX_BF.length());
			return projNameNoSuffix + SUFFIX_BKM;
		}
		else
			return projectName;
	}

	public static NdBKMFunctionFactoryId fromString(String id)
	{
		return new NdBKMFunctionFactoryId(id);
	}

	public NdBKMFunctionId createFunctionId(String projectName, String instancePath)
	{
		// The new id's base is "projectName|instancePath", so it is parsed with a project folder
		// part.
		return new NdBKMFunctionId(projectName, instancePath, this);
	}
}
