/*
 * Parses a function id string into a project name, an instance path and repository locations, and
 * formats it back. The constructor splits on ":" and then on "|". It lets subclasses rewrite the
 * project name, then builds the project folder location under the given projects folder. The
 * instance, support and business object model locations are built on each call from the
 * project-relative path getters, which subclasses may override. toString rebuilds an id from the
 * stored base id and instance state.
 */
package com.quarilix.rmaserver.server.java.dmp.functions;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;

public class NdAbstractFunctionId
{

	/**
	 * Parses an id of the form [projectFolder|]projectName[:instancePath].
	 * Without a project folder, the folder name is derived from the project
	 * name; without an instance path, the default template instance is used.
	 */
	protected NdAbstractFunctionId(String id, String projectsFolderName)
	{
		if (id == null || id.length() < 1)
			throw new IllegalArgumentException(NdStrings.formatOne("InvalidId", id));

		if (projectsFolderName == null || projectsFolderName.length() < 1)
			throw new IllegalArgumentException(NdStrings.formatOne("InvalidProjectsFolderName", projectsFolderName));

		// Limit -1 keeps trailing empty strings, so "Loans:" gives ["Loans", ""]. That counts as
		// an explicit, empty instance rather than the default one.
		String[] cf = id.split(SEPARATOR, -1);
		baseId = cf[0];

		NdLocation projectLocation;
		String projectFolderName;
		NdLocation projectFolder;
		// With no limit, trailing empties are removed, so "Loans|" yields one part and is treated
		// as having no folder. In "a|b|c" only "a" and "b" are used.
		String[] pf = baseId.split(PIPE_REGEX);
		if (pf.length > 1)
		{
			// extractProjectName runs during construction, before any subclass field is assigned,
			// so overrides must not rely on subclass state.
			projectName = extractProjectName(pf[1]);
			projectFolderName = pf[0];
		}
		else
		{
			projectName = extractProjectName(pf[0]);
			// For example, "Loans" gets the folder name "Loans Folder".
			projectFolderName = projectName + " Folder";
		}

		if (cf.length > 1)
		{
			// A blank or whitespace-only instance becomes null. getInstanceLocation then returns
			// null, and toString writes "baseId:".
			if (cf[1] == null || cf[1].trim().length() <= 0)
				instancePath = null;
			else
				instancePath = cf[1];
			defaultInstance = false;
		}
		else
		{
			// For example, "Loans" gives "Loans Template Instance". Marking it as default keeps
			// toString from writing it out.
			instancePath = projectName + " Template Instance";
			defaultInstance = true;
		}

		// The folder location is the two-part path [projectsFolderName, projectFolderName].
		projectFolder = NdLocationFactory.createLocation(new String[] { projectsFolderName, projectFolderName }, true);
		try
		{
			projectLocation = projectFolder.appendExternalComponent(projectName);
		}
		catch (NdRepositoryException e)
		{
			// The checked repository exception is wrapped so that construction throws only
			// unchecked exceptions.
			throw new NdRepositoryRuntimeException(e);
		}

		projectFolderLocation = projectFolder;
		this.projectLocation = projectLocation;

	}

	/**
	 * Hook for subclasses; the default keeps the name unchanged.
	 */
	protected String extractProjectName(String projectName)
	{
		return projectName;
	}

	/**
	 * @return Returns the projectName.
	 */
	public String getProjectName()
	{
		return projectName;
	}

	/**
	 * @return Returns the instancePath.
	 */
	protected String getProjectRelativeInstancePath()
	{
		return instancePath;
	}

	protected String getProjectRelativeSupportInstancePath()
	{
		return projectName + " Support Template Instance";
	}

	/**
	 * @return Returns the path of the Java business object model.
	 */
	protected String getProjectRelativeJavaBOMPath()
	{
		return projectName + " Java Business Object Model";
	}

	/**
	 * @return Returns the projectFolderLocation.
	 */
	public NdLocation getProjectFolderLocation()
	{
		return projectFolderLocation;
	}

	/**
	 * @return Returns the projectLocation.
	 */
	public NdLocation getProjectLocation()
	{
		return projectLocation;
	}

	/**
	 * @return Returns the instanceLocation.
	 */
	public NdLocation getInstanceLocation()
	{
		// A null relative path, from an explicit blank instance, gives a null location rather than
		// an exception.
		NdLocation instanceLocation = null;
		String relInstPath = getProjectRelativeInstancePath();
		if (relInstPath != null)
			try
			{
				// Instance, support and model paths are all appended to the project folder
				// location, not to the project location.
				instanceLocation = projectFolderLocation.appendExternalComponent(relInstPath);
			}
			catch (NdRepositoryException e)
			{
				throw new NdRepositoryRuntimeException(e);
			}

		return instanceLocation;
	}

	/**
	 * @return Returns the supportInstanceLocation.
	 */
	public NdLocation getSupportInstanceLocation()
	{
		NdLocation supportInstanceLocation = null;
		try
		{
			supportInstanceLocation = projectFolderLocation.appendExternalComponent(getProjectRelativeSupportInstancePath());
		}
		catch (NdRepositoryException e)
		{
			throw new NdRepositoryRuntimeException(e);
		}

		return supportInstanceLocation;
	}

	/**
	 * @return Returns the javaBOMLocation.
	 */
	public NdLocation getJavaBOMLocation()
	{
		NdLocation javaBOMLocation = null;
		try
		{
			javaBOMLocation = projectFolderLocation.appendExternalComponent(getProjectRelativeJavaBOMPath());
		}
		catch (NdRepositoryException e)
		{
			throw new NdRepositoryRuntimeException(e);
		}

		return javaBOMLocation;
	}

	public static String deriveFunctionProjectLocation(String bkmId)
	{
		// Parses the id as a BKM function id, so a malformed id throws IllegalArgumentException
		// from fromString.
		NdBKMFunctionId functionId = NdBKMFunctionId.fromString(bkmId);
		return functionId.getProjectLocation().toString();
	}

	@Override
	public String toString()
	{
		// Three cases: "Loans:" returns "Loans:", "Loans" returns "Loans", and "Loans:Inst"
		// returns "Loans:Inst". Any "Folder|" prefix is kept because baseId holds it.
		if (instancePath == null)
			return new StringBuffer(baseId).append(SEPARATOR).toString();

		if (defaultInstance)
			return baseId;

		return new StringBuffer(baseId).append(SEPARATOR).append(instancePath).toString();
	}

	private final boolean	defaultInstance;
	private final String	projectName;
	private final String	instancePath;
	private final String	baseId;

	private final NdLocation	projectFolderLocation;
	private final NdLocation	projectLocation;
	final static String	SEPARATOR	= ":";
	final static String	PIPE_SEPARATOR = "|";
	
    
	/**
	 * split takes a regex, so the pipe is escaped; a bare "|" would match the empty string
	 * everywhere.
	 */
	private static final String  PIPE_REGEX = "\\|";
}
