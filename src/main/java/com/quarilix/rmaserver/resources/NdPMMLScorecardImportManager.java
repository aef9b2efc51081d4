/*
 * Imports PMML scorecard files by delegating validation criteria and the import to a PMML import
 * handler created in init, and builds scorecard import contexts from the inherited
 * _contextIdGenerator. init must run before the other methods, since the handler is set only
 * there. Its file type pmml matches the mining model manager, and the resource type scorecard sets
 * them apart.
 */
package com.quarilix.rmaserver.resources;

import com.quarilix.rma.NdFileImportContext;
import com.quarilix.rma.NdPMMLScorecardImportContext;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.metaphor.pmml.NdRmaPMMLImportHandler;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

//----------------------------------------------------------------------
// This class is a resources manager that takes care of PMML models import
//   and which inherits the transient resources manager 
//	 In particular it contains PMML scorecard import file type specific business logic

public class NdPMMLScorecardImportManager extends NdAnalyticModelImportManager 
{
	private NdRmaPMMLImportHandler pmmlImportHandler;
	
	public void init()
	{
		super.init();
		pmmlImportHandler = new NdRmaPMMLImportHandler();
	}
	
	protected Hashtable getValidationCriteria(int handlerSupportLevel)
	{
		return pmmlImportHandler.getValidationCriteria(handlerSupportLevel);
	}
	
	public String getResourceFileType()
	{
		return "pmml";
	}

	protected NdFileImportContext createFileImportContext(int handlerSupportLevel, String [] inputFileNames, InputStream [] inputFileStreams)
	{
		return new NdPMMLScorecardImportContext(_contextIdGenerator, inputFileNames, inputFileStreams);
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
		// targetDir is taken from properties and is null when absent. The handler receives this
		// manager rather than calling, and its returned string is the import result.
		String targetDir = (String) properties.get("targetDir");
		return pmmlImportHandler.handleImportScorecardFiles(
						this, project, targetDir, fileList, invalidFileList, resourcesInfoList); 
    }
	
	public String getResourceType()
	{
		return "scorecard";
	}

}
