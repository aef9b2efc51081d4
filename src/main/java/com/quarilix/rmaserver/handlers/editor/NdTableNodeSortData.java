/*
 * Records the sort column index and sort order for the table node at a path. isTableNodeSorted
 * matches these entries by exact node path.
 */
package com.quarilix.rmaserver.handlers.editor;

/**
*
* @ClassName :NdTableNodeSortData.java
* @Description : This class is used to store the the Sort data of TableNode
* 
*/
public class NdTableNodeSortData {
	private String sortOrder;
	private int columnIndex;
	private String nodePath;
	
	/**
	 * The sort order is kept as a free string, and no value is validated here.
	 */
	public NdTableNodeSortData(int columnIndex, String sortOrder, String nodePath) {
		this.columnIndex = columnIndex;
		this.sortOrder = sortOrder;
		this.nodePath = nodePath;
	}
	
	
	
	public String getSortOrder() {
		return sortOrder;
	}
	
	public void setSortOrder(String sortOrd) {
		sortOrder = sortOrd;
	}
	
	public int getColumnIndex() {
		return columnIndex;
	}
	
	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}
	
	public String getNodePath() {
		return nodePath;
	}
	public void setNodePath(String nodePath) {
		this.nodePath = nodePath;
	}
}
