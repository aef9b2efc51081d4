/*
 * Adapts a two-dimensional CSV string array into a profile data set whose records are read by
 * condition column position rather than by file column position. At construction the required
 * attribute names and the file headers are each deduplicated, then each required name is matched
 * case-insensitively to a file header and that file column is kept in columnIndexes. Records from
 * getRecord are wrapped so getFieldValue reads through this mapping, and getIdentifier and
 * getFieldLength give row and column positions for error messages.
 */
package com.quarilix.rmaserver.handlers.metaphor.profiler;

import com.quarilix.util.data.NdDataSetValidationException;
import com.quarilix.util.data.NdRecord;
import com.quarilix.util.data.csv.NdCsv2DStringArrayDataSet;
import com.quarilix.util.data.csv.NdCsvStringArrayRecord;

public class CsvProfileDataSet extends NdCsv2DStringArrayDataSet implements ProfileDataSet
{
    private Exception[] exceptions;
    /**
     * When false, bindHeaders returns at once and records read fields by their raw file column
     * index.
     */
    private boolean bindingEnabled = true;
    /**
     * columnIndexes[h] is the file column bound to required header h, filled by mapColumns.
     */
    private int[] columnIndexes = null;

    public CsvProfileDataSet(String[][] records, String delimiter, String[] attributeNames) throws DataGenerationException
    {
        super(records, delimiter);
        this.exceptions = new Exception[0];
        // Binding runs immediately, so a file lacking any required attribute fails construction
        // with DataGenerationException.
        bindHeaders(attributeNames);
    }

    @Override
    public void bindHeaders(String[] attributeNames) throws DataGenerationException
    {
        if (bindingEnabled == false)
        {
            return;
        }
        // Both lists are deduplicated the same way, so a repeated name gets the same suffix on
        // each side and can still pair up.
        String[] required = dedupeHeaders(attributeNames);
        String[] actual = dedupeHeaders(getHeaders());
        mapColumns(actual, required);
    }

    /**
     * Rewrites the given array in place and returns it. Each entry is compared only with earlier
     * ones, because the inner loop stops at a == h; for {"Age", "x", "age"} the last entry matches
     * index 0 and becomes "Age1".
     */
    private static String[] dedupeHeaders(String[] original)
    {
        // rename a header that repeats an earlier one by appending a numeric suffix
        for (int h = 0; h < original.length; h++)
        {
            int colSuffix = 1;
            for (int a = 0; a < original.length && h != a; a++)
            {
                if (original[h].equalsIgnoreCase(original[a]))
                {
                    original[h] = original[a] + "" + colSuffix;
                    colSuffix++;
                }
            }
        }
        return original;
    }

    private void mapColumns(String[] actual, String[] required) throws DataGenerationException
    {
        // confirm required headers are contained in actual headers
        if (actual.length < required.length)
        {
            throw new DataGenerationException(NdStrings.get("InCorrectHeaderBindings"));
        }
        columnIndexes = new int[required.length];
        boolean bound = false;
        for (int h = 0; h < required.length; h++)
        {
            bound = false;
            for (int a = 0; a < actual.length; a++)
            {
                // The first case-insensitive match wins; required {"b", "a"} against file headers
                // {"a", "x", "b"} gives the mapping {2, 0}.
                if (required[h].equalsIgnoreCase(actual[a]))
                {
                    // headers can be at different columns. So find the column
                    // at which the header is present.
                    columnIndexes[h] = a;
                    bound = true;
                    break;
                }
            }
            if (!bound)
            {
                // Any required header with no counterpart aborts binding.
                throw new DataGenerationException(NdStrings.get("InCorrectHeaderBindings"));
            }
        }
    }

    @Override
    public NdRecord getRecord(int idx)
    {
        return new CsvProfileRecord(idx, super.getRecord(idx));
    }

    @Override
    public String[] getHeaderNames()
    {
        return getHeaders();
    }

    @Override
    public void validateRowCount(int totalConditions) throws DataGenerationException
    {
        // validate the dataset
        try
        {
            // Engine validation failures are rewrapped so callers only see
            // DataGenerationException; afterwards the header count must cover every condition
            // column.
            validateDataSet();
        }
        catch (NdDataSetValidationException e)
        {
            throw new DataGenerationException(e);
        }
        // validate the columns
        if (getHeaders().length < totalConditions)
        {
            throw new DataGenerationException(NdStrings.get("InCorrectHeaderBindings"));
        }
    }

    @Override
    public void validateDataSet() throws NdDataSetValidationException
    {
        // check headers
        if (getHeaders() == null)
        {
            throw new NdDataSetValidationException(NdStrings.get("InCorrectHeaderBindings"));
        }
        // check number of records
        if (getRecordCount() == 0)
        {
            throw new NdDataSetValidationException(NdStrings.get("EmptyDataRecordFile"));
        }
        // run the default implementation
        super.validateDataSet();
    }

    @Override
    public void setExceptions(Exception[] exceptions)
    {
        this.exceptions = exceptions;
    }
    
    @Override
    public Exception[] getExceptions()
    {
        return exceptions;
    }

    /**
     * Class to wrap a CSV string array record as an profile record
     */
    class CsvProfileRecord extends NdCsvStringArrayRecord implements ProfileRecord
    {
        private String[] columnValues = null;
        private int rowNumber = -1;

        public CsvProfileRecord(int rowNumber, NdRecord record)
        {
            super((NdCsvStringArrayRecord)record);
            this.rowNumber = rowNumber;
            this.columnValues = super.getColumnValues();
        }

        @Override
        public int getRecordId()
        {
            return rowNumber;
        }

        @Override
        public String getFieldValue(int fieldIndex)
        {
            // field name resolution
            String fieldValue = null;
            if (bindingEnabled)
            {
                // Field i is the value in the file column bound to required header i.
                fieldValue = columnValues[columnIndexes[fieldIndex]];
            }
            else
            {
                fieldValue = columnValues[fieldIndex];
            }
            // handle the case where boolean values are in upper case
            if ("TRUE".equals(fieldValue) || "FALSE".equals(fieldValue))
            {
                // Only the exact uppercase forms are lowered, so "True" passes through unchanged.
                fieldValue = fieldValue.toLowerCase();
            }
            return fieldValue;
        }

        @Override
        public String getIdentifier()
        {
            // Reported as rowNumber plus two, so the record at index 0 is identified as "2".
            return String.valueOf(rowNumber + 2);
        }

        @Override
        public int getFieldLength(int fieldIndex)
        {
            // This is the one-based position of the bound file column, e.g. a field bound to
            // column 2 returns 3; it is paired with getIdentifier in input error messages.
            return columnIndexes[fieldIndex]+1;
        }
    }
}
