package com.quarilix.rmaserver.handlers.metaphor;

import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.metaphor.filters.NdFilter;
import com.quarilix.rmaserver.handlers.metaphor.filters.NdFilterFactory;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProfilerException;
import com.quarilix.rmaserver.handlers.metaphor.profiler.BufferedProfilerControl;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProfilerControl;
import com.quarilix.rmaserver.handlers.metaphor.profiler.TableRow;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerCellGroupNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerPropertyNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceLinkInfo;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorRuleInformation;
import com.quarilix.template.metaphor.dectable.NdDecTableCellCoordinates;
import com.quarilix.template.metaphor.dectable.NdDecTableCellInfo;
import com.quarilix.template.metaphor.dectable.NdDecTableCellRange;
import com.quarilix.template.metaphor.dectable.NdDecTableInfo;
import com.quarilix.template.metaphor.dectable.NdDecTableOptionalAxesInfo;
import com.quarilix.template.metaphor.dectable.NdDecTableRmaServerModel;
import com.quarilix.template.metaphor.dectable.tablefilters.NdCustomTableFilterInfo;
import com.quarilix.util.NdWrappedRuntimeException;

import java.awt.datatransfer.Transferable;
import java.util.Vector;

/**
 * View over a decision table server model that hides the rows (layouts 1 and
 * 2) or columns (layout 0) rejected by the filters.
 */
public class FilteredMetaphorModel implements FilteredTableModel {

	/**
	 * Layout 0 keeps one filter per model row and maps visible columns; layouts 1 and 2 keep one
	 * filter per model column and map visible rows. Any other layout value gets no filters and an
	 * empty map.
	 */
	public FilteredMetaphorModel(NdDecTableRmaServerModel model) {
		this.model = model;

		// get the table layout
		tableLayout = model.getTableInfo().getTableLayout();

		// initialize the filters
		int numFilters = 0, numIndices = 0;
		switch (tableLayout) {
		case 0:
			numFilters = model.getRowCount();
			numIndices = model.getColumnCount();
			break;
		case 1:
		case 2:
			numFilters = model.getColumnCount();
			numIndices = model.getRowCount();
			break;
		}
		filters = new NdFilter[numFilters];
		for (int i = 0; i < numFilters; i++) {
			filters[i] = NdFilterFactory.buildNullFilter();
		}

		// initialize the indices map
		visibleIndices = new Vector<Integer>();
		// Starts as the identity map, so every row or column is visible until filters are applied.
		for (int i = 0; i < numIndices; i++) {
			visibleIndices.insertElementAt(new Integer(i), i);
		}

		// initialize the listeners
		listeners = new Vector<ProfilerControl>();
	}

	/**
	 * Cell range that maps the visible coordinates of the wrapped range to
	 * model coordinates.
	 */
	private class MappedCellRange extends NdDecTableCellRange {

		/**
		 * Creates the mapped range relative to the original unmodified cell
		 * range.
		 * 
		 * @param range
		 *            the original cell range
		 * @pre range != null
		 */
		MappedCellRange(NdDecTableCellRange range) {
			// The wrapped range keeps visible coordinates; each accessor converts them when it is
			// called.
			this.range = range;
		}

		/**
		 * Returns the model coordinates of the range origin.
		 * 
		 * @return the mapped origin
		 */
		public NdDecTableCellCoordinates getOrigin() {
			return toModelCoordinates(range.getOrigin());
		}

		/**
		 * Returns the coordinates of all the cells in the cell range.
		 * 
		 * @return an array containing all the cell coordinates
		 */
		public NdDecTableCellCoordinates[] getAllCoordinates() {
			NdDecTableCellCoordinates coords[] = range.getAllCoordinates();
			NdDecTableCellCoordinates mappedCoords[] = new NdDecTableCellCoordinates[coords.length];
			for (int i = 0; i < mappedCoords.length; i++) {
				mappedCoords[i] = toModelCoordinates(coords[i]);
			}
			return mappedCoords;
		}

		/**
		 * Checks whether the mapped origin plus the extents of the range stay
		 * within the visible table. The given position is not used.
		 * 
		 * @param row
		 *            the row index
		 * @param column
		 *            the column index
		 * @return <code>true</code> if the range fits, <code>false</code>
		 *         otherwise
		 */
		public boolean isValid(int row, int column) {
			// The row and column arguments are ignored; only the mapped origin and the extents
			// decide the result.
			NdDecTableCellCoordinates coords = getOrigin();
			return (coords.getRow() + range.getYExtent() < FilteredMetaphorModel.this.getRowCount())
					&& (coords.getColumn() + range.getXExtent() < FilteredMetaphorModel.this.getColumnCount());
		}

		// overridden methods
		public int getType() {
			return range.getType();
		}

		public int getXExtent() {
			return range.getXExtent();
		}

		public int getYExtent() {
			return range.getYExtent();
		}

		// private attributes
		private NdDecTableCellRange range;
	}

	/**
	 * Adds a value to the indices map. The value passed is the proposed visible
	 * index. If the proposed visible index is out of range, then it is simply
	 * ignored. This is used when adding a row with a certain index.
	 * 
	 * @param visibleIndex
	 *            the visible index
	 * @param modelIndex
	 *            the model index
	 */
	private void insertIndex(int visibleIndex, int modelIndex) {
		// check the visible index
		if (visibleIndex < 0 || visibleIndex > visibleIndices.size()) {
			// A visible index equal to the size is accepted, so a row or column can be appended
			// after the last visible one.
			return;
		}

		// store the new index
		visibleIndices.insertElementAt(new Integer(modelIndex), visibleIndex);

		// change the indices that come after the insertion point
		int size = visibleIndices.size();
		// Model indices after the insertion point move up by one because the model has a new row
		// or column there. For example, [0, 2, 5] with model index 2 inserted at position 1
		// becomes [0, 2, 3, 6].
		for (int i = visibleIndex + 1; i < size; i++) {
			int val = ((Integer) visibleIndices.elementAt(i)).intValue();
			visibleIndices.setElementAt(new Integer(val + 1), i);
		}
	}

	/**
	 * Removes the visible index from the indices map. It is assumed that the
	 * visible index is within range. This is used when removing a row.
	 * 
	 * @param visibleIndex
	 *            the visible index
	 */
	private void removeIndex(int visibleIndex) {
		// remove the index
		visibleIndices.removeElementAt(visibleIndex);

		// change the indices that come after the removal point
		int size = visibleIndices.size();
		// Entries after the removed one refer to model indices that moved down by one. For
		// example, [0, 2, 3, 6] with position 1 removed becomes [0, 2, 5].
		for (int i = visibleIndex; i < size; i++) {
			int val = ((Integer) visibleIndices.elementAt(i)).intValue();
			visibleIndices.setElementAt(new Integer(val - 1), i);
		}
	}

	/**
	 * Wraps the original cell range in a mapped cell range.
	 * 
	 * @param range
	 *            the original cell range
	 * @return <code>range</code> if it is already mapped, a new mapped cell
	 *         range otherwise
	 */
	private NdDecTableCellRange wrapRange(NdDecTableCellRange range) {
		// Already mapped ranges are returned unchanged so that coordinates are never converted
		// twice.
		if (range instanceof MappedCellRange) {
			return range;
		} else {
			return new MappedCellRange(range);
		}
	}

	/**
	 * Maps the row and column of the given coordinates to model rows and
	 * columns.
	 * 
	 * @param coords
	 *            the visible coordinates
	 * @return the corresponding model coordinates
	 */
	protected NdDecTableCellCoordinates toModelCoordinates(NdDecTableCellCoordinates coords) {
		// Only the axis that is filtered is translated. The other axis passes through unchanged in
		// toModelRow or toModelColumn.
		int row = coords.getRow();
		int column = coords.getColumn();
		return new NdDecTableCellCoordinates(toModelRow(row), toModelColumn(column));
	}

	/**
	 * Returns the model row that the given visible row corresponds to.
	 * 
	 * @param visRow
	 *            the visible row
	 * @return the model row
	 */
	private int toModelRow(int visRow) {
		switch (tableLayout) {
		case 0:
			// Layout 0 filters columns, so rows are not remapped.
			return visRow;
		case 1:
		case 2:
			// one past the last visible row
			if (visRow == visibleIndices.size()) {
				// One past the last visible row maps to one past its model row, so an insertion at
				// the end lands after the last visible row. For example, [0, 2, 5] with visRow 3
				// gives 6.
				return ((Integer) visibleIndices.elementAt(visRow - 1)).intValue() + 1;
			} else {
				return ((Integer) visibleIndices.elementAt(visRow)).intValue();
			}
		default:
			return visRow;
		}
	}

	/**
	 * Returns the model column that the given visible column corresponds to.
	 * 
	 * @param visColumn
	 *            the visible column
	 * @return the model column
	 */
	private int toModelColumn(int visColumn) {
		switch (tableLayout) {
		case 1:
		case 2:
			// Layouts 1 and 2 filter rows, so columns are not remapped.
			return visColumn;
		default:
			// one past the last visible column
			if (visColumn == visibleIndices.size()) {
				// Same rule as for rows: with [0, 2, 5], visColumn 3 maps to model column 6.
				return ((Integer) visibleIndices.elementAt(visColumn - 1)).intValue() + 1;
			} else {
				return ((Integer) visibleIndices.elementAt(visColumn)).intValue();
			}
		}
	}

	/**
	 * Removes the filter at the given index, if the index is within bounds.
	 * This is used for deleting a row or column.
	 * 
	 * @param index
	 *            the index
	 * @return <code>true</code> if the removed filter was not a null filter
	 */
	private boolean removeFilter(int index) {
		// check that the index is within bounds
		if (index >= filters.length || index < 0) {
			// An out-of-range index leaves the filters unchanged and reports no change.
			return false;
		}

		// check if the filter that's being removed is an actual filter
		boolean val = !(filters[index] instanceof NdFilterFactory.NdNullFilter);

		// create a new array
		NdFilter newFilters[] = new NdFilter[filters.length - 1];

		// copy the old array to the new array without the specified filter
		int j = 0;
		for (int i = 0; i < filters.length; i++) {
			if (i != index) {
				newFilters[j++] = filters[i];
			}
		}

		// switch to the new list of filters
		filters = newFilters;

		return val;
	}

	/**
	 * Inserts a null filter at the given location.
	 * 
	 * @param index
	 *            the index at which to insert the filter
	 */
	private void insertNullFilter(int index) {
		// check that the index is within bounds
		if (index > filters.length || index < 0) {
			// The index may equal the length, which appends the null filter at the end.
			return;
		}

		// create the new array
		NdFilter newFilters[] = new NdFilter[filters.length + 1];

		// copy the old items over, but leave an empty slot at the specified
		// index
		int j = 0;
		for (int i = 0; i < newFilters.length; i++) {
			if (i != index) {
				newFilters[i] = filters[j++];
			} else {
				newFilters[i] = NdFilterFactory.buildNullFilter();
			}
		}

		// use the new filters
		filters = newFilters;
	}

	/**
	 * Swaps the positions of two filters.
	 * 
	 * @param index1
	 *            the index of the first filter
	 * @param index2
	 *            the index of the second filter
	 * @pre index1 >= 0
	 * @pre index1 < filters.length
	 * @pre index2 >= 0
	 * @pre index2 < filters.length
	 */
	private void swapFilters(int index1, int index2) {
		NdFilter tempFilter = filters[index1];
		filters[index1] = filters[index2];
		filters[index2] = tempFilter;
	}

	/**
	 * Checks if the table uses filtering on the rows or columns.
	 * 
	 * @return <code>true</code> if filtering on rows, <code>false</code> if
	 *         filtering on columns
	 */
	private boolean isFilteringRows() {
		// Layouts 1 and 2 filter rows; every other layout is treated as filtering columns.
		return tableLayout == 2 || tableLayout == 1;
	}

	/**
	 * Returns the cells information of all the model rows in the given model
	 * column.
	 * 
	 * @param column
	 *            the requested cells column
	 * @return an array containing the cells information for the specified
	 *         column
	 */
	private NdDecTableCellInfo[] getColumnCellsInfo(int column) {
		// Reads every model row of one model column, headers included, so element j lines up with
		// filters[j].
		return model.getCellsInfo(0, model.getRowCount(), column, 1);
	}

	/**
	 * Returns the rule index of the given cell, or -1 if the cell is a header
	 * cell.
	 */
	public int getCellIndex(NdDecTableCellCoordinates coords) {

		NdDecTableInfo tableInfo = getTableInfo();
		int metaphorLayout = getServerModel().getTableInfo().getTableLayout();
		int index = -1;

		// Rule indices count only the non-header cells along the rule axis. A header cell returns
		// -1.
		switch (metaphorLayout) {
		case 0:

			if (coords.getColumn() >= tableInfo.getHeaderColumnCount()) {
				index = coords.getColumn() - tableInfo.getHeaderColumnCount();
			}
			break;

		case 1:

			if (coords.getRow() >= tableInfo.getHeaderRowCount()) {
				index = coords.getRow() - tableInfo.getHeaderRowCount();
			}
			break;

		case 2:

			if (coords.getColumn() >= tableInfo.getHeaderColumnCount() &&
					coords.getRow() >= tableInfo.getHeaderRowCount()) {
				// Layout 2 numbers the rules row by row across the value grid. For example, with 2
				// header rows, 1 header column and 4 row condition values, cell (3, 2) gives
				// (3-2)*4 + (2-1) = 5.
				index = (coords.getRow() - tableInfo.getHeaderRowCount())
						* tableInfo.getRowConditionValueCount()
						+ (coords.getColumn() - tableInfo
								.getHeaderColumnCount());
			}
			break;
		}


		return index;
	}

	/**
	 * Returns the coordinates of the first cell of the rule with the given
	 * index.
	 */
	private NdDecTableCellCoordinates toCellCoordinates (int index) {

		NdDecTableInfo tableInfo = getTableInfo();
		int metaphorLayout = getServerModel().getTableInfo().getTableLayout();
		int r = -1, c = -1;
		
		switch (metaphorLayout) {
		
		case 0:
		r = 0;
		// Layout 0 has one rule per column after the header columns, so the first cell of the rule
		// is in row 0.
		c = index + tableInfo.getHeaderColumnCount();
		break;
		
		case 1:
		// Layout 1 has one rule per row after the header rows, so the first cell of the rule is in
		// column 0.
		r =  index + tableInfo.getHeaderRowCount();
		c =  0;
		break;
		
		case 2:
		// This is the inverse of getCellIndex for layout 2. With the same counts, index 5 gives
		// row 5/4 + 2 = 3 and column 5%4 + 1 = 2.
		r = (index / tableInfo.getRowConditionValueCount())
		+ tableInfo.getHeaderRowCount();
		c = (index % tableInfo.getRowConditionValueCount())
		+ tableInfo.getHeaderColumnCount();
		break;
		}

		return new NdDecTableCellCoordinates(r, c);
	}



	/**
	 * Maps a visible rule index to the corresponding model rule index.
	 */
	public int getActionCount(int index) {
		// The index is treated as visible: it is turned into visible coordinates, mapped to model
		// coordinates, and numbered again as a model rule.
		return getCellIndex(toModelCoordinates(toCellCoordinates(index)));
	}

	/**
	 * Returns the cell that holds condition variableIndex of rule constantIndex, computed from the
	 * layout.
	 */
	public NdDecTableCellCoordinates getCellCoordinates(int constantIndex,
			int variableIndex) {

		NdDecTableInfo tableInfo = getTableInfo();
		int metaphorLayout = getServerModel().getTableInfo().getTableLayout();
		NdDecTableCellCoordinates retval = null;

		switch (metaphorLayout) {
		case 0:
			retval = new NdDecTableCellCoordinates(variableIndex, constantIndex
					+ tableInfo.getHeaderColumnCount());
			break;
		case 1:
			retval = new NdDecTableCellCoordinates(constantIndex
					+ tableInfo.getHeaderRowCount(), variableIndex);
			break;
		case 2:

			int rowValue = constantIndex / tableInfo.getRowConditionValueCount();
			int columnValue = constantIndex % tableInfo.getRowConditionValueCount();
			int row = rowValue + tableInfo.getHeaderRowCount();
			int column = columnValue + tableInfo.getHeaderColumnCount();

			// get the corresponding cell
			if (variableIndex < tableInfo.getColumnConditionGroupCount()) {
				retval = new NdDecTableCellCoordinates(row, variableIndex);

			} else {
				retval = new NdDecTableCellCoordinates(variableIndex
						- tableInfo.getColumnConditionGroupCount(), column);
			}
			break;
		}

		return retval;
	}

	/**
	 * Notifies the control listeners that the cells of the given row have been
	 * updated.
	 * 
	 * @param row
	 *            the updated row
	 * @throws ProfilerException
	 *             if there is an error rereading the cells
	 */
	private void fireCellUpdated(int row) throws ProfilerException {
		// Each notification goes to every registered listener in registration order. A listener
		// that throws stops the remaining ones.
		for (int i = 0; i < listeners.size(); i++) {
			((ProfilerControl) listeners.elementAt(i)).setStartRow(row);
		}
	}

	/**
	 * Notifies the control listeners that a row has been removed from the
	 * model.
	 * 
	 * @param row
	 *            the removed row
	 * @throws ProfilerException
	 *             if there is an error removing the row
	 */
	private void fireRowRemoved(int row) throws ProfilerException {
		for (int i = 0; i < listeners.size(); i++) {
			((ProfilerControl) listeners.elementAt(i)).setBatchSize(row);
		}
	}

	/**
	 * Notifies the control listeners that a row has been inserted in the
	 * model.
	 * 
	 * @param index
	 *            the inserted row
	 * @throws ProfilerException
	 *             if there is an error inserting the row
	 */
	private void fireRowInserted(int index) throws ProfilerException {
		for (int i = 0; i < listeners.size(); i++) {
			((ProfilerControl) listeners.elementAt(i)).setEndRow(index);
		}
	}

	/**
	 * Notifies the control listeners that two rows have been swapped.
	 * 
	 * @param index1
	 * @param index2
	 */
	private void fireRowMoved(int index1, int index2) {

		for (int i = 0; i < listeners.size(); i++) {
			((ProfilerControl) listeners.elementAt(i)).setRange(index1, index2);
		}
	}

	/**
	 * Notifies the control listeners that a new column has been inserted in the
	 * model.
	 * 
	 * @param index
	 *            the column insertion index
	 * @throws ProfilerException
	 *             if there is an error inserting the column
	 */
	private void fireColumnInserted(int index) throws ProfilerException {
		for (int i = 0; i < listeners.size(); i++) {
			((ProfilerControl) listeners.elementAt(i)).setMinRow(index);
		}
	}

	/**
	 * Notifies the control listeners that a column has been removed from the
	 * model.
	 * 
	 * @param index
	 *            the column removal index
	 * @throws ProfilerException
	 *             if there is an error removing the column
	 */
	private void fireColumnRemoved(int index) throws ProfilerException {
		for (int i = 0; i < listeners.size(); i++) {
			((ProfilerControl) listeners.elementAt(i)).setMaxRow(index);
		}
	}

	/**
	 * Calls the <code>applyUpdates</code> method of all the currently
	 * registered <code>BufferedProfilerControl</code> listeners whose
	 * <code>isFinished</code> check passes. Other listeners are ignored.
	 * 
	 * @throws ProfilerException
	 *             if the updates could not be made to the view
	 */
	private void flushPendingUpdates() throws ProfilerException {
		for (int i = 0; i < listeners.size(); i++) {
			ProfilerControl profControl = (ProfilerControl) listeners
					.elementAt(i);
			// Only buffered listeners hold pending updates, and only those that report themselves
			// finished are flushed.
			if (profControl instanceof BufferedProfilerControl) {
				BufferedProfilerControl applyUpdate = (BufferedProfilerControl) profControl;
				if (applyUpdate.isFinished()) {
					applyUpdate.applyUpdates();
				}
			}
		}
	}

	// overridden methods
	public NdDecTableRmaServerModel getServerModel() {
		return model;
	}

	public void setFilters(NdFilter filters[]) {
		applyFilters(filters, false);
	}

	/**
	 * The filter array is compared position by position. Entries missing from the argument become
	 * null filters, and entries past this.filters.length are ignored.
	 */
	public void applyFilters(NdFilter filters[], boolean forceFilter) {

		// flag for checking if there's really a new filter
		boolean newFilter = false;

		// look at the new filters; if the new filters are the same as the old
		// ones, then ignore the request
		for (int i = 0; i < this.filters.length; i++) {
			NdFilter theFilter = ((i < filters.length) ? filters[i] : NdFilterFactory.buildNullFilter());
			// Filters are compared by their filter strings, so an equal filter in a new object
			// does not trigger a rebuild.
			if(!this.filters[i].getFilterString().equals(theFilter.getFilterString())) {
				this.filters[i] = theFilter;
				newFilter = true; 
			}
		}


		// rebuild the visible index mapping
		if (newFilter || forceFilter) {
			// forceFilter rebuilds the map even when no filter string changed.
			clearFilters();
		}
	}

	/**
	 * Returns the filters of this filtered table model. A null filter implies
	 * that the corresponding row or column passes everything.
	 * 
	 * @return the filters
	 */
	public NdFilter[] getFilters() {
		return filters;
	}

	/**
	 * Rebuilds the mapping of visible indices from the current filters.
	 */
	public void clearFilters() {
		// flush the old mapping
		visibleIndices = new Vector<Integer>();

		// set the new mapping according to the filter
		NdDecTableInfo tableInfo = getTableInfo();
		// Despite its name, this rebuilds the visible map from the current filters; it does not
		// reset them.
		if (isFilteringRows()) {
			// add in the header rows
			int headerRows = tableInfo.getHeaderRowCount();
			// Header rows are always visible, whatever the filters say.
			for (int j = 0; j < headerRows; j++) {
				visibleIndices.addElement(new Integer(j));
			}

			// iterate over the remaining rows
			int nRows = model.getRowCount(), nCols = model.getColumnCount();
			for (int i = headerRows; i < nRows; i++) {
				// check if this row will be added
				boolean addToMapping = true;
				for (int j = 0; j < nCols; j++) {
					// A row stays visible only if every non-null filter accepts its cell in that
					// filter's column. The first rejection ends the check.
					if (filters[j] != null
							&& !(filters[j] instanceof NdFilterFactory.NdNullFilter)) {
						addToMapping = filters[j].accepts(model.getCellInfo(i,
								j));
						if (!addToMapping) {
							break;
						}
					}
				}

				// add the row if it hasn't been filtered out
				if (addToMapping) {
					visibleIndices.addElement(new Integer(i));
				}
			}
		} else {
			// add in the header columns
			int headerCols = tableInfo.getHeaderColumnCount();
			// Header columns are always visible.
			for (int j = 0; j < headerCols; j++) {
				visibleIndices.addElement(new Integer(j));
			}

			// iterate over the remaining columns
			int nCols = model.getColumnCount();
			for (int i = headerCols; i < nCols; i++) {
				// check if this column will be added
				NdDecTableCellInfo cellInfo[] = getColumnCellsInfo(i);

				// iterate over the rows of the column; all the rows in the
				// column must be accepted
				boolean addToMapping = true;
				for (int j = 0; j < cellInfo.length; j++) {
					// A column stays visible only if every filter accepts the cell in that
					// filter's row. Null filters accept everything.
					if ((filters[j] instanceof NdFilterFactory.NdNullFilter)
							|| filters[j].accepts(cellInfo[j])) {
						continue;
					} else {
						addToMapping = false;
						break;
					}
				}

				// add the column if it hasn't been filtered out
				if (addToMapping) {
					visibleIndices.addElement(new Integer(i));
				}
			}
		}
	}

	/**
	 * Returns whether the given row is marked optional in the rendering
	 * information of its first cell.
	 * 
	 * @param row
	 *            the row
	 * @return the optional flag of the row; always <code>false</code> for
	 *         layout 1 and for non-header rows of layout 2
	 */
	public boolean isRegexColumn(int row) {

		NdDecTableInfo tableInfo = getTableInfo();
		int tableLayout = tableInfo.getTableLayout();

		// Layout 1 has no optional rows.
		if (tableLayout == 1) {
			return false;
		}

		// In layout 2, only header rows can be optional.
		if (tableLayout == 2
				&& row >= tableInfo.getHeaderRowCount()) {
			return false;
		}


		// The row is checked through its first cell. The row index is visible and is mapped by
		// getCellInfo.
		NdDecTableCellInfo info = getCellInfo(row, 0);
		if (info != null && info.getRenderingInfo() != null) {
			return info.getRenderingInfo().isRowOptional();
		}

		return false;
	}

	/**
	 * Returns whether the given column is marked optional in the rendering
	 * information of its first cell.
	 */
	public boolean isForceFilterColumn(int column) {

		NdDecTableInfo tableInfo = getTableInfo();
		int tableLayout = tableInfo.getTableLayout();

		// Layout 0 has no optional columns.
		if (tableLayout == 0) {
			return false;
		}

		// In layout 2, only header columns can be optional.
		if (tableLayout == 2
				&& column >= tableInfo.getHeaderColumnCount()) {
			return false;
		}

		NdDecTableCellInfo info = getCellInfo(0, column);
		if (info != null && info.getRenderingInfo() != null) {
			return info.getRenderingInfo().isColumnOptional();
		}

		return false;
	}

	/**
	 * Returns the cells in the display range of the given request. The header
	 * rows (or the header columns for layout 0) are always included.
	 * 
	 * @param request
	 *            the data table request received from the client application
	 * @return the wrapped cells of the requested range
	 * @throws NdRmaServerException
	 *             if the display start is out of range
	 */
	public NdCellInfoWrapper[][] getCellsForRequest(DataTableRequest request)
			throws NdRmaServerException {

		int totalRows = getRowCount();
		int totalColumns = getColumnCount();

		NdDecTableInfo tableInfo = getTableInfo();
		int headerRows = tableInfo.getHeaderRowCount();
		int headerColumns = tableInfo.getHeaderColumnCount();

		// clean up the request display range
		int length = request.displayLength;
		int start = request.displayStart;

		NdCellInfoWrapper[][] result = null;
		if (tableInfo.getTableLayout() != 0) {
			// A negative display length requests every row.
			if (length < 0) {
				// obtain all the rows in the table
				length = totalRows;
			}

			// read the contents of the selected page into the table
			int nScrollableRows = totalRows - headerRows;

			// check if the starting row is within bounds
			if (start >= totalRows) {
				throw new NdRmaServerException(
						NdStrings.lookup("InvalidDisplayStart"));
			}

			// check if the requested length falls outside the bounds; if it
			// does, get only the number of rows that can be retrieved
			if (start + length > nScrollableRows) {
				// The length is clipped so that the page does not run past the scrollable rows.
				// For example, 10 scrollable rows with start 8 and length 5 keeps 2.
				length = nScrollableRows - start;
			}

			// get the desired range of scrollable rows; don't forget to insert
			// the header rows
			result = new NdCellInfoWrapper[length + headerRows][totalColumns];
			for (int i = 0; i < totalColumns; i++) {
				for (int j = 0; j < length + headerRows; j++) {
					if (j < headerRows) {
						result[j][i] = MetaphorDecTableHelper
								.createCellInfoWrapper(this, j, i);
					} else {
						result[j][i] = MetaphorDecTableHelper
								.createCellInfoWrapper(this, start + j, i);
					}
				}
			}
		} else {
			// A negative display length requests every column.
			if (length < 0) {
				// obtain all the columns in the table
				length = totalColumns;
			}

			// read the contents of the selected page into the table
			int nScrollableColumns = totalColumns - headerColumns;

			// check if the starting column is within bounds
			if (start > nScrollableColumns) {
				throw new NdRmaServerException(
						NdStrings.lookup("InvalidDisplayStart"));
			}

			// check if the requested length falls outside the bounds; if it
			// does, get only the number of columns that can be retrieved
			if (start + length > nScrollableColumns) {
				// The length is clipped so that the page does not run past the scrollable columns.
				length = nScrollableColumns - start;
			}

			// get the desired range of scrollable columns; don't forget to
			// insert the header columns
			result = new NdCellInfoWrapper[totalRows][length + headerColumns];
			for (int i = 0; i < length + headerColumns; i++) {
				for (int j = 0; j < totalRows; j++) {
					if (i < headerColumns) {
						result[j][i] = MetaphorDecTableHelper
								.createCellInfoWrapper(this, j, i);
					} else {
						result[j][i] = MetaphorDecTableHelper
								.createCellInfoWrapper(this, j, start + i);
					}
				}
			}
		}

		return result;
	}

	public NdCellInfoWrapper[][] getCellsInRange(int firstRow, int rowCount,
			int firstColumn, int columnCount) throws NdRmaServerException {

		int totalRows = getRowCount();
		int totalColumns = getColumnCount();

		NdDecTableInfo tableInfo = getTableInfo();
		int headerRows = tableInfo.getHeaderRowCount();
		int headerColumns = tableInfo.getHeaderColumnCount();

		// clean up the request display range
		int length = rowCount;
		int start = firstRow;
		// Unlike getCellsForRequest, negative counts are rejected here rather than meaning "all".
		if (length < 0) {
			throw new NdRmaServerException(
					NdStrings.lookup("InvalidDisplayLength"));
		}
		if (columnCount < 0) {
			throw new NdRmaServerException(
					NdStrings.lookup("InvalidDisplayLength"));
		}

		NdCellInfoWrapper[][] result = null;

		// read the contents of the selected page into the table
		int nScrollableRows = totalRows - headerRows;

		// check if the starting row is within bounds
		if (start >= totalRows) {
			throw new NdRmaServerException(
					NdStrings.lookup("InvalidDisplayStart"));
		}

		// read the contents of the selected page into the table
		int nScrollableColumns = totalColumns - headerColumns;

		// check if the starting column is within bounds
		if (firstColumn >= totalColumns) {
			throw new NdRmaServerException(
					NdStrings.lookup("InvalidDisplayStart"));
		}

		// check if the requested length falls outside the bounds; if it
		// does, get only the number of rows that can be retrieved
		if (start + length > totalRows) {
			length = totalRows - start;
		}

		// check if the requested length falls outside the bounds; if it
		// does, get only the number of columns that can be retrieved
		if (firstColumn + columnCount > totalColumns) {
			columnCount = totalColumns - firstColumn;
		}

		// The result is indexed [row][column] relative to firstRow and firstColumn. Both layout
		// branches fill it the same way.
		result = new NdCellInfoWrapper[length][columnCount];

		// the cells are read the same way for every layout
		if (getTableInfo().getTableLayout() != 0) {
			for (int i = 0; i < length; i++) {
				for (int j = 0; j < columnCount; j++) {
					result[i][j] = MetaphorDecTableHelper.createCellInfoWrapper(
									this, firstRow + i, firstColumn + j);
				}
			}
		}

		else {
			for (int i = 0; i < length; i++) {
				for (int j = 0; j < columnCount; j++) {
					result[i][j] = MetaphorDecTableHelper.createCellInfoWrapper(
									this, firstRow + i, firstColumn + j);
				}
			}

		}

		return result;
	}

	public void dispose() {
		model.dispose();
	}

	public String getMetaphorName() {
		return model.getMetaphorName();
	}

	public void setMetaphorName(String metaphor)
			throws NdMetaphorModelException {
		model.setMetaphorName(metaphor);
		// The cached name is refreshed so that getName reflects the new metaphor.
		cachedMetaphorName = getMetaphorName();

	}

	public void setReadOnly(boolean v) {
		model.setReadOnly(v);
	}

	public boolean isReadOnly() {
		return model.isReadOnly();
	}

	public boolean isDynamicMetaphorEnabled() {
		return model.isDynamicMetaphorEnabled();
	}

	public NdDecTableInfo getTableInfo() {
		return model.getTableInfo();
	}

	/**
	 * In layouts 1 and 2 the row count is the number of visible rows; otherwise rows are not
	 * filtered.
	 */
	public int getRowCount() throws NdMetaphorModelException {
		switch (tableLayout) {
		case 1:
		case 2:
			return visibleIndices.size();
		default:
			return model.getRowCount();
		}
	}

	/**
	 * In layout 0 the column count is the number of visible columns; otherwise columns are not
	 * filtered.
	 */
	public int getColumnCount() throws NdMetaphorModelException {
		switch (tableLayout) {
		case 1:
		case 2:
			return model.getColumnCount();
		default:
			return visibleIndices.size();
		}
	}

	public NdDecTableOptionalAxesInfo getOptionalAxesInfo() {
		return model.getOptionalAxesInfo();
	}

	/**
	 * The arguments are model coordinates and are passed through unmapped.
	 */
	public NdDecTableCellInfo[] getCellsInfo(int firstRow, int rowCount,
			int firstColumn, int columnCount) throws NdMetaphorModelException {
		return model.getCellsInfo(firstRow, rowCount, firstColumn, columnCount);
	}

	public NdDecTableCellInfo getCellInfo(int row, int column)
			throws NdMetaphorModelException {

		NdDecTableCellInfo cellInfo = null;
		// Read-only models are read through their read-only accessor. Both paths take model
		// coordinates.
		if (model.isReadOnly()) {
			cellInfo = model.getReadOnlyCellInfo(toModelRow(row),
					toModelColumn(column));
		} else {
			cellInfo = model.getCellInfo(toModelRow(row), toModelColumn(column));
		}

		return cellInfo;
	}

	public void positionCellValueForValueList(NdDecTableCellCoordinates coords,
			int caretOffset, int rowFrac, boolean forceEdit)
			throws NdMetaphorModelException {
		NdDecTableCellCoordinates modelCoords = toModelCoordinates(coords);
		model
				.positionCellValueForValueList(modelCoords, caretOffset,
						rowFrac, forceEdit);
		// Listeners are notified with model coordinates, because rule indices are model indices.
		fireCellChanged(modelCoords);
	}

	public void deleteCellValueForValueList(NdDecTableCellCoordinates coords,
			int caretOffset, int rowFrac) throws NdMetaphorModelException {
		NdDecTableCellCoordinates modelCoords = toModelCoordinates(coords);
		model.deleteCellValueForValueList(modelCoords, caretOffset, rowFrac);
		fireCellChanged(modelCoords);
	}

	public void setCellFieldValue(NdDecTableCellCoordinates coords,
			int fieldNum, String value) throws NdMetaphorModelException {
		NdDecTableCellCoordinates modelCoords = toModelCoordinates(coords);
		model.setCellFieldValue(modelCoords, fieldNum, value);
		fireCellChanged(modelCoords);
	}

	public void replaceCellValuesForValueList(NdDecTableCellCoordinates coords,
			String[] values, String[] replacements)
			throws NdMetaphorModelException {
		NdDecTableCellCoordinates modelCoords = toModelCoordinates(coords);
		model.replaceCellValuesForValueList(modelCoords, values, replacements);
		fireCellChanged(modelCoords);
	}

	public void selectCellTemplate(NdDecTableCellCoordinates coords,
			String identifier) throws NdMetaphorModelException {
		NdDecTableCellCoordinates modelCoords = toModelCoordinates(coords);
		model.selectCellTemplate(modelCoords, identifier);
		fireCellChanged(modelCoords);
	}

	/**
	 * Notifies the listeners of every rule affected by a change of the given
	 * model cell, then applies the buffered updates.
	 */
	private void fireCellChanged(NdDecTableCellCoordinates coords) {

		NdDecTableInfo tableInfo = getTableInfo();
		int metaphorLayout = getServerModel().getTableInfo().getTableLayout();
		int index = -1;
		// Starts empty, so a cell that belongs to no rule fires no per-rule update; the buffered
		// listeners are still flushed.
		int indices[] = new int[0];

		switch (metaphorLayout) {
		case 0:
		case 1:
			// In layouts 0 and 1, a cell belongs to at most one rule, and header cells give -1.
			if ((index = getCellIndex(coords)) != -1) {
				indices = new int[] { index };
			}
			break;

		case 2:
			int colCondValues = tableInfo.getRowConditionValueCount();
			int rowCondValues = tableInfo.getColumnConditionValueCount();
			// A header row cell in a value column affects that column's rule in every value row.
			// For example, with 4 row condition values, column offset 1 and 3 value rows, it
			// affects rules 1, 5 and 9.
			if (coords.getRow() < tableInfo.getHeaderRowCount()
					&& coords.getColumn() >= tableInfo.getHeaderColumnCount()) {
				indices = new int[rowCondValues];
				for (int j = 0; j < rowCondValues; j++) {
					indices[j] = j * colCondValues
							+ coords.getColumn()
							- tableInfo.getHeaderColumnCount();
				}
			} else if (coords.getColumn() < tableInfo.getHeaderColumnCount()
					&& coords.getRow() >= tableInfo.getHeaderRowCount()) {
				// A header column cell in a value row affects every rule of that row, a run of
				// consecutive indices starting at row offset times the row condition value count.
				int base = (coords.getRow() - tableInfo.getHeaderRowCount())
						* colCondValues;
				indices = new int[colCondValues];
				for (int j = 0; j < colCondValues; j++) {
					indices[j] = base + j;
				}
			}

			break;
		}

		// handle the events that should be fired
		for (int i = 0; i < indices.length; i++) {
			try {
				fireCellUpdated(indices[i]);

			} catch (ProfilerException e) {
				// Listener failures are rethrown as model exceptions so that callers see a single
				// exception type.
				throw new NdMetaphorModelException(e.getMessage());
			}
		}

		// apply the buffered listener updates
		try {
			flushPendingUpdates();
		} catch (ProfilerException e) {
			// The flush failure is wrapped in a runtime exception because this method declares no
			// checked exceptions.
			throw new NdWrappedRuntimeException(e);
		}
	}

	public void insertRow(int row) throws NdMetaphorModelException {

		// map the visible row to the model row
		int modelRow = toModelRow(row);

		// insert the row
		model.insertRow(modelRow);

		// update the filters
		if (isFilteringRows()) {
			// The visible map gets the new row at the requested position and the later model
			// indices are shifted.
			insertIndex(row, modelRow);
		} else {
			// Layout 0 keeps one filter per model row, so a new row gets a null filter at the same
			// position.
			insertNullFilter(row);
		}

		// send the notification
		try {
			// Listeners are told the model row, not the visible row.
			fireInsertedRow(modelRow);
		} catch (ProfilerException e) {
			throw new NdMetaphorModelException(e.getMessage());

		} catch (NdTemplateException e) {
			throw new NdMetaphorModelException(e.getMessage());

		}
	}

	public void insertRow(int row, String defaultVal)
			throws NdMetaphorModelException {

		// map the visible row to the model row
		int modelRow = toModelRow(row);

		// insert the row
		model.insertRow(modelRow, defaultVal);

		// update the filters
		if (isFilteringRows()) {
			insertIndex(row, modelRow);
		} else {
			insertNullFilter(row);
		}

		// send the notification
		try {
			fireInsertedRow(modelRow);
		} catch (ProfilerException e) {
			throw new NdMetaphorModelException(e.getMessage());

		} catch (NdTemplateException e) {
			throw new NdMetaphorModelException(e.getMessage());

		}
	}

	public void insertRow(int row, String conval1, String conval2, String action)
			throws NdMetaphorModelException 
			{

		// map the visible row to the model row
		int modelRow = toModelRow(row);

		// insert the row
		model.insertRow(modelRow, conval1, conval2, action);

		// update the filters
		if (isFilteringRows()) {
			insertIndex(row, modelRow);
		} else {
			insertNullFilter(row);
		}

		// send the notification
		try {
			fireInsertedRow(modelRow);
		} catch (ProfilerException e) {
			throw new NdMetaphorModelException(e.getMessage());

		} catch (NdTemplateException e) {
			throw new NdMetaphorModelException(e.getMessage());

		}
	}

	public void insertColumn(int col, String defaultVal)
			throws NdMetaphorModelException {

		// map the visible column to the model column
		int modelCol = toModelColumn(col);

		// insert the column
		model.insertColumn(modelCol, defaultVal);

		// update the filters
		if (isFilteringRows()) {
			// Filtering by rows keeps one filter per column, so a new column gets a null filter.
			insertNullFilter(col);
		} else {
			// Filtering by columns maps the new visible column to its model column and shifts the
			// later entries.
			insertIndex(col, modelCol);
		}

		// send the notification
		try {
			fireInsertedColumn(modelCol);
		} catch (ProfilerException e) {
			throw new NdMetaphorModelException(e.getMessage());

		} catch (NdTemplateException e) {
			throw new NdMetaphorModelException(e.getMessage());

		}
	}

	public void insertColumn(int col, String val1, String val2, String action)
			throws NdMetaphorModelException {

		// map the visible column to the model column
		int modelCol = toModelColumn(col);

		// insert the column
		model.insertColumn(modelCol, val1, val2, action);

		// update the filters
		if (isFilteringRows()) {
			insertNullFilter(col);
		} else {
			insertIndex(col, modelCol);
		}

		// send the notification
		try {
			fireInsertedColumn(modelCol);
		} catch (ProfilerException e) {
			throw new NdMetaphorModelException(e.getMessage());

		} catch (NdTemplateException e) {
			throw new NdMetaphorModelException(e.getMessage());

		}
	}

	public void insertColumn(int col) throws NdMetaphorModelException {

		// map the visible column to the model column
		int modelCol = toModelColumn(col);

		// insert the column
		model.insertColumn(modelCol);

		// update the filters
		if (isFilteringRows()) {
			insertNullFilter(col);
		} else {
			insertIndex(col, modelCol);
		}

		// send the notification
		try {
			fireInsertedColumn(modelCol);
		} catch (ProfilerException e) {
			throw new NdMetaphorModelException(e.getMessage());
		} catch (NdTemplateException e) {
			throw new NdMetaphorModelException(e.getMessage());
		}
	}

	public void deleteRows(int index, int rows) throws NdMetaphorModelException {

		boolean filterChanged = false;

		// The same visible index is deleted repeatedly because each deletion moves the next row
		// into that position.
		for (int i = 0; i < rows; i++) {
			// delete the row from the model
			model.deleteRows(toModelRow(index), 1);

			// send the notification
			try {
				// The notification is sent after the model deletion and uses the model row now
				// mapped at that position.
				fireDeletedRow(toModelRow(index));
			} catch (ProfilerException e) {
				throw new NdMetaphorModelException(e.getMessage());
			}

			// remove the mapping
			if (isFilteringRows()) {
				removeIndex(index);
			} else {
				// Only removing a real filter can change which columns are visible.
				if (removeFilter(index)) {
					filterChanged = true;
				}
			}
		}

		// The map is rebuilt once, after all deletions.
		if (filterChanged) {
			clearFilters();
		}
	}

	public void deleteColumns(int index, int cols)
			throws NdMetaphorModelException {

		boolean filterChanged = false;

		// The same visible index is deleted repeatedly because each deletion moves the next column
		// into that position.
		for (int i = 0; i < cols; i++) {

			// delete the column from the model
			model.deleteColumns(toModelColumn(index), 1);

			// send the notification
			try {
				fireDeletedColumn(toModelColumn(index));
			} catch (ProfilerException e) {
				throw new NdMetaphorModelException(e.getMessage());
			}

			// remove the mapping
			if (isFilteringRows()) {
				// visible column is the same as the model column
				if (removeFilter(index)) {
					filterChanged = true;
				}
			} else {
				removeIndex(index);
			}
		}

		// clear the filters only if they have been changed
		if (filterChanged) {
			clearFilters();
		}
	}

	public void moveRowsUp(int row, int rows) throws NdMetaphorModelException {

		for (int i = 0; i < rows; i++) {

			// Rows are moved from the top down, so a block moves up one position at a time.
			int visRow = row + i;
			int mRow = toModelRow(visRow);

			// move the row in the model
			if (isFilteringRows()) {

				// get the range of model rows that are affected by this move
				int mRow1 = toModelRow(visRow - 1);
				// The number of single-step model moves equals the model distance between this
				// visible row and the visible row above it, so hidden rows in between are stepped
				// over.
				int rowCount = mRow - mRow1;

				// move the corresponding model row upwards relative to the
				// previous row
				for (int j = 0; j < rowCount; j++) {
					model.moveRowsUp(mRow - j, 1);
				}

				// adjust the indices map
				visibleIndices.setElementAt(new Integer(mRow1), visRow - 1);
				visibleIndices.setElementAt(new Integer(mRow1 + 1), visRow);
			} else {

				// just move the row in the model
				model.moveRowsUp(mRow, 1);

				// swap the filters
				swapFilters(visRow, visRow - 1);
			}
		}
	}

	public void moveRowsDown(int row, int rows) throws NdMetaphorModelException {

		// Rows are moved from the bottom up so that a moved row does not overtake the next one in
		// the block.
		for (int i = rows - 1; i >= 0; i--) {

			int visRow = row + i;
			int mRow = toModelRow(visRow);

			// move the row in the model
			if (isFilteringRows()) {

				// get the range of model rows that are affected by this move
				int mRow1 = toModelRow(visRow + 1);
				// The number of single-step model moves equals the model distance to the next
				// visible row, so hidden rows in between are stepped over.
				int rowCount = mRow1 - mRow;

				// move the corresponding model row downwards relative to the
				// next row
				for (int j = 0; j < rowCount; j++) {
					model.moveRowsDown(mRow + j, 1);

					// send the row swap event
					fireRowsMoved(mRow + j, mRow + j + 1);
				}

				// adjust the indices map
				visibleIndices.setElementAt(new Integer(mRow1 - 1), visRow);
				visibleIndices.setElementAt(new Integer(mRow1), visRow + 1);
			} else {

				// just move the row in the model
				model.moveRowsDown(mRow, 1);

				// swap the filters
				swapFilters(visRow, visRow + 1);
			}
		}
	}

	/**
	 * Fires <code>fireRowMoved</code> events for the rules of the given pair
	 * of model rows.
	 * @param modelRow1 the first row
	 * @param modelRow2 the second row
	 */
	private void fireRowsMoved(int modelRow1, int modelRow2) {

		NdDecTableInfo tableInfo = getTableInfo();

		int metaphorLayout = getServerModel().getTableInfo().getTableLayout();

		switch (metaphorLayout) {
		case 0:
			// In layout 0, rows are not rules, so moving a row fires nothing.
			break;

		case 1:

			int row1 = getCellIndex(new NdDecTableCellCoordinates(modelRow1, 0));
			int row2 = getCellIndex(new NdDecTableCellCoordinates(modelRow2, 0));
			fireRowMoved(row1, row2);
			break;

		case 2:

			// In layout 2, a value row holds one rule per row condition value. The rules of the
			// two rows are paired index by index.
			row1 = getCellIndex(new NdDecTableCellCoordinates(modelRow1, tableInfo.getColumnConditionGroupCount()));
			row2 = getCellIndex(new NdDecTableCellCoordinates(modelRow2, tableInfo.getColumnConditionGroupCount()));
			int limit = tableInfo.getRowConditionValueCount();
			for (int i = 0; i < limit; i++) {
				fireRowMoved(row1 + i, row2 + i);
			}


			break;
		}

	}

	public void moveColumnsLeft(int col, int cols)
			throws NdMetaphorModelException {

		// Columns are moved from left to right, one position at a time.
		for (int i = 0; i < cols; i++) {

			int visCol = col + i;
			int mCol = toModelColumn(visCol);

			// move the column in the model
			if (isFilteringRows()) {

				// just move the column in the model
				model.moveColumnsLeft(mCol, 1);

				// swap the filters
				swapFilters(visCol, visCol - 1);
			} else {

				// get the range of model columns that are affected by this move
				int mCol1 = toModelColumn(visCol - 1);
				// The number of single-step model moves equals the model distance between this
				// visible column and the visible column to its left.
				int colCount = mCol - mCol1;

				// move the corresponding model column leftwards relative to the
				// previous column
				for (int j = 0; j < colCount; j++) {
					model.moveColumnsLeft(mCol - j, 1);
				}

				// adjust the indices map
				visibleIndices.setElementAt(new Integer(mCol1), visCol - 1);
				visibleIndices.setElementAt(new Integer(mCol1 + 1), visCol);
			}
		}
	}

	public void moveColumnsRight(int col, int cols)
			throws NdMetaphorModelException {


		// Columns are moved from right to left so that a moved column does not overtake the next
		// one in the block.
		for (int i = cols - 1; i >= 0; i--) {

			int visCol = col + i;
			int mCol = toModelColumn(visCol);

			// move the column in the model
			if (isFilteringRows()) {

				// just move the column in the model
				model.moveColumnsRight(mCol, 1);

				// send the column swap notification
				fireColumnsMoved(mCol, mCol + 1);

				// swap the filters
				swapFilters(visCol, visCol + 1);
			} else {

				// get the range of model columns that are affected by this move
				int mCol1 = toModelColumn(visCol + 1);
				// The number of single-step model moves equals the model distance to the next
				// visible column.
				int colCount = mCol1 - mCol;

				// move the corresponding model column rightwards relative to
				// the next column
				for (int j = 0; j < colCount; j++) {
					model.moveColumnsRight(mCol + j, 1);

					// send the column swap notification
					fireColumnsMoved(mCol + j, mCol + j + 1);
				}

				// adjust the indices map
				visibleIndices.setElementAt(new Integer(mCol1 - 1), visCol);
				visibleIndices.setElementAt(new Integer(mCol1), visCol + 1);
			}
		}

	}

	/**
	 * Fires <code>fireRowMoved</code> events for the rules of the given pair
	 * of model columns.
	 * @param modelCol1 the first column
	 * @param modelCol2 the second column
	 */
	private void fireColumnsMoved(int modelCol1, int modelCol2) {

		NdDecTableInfo tableInfo = getTableInfo();

		int metaphorLayout = getServerModel().getTableInfo().getTableLayout();
		int modelRow1, modelRow2, limit;

		switch (metaphorLayout) {
		case 0:
			modelRow1 = getCellIndex(new NdDecTableCellCoordinates(
					0, modelCol1));
			modelRow2 = getCellIndex(new NdDecTableCellCoordinates(
					0, modelCol2));
			fireRowMoved(modelRow1, modelRow2);
			break;

		case 1:
			// In layout 1, columns are not rules, so moving a column fires nothing.
			break;

		case 2:

			// iterate over the rows of the moved columns; fire off the
			// corresponding row moved events
			modelRow1 = tableInfo.getHeaderRowCount();
			// In layout 2, a value column holds one rule per value row, and the rules of the two
			// columns are paired row by row.
			limit = tableInfo.getColumnConditionValueCount();
			for (int i = 0; i < limit; i++) {
				fireRowMoved(getCellIndex(new NdDecTableCellCoordinates(
						modelRow1 + i, modelCol1)), getCellIndex(new NdDecTableCellCoordinates(
						modelRow1 + i, modelCol2)));
			}

			break;
		}
	}

	/**
	 * Fires row insertion notifications to the control listeners, depending
	 * on the metaphor's layout.
	 * 
	 * @param modelRow
	 *            the model row
	 * @throws ProfilerException
	 *             if there is an error while inserting the row
	 * @throws NdTemplateException
	 */
	private void fireInsertedRow(int modelRow) throws ProfilerException,
			NdTemplateException {

		NdDecTableInfo tableInfo = getTableInfo();
		int metaphorLayout = getServerModel().getTableInfo().getTableLayout();
		int index, limit;

		switch (metaphorLayout) {
		case 0:
			// In layout 0, a row is not a rule, so listeners only hear of the row position.
			fireColumnInserted(modelRow);
			break;

		case 1:

			index =  getCellIndex(new NdDecTableCellCoordinates(modelRow, 0));
			fireRowInserted (index);
			// Buffered listeners are flushed once, after all insertions have been announced.
			flushPendingUpdates();
			break;

		case 2:

			// header rows
			if (modelRow < tableInfo.getHeaderRowCount()) {
				// Header rows of layout 2 hold no rules, so they are reported like layout 0 rows.
				fireColumnInserted(modelRow);
				break;
			}

			index =  getCellIndex(new NdDecTableCellCoordinates(modelRow, tableInfo.getColumnConditionGroupCount()));
			limit = tableInfo.getRowConditionValueCount();
			// A new value row adds one rule per row condition value, with consecutive indices.
			for (int j = 0; j < limit; j++) {

				// update the view
				fireRowInserted (index + j);
			}
			flushPendingUpdates();
			break;
		}
	}

	/**
	 * Fires row deletion notifications to the control listeners, depending on
	 * the metaphor's layout.
	 * 
	 * @param modelRow
	 *            the model row
	 * @throws ProfilerException
	 *             if there is an error while deleting the row
	 */
	private void fireDeletedRow(int modelRow) throws ProfilerException {

		NdDecTableInfo tableInfo = getTableInfo();
		int metaphorLayout = getServerModel().getTableInfo().getTableLayout();
		int index, limit;

		switch (metaphorLayout) {
		case 0:
			fireColumnRemoved(modelRow);
			break;

		case 1:

			index = getCellIndex(new NdDecTableCellCoordinates(modelRow, 0));
			fireRowRemoved (index);
			flushPendingUpdates();
			break;

		case 2:

			// header rows
			if (modelRow < tableInfo.getHeaderRowCount()) {
				fireColumnRemoved(modelRow);
				break;
			}

			index = getCellIndex(new NdDecTableCellCoordinates(modelRow, tableInfo.getColumnConditionGroupCount()));
			limit = tableInfo.getRowConditionValueCount();
			// Removals are announced from the highest index down, so lower indices stay valid
			// while the earlier removals apply.
			for (int j = limit - 1; j >= 0; j--) {

				// update the view
				fireRowRemoved (index + j);
			}
			flushPendingUpdates();
			break;
		}
	}

	/**
	 * Fires column insertion notifications to the control listeners,
	 * depending on the metaphor's layout.
	 * 
	 * @param modelColumn
	 *            the model column
	 * @throws ProfilerException
	 *             if there is an error while inserting the column
	 * @throws NdTemplateException
	 */
	private void fireInsertedColumn(int modelColumn) throws ProfilerException,
			NdTemplateException {

		NdDecTableInfo tableInfo = getTableInfo();

		int metaphorLayout = getServerModel().getTableInfo().getTableLayout();

		int modelRow, limit;

		switch (metaphorLayout) {
		case 0:

			// insert the column
			modelRow = getCellIndex(new NdDecTableCellCoordinates(0,
					modelColumn));
			fireRowInserted(modelRow);
			flushPendingUpdates();
			break;

		case 1:

			// insert the column
			fireColumnInserted(modelColumn);
			break;

		case 2:

			// header columns
			if (modelColumn < tableInfo.getHeaderColumnCount()) {
				fireColumnInserted(modelColumn);
				break;
			}

			// iterate over the rows involved in the column insertion; fire off
			// the corresponding row inserted events
			modelRow = tableInfo.getHeaderRowCount();
			limit = tableInfo.getColumnConditionValueCount();
			// A new value column adds one rule in each value row.
			for (int j = 0; j < limit; j++) {

				// update the view
				fireRowInserted(getCellIndex(new NdDecTableCellCoordinates(
						modelRow + j, modelColumn)));
			}
			flushPendingUpdates();
			break;
		}
	}

	/**
	 * Fires column removal notifications to the control listeners, depending on
	 * the metaphor's layout.
	 * 
	 * @param modelColumn
	 *            the model column
	 * @throws ProfilerException
	 *             if there is an error while removing the column
	 */
	private void fireDeletedColumn(int modelColumn) throws ProfilerException {

		NdDecTableInfo tableInfo = getTableInfo();
		int metaphorLayout = getServerModel().getTableInfo().getTableLayout();
		int modelRow, limit;

		switch (metaphorLayout) {
		case 0:

			// remove the column
			modelRow = getCellIndex(new NdDecTableCellCoordinates(0,
					modelColumn));
			fireRowRemoved(modelRow);
			flushPendingUpdates();
			break;

		case 1:

			// remove the column
			fireColumnRemoved(modelColumn);


			break;

		case 2:

			// header columns
			if (modelColumn < tableInfo.getHeaderColumnCount()) {
				fireColumnRemoved(modelColumn);
				break;
			}

			// iterate over the rows involved in the column deletion
			modelRow = tableInfo.getHeaderRowCount();
			limit = tableInfo.getColumnConditionValueCount();
			// Removals are announced from the last value row up, so the indices still to be
			// removed stay valid.
			for (int j = limit - 1; j >= 0; j--) {

				// update the view
				fireRowRemoved(getCellIndex(new NdDecTableCellCoordinates(
						modelRow + j, modelColumn)));
			}
			flushPendingUpdates();
			break;
		}
	}

	public int getTransferableRowCount(Transferable t) {
		return model.getTransferableRowCount(t);
	}

	public int getTransferableColumnCount(Transferable t) {
		return model.getTransferableColumnCount(t);
	}

	public boolean canPasteCellsFromTransferable(Transferable t,
			NdDecTableCellCoordinates coords, int pasteMode)
			throws NdMetaphorModelException {
		NdDecTableCellCoordinates modelCoords = toModelCoordinates(coords);
		return model.canPasteCellsFromTransferable(t, modelCoords, pasteMode);
	}

	public Transferable copyCellsToTransferable(NdDecTableCellRange range)
			throws NdMetaphorModelException {

		// generate the transferable
		Transferable t = null;
		if (isFilteringRows()) {
			// When rows are filtered, a range of type 0 goes through the mapped range, so only
			// visible rows are copied.
			if (range.getType() == 0) {

				// just make the copy with no difference
				t = model.copyCellsToTransferable(wrapRange(range));
			} else if (range.getType() == 1) {
				// widen the range
				NdDecTableCellRange wider = new NdDecTableCellRange(
						toModelCoordinates(range.getOrigin()),
						range.getXExtent(), getServerModel().getRowCount(),
						range.getType());
				t = model.copyCellsToTransferable(wider);
			} else {

				// just make the copy with no difference
				t = model.copyCellsToTransferable(wrapRange(range));
			}
		} else {
			// When columns are filtered, a range of type 1 goes through the mapped range, so only
			// visible columns are copied.
			if (range.getType() == 1) {

				// just make the copy with no difference
				t = model.copyCellsToTransferable(wrapRange(range));
			} else if (range.getType() == 0) {
				// widen the range
				NdDecTableCellRange wider = new NdDecTableCellRange(
						toModelCoordinates(range.getOrigin()),
						getServerModel().getColumnCount(), range.getYExtent(),
						range.getType());
				t = model.copyCellsToTransferable(wider);
			} else {

				// just make the copy with no difference
				t = model.copyCellsToTransferable(wrapRange(range));
			}
		}

		// return the copied transferable
		return t;
	}

	public Transferable cutCellsToTransferable(NdDecTableCellRange range)
			throws NdMetaphorModelException {

		// The origin is kept in visible coordinates, because each removal below moves the next row
		// or column into the same position.
		int origRow = range.getOrigin().getRow();
		int origColumn = range.getOrigin().getColumn();
		Transferable t = null;
		boolean clearFilter = false;
		if (isFilteringRows()) {
			if (range.getType() == 0) {

				// just make the copy with no difference
				t = model.cutCellsToTransferable(wrapRange(range));

				// remove the cut rows from the listeners and the indices map
				for (int i = 0; i < range.getYExtent(); i++) {
					try {
						// The notification uses the model row still mapped at the origin, before
						// that row's entry is dropped from the map.
						fireDeletedRow(toModelRow(origRow));
					} catch (ProfilerException e) {
						throw new NdMetaphorModelException(e.getMessage());

					}
					removeIndex(origRow);
				}
			} else if (range.getType() == 1) {
				// widen the range temporarily to permit the cut operation
				NdDecTableCellRange wider = new NdDecTableCellRange(
						toModelCoordinates(range.getOrigin()),
						range.getXExtent(), getServerModel().getRowCount(),
						range.getType());
				t = model.cutCellsToTransferable(wider);

				// remove the cut columns from the listeners and the filters
				for (int i = 0; i < range.getXExtent(); i++) {
					try {
						fireDeletedColumn(toModelColumn(origColumn));
					} catch (ProfilerException e) {
						throw new NdMetaphorModelException(e.getMessage());

					}
					// Removing a real filter requires the map to be rebuilt after the loop.
					if (removeFilter(origColumn)) {
						clearFilter = true;
					}
				}
			}
		} else {
			if (range.getType() == 0) {

				// widen the range temporarily to permit the cut operation
				NdDecTableCellRange wider = new NdDecTableCellRange(
						toModelCoordinates(range.getOrigin()),
						getServerModel().getColumnCount(), range.getYExtent(),
						range.getType());
				t = model.cutCellsToTransferable(wider);

				// remove the cut rows from the listeners and the filters
				for (int i = 0; i < range.getYExtent(); i++) {
					try {
						fireDeletedRow(toModelRow(origRow));
					} catch (ProfilerException e) {
						throw new NdMetaphorModelException(e.getMessage());

					}
					if (removeFilter(origRow)) {
						clearFilter = true;
					}
				}
			} else if (range.getType() == 1) {

				// just make the copy with no difference
				t = model.cutCellsToTransferable(wrapRange(range));

				// delete the columns from the indices map
				for (int i = 0; i < range.getXExtent(); i++) {
					try {
						fireDeletedColumn(toModelColumn(origColumn));
					} catch (ProfilerException e) {
						throw new NdMetaphorModelException(e.getMessage());
					}
					removeIndex(origColumn);
				}
			}
		}

		// clear the filters if required
		if (clearFilter) {
			// The map is rebuilt once, after all removals.
			clearFilters();
		}

		// return the transferable
		return t;
	}

	public boolean pasteCellsFromTransferable(Transferable t,
			NdDecTableCellCoordinates coords, int pasteMode)
			throws NdMetaphorModelException {

		// perform the paste
		int beforeFilteredCount = getFilteredRowCount();
		int beforeRowCount = getTotalRowCount();
		NdDecTableCellCoordinates modelCoords = toModelCoordinates(coords);
		boolean result = model.pasteCellsFromTransferable(t, modelCoords,
				pasteMode);

		// check the pasted cell and notify the listeners
		if (pasteMode == 2) {
			// In paste mode 2, a rendering exception recorded on the target cell is rethrown
			// instead of notifying the listeners.
			NdMetaphorModelException e = model.getCellInfo(modelCoords.getRow(),
					modelCoords.getColumn()).getRenderingInfo().getException();
			if(e != null) {
				throw e;
			}
			fireCellChanged(toModelCoordinates(coords));
		}
		int afterRowCount = getTotalRowCount();
		int afterFilteredCount = getFilteredRowCount();

		if (afterRowCount > beforeRowCount
				|| afterFilteredCount > beforeFilteredCount) {
			if (isFilteringRows()) {
				if (pasteMode == 1) {
					int modelColumn = coords.getColumn();

					// iterate over the number of columns actually added
					int nColumns = afterRowCount - beforeRowCount;

					// several columns pasted into the value columns of a
					// layout 2 table notify every affected rule
					NdDecTableInfo tableInfo = getTableInfo();
					int tableLayout = tableInfo.getTableLayout();
					// Several columns pasted into the value columns of layout 2 add one rule per
					// value row for each new column. They are announced together and flushed once.
					if (nColumns > 1
							&& tableLayout == 2
							&& modelColumn >= tableInfo.getHeaderColumnCount()) {

						int modelRow = tableInfo.getHeaderRowCount();
						int limit = tableInfo.getColumnConditionValueCount();

						try {
							for (int j = 0; j < limit; j++) {
								// insert the rows
								int index =getCellIndex(new NdDecTableCellCoordinates(modelRow + j, modelColumn));
								for(int k=0; k < nColumns; k++) {
									fireRowInserted(index + k);	
								}
							}
							flushPendingUpdates();
						} catch (ProfilerException e) {
							throw new NdMetaphorModelException(e.getMessage());
						}

						// Each pasted column gets a null filter so the filters keep one entry per
						// model column.
						for (int j = 0; j < nColumns; j++) {
							// insert the null filter for this column
							insertNullFilter(modelColumn + j);
						}
					}

					// we can do a simple ranged column paste
					else {

						for (int i = 0; i < nColumns; i++) {

							// insert the column
							try {
								fireInsertedColumn(modelColumn);
							} catch (ProfilerException e) {
								throw new NdMetaphorModelException(e.getMessage());
							} catch (NdTemplateException e) {
								throw new NdMetaphorModelException(e.getMessage());
							}

							// insert the null filter
							insertNullFilter(modelColumn);
						}
					}
				} else {
					int visRow = coords.getRow();
					int modelRow = toModelRow(visRow);

					// iterate over the number of rows actually added
					int nRows = afterFilteredCount - beforeFilteredCount;
					for (int i = 0; i < nRows; i++) {

						// insert the row
						try {
							fireInsertedRow(modelRow + i);
						} catch (ProfilerException e) {
							throw new NdMetaphorModelException(e.getMessage());
						} catch (NdTemplateException e) {
							throw new NdMetaphorModelException(e.getMessage());
						}
						
						// insert the index mapping; assume that we are pasting
						// one row at a time
						insertIndex(visRow, modelRow);
					}
				}
			} else {
				if (pasteMode == 0) {

					// iterate over the number of rows actually added
					int nRows = afterFilteredCount - beforeFilteredCount;

					// add in the filler rows
					for (int i = 0; i < nRows; i++) {
						// notify the listeners and insert the null filter
						try {
							// Each inserted row is announced at the paste row and gets a null
							// filter, keeping one filter per model row.
							fireInsertedRow(coords.getRow());
						} catch (ProfilerException e) {
							throw new NdMetaphorModelException(e.getMessage());
						} catch (NdTemplateException e) {
							throw new NdMetaphorModelException(e.getMessage());
						}
						insertNullFilter(coords.getRow());
					}
				} else {
					int modelColumn = coords.getColumn();
					int visColumn = toModelColumn(modelColumn);

					// iterate over the number of columns actually added
					int nColumns = afterRowCount - beforeRowCount;
					for (int i = 0; i < nColumns; i++) {

						// insert the column
						try {
							fireInsertedColumn(visColumn + i);
						} catch (ProfilerException e) {
							throw new NdMetaphorModelException(e.getMessage());
						} catch (NdTemplateException e) {
							throw new NdMetaphorModelException(e.getMessage());
						}
						insertIndex(modelColumn, visColumn);
					}
				}
			}
		}

		// return the result of the paste
		return result;
	}

	/**
	 * Returns the instantiation paths of the given table cell.
	 * 
	 * @param cellCoords
	 *            the table cell coordinates
	 * @return the list of instantiation paths
	 */
	public NdMetaphorInstanceLinkInfo[] getInstantiationPathsFromCell(
			NdDecTableCellCoordinates cellCoords) {
		return model
				.getInstantiationPathsFromCell(toModelCoordinates(cellCoords));
	}

	/**
	 * Returns the list of metaphor filter parameters that enable the creation
	 * of an instance of a linked metaphor from a given cell's metaphor.
	 * 
	 * @param cellCoords
	 *            the table cell coordinates
	 * @param linkIndex
	 *            the index of the link
	 * @return the list of linked metaphor filter parameters
	 */
	public String[][] getFilterParamsForLinkedMetaphor(
			NdDecTableCellCoordinates cellCoords, int linkIndex) {
		return model.getFilterParamsForLinkedMetaphor(
								toModelCoordinates(cellCoords), linkIndex);
	}

	/**
	 * Gets the datatype of the data cells underneath the given column header.
	 * 
	 * @param coords
	 *            the visible coordinates of the column header cell
	 * @return the data type name of the underlying data cell
	 */
	public String getDatatypeofColumn(NdDecTableCellCoordinates coords) {
		return model.getDatatypeofColumn(toModelCoordinates(coords));
	}

	public String getCellDataType(NdDecTableCellCoordinates coords) {
		return model.getCellDataType(toModelCoordinates(coords));
	}

	public String getColumnName(NdDecTableCellCoordinates coords) {
		return model.getColumnName(toModelCoordinates(coords));
	}

	public String getInstanceReference() {
		return model.getInstanceReference();
	}

	public String setCustomTableFilterInstanceInSession(String instanceReference) {
		return model
				.setCustomTableFilterInstanceInSession(instanceReference);
	}

	public NdCustomTableFilterInfo getCustomTableFilterInstanceInSession() {
		return model.getCustomTableFilterInstanceInSession();
	}

	public NdMetaphorEntityPickerCellGroupNodeDescriptor[] getConfigurableConditionCellGroups(
			int conditionHeaderRow) {
		return model
				.getConfigurableConditionCellGroups(conditionHeaderRow);
	}

	public NdMetaphorEntityPickerCellGroupNodeDescriptor[] getConfigurableActionCellGroups() {
		return model.getConfigurableActionCellGroups();
	}

	public NdMetaphorEntityPickerPropertyNodeDescriptor[] getSelectedConditions(
			int conditionHeaderRow) {
		return model.getSelectedConditions(conditionHeaderRow);
	}

	public NdMetaphorEntityPickerPropertyNodeDescriptor[] getSelectedActions() {
		return model.getSelectedActions();
	}

	public NdMetaphorEntityPickerPropertyNodeDescriptor[] getCellGroupItems(
			String sourcePath, String property, String selectedItem) {
		return model.getCellGroupItems(sourcePath, property,
				selectedItem);
	}

	public void updateHeader(NdDecTableCellCoordinates coords,
			String headerGuid) throws NdMetaphorModelException {
		model.updateHeader(toModelCoordinates(coords), headerGuid);
	}

	public NdMetaphorRuleInformation getRuleInformation(
			NdDecTableCellCoordinates coords)
			throws NdMetaphorModelException {
		return model.getRuleInformation(toModelCoordinates(coords));
	}

	public void updateRuleId(NdDecTableCellCoordinates coords,
			String ruleId) throws NdMetaphorModelException {
		model.updateRuleId(toModelCoordinates(coords), ruleId);
	}

	public boolean instanceHasCellGroups() {
		return model.instanceHasCellGroups();
	}

	public boolean disableInstantiationEvents() {
		return model.disableInstantiationEvents();
	}

	public void enableInstantiationEvents(boolean mode) {
		model.enableInstantiationEvents(mode);
	}

	public void startEditing() {
		model.startEditing();
	}

	public void stopEditing() {
		model.stopEditing();
	}

	/** Returns the unfiltered row count of the server model. */
	public int getFilteredRowCount() {
		// Counts model rows without any filtering.
		return model.getRowCount();
	}

	/** Returns the case count of the server model. */
	public int getRowCount2() {
		return getServerModel().getCaseCount();
	}

	/** Returns the unfiltered column count of the server model. */
	public int getTotalRowCount() {
		// Counts model columns without any filtering.
		return model.getColumnCount();
	}

	public TableRow getCondition(int index) throws NdTemplateException {
		NdDecTableRmaServerModel model = getServerModel();
		NdDecTableInfo tableInfo = getServerModel().getTableInfo();
		NdDecTableRmaServerModel.CellSrlDescriptor[] exprs = new NdDecTableRmaServerModel.CellSrlDescriptor[0];
		String ruleId = null;
		int groupCount = -1;

		switch (tableInfo.getTableLayout()) {

		// the data cells run across the columns, and are grouped along those
		// corresponding columns
		case 0:

			groupCount = tableInfo.getRowConditionGroupCount();

			// first, get the rule id of the entire column
			NdMetaphorRuleInformation ruleInfo = model.getRuleInformation(new NdDecTableCellCoordinates(0, index + 1));
			if (ruleInfo == null) {
				throw new NdTemplateException(
						NdStrings.lookup("RuleTracingUnavailable"));
			}
			ruleId = ruleInfo.getRuleId();

			// iterate over all the condition value groups for this column
			exprs = new NdDecTableRmaServerModel.CellSrlDescriptor[groupCount];
			for (int j = 0; j < groupCount; j++) {
				// get SRL for this rule
				exprs[j] = model.getCellSrlFormat(new NdDecTableCellCoordinates(j, index + 1));
			}
			break;

			// the data cells run across the rows, and are grouped along those
			// corresponding rows
		case 1:

			// get the groups used by the columns
			groupCount = tableInfo.getColumnConditionGroupCount();

			exprs = new NdDecTableRmaServerModel.CellSrlDescriptor[groupCount];

			// get ruleid
			ruleInfo = model.getRuleInformation(new NdDecTableCellCoordinates(index + 1, 0));
			if (ruleInfo == null) {
				throw new NdTemplateException(
						NdStrings.lookup("RuleTracingUnavailable"));
			}
			ruleId = ruleInfo.getRuleId();

			// iterate over all the condition value group for this row
			for (int j = 0; j < groupCount; j++) {
				// get the SRL form of the description of the rule
				exprs[j] = model.getCellSrlFormat(new NdDecTableCellCoordinates(index + 1, j));
			}
			break;

			// combination of the two: each condition value group runs along rows
			// or columns, and the rule in on the intersecting cell of the value
			// from the row and column values
		case 2:

			// get tableInfo information
			int nv = tableInfo.getRowConditionValueCount();
			int nr = tableInfo.getRowConditionGroupCount();
			int nc = tableInfo.getColumnConditionGroupCount();

			// get the rule column and row
			int ruleRow = index / nv;
			int ruleColumn = index % nv;

			// rescale the indices to cell coordinates
			ruleRow += nr + 1;
			ruleColumn += nc;

			// get the number of condition values
			groupCount = nr + nc;

			// get the rule for the corresponding index in this
			// value
			ruleInfo = model.getRuleInformation(new NdDecTableCellCoordinates(ruleRow, ruleColumn));
			if (ruleInfo == null) {
				throw new NdTemplateException(
						NdStrings.lookup("RuleTracingUnavailable"));
			}
			ruleId = ruleInfo.getRuleId();

			exprs = new NdDecTableRmaServerModel.CellSrlDescriptor[groupCount];

			int p = 0;

			// gather the SRL form of the description of the rule, starting with
			// the column headers
			for (int j = 0; j < nc; j++) {

				// get the SRL form of the description of the rule
				NdDecTableCellCoordinates coord = new NdDecTableCellCoordinates(ruleRow, j);
				exprs[p++] = model.getCellSrlFormat(coord);
			}
			// iterate over all the condition values for this value
			for (int j = 0; j < nr; j++) {
				// get the SRL form of the description of the rule
				NdDecTableCellCoordinates coord = new NdDecTableCellCoordinates(j, ruleColumn);
				exprs[p++] = model.getCellSrlFormat(coord);
			}

			break;
		}

		return new _Condition(ruleId, exprs);
	}

	/*
	 * Implements the TableRow interface.
	 */
	public class _Condition implements TableRow {

		/**
		 * Creates the condition.
		 * 
		 * @param identifier
		 *            the rule id
		 * @param expressions
		 *            the rule cells SRL descriptors
		 */
		private _Condition(String identifier,
				NdDecTableRmaServerModel.CellSrlDescriptor[] expressions) {
			this.identifier = identifier;
			this.expressions = expressions;
		}

		/**
		 * Returns the SRL format of the rules of the row, i.e, its expressions.
		 * 
		 * @return the expressions in a tiled table row
		 */

		public NdDecTableRmaServerModel.CellSrlDescriptor[] getExpressions() {
			return expressions;
		}

		/**
		 * Gets the string identifier for this row in the table.
		 * 
		 * @return the rule id
		 */
		public String getIdentifier() {
			return identifier;
		}

		/**
		 * Returns a simple string represenation of the condition. It consists
		 * of a comma-delimited string which concatenates each expression in the
		 * tiled table row.
		 * 
		 * @return a simple string representation of the condition
		 */
		public String toString() {

			// Each expression is quoted and the values are joined with commas, for example
			// "a","b". An empty array gives the empty string.
			String s = "";
			for (int i = 0; i < expressions.length; i++) {
				s += "\"" + expressions[i] + "\"";
				if (i != expressions.length - 1) {
					s += ",";
				}
			}
			return (s + "");
		}

		// attributes
		private NdDecTableRmaServerModel.CellSrlDescriptor expressions[];

		private String identifier;

	} // end of _Condition class

	public void addListener(ProfilerControl listener) {
		listeners.addElement(listener);
	}

	public void removeListener(ProfilerControl listener) {
		listeners.removeElement(listener);
	}

	public String getName() {
		// The name is looked up once and cached. setMetaphorName refreshes it.
		if (cachedMetaphorName == null) {
			cachedMetaphorName = getMetaphorName();
		}
		return cachedMetaphorName;
	}

	public String[] getColumnTypes() throws ProfilerException {

		NdDecTableInfo tableInfo = getTableInfo();

		int cols = tableInfo.getColumnConditionGroupCount();
		int rows = tableInfo.getRowConditionGroupCount();
		// Types are ordered with the column condition groups first, read from the first row after
		// the headers, then the row condition groups read from the first column after the headers.
		String[] types = new String[cols + rows];

		NdDecTableCellCoordinates coords = null;

		// get the types for the row for the top tiles
		for (int i = 0; i < cols; i++) {
			coords = new NdDecTableCellCoordinates(tableInfo.getHeaderRowCount(), i);
			types[i] = getServerModel().getCellDataType(coords);
			if (types[i] == null) {
				throw new ProfilerException(NdStrings.formatTwo("NoDatatype",
						String.valueOf(coords.getRow()), String
								.valueOf(coords.getColumn())));
			}

		}

		// get the types for the rows for the left tiles
		for (int i = 0; i < rows; i++) {
			coords = new NdDecTableCellCoordinates(i, tableInfo.getHeaderColumnCount());
			types[cols + i] = getServerModel().getCellDataType(coords);
			if (types[i] == null) {
				throw new ProfilerException(NdStrings.formatTwo("NoDatatype",
						String.valueOf(coords.getRow()), String
								.valueOf(coords.getColumn())));
			}

		}

		return types;
	}

	public String[] getColumnNames() {
		
		NdDecTableInfo tableInfo = getTableInfo();

		int limit = 0;
		int r = -1, ind = 0;
		String names[];
		switch (tableLayout) {
		case 1:

			// Layout 1 labels come from row 0 of each column condition group.
			limit =  tableInfo.getColumnConditionGroupCount();
			names = new String[limit];
			for (int i = 0; i < limit; i++) {
				NdDecTableCellInfo cellInfo = getCellInfo(0, i);
				names[i] = cellInfo.getRenderingInfo().getLabel();
			}
			break;

		case 2:

			r = tableInfo.getRowConditionGroupCount();
			int cols = tableInfo.getColumnConditionGroupCount();
			names = new String[r + cols];
			// Layout 2 names the column condition groups first, read from row r, then the row
			// condition groups, read from the last column condition group column.
			for (int i = 0; i < cols; i++) {
				NdDecTableCellInfo cellInfo = getCellInfo(r, i);
				names[ind++] = cellInfo.getRenderingInfo().getLabel();
			}

			for (int i = 0; i < r; i++) {
				NdDecTableCellInfo cellInfo = getCellInfo(i, cols - 1);
				names[ind++] = cellInfo.getRenderingInfo().getLabel();
			}

			break;

		default:
			// Layout 0 and any other layout label the row condition groups from column 0.
			limit = tableInfo.getRowConditionGroupCount();
			names = new String[limit];
			for (int i = 0; i < limit; i++) {
				NdDecTableCellInfo cellInfo = getCellInfo(i, 0);
				names[i] = cellInfo.getRenderingInfo().getLabel();
			}
			break;
		}
		
		return names;

	}

	public String[] getBindingsDisplayName(NdDecTableCellCoordinates coord, boolean selectedTemplate) {
		return model.getBindingsDisplayName(toModelCoordinates(coord), selectedTemplate);
	}


	// private attributes

	/**
	 * The server model that is being accessed and made visible through the
	 * filtered table model.
	 */
	private NdDecTableRmaServerModel model;

	/**
	 * The mapping from visible row or column indices to model indices.
	 */
	private Vector<Integer> visibleIndices;

	/**
	 * The filters, one for each filtered row or column.
	 */
	private NdFilter filters[];

	/** The table layout of the associated data table. */
	private int tableLayout;

	/** The list of registered profiler listeners. */
	private Vector<ProfilerControl> listeners;

	private String cachedMetaphorName;

}
