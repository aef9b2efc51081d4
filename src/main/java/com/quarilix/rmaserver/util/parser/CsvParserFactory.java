package com.quarilix.rmaserver.util.parser;

import com.quarilix.rmaserver.handlers.metaphor.FilteredTableModel;
import com.quarilix.template.metaphor.NdMetaphorModel;
import com.quarilix.util.data.NdDataSetParser;

/**
 * Creates a CsvParser that can be used to parse a file with a *.csv extension.
 */
public class CsvParserFactory extends ParserFactory {

    /**
     * @throws ParserException if fileName is missing, or fileName or model is not the appropriate format
     */
    @Override
    public NdDataSetParser createParser(String fileName, NdMetaphorModel model) throws ParserException {
        if (fileName != null) {
            // The extension check lowercases the name, so "DATA.CSV" is accepted; a
            // non-FilteredTableModel model is rejected with the same format error, since column
            // names come only from it.
            if (fileName.toLowerCase().endsWith(csvExtension) && model instanceof FilteredTableModel) {
                String[] columnNames = ((FilteredTableModel) model).getColumnNames();
                return new CsvDataSetParser(fileName, columnNames);
            } else {
                throw new ParserException(NdStrings.getString("IncorrectFileFormat"));
            }            
        } else {
            // A null name fails here rather than inside toLowerCase, giving a message instead of a
            // NullPointerException.
            throw new ParserException(NdStrings.getString("NoFileName"));
        }
    }
}
