package com.quarilix.rmaserver.resources;

import java.util.Vector;

/**
 * Both vectors start empty rather than null, so callers can append to them without checking.
 */
public class NdRmaProjectJarsResourceInfoV1{
	
	/**
	 * A vector with the valid projects jars in the project resources 
	 */
	private Vector<String> validJars;
	
	/**
	 * A vector with the invalid jars failing the validation alongside the reason for which the validation failed 
	 */
	private Vector<NdRmaInvalidProjectJar> invalidJars; 
	
	/**
	 * Vector is synchronized, so concurrent appends to either list are individually atomic.
	 */
	public NdRmaProjectJarsResourceInfoV1(){
		this.validJars = new Vector<String>();
		this.invalidJars = new Vector<NdRmaInvalidProjectJar>();
	}
	/**
	 * Get validJars for the current project resources 
	 * @return The vector with the validJars for the current project resources
	 */
	public Vector<String> getValidJars() {
		return validJars;
	}
	/**
	 * Set validJars for the current project resources 
	 * @param validJars The vector with the validJars for the current project resources
	 */
	public void setValidJars(Vector<String> validJars) {
		this.validJars = validJars;
	}
	/**
	 * Get the invalidJars together with the reason for which the validation failed
	 * @return The vector with the invalidJars together with the reason for which the validation failed
	 */
	public Vector<NdRmaInvalidProjectJar> getInvalidJars() {
		return invalidJars;
	}
	/**
	 * Set the invalidJars together with the reason for which the validation failed
	 * @param invalidJars The vector with the invalidJars together with the reason for which the validation failed
	 */
	public void setInvalidJars(Vector<NdRmaInvalidProjectJar> invalidJars) {
		this.invalidJars = invalidJars;
	}
	
}
