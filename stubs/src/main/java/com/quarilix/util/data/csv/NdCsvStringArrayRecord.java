/*
 * Stand-in for the platform SDK type com.quarilix.util.data.csv.NdCsvStringArrayRecord, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util.data.csv;

import com.quarilix.util.data.NdRecord;


public class NdCsvStringArrayRecord implements NdRecord {
    private final String identifier;
    private final String[] columnValues;

    public NdCsvStringArrayRecord(String identifier, String[] columnValues) {
        this.identifier = identifier;
        this.columnValues = columnValues;
    }

    public NdCsvStringArrayRecord(NdCsvStringArrayRecord record) {
        this(record.identifier, record.columnValues);
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    public String[] getColumnValues() {
        return columnValues;
    }

    public String getColumnValue(int index) {
        return columnValues[index];
    }
}
