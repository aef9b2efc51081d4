/*
 * Carries the filters, paging and sorting of an audit log search as plain mutable state: text
 * filters, three lists of type, sub-type and status values, a page window, and a sort column and
 * direction. Callers fill it in through the setters and read it back through the getters, and
 * toString gives a one-line text dump of the values.
 */
package com.quarilix.rmaserver.auditlog;

import java.util.ArrayList;
import java.util.List;

public class NdAuditLogSearchCriteriaTO {

	private String fromDate;
	private String toDate;
	private String searchTerm;
	private String userName;
	private String repositoryName;
	private String projectName;
	private String instanceName;
	/**
	 * These are raw lists, so the compiler checks no element type, and readers must cast each
	 * element themselves.
	 */
	private List logTypes;
	private List logSubTypes;
	private List logStatus;
	private int pageStart;
	private int pageSize;
	private int sortedColumnIndex;
	private String sortedDirection;

	/**
	 * Starts every text filter as an empty string rather than null and every list as an empty
	 * ArrayList, so a fresh instance can be read without null checks; page start and size start at
	 * -1, the sort column at 0 and the direction at desc.
	 */
	public NdAuditLogSearchCriteriaTO() {
		fromDate = "";
		toDate = "";
		searchTerm = "";
		userName = "";
		repositoryName = "";
		projectName = "";
		instanceName = "";
		logTypes = new ArrayList();
		logSubTypes = new ArrayList();
		logStatus = new ArrayList();
		pageStart = -1;
		pageSize = -1;
		sortedColumnIndex = 0;
		sortedDirection = "desc";
	}

	public String getFromDate() {
		return fromDate;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public String getToDate() {
		return toDate;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}

	public String getSearchTerm() {
		return searchTerm;
	}

	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRepositoryName() {
		return repositoryName;
	}

	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	/**
	 * Returns the held list itself, so adding to the returned list changes these criteria.
	 */
	public List getLogTypes() {
		return logTypes;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show through
	 * here; passing null replaces the empty default with null.
	 */
	public void setLogTypes(List logTypes) {
		this.logTypes = logTypes;
	}

	public List getLogSubTypes() {
		return logSubTypes;
	}

	public void setLogSubTypes(List logSubTypes) {
		this.logSubTypes = logSubTypes;
	}

	public List getLogStatus() {
		return logStatus;
	}

	public void setLogStatus(List logStatus) {
		this.logStatus = logStatus;
	}

	public int getPageStart() {
		return pageStart;
	}

	public void setPageStart(int pageStart) {
		this.pageStart = pageStart;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getSortedColumnIndex() {
		return sortedColumnIndex;
	}

	public void setSortedColumnIndex(int sortedColumnIndex) {
		this.sortedColumnIndex = sortedColumnIndex;
	}

	public String getSortedDirection() {
		return sortedDirection;
	}

	public void setSortedDirection(String sortedDirection) {
		this.sortedDirection = sortedDirection;
	}

	@Override
	public String toString() {
		return ("NdAuditLogSearchCriteriaTO [_fromDate=" + fromDate + ", _toDate=" + toDate + ", _searchTerm="
				+ searchTerm + ", _userName=" + userName + ", _repositoryName=" + repositoryName + ", _projectName="
				+ projectName + ", _logTypes=" + logTypes + ", _logSubTypes=" + logSubTypes + ", _logStatus="
				+ logStatus + ", _pageStart=" + pageStart + ", _pageSize=" + pageSize + ", _sortedColIndex="
				+ sortedColumnIndex + ", _sortedDir=" + sortedDirection + "]");
	}
}
