package com.quarilix.rmaserver.server.java.dmp;

import org.apache.catalina.loader.WebappLoader;

/**
 * The loader that is set for the Tomcat Web Application Servlet Container to 
 * enable the loading of project jars that are stored in DMP-INF/projectJars of 
 * the DMP Project Directory. 
 */
public class NdTomcatWebAppCustomLoader extends WebappLoader {
	/** 
	 * Creates a new instance of the class NdTomcatWebAppCustomLoader.
	 */
	public NdTomcatWebAppCustomLoader() {
		// Tomcat creates the class loader by this name through reflection, so renaming the class
		// breaks it silently at deploy.
		setLoaderClass("com.quarilix.rmaserver.server.java.dmp.NdTomcatWebAppCustomClassLoader");
	}
	
    /**
     * Creates a new instance of the class NdTomcatWebAppCustomLoader with
     * a given parent class loader.
     * 
     * @param parent Parent class loader.
     */
	public NdTomcatWebAppCustomLoader(ClassLoader parent) {
		// This constructor sets the custom loader class as well, so project jars are loaded
		// when it is used.
		super(parent);
		setLoaderClass("com.quarilix.rmaserver.server.java.dmp.NdTomcatWebAppCustomClassLoader");
	}

}
