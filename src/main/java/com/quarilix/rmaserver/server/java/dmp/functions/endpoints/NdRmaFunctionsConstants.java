/*
 * Shared string constants: the request parameter name for a function id, plus two special function
 * factory ids and the project path each one resolves to.
 */
package com.quarilix.rmaserver.server.java.dmp.functions.endpoints;

public class NdRmaFunctionsConstants
{
	public static final String FUNCTION_ID = "functionId";

	public static final String UPLOADED_BKM_FACTORY_ID = "UploadedBKM";
	public static final String UPLOADED_BKM_PROJECT_PATH = "/Decision Executor";
	public static final String COMPOSITE_BKM_FACTORY_ID = "CompositeBKM";
	public static final String COMPOSITE_BKM_PROJECT_PATH = "/Basic Decision Service Folder/Basic Decision Service";
}
