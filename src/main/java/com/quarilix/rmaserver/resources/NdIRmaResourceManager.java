/*
 * Defines the contract for resource managers: init and cleanup, a resource type name, a session
 * setter, and saving a project's resources.
 */
package com.quarilix.rmaserver.resources;

import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;

import java.io.InputStream;
import java.util.Hashtable;

//----------------------------------------------------------------------
// This is an interface that all the resource managers must implement
//----------------------------------------------------------------------

public interface NdIRmaResourceManager 
{
	public void init();
	
	public void cleanup();
	
	public String getResourceType();
	
	public void setSession(NdRmaSession session);
	
	/**
	 * Saving takes per-resource info tables, their streams and a properties table, and reports the
	 * outcome as an NdRmaSaveResourcesReport.
	 */
	public NdRmaSaveResourcesReport saveResources(
										NdRmaProject project, 
										Hashtable resourcesInfoList[], 
										InputStream streams[], 
										Hashtable properties) 
								throws NdRmaServerException;	
	
}
