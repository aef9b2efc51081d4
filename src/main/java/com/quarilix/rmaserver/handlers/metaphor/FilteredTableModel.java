/*
 * Declares a decision-table model that can hold column filters and report both filtered and total
 * row counts. Callers set or apply filters, then read cells either for a parsed DataTableRequest
 * or for an explicit rectangle given by start row, start column, height and width.
 */
package com.quarilix.rmaserver.handlers.metaphor;

import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.metaphor.filters.NdFilter;
import com.quarilix.rmaserver.handlers.metaphor.profiler.DecisionTable;
import com.quarilix.template.metaphor.dectable.NdDecTableModel;
import com.quarilix.template.metaphor.dectable.NdDecTableRmaServerModel;

public interface FilteredTableModel extends NdDecTableModel, DecisionTable {
	public void clearFilters();
	public void setFilters(NdFilter[] filters);
	/**
	 * forceRefresh is passed alongside the filters so the caller can ask for a refresh even when
	 * the filters are unchanged.
	 */
	public void applyFilters(NdFilter[] filters, boolean forceRefresh);

	public int getFilteredRowCount();
	public int getTotalRowCount();
	public NdDecTableRmaServerModel getServerModel();

	public NdCellInfoWrapper[][] getCellsForRequest(DataTableRequest request) throws NdRmaServerException;
	public NdCellInfoWrapper[][] getCellsInRange(final int row, final int column, final int height, final int width) throws NdRmaServerException;

	public NdFilter[] getFilters();
	public boolean isRegexColumn(int columnIndex);
	public boolean isForceFilterColumn(int columnIndex);
}
