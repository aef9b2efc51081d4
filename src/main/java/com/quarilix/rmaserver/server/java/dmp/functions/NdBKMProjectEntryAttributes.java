package com.quarilix.rmaserver.server.java.dmp.functions;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.template.repository.NdRomEntryAttributesSetter;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomProject;

/**
 * Returns/sets information about Business Knowledge Models, e.g. what the
 * Function Factory Id is.
 */
public class NdBKMProjectEntryAttributes
{
	public NdBKMProjectEntryAttributes()
	{
	}

	public NdBKMProjectEntryAttributes(NdRomProject project) throws NdRomException
	{
		loadAttributes(project);
	}

	private void loadAttributes(NdRomProject project) throws NdRomException
	{
		// Reads only the known attribute names; unknown ids in the result are ignored.
		NdRepositoryEntryAttribute[] attbs = project.getEntryAttributes(ATTRIBUTE_NAMES);
		for (int i = 0; i < attbs.length; i++)
		{
			if (FUNCTION_FACTORY_ATTRIBUTE.equals(attbs[i].getAttbId()))
				functionFactoryId = attbs[i].getAttbValue();
		}
	}

	/**
	 * Calculate all the attributes in the set, either with nulls or values.
	 * 
	 * @param attbs
	 * @param factoryId
	 * @return the number of attributes filled in
	 */
	private static int fillAttributes(NdRepositoryEntryAttribute[] attbs, String factoryId)
	{
		int idx = 0;
		// Always fills one slot; the array must hold at least one element.
		attbs[idx] = createAttribute(factoryId);
		idx++;
		return idx;
	}
	
	private static NdRepositoryEntryAttribute createAttribute(String factoryId)
	{
		// Empty and null ids are both stored as a null value.
		if (factoryId != null && factoryId.length() > 0)
			return new NdRepositoryEntryAttribute(FUNCTION_FACTORY_ATTRIBUTE, factoryId);
		else
			return new NdRepositoryEntryAttribute(FUNCTION_FACTORY_ATTRIBUTE, null);
	}

	/**
	 * Create the attribute set, containing values, for a Business Knowledge
	 * Model project.
	 * 
	 * @param factoryId
	 * @return
	 */
	public static NdRepositoryEntryAttribute[] createBKMProjectAttributes(String factoryId)
	{
		NdRepositoryEntryAttribute[] attbs = new NdRepositoryEntryAttribute[1];
		fillAttributes(attbs, factoryId);
		return attbs;
	}
	/**
	 * Get the function factory id from the given project, or null if
	 * none can be found.
	 * 
	 * @param functionRomProject
	 * @return
	 * @throws NdRomException
	 */
	public static String getFunctionFactoryId(NdRomProject functionRomProject) throws NdRomException
	{
		NdRepositoryEntryAttribute[] attbs = functionRomProject.getEntryAttributes(new String[] { FUNCTION_FACTORY_ATTRIBUTE });
		// An empty attribute array gives null.
		String factoryId = attbs.length > 0 ? attbs[0].getAttbValue() : null;
		return factoryId;
	}

	/**
	 * Update the entry attributes of the Business Knowledge Model project
	 * with the specified function factory id.
	 * 
	 * @param romProject
	 * @param factoryId
	 * @throws NdRomException
	 */
	public static void setFunctionFactoryId(NdRomProject romProject, String factoryId) throws NdRomException
	{
		NdRepositoryEntryAttribute attb = createAttribute(factoryId);
		((NdRomEntryAttributesSetter) romProject).setEntryAttributes(new NdRepositoryEntryAttribute[] { attb });
	}

	public void save(NdRomProject romProject) throws NdRomException
	{
		// Sized from ATTRIBUTE_NAMES so save writes every known attribute, null when unset.
		NdRepositoryEntryAttribute[] attbs = new NdRepositoryEntryAttribute[ATTRIBUTE_NAMES.length];
		fillAttributes(attbs, functionFactoryId);
		((NdRomEntryAttributesSetter) romProject).setEntryAttributes(attbs);
	}

	/**
	 * @return Returns the functionFactoryId.
	 */
	public String getFunctionFactoryId()
	{
		return functionFactoryId;
	}

	/**
	 * @param functionFactoryId The functionFactoryId to set.
	 */
	public void setFunctionFactoryId(String functionFactoryId)
	{
		this.functionFactoryId = functionFactoryId;
	}

	private String	functionFactoryId;

	static private final String						FUNCTION_FACTORY_ATTRIBUTE	= "dmp.functionFactory";
	private static final String[]					ATTRIBUTE_NAMES		= new String[] { FUNCTION_FACTORY_ATTRIBUTE };

}
