/*
 * Builds test input data sets for a decision table from the values already written in its cells.
 * collectCellValues walks every column, keeps the parseable values and records rejected ones in
 * the shared errors field. generateAllCombinations sizes its grid as the product of the column
 * value counts, and generateRandomSample fills a requested number of rows with random column
 * values. Both put the column names in the first row, wrap the grid in a CsvProfileDataSet,
 * validate it and attach the errors.
 */
package com.quarilix.rmaserver.handlers.metaphor.profiler;

import com.quarilix.rmaserver.handlers.metaphor.FilteredTableModel;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.metaphor.dectable.NdDecTableCellCoordinates;
import com.quarilix.template.metaphor.dectable.NdDecTableRmaServerModel;
import com.quarilix.util.data.NdDataSetValidationException;

import java.util.Random;
import java.util.Vector;

public class TestDataGenerator {
    private FilteredTableModel source;
    
    private ProviderRegistry providers;
    
    private Random random;
    
    /**
     * Rejected cell values from the latest collectCellValues call, handed to each generated data
     * set; starts empty.
     */
    private Exception[] errors;
    
    public TestDataGenerator(FilteredTableModel source, ProviderRegistry providers) {
        this.source = source;
        this.providers = providers;
        random = new Random();
        this.errors = new Exception[0];
    }
    
    public ProfileDataSet generateAllCombinations() 
    throws NdTemplateException, DataGenerationException, NdDataSetValidationException, ProfilerException {
        String[][] cells = collectCellValues();
        String[] columns = source.getColumnNames();
        
        // Determine the number of rows 
        // (the product of the length of each column)
        int count = 1;
        // Example: columns holding 2, 3 and 4 usable values give count 24; a column with none
        // would zero the product, so it raises NoUsableValues instead.
        for(int i = 0; i < cells.length; i++) {
            if(cells[i].length == 0) 
                throw new ProfilerException(
                    NdStrings.format("NoUsableValues", columns[i])
                );
            count *= cells[i].length;
        }
        
        // Create enough data for the rows
        String[][] data = new String[count + 1][cells.length];
        // Row 0 is the header of column names, so data rows occupy indexes 1 through count, hence
        // count + 1 rows.
        data[0] = columns;
        
        int repeats = count;
        for(int i = 0; i < cells.length; i++) {
            repeats /= cells[i].length;
            for(int j = 0; j < count; j++)
                data[j + 1][i] = cells[i][(j / repeats)];
        }
        
        ProfileDataSet result = new CsvProfileDataSet(data, "", columns);
        result.validateDataSet();
        // errors was rebuilt by collectCellValues at the start of this method, so these exceptions
        // match the table's current cells.
        result.setExceptions(errors);
        
        return result;
    }

    public ProfileDataSet generateRandomSample(int rows) 
    throws NdTemplateException, DataGenerationException, NdDataSetValidationException, ProfilerException {
        String[][] cells = collectCellValues();
        String[][] data = new String[rows + 1][cells.length];
        String[] columns = source.getColumnNames();
        data[0] = columns;
        
        // Make each row contain legal values from 
        // each column.
        for(int i = 1; i <= rows; i++) {
            for(int j = 0; j < cells.length; j++) {
                // This check sits inside the row loop, so it only fires when at least one data row
                // is requested.
                if(cells[j].length == 0) 
                    throw new ProfilerException(
                        NdStrings.format("NoUsableValues", columns[j])
                    );
                
                data[i][j] = cells[j][Math.abs(random.nextInt()) % cells[j].length];
            }
        }
        
        ProfileDataSet result = new CsvProfileDataSet(data, "", columns);
        result.validateDataSet();
        result.setExceptions(errors);
        
        return result;
    }
    
    /**
     * Returns the accepted values for each column, in source column order and in the order they
     * were met, and replaces errors as a side effect; a table with no rows fails with NoConditions
     * first.
     */
    private String[][] collectCellValues() 
    throws NdTemplateException, ProfilerException {
        int height = source.getRowCount2();
        String[] types = source.getColumnTypes();
        if(height < 1) 
            throw new ProfilerException(
                NdStrings.get("NoConditions")	
             );
        
        // Retreive the server model
        NdDecTableRmaServerModel model = source.getServerModel();
        
        // Retrieve the data from each cell, making sure that there
        // is only one copy for each value in each column
        int length = source.getColumnNames().length;
        Vector[] temp = new Vector[length];
        Vector errorList = new Vector();
        for(int i = 0; i < length; i++) {
            temp[i] = new Vector();
            Vector column = temp[i];
        
            // Cells are read top to bottom within each column, and a single cell can supply
            // several values.
            for(int j = 0; j < height; j++) {
                NdDecTableCellCoordinates coords = source.getCellCoordinates(j, i);
                String[] values = model.getCellValues(coords, false);
                for(int k = 0; k < values.length; k++) {
                    if(!column.contains(values[k])) {
                        String value = values[k];
                        // A value is kept only if it is not the literal N/A and the provider for
                        // this column's type can parse it; it is stored trimmed, and anything else
                        // becomes a recorded error so collection carries on.
                        String type = types[i];
                        
                        // Take out leading and trailing spaces
                        if(!"N/A".equals(value) && providers.isValidValue(value, type)) 
                            column.addElement(value.trim());
                        else {
                            // Positions are shown one-based: the cell at row 0, column 2 is
                            // reported as 1, 3.
                            String location = (coords.getRow() + 1/* Human readable */) + ", " + (coords.getColumn() + 1);
                            errorList.addElement(new ProfileRuntimeException(
                                NdStrings.format(
                                    "InvalidInputOfType",
                                    value,
                                    location,
                                    type
                                )
                            ));
                        }
                    }
                }
            }
        }
        
        // Copy the errors into the array
        // which will later be stored in the data set
        Exception[] es = new Exception[errorList.size()];
        errorList.copyInto(es);
        errors = es;            
        
        
        String[][] results = new String[temp.length][];
        for(int i = 0; i < results.length; i++) {
            Vector column = temp[i];
            String[] result = new String[column.size()];
            column.copyInto(result);
            results[i] = result;
        }
        
        return results;
    }
}
