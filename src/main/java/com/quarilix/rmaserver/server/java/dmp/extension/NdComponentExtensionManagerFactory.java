package com.quarilix.rmaserver.server.java.dmp.extension;

import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.repository.NdRomConnectionContext;

/**
 * Find the right way to get the component extension manager based on the context.
 */
public class NdComponentExtensionManagerFactory {
	/**
	 * DMP deployments get the DMP manager; any other deployment gets the standalone one.
	 */
	public static NdComponentExtensionManager getComponentExtensionManager(NdRomConnectionContext connectionContext){
		if(NdDMPUtil.isDMPDeployment()){
			return new NdDMPComponentExtensionManager(connectionContext);
		}
		return new NdStandaloneComponentExtensionManager(connectionContext);
	}
}
