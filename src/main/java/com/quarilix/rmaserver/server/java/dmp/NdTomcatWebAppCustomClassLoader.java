package com.quarilix.rmaserver.server.java.dmp;

import com.fico.dmp.context.DMPContext;

import java.io.File;
import java.net.MalformedURLException;

import org.apache.catalina.loader.WebappClassLoader;

/**
 * The class loader that is set for the Tomcat Web Application Servlet Container to 
 * enable the loading of project jars that are stored in DMP-INF/projectJars of 
 * the DMP Project Directory. 
 */
public class NdTomcatWebAppCustomClassLoader extends WebappClassLoader {

		/**
		 * Constructs a new instance of the NdTomcatWebAppCustomClassLoader object. 
		 * @throws Exception The exception that is thrown when there is an error while 
		 * loading a project's Web Application.
		 */
		public NdTomcatWebAppCustomClassLoader() throws Exception {
			// Project jars are added right after construction, before any class is loaded through
			// this loader.
			super();
			loadProjectJars();			
		}
		
	    /**
	     * Constructs a new instance of the NdTomcatWebAppCustomClassLoader object
	     * with a parent class loader.
	     * 
	     * @param parent Parent class loader.
	     * @throws Exception The exception that is thrown when there is an error while 
	     * loading a project's Web Application.
	     */
		public NdTomcatWebAppCustomClassLoader(ClassLoader parent) throws Exception {
			super(parent);
			loadProjectJars();
		}
		
		/**
		 * Loads all the project jars that are stored in DMP-INF/projectJars of 
		 * project directory.
		 * 
		 * @throws Exception The exception that is thrown when there is an error 
		 * while loading the jar files.
		 */
		private void loadProjectJars() throws Exception {
			// A null DMP_DATA_DIR makes new File throw NullPointerException, which fails
			// construction.
			String directoryName = DMPContext.getEnv("DMP_DATA_DIR");
			File projectDir = new File(directoryName);
			File dmpInfDir = new File(projectDir, DMP_INF_DIR);
			File projectJarsDir = new File(dmpInfDir, "projectJars");
			
			// A missing directory is not an error; the loader then adds no project jars.
			if (projectJarsDir.exists()) {
				// list() returns null on an I/O error even when the directory exists, which would
				// fail the loop below.
				String[] jars = projectJarsDir.list();
				
			    for(int i = 0; i < jars.length; i++) {
			    	// The match ignores case, so "a.JAR" is added as well. Subdirectories and
			    	// other files are skipped.
			    	if (jars[i].toLowerCase().endsWith(".jar")) {
				    	File jarFile = new File(projectJarsDir, jars[i]);
				    	try {
							this.addURL(jarFile.toURI().toURL());
						} catch (MalformedURLException e) {
							// The original cause is dropped here, so only the generic deploy
							// message reaches the caller.
							throw new Exception(DEPLOY_ERROR_MESSAGE);
						}
			    	}
			    }		
			}
		}

		/**
		 * Name of the DMP Jar Info Directory where the project jars are located.
		 */
		private static final String DMP_INF_DIR = "DMP-INF";
		
		/**
		 * Error message when a Web Application deployment fails.
		 */
		private static final String DEPLOY_ERROR_MESSAGE = "There was an error deploying " + 
				"the Web Application for the project.";
}
