package com.quarilix.rmaserver.server.java.decjstree.json;

/**
 * Object used to mirror the JSON returned when generating sample data
 * for a decision tree.
 * @unsupported
 */
public class NdRmaDecisionTreeGenerateSampleDataResponseV1 {
	/** The sample data. */
	private String sampleData;
	
	/**
	 * Creates a new instance of the
	 * {@link NdRmaDecisionTreeGenerateSampleDataResponseV1} class.
	 */
	public NdRmaDecisionTreeGenerateSampleDataResponseV1() {
	}

	/**
	 * Creates a new instance of the
	 * {@link NdRmaDecisionTreeGenerateSampleDataResponseV1} class.
	 * 
	 * @param sampleData The sample data.
	 */
	public NdRmaDecisionTreeGenerateSampleDataResponseV1(String sampleData) {
		// The value is stored unchanged, and null is accepted.
		this.sampleData = sampleData;
	}

	/**
	 * Gets the sample data.
	 * 
	 * @return The sample data.
	 */
	public String getSampleData() {
		return sampleData;
	}

	/**
	 * Sets the sample data.
	 * 
	 * @param sampleData
	 *            The sample data.
	 */
	public void setSampleData(String sampleData) {
		this.sampleData = sampleData;
	}
}
