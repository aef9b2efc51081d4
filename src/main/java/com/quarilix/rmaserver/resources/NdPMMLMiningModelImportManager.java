/*
 * Imports PMML mining model files through a mining model import handler created in init, which
 * supplies the validation criteria and performs the import. Contexts are NdFileImportOperations
 * objects built with the inherited _contextIdGenerator. init must come before the other calls
 * because the handler is set only there. It shares file type pmml with the scorecard manager and
 * is told apart by resource type miningmodel.
 */
package com.quarilix.rmaserver.resources;

import com.quarilix.rma.NdFileImportContext;
import com.quarilix.rma.NdFileImportOperations;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.modelimport.NdImportPMMLMiningModelHandler;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

//----------------------------------------------------------------------
// This class is a resources manager that takes care of PMML mining 
//			models import and which inherits the transient resources manager 
//	 In particular it contains PMML mining model import file type specific business logic

public class NdPMMLMiningModelImportManager extends NdAnalyticModelImportManager 
{
	private NdImportPMMLMiningModelHandler miningModelImportHandler;
	
	public void init()
	{
		super.init();
		miningModelImportHandler = new NdImportPMMLMiningModelHandler();
	}
	
	protected Hashtable getValidationCriteria(int handlerSupportLevel)
	{
		return miningModelImportHandler.getValidationCriteria(handlerSupportLevel);
	}
	
	public String getResourceFileType()
	{
		return "pmml";
	}

	protected NdFileImportContext createFileImportContext(int handlerSupportLevel, String [] inputFileNames, InputStream [] inputFileStreams)
	{
		return new NdFileImportOperations(_contextIdGenerator, inputFileNames, inputFileStreams);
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
		// targetDir comes from properties and is null if absent. This manager, not calling, is
		// passed to the handler, and properties itself is not forwarded.
		String targetDir = (String) properties.get("targetDir");
		return miningModelImportHandler.handleImportMiningModelFiles(
						this, project, targetDir, fileList, invalidFileList, resourcesInfoList); 
    }
	
	public String getResourceType()
	{
		return "miningmodel";
	}

}
