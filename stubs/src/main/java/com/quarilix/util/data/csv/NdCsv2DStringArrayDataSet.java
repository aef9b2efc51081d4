/*
 * Stand-in for the platform SDK type com.quarilix.util.data.csv.NdCsv2DStringArrayDataSet, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util.data.csv;

import com.quarilix.util.data.NdDataSet;
import com.quarilix.util.data.NdDataSetValidationException;
import com.quarilix.util.data.NdRecord;


public class NdCsv2DStringArrayDataSet implements NdDataSet {
    private final String[][] rows;
    private final String name;

    /** The first row holds the column headers; each further row is a record. */
    public NdCsv2DStringArrayDataSet(String[][] rows, String name) {
        this.rows = rows;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String[] getHeaders() {
        return rows.length == 0 ? null : rows[0];
    }

    @Override
    public int getRecordCount() {
        return Math.max(0, rows.length - 1);
    }

    @Override
    public NdRecord getRecord(int index) {
        return new NdCsvStringArrayRecord(String.valueOf(index + 1), rows[index + 1]);
    }

    /** Every record must have as many values as there are headers. */
    @Override
    public void validateDataSet() throws NdDataSetValidationException {
        String[] headers = getHeaders();
        for (int i = 1; i < rows.length; i++) {
            if (headers == null || rows[i].length != headers.length) {
                throw new NdDataSetValidationException("Record " + i + " has " + rows[i].length
                    + " values, the header has " + (headers == null ? 0 : headers.length));
            }
        }
    }
}
