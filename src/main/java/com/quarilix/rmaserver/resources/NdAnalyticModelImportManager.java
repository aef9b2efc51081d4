package com.quarilix.rmaserver.resources;

import com.quarilix.rma.NdRmaProject;
import com.quarilix.rmaserver.common.NdRmaServerException;

import java.util.Hashtable;
import java.util.Vector;

//----------------------------------------------------------------------
// This class is a super class to all the analytic models' import mechanisms
//   that inherits the transient resources manager and which takes care of
//   the resources import related business logic

public abstract class NdAnalyticModelImportManager extends NdRmaTransientFileResourceManager 
{
	public static final String ANALYTIC_MODEL_IMPORT_MGR_SESSION_PROP = "ANALYTIC_MODEL_IMPORT_MGR_SESSION_PROP";

	/**
	 * Each element of fileList is expected to be an Object[] of {file name, input stream} and each
	 * element of invalidFileList an Object[] of {name, reason}; subclasses return the import
	 * status as a string.
	 */
	protected abstract String handleImportFiles(
			NdRmaTransientFileResourceManager calling, 
			NdRmaProject project, 
			Vector fileList, 
			Vector invalidFileList,
			Hashtable resourcesInfoList[],
			Hashtable properties) 
		throws NdRmaServerException;
}
