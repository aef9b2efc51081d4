/*
 * Stand-in for the platform SDK type com.quarilix.util.data.NdDataSet, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util.data;

public interface NdDataSet {

    int getRecordCount();

    NdRecord getRecord(int index);

    void validateDataSet() throws NdDataSetValidationException;
}
