/*
 * Turns the paging and per-column search parameters of a table data request into arrays indexed by
 * column position. The constructor reads the display window first and then builds, for every
 * column, a search text, a filter, a regex flag and a force-filter flag, so each array has the
 * same length and index i matches the request suffix "_i". The column count and each column's data
 * type come from the table model, whose layout decides whether rows or columns are counted.
 * hasForceFilter reads the arrays the constructor fills.
 */
package com.quarilix.rmaserver.handlers.metaphor;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.metaphor.filters.NdFilter;
import com.quarilix.rmaserver.handlers.metaphor.filters.NdFilterFactory;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.dectable.NdDecTableCellCoordinates;
import com.quarilix.template.metaphor.dectable.NdDecTableInfo;
import com.quarilix.template.metaphor.dectable.NdDecTableModel;

class DataTableRequest {
	/**
	 * Defaults to 0 when iDisplayStart is absent or not a valid integer.
	 */
	int displayStart;
	/**
	 * Defaults to -1 when iDisplayLength is absent or not a valid integer.
	 */
	int displayLength;

	/**
	 * True when at least one sSearch_i parameter was present and non-empty.
	 */
	boolean hasColumnSearch;
	String[] columnSearchTexts;
	boolean[] columnRegex;
	boolean[] columnForceFilter;
	NdFilter[] columnFilters;

	DataTableRequest(NdAction action, NdRmaSession session, NdDecTableModel model) throws NdRmaServerException {
		displayStart = getIntParam(action, "iDisplayStart", 0);
		displayLength = getIntParam(action, "iDisplayLength", -1);

		initColumnFilters(action, session, model);
	}

	/**
	 * Returns at the first column flagged true, and returns false when there are no columns.
	 */
	boolean hasForceFilter() {
		boolean result = false;
		for (int i = 0; i < columnForceFilter.length; i++) {
			result = result || columnForceFilter[i];
			if (result) {
				break;
			}
		}
		return result;
	}

	private void initColumnFilters(NdAction action, NdRmaSession session,
			NdDecTableModel model) throws NdRmaServerException {
		int columnCount = model.getColumnCount();
		// Layout 0 takes the count from the model's rows instead of its columns, matching
		// getColumnDataType, where layout 0 puts the index in the first coordinate.
		if (model.getTableInfo().getTableLayout() == 0) {
			columnCount = model.getRowCount();

		}
		hasColumnSearch = false;
		columnSearchTexts = new String[columnCount];
		columnRegex = new boolean[columnCount];
		columnForceFilter = new boolean[columnCount];
		columnFilters = new NdFilter[columnCount];
		for (int i = 0; i < columnCount; i++) {
			columnSearchTexts[i] = getStringParam(action, "sSearch_" + i, null);
			if (columnSearchTexts[i] != null) {
				hasColumnSearch = true;
			} else {
				// An absent or empty search is stored as "" so the array never holds null and the
				// filter factory always gets a string.
				columnSearchTexts[i] = "";
			}

			// A filter is built for every column, including those with no search text.
			columnFilters[i] = NdFilterFactory.buildFilter(columnSearchTexts[i], getColumnDataType(model, i), session);
			columnRegex[i] = getBooleanParam(action, "bRegex_" + i, false);
			columnForceFilter[i] = getBooleanParam(action, "bForceFilter_" + i, false);
		}
	}

	private String getStringParam(NdAction action, String name, String defaultValue) throws NdRmaServerException {
		String value = action.getRequestParameter(name, false);
		if (value == null || "".equals(value)) {
			value = defaultValue;
		}
		return value;
	}

	private boolean getBooleanParam(NdAction action, String name, boolean defaultValue) throws NdRmaServerException {
		boolean result = defaultValue;
		String value = action.getRequestParameter(name);
		if (value != null && !"".equals(value)) {
			// Only the exact lowercase "true" counts as true; "TRUE" or "1" yield false.
			result = value.equals("true");
		}
		return result;
	}

	private int getIntParam(NdAction action, String name, int defaultValue) throws NdRmaServerException {
		int result = defaultValue;
		String temp = action.getRequestParameter(name);
		try {
			if (temp != null) {
				// A value such as "abc" throws NumberFormatException, which is swallowed, so the
				// default is kept.
				result = Integer.parseInt(action.getRequestParameter(name));
			}
		} catch (NumberFormatException e) {
		}
		return result;
	}

	// maps the column's data type to a display control type code
	private int getColumnDataType(NdDecTableModel model, int columnIndex) {
		// 270 is kept when the type string is null or unrecognised, when the lookup throws, or
		// when the layout is not 0, 1 or 2.
		int datatype = 270;
		String dataType = null;

		NdDecTableCellCoordinates coords = null;
		NdDecTableInfo tableInfo = model.getTableInfo();
		// Layouts 1 and 2 address the header row at the given column; layout 0 puts the index in
		// the first coordinate and the header column count in the second.
		switch (tableInfo.getTableLayout()) {
			case 1:
			case 2:
				coords = new NdDecTableCellCoordinates(tableInfo.getHeaderRowCount(), columnIndex);
				break;
			case 0:
				coords = new NdDecTableCellCoordinates(columnIndex, tableInfo.getHeaderColumnCount());
				break;
		}

		if (coords != null) {
			try {
				dataType = model.getDatatypeofColumn(coords);
			} catch (NdMetaphorModelException ex) {
			}
		}

		if ("integer".equals(dataType)) {
			datatype = 269;
		} else if ("real".equals(dataType)) {
			datatype = 268;
		} else if ("date".equals(dataType)) {
			datatype = 271;
		} else if ("duration".equals(dataType)) {
			datatype = 275;
		} else if ("time".equals(dataType)) {
			datatype = 272;
		} else if ("money".equals(dataType)) {
			datatype = 274;
		} else if ("boolean".equals(dataType)) {
			datatype = 276;
		} else if ("timestamp".equals(dataType)) {
			datatype = 273;
		}

		return datatype;
	}
}
