/*
 * Imports JPMML model files. Validation criteria and the import work go to a JPMML import handler
 * created in init, and JPMML import contexts are built from the inherited _contextIdGenerator.
 * init must be called before getValidationCriteria or handleImportFiles, because the handler field
 * is set only there. Its resource type and file type are both jpmml.
 */
package com.quarilix.rmaserver.resources;

import com.quarilix.rma.NdFileImportContext;
import com.quarilix.rma.NdJPMMLImportContext;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.modelimport.jpmml.NdRmaJPMMLImportHandler;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

//----------------------------------------------------------------------
// This class is a resources manager that takes care of JPMML models import
//   and which inherits the transient resources manager 
//	 In particular it contains JPMML import file type specific business logic

public class NdJPMMLImportManager extends NdAnalyticModelImportManager 
{
	private NdRmaJPMMLImportHandler jpmmlImportHandler;
	
	public void init()
	{
		super.init();
		jpmmlImportHandler = new NdRmaJPMMLImportHandler();
	}
	
	protected Hashtable getValidationCriteria(int handlerSupportLevel)
	{
		return jpmmlImportHandler.getValidationCriteria(handlerSupportLevel);
	}
	
	public String getResourceFileType()
	{
		return "jpmml";
	}

	protected NdFileImportContext createFileImportContext(int handlerSupportLevel, String [] inputFileNames, InputStream [] inputFileStreams)
	{
		return new NdJPMMLImportContext(_contextIdGenerator, inputFileNames, inputFileStreams);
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
		// targetDir is read from properties and is null if absent. The whole properties table also
		// goes to the handler, whose returned string is the import result.
		String targetDir = (String) properties.get("targetDir");
		return jpmmlImportHandler.handleImportPMMLFiles(
					this, project, targetDir, fileList, invalidFileList, resourcesInfoList, properties); 
    }
	
	public String getResourceType()
	{
		return "jpmml";
	}

}
