package com.quarilix.rmaserver.resources;

/**
 * This holds a jar name together with the reason it failed validation.
 */
public class NdRmaInvalidProjectJar {
	/**
	 * The name of the invalid jar
	 */
	private String name;
	/**
	 * An internal string to express the reason for which the jar is invalid 
	 */
	private String reason;
	
	public NdRmaInvalidProjectJar(String name,String reason){
		this.name = name;
		this.reason = reason;
	}
	
	/**
	 * This no-argument constructor leaves both fields null and is needed for bean-style
	 * construction.
	 */
	public NdRmaInvalidProjectJar(){
		
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
}
