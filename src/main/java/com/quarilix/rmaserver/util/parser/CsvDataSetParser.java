package com.quarilix.rmaserver.util.parser;

import com.quarilix.rmaserver.handlers.metaphor.profiler.CsvProfileDataSet;
import com.quarilix.util.data.NdDataSet;
import com.quarilix.util.data.NdDataSetParser;
import com.quarilix.util.data.NdDataSetParserException;
import com.quarilix.util.data.csv.NdCsvParser;

import java.io.InputStream;

/**
 * Parses CSV files based on Column Names. This class depends on the NdCsvParser to parse
 * the actual CSV file.
 */
public class CsvDataSetParser implements NdDataSetParser {

    private String fileName;
    /**
     * Column headers
     */
    private String[] columns;

    public CsvDataSetParser(String fileName, String[] columns) {
        this.fileName = fileName;
        this.columns = columns;
    }

    /**
     * @throws NdDataSetParserException if there was an error parsing the input or building the data set
     */
    @Override
    public NdDataSet parse(InputStream in) throws NdDataSetParserException {
        // Any failure, in reading the stream or in building the data set, is wrapped so callers
        // only see NdDataSetParserException.
        try {
            // Read input into rows of fields
            String[][] lineArray = NdCsvParser.parseStream(in);
            // Column names from the model are paired with the parsed rows here; the file name goes
            // with them into the data set.
            return new CsvProfileDataSet(lineArray, fileName, columns);
        } catch (Exception e) {
            throw new NdDataSetParserException(e);
        }
    }
}
