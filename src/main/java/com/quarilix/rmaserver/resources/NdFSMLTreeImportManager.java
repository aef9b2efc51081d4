/*
 * Imports FSML decision tree files. Validation criteria and the import itself are delegated to an
 * FSML import handler created in init, and the decision tree import contexts share the inherited
 * context id generator. init must run before the other methods, since the handler is set only
 * there.
 */
package com.quarilix.rmaserver.resources;

import com.quarilix.rma.NdDecisionTreeImportContext;
import com.quarilix.rma.NdFileImportContext;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.metaphor.fsml.NdRmaFSMLImportHandler;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

//----------------------------------------------------------------------
// This class is a resources manager that takes care of FSML decision trees import
//   and which inherits the transient resources manager 
//	 In particular it contains FSML import file type specific business logic

public class NdFSMLTreeImportManager extends NdAnalyticModelImportManager 
{
	private NdRmaFSMLImportHandler fsmlImportHandler;

	public void init()
	{
		super.init();
		fsmlImportHandler = new NdRmaFSMLImportHandler();
	}
	
	protected Hashtable getValidationCriteria(int handlerSupportLevel)
	{
		return fsmlImportHandler.getValidationCriteria(handlerSupportLevel);
	}

	public String getResourceFileType()
	{
		return "fsml";
	}
	
	/**
	 * The support level is not passed on; each context takes its id from _contextIdGenerator.
	 */
	public NdFileImportContext createFileImportContext(int handlerSupportLevel, String [] inputFileNames, InputStream [] inputFileStreams)
	{
		return new NdDecisionTreeImportContext(_contextIdGenerator, inputFileNames, inputFileStreams);
	}
	
	protected String handleImportFiles(
					NdRmaTransientFileResourceManager calling, 
					NdRmaProject project, 
					Vector fileList, 
					Vector invalidFileList, 
					Hashtable resourcesInfoList[],
					Hashtable properties)
				throws NdRmaServerException
	{
		// targetDir is read from properties and is null when absent. The handler gets this manager
		// rather than calling, and it returns the result string.
		String targetDir = (String) properties.get("targetDir");
		return fsmlImportHandler.handleImportDecisionTreeFiles(
				this, project, targetDir, fileList, invalidFileList, resourcesInfoList);
	}
	
	public String getResourceType()
	{
		return "decisiontree";
	}

}
