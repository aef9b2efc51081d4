package com.quarilix.rmaserver.data.bean;

/**
 * A lifecycle process with the names shown for its last updater and status.
 */
public class NdLcmProcessView extends NdLcmProcess implements java.io.Serializable {

	/**
	 * Display names set on their own. They are not derived from or kept in step with the inherited
	 * lastUpdatedUserPartyId and processStatusId.
	 */
	private String lastUpdatedUserName;
	private String processStatusName;


	public String getLastUpdatedUserName() {
		return this.lastUpdatedUserName;
	}

	public void setLastUpdatedUserName(String lastUpdatedUserName) {
		this.lastUpdatedUserName = lastUpdatedUserName;
	}

	public String getProcessStatusName() {
		return this.processStatusName;
	}

	public void setProcessStatusName(String processStatusName) {
		this.processStatusName = processStatusName;
	}
}
