/*
 * Holds one filter condition for a table column: an operator, an operand value and a filter
 * number. NdTableNodeFilterList orders its filters by that number.
 */
package com.quarilix.rmaserver.handlers.editor;

/**
 * @ClassName :NdTableNodeFilterData.java
 * @Description : This Class is used to pass the filter data to
 *              NdTableNodeFilterList class
 */
public class NdTableNodeFilterData {
	private String operandValue;

	private int filterIndex;

	private int filterNo;

	private String operator;

	private String filterLabel;

	public NdTableNodeFilterData(int filterIndex, String operator,
			String operandValue) {
		this.operandValue = operandValue;
		// The constructor's filterIndex argument is stored as the filter number, which is the
		// value NdTableNodeFilterList sorts by.
		this.filterNo = filterIndex;
		this.operator = operator;
	}

	public int getFilterNo() {
		return filterNo;
	}

	public void setFilterNo(int filterNo) {
		this.filterNo = filterNo;
	}

	public String getOperandValue() {
		return operandValue;
	}

	public void setOperandValue(String operandValue) {
		this.operandValue = operandValue;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}
}
