/*
 * Holds one project row with its id, its project and repository locations, and the date it was
 * last updated, all set and read directly.
 */
package com.quarilix.rmaserver.data.bean;

import java.util.Date;

/**
 * A project known to the database, by project and repository location.
 */
public class NdRmaDBProject implements java.io.Serializable {

	private Long rmaProjectId;
	private String projectLocation;
	private String repositoryLocation;
	/**
	 * Not refreshed by the location setters; a caller that changes a location must set this date
	 * too if it should stay current.
	 */
	private Date lastUpdatedDate;


	public Long getRmaProjectId() {
		return this.rmaProjectId;
	}

	public void setRmaProjectId(Long rmaProjectId) {
		this.rmaProjectId = rmaProjectId;
	}

	public String getProjectLocation() {
		return this.projectLocation;
	}

	public void setProjectLocation(String projectLocation) {
		this.projectLocation = projectLocation;
	}

	public String getRepositoryLocation() {
		return this.repositoryLocation;
	}

	public void setRepositoryLocation(String repositoryLocation) {
		this.repositoryLocation = repositoryLocation;
	}

	public Date getLastUpdatedDate() {
		return this.lastUpdatedDate;
	}

	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}
}
