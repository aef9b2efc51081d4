/*
 * Imports CSV analytic model files. It records each valid and invalid input in an import status,
 * runs a file import context over the valid files and returns that status as JSON. The context
 * comes from the calling manager's createImportContext. createFileImportContext here builds a
 * plain NdFileImportContext, and the validation criteria table is empty.
 */
package com.quarilix.rmaserver.resources;

import com.quarilix.rma.NdFileImportContext;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.util.jackson.objectMapper.NdJacksonObjectMapper;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Import manager for CSV analytic model files.
 */

public class NdCsvModelImportManager extends NdRmaTransientFileResourceManager
{
	public String getResourceType()
	{
		return "analyticmodels";
	}
	
	public String getResourceFileType()
	{
		return "csv";
	}

	protected NdFileImportContext createFileImportContext(int handlerSupportLevel, String [] inputFileNames, InputStream [] inputFileStreams)
	{
		return new NdFileImportContext(handlerSupportLevel, inputFileNames, inputFileStreams);
	}
	
	protected Hashtable getValidationCriteria(int handlerSupportLevel)
	{
		return new Hashtable(); // empty criteria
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
		// Each fileList element is an Object array with the file name at index 0 and its
		// InputStream at index 1. Every valid file is reported with status OK before any
		// processing runs.
		NdRmaImportStatus importStatus = new NdRmaImportStatus();
		int len = fileList.size();
		importStatus.files = new NdRmaImportStatus.File[len];
		String[] fileNames = new String[len];
		InputStream[] inputStreams = new  InputStream[len];

		for (int i=0; i<len; i++) {
			Object[] list = (Object[])fileList.elementAt(i);
			NdRmaImportStatus.File file = new NdRmaImportStatus.File();
			file.filename = (String) list[0];
			fileNames[i] = file.filename;
			inputStreams[i] = (InputStream) list[1];
			file.status = NdRmaImportStatus.Status.OK;
			importStatus.files[i] = file;
		}
		// Invalid entries hold the name and reason at indexes 0 and 1, copied as they are. An
		// empty list gives an empty array rather than null.
		len = invalidFileList.size();
		importStatus.invalidFiles = new NdRmaImportStatus.InvalidFile[len];
		for (int i=0; i<len; i++) {
			importStatus.invalidFiles[i] = new NdRmaImportStatus.InvalidFile();
			Object[] list = (Object[])invalidFileList.elementAt(i);
			importStatus.invalidFiles[i].name = (String) list[0];
			importStatus.invalidFiles[i].reason = (String) list[1];
		}			

		// Names and streams share indexes, so file i pairs with stream i. With no valid files both
		// arrays are empty, and a context is still created and processed.
		NdFileImportContext importContext = (NdFileImportContext) calling.createImportContext(fileNames, inputStreams);
		importContext.process();

		importStatus.contextId = importContext.getContextId();
		String importStatusStr = null;
		try {
			importStatusStr = NdJacksonObjectMapper.getInstance().writeValueAsString(importStatus); 
		} 
		catch (JsonProcessingException e) {
			throw new NdRmaServerException(e);
		}
				
		return importStatusStr;
    }	
}
