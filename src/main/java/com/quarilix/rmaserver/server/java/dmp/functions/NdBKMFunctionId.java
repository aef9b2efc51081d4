package com.quarilix.rmaserver.server.java.dmp.functions;

public class NdBKMFunctionId extends NdAbstractFunctionId
{

	/**
	 * Builds the id from a project name and an instance name, joined by "|".
	 */
	NdBKMFunctionId(String projectName, String instanceName, NdBKMFunctionFactoryId factoryId)
	{
		// The pipe puts projectName into the folder slot and instanceName into the project slot of
		// the parsed id.
		this(projectName + PIPE_SEPARATOR + instanceName, factoryId);
	}

	NdBKMFunctionId(String baseId, NdBKMFunctionFactoryId factoryId)
	{
		super(baseId, "Business User Projects");
		this.factoryId = factoryId;
	}

	public static NdBKMFunctionId fromString(String id) 
	{
		if (id == null)
			throw new IllegalArgumentException(NdStrings.formatOne("InvalidFunctionId", id));

		int separator = id.indexOf(SEPARATOR);
		// the separator can't be the first char of the id or it isn't present
		if (separator < 1 || id.length() <= separator + 1)
			throw new IllegalArgumentException(NdStrings.formatOne("InvalidFunctionId", id));

		String baseId = id.substring(0, separator);
		// For "A|B:Proj:inst", the base id is "A|B" and the factory id is "Proj:inst".
		NdBKMFunctionFactoryId factoryId = NdBKMFunctionFactoryId.fromString(id.substring(separator + 1));

		return new NdBKMFunctionId(baseId, factoryId);
	}

	/**
	 * Instance, support and BOM paths come from the factory id, not this id's own parse.
	 */
	@Override
	protected String getProjectRelativeInstancePath()
	{
		return factoryId.getProjectRelativeInstancePath();
	}

	@Override
	protected String getProjectRelativeSupportInstancePath()
	{
		return factoryId.getProjectRelativeSupportInstancePath();
	}

	/**
	 * @return Returns the path of the Java business object model.
	 */
	@Override
	protected String getProjectRelativeJavaBOMPath()
	{
		return factoryId.getProjectRelativeJavaBOMPath();
	}

	/**
	 * @return Returns the factoryId.
	 */
	public NdBKMFunctionFactoryId getFactoryId()
	{
		return factoryId;
	}

	@Override
	public String toString()
	{
		// Round-trips with fromString: base, ":", then the factory id text.
		return new StringBuffer(super.toString()).append(SEPARATOR).append(factoryId.toString()).toString();
	}

	public String toString(boolean fullString)
	{
		// When false, only the base part and a trailing ":" are returned.
		return fullString ? toString() : new StringBuffer(super.toString()).append(SEPARATOR).toString();
	}

	private final NdBKMFunctionFactoryId	factoryId;
}
