package com.quarilix.rmaserver.server.java.decjstree.json;

/**
 * Object used to mirror the JSON returned when converting a decision tree
 * to another format.
 * @unsupported
 */
public class NdRmaDecisionTreeConvertToFormatResponseV1 {
	/** The converted decision tree. */
	private String tree;

	/** The response message. */
	private String message;
	
	/**
	 * Creates a new instance of the
	 * {@link NdRmaDecisionTreeConvertToFormatResponseV1} class.
	 */
	public NdRmaDecisionTreeConvertToFormatResponseV1() {
	}
	
	/**
	 * Creates a new instance of the
	 * {@link NdRmaDecisionTreeConvertToFormatResponseV1} class with the
	 * specified property values.
	 * 
	 * @param tree The converted decision tree.
	 * @param message The response message.
	 */
	public NdRmaDecisionTreeConvertToFormatResponseV1(String tree, String message) {
		// Both values are stored as given, with no null checks, so either property may be null in
		// the serialized response.
		this.tree = tree;
		this.message = message;
	}
	
	/**
	 * Gets the converted decision tree.
	 * 
	 * @return The converted decision tree.
	 */	
	public String getTree() {
		return tree;
	}
	
	/**
	 * Sets the converted decision tree.
	 * 
	 * @param tree The converted decision tree.
	 */
	public void setTree(String tree) {
		// The public setter and no-argument constructor let a JSON mapper fill this object
		// property by property.
		this.tree = tree;
	}
	
	/**
	 * Gets the response message.
	 * 
	 * @return The response message.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Sets the response message.
	 * 
	 * @param message The response message.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}
