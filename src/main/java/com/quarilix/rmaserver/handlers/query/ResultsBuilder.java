package com.quarilix.rmaserver.handlers.query;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rmaserver.common.NdRmaServerException;

import org.w3c.dom.Document;

/**
 * Builds query results.
 */
public interface ResultsBuilder {
    /**
     * Builds the results and returns them in a Document.
     * @return a Document that has the results
     */
    Document createResultsDocument() throws NdRmaServerException, NdRMAException;

    /**
     * Builds the results and returns them in a Document.
     * @return a Document that contains the results
     */
    Document createResultsDocument(int startRow, int endRow) throws NdRmaServerException, NdRMAException;
}
