/*
 * Maintains design.properties and runtime.properties in the component extensions folder. It merges
 * an extension's property files into them and loads the design file into JVM system properties.
 * For one extension, applyDesignProperties and applyRuntimeProperties merge into in-memory results
 * held in fields. saveMergedPropertiesToFile must run after them, and its null checks mirror
 * theirs so it writes only results whose merge ran. A key found in both the extension and stored
 * files with different values aborts the merge with a property conflict exception.
 */
package com.quarilix.rmaserver.server.java.dmp.extension;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;

public class NdComponentExtensionProperties {

	public NdComponentExtensionProperties(NdComponentBlazeExtension extension) {
		this.extension = extension;
	}

	/**
	 * A missing design file gives an empty set, so nothing is set. Each stored key overwrites any
	 * existing system property of the same name.
	 */
	protected static void applyAllDesignProperties() throws IOException {
		Properties properties = loadProperties(getDesignPropertiesFile());
		Iterator<String> propIterator = properties.stringPropertyNames().iterator();

		while (propIterator.hasNext()) {
			String next = propIterator.next();
			System.setProperty(next, properties.getProperty(next));
		}
	}

	protected void applyDesignProperties() throws NdComponentExtensionPropertyConflictException {
		if (extension.getDesignProperties() != null) {
			// Throws before anything is kept if any key conflicts.
			this.mergedDesignProperties = mergeProperties(this.extension.getDesignProperties(),getDesignPropertiesFile());
		}
	}

	protected void applyRuntimeProperties() throws NdComponentExtensionPropertyConflictException {
		if (extension.getRuntimeProperties() != null) {
			this.mergedRuntimeProperties = mergeProperties(this.extension.getRuntimeProperties(), getRuntimePropertiesFile());
		}
	}

	protected void saveMergedPropertiesToFile() throws IOException {
		OutputStream fos;

		if (extension.getDesignProperties() != null) {
			// Parent folders are created for the design file before writing; the whole merged set
			// replaces the file's content.
			getDesignPropertiesFile().getParentFile().mkdirs();
			fos = new FileOutputStream(getDesignPropertiesFile());
			this.mergedDesignProperties.store(fos, "Merged Properties from Extension " + extension.getName());
			fos.close();
		}

		if (extension.getRuntimeProperties() != null) {
			fos = new FileOutputStream(getRuntimePropertiesFile());
			this.mergedRuntimeProperties.store(fos,	"Merged Properties from Extension " + extension.getName());
			fos.close();
		}
	}

	private static File getDesignPropertiesFile(){
		return new File(NdComponentExtensionConstants.getComponentExtensionsFolder(), "design.properties");
	}
	

	private static File getRuntimePropertiesFile(){
		return new File(NdComponentExtensionConstants.getComponentExtensionsFolder(), "runtime.properties");
	}
	
	/**
	 * Same conflict test as mergeProperties, but builds no merged result; returns normally when
	 * the extension file is null or absent.
	 */
	protected void _checkForPropertyConflict(File extensionPropertiesFile, File storedPropertiesFile) throws NdComponentExtensionPropertyConflictException {
		Properties extensionProperties;
		Properties storedProperties;

		storedProperties = new Properties();
		
		if (extensionPropertiesFile != null &&	extensionPropertiesFile.exists()) {
			try {
				extensionProperties = loadProperties(extensionPropertiesFile);
				if(storedPropertiesFile.exists()){
					storedProperties = loadProperties(storedPropertiesFile); 
				}
			} catch (IOException e) {
				throw new NdComponentExtensionPropertyConflictException(NdStrings.getMessage("CannotProcessExtensionProperties"), e);
			}
			
			Iterator<String> propIterator = extensionProperties.stringPropertyNames().iterator();

			while (propIterator.hasNext()) {
				String key = propIterator.next();

				if (storedProperties.containsKey(key)) {
					if (!storedProperties.get(key).equals(extensionProperties.getProperty(key))) {
						String errorMessage = NdStrings.formatThree("ExtensionPropertyConflict", key, storedProperties.get(key), extensionProperties.getProperty(key));
						throw new NdComponentExtensionPropertyConflictException(errorMessage);
					}
				}
			}
		}		
	}

	/**
	 * Starts from the stored file and adds each extension key. Example: stored a=1 with extension
	 * a=1, b=2 gives a=1, b=2, while extension a=2 throws. When the extension file is null or
	 * absent, the result is an empty set and the stored file is not read.
	 */
	private Properties mergeProperties(File extensionProperties, File storedPropertiesFile) throws NdComponentExtensionPropertyConflictException {
		Properties storedProperties = new Properties();
		Properties tempProperties;

		if (extensionProperties != null && extensionProperties.exists()) {
			try {
				tempProperties = loadProperties(extensionProperties);
				if(storedPropertiesFile.exists()){
					storedProperties = loadProperties(storedPropertiesFile); 
				}				
			} catch (IOException e) {
				throw new NdComponentExtensionPropertyConflictException(NdStrings.getMessage("CannotProcessExtensionProperties"),e);
			}

			Iterator<String> propIterator = tempProperties.stringPropertyNames().iterator();

			while (propIterator.hasNext()) {
				String key = propIterator.next();

				if (storedProperties.containsKey(key)) {
					if (!storedProperties.get(key).equals(tempProperties.getProperty(key))) {
						String errorMessage = NdStrings.formatThree("ExtensionPropertyConflict", key, storedProperties.get(key), tempProperties.getProperty(key));
						throw new NdComponentExtensionPropertyConflictException(errorMessage);
					}
				}

				// A duplicate key with the same value is written again, so it is accepted.
				storedProperties.put(key, tempProperties.get(key));
			}
		}
		return storedProperties;
	}

	/**
	 * A null or missing file gives an empty set rather than an error.
	 */
	private static Properties loadProperties(File propertiesFile) throws IOException {
		Properties properties = new Properties();
		if(propertiesFile != null && propertiesFile.exists()){
			properties.load(new FileInputStream(propertiesFile));
		}
		return properties;
	}

	private NdComponentBlazeExtension extension;
	private Properties                mergedDesignProperties;
	private Properties                mergedRuntimeProperties;
}
