/*
 * Stand-in for the platform SDK type com.quarilix.util.data.csv.NdCsvStringArrayRecord, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util.data.csv;

public class NdCsvStringArrayRecord {
}
