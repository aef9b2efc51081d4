package com.quarilix.rmaserver.handlers.metaphor.profiler;

import com.quarilix.util.data.NdRecord;

/**
 * Profiling data record.
 */
public interface ProfileRecord extends NdRecord {
    /**
     * Returns the identifier of the record.
     *
     * @return Record identifier
     */
    int getRecordId();

    /**
     * Returns the value of a specified field as a
     * string.
     *
     * @param field Field index
     * @return Field value
     */
    String getFieldValue(int field);

    /**
     * Returns the length of a specified field.
     *
     * @param field Field index
     * @return Field length
     */
    int getFieldLength(int field);
}
