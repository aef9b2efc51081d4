package com.quarilix.rmaserver.handlers.query;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaQueryInstance;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdAction;

/**
 * Factory interface for creating objects that build query results.
 */
public interface QueryResultsFactory {

    /**
     * Creates a ResultsBuilder for this session.
     * @param rmaSession the session that the query runs in
     * @param action the action used to run the query
     * @return the ResultsBuilder
     */
    ResultsBuilder createSessionResults(NdRmaSession rmaSession,
        NdAction action) throws NdRMAException;

    /**
     * Creates a ResultsBuilder for the action used in the query.
     * @param rmaSession the session that the query runs in
     * @param action the action used to run the query
     * @return the ResultsBuilder
     */
    ResultsBuilder createActionResults(NdRmaSession rmaSession,
        NdAction action) throws NdRMAException;

    /**
     * Creates a ResultsBuilder for the given query instance.
     * @param rmaSession the session that the query runs in
     * @param action the action used to run the query
     * @param queryInstance the query instance
     * @return the ResultsBuilder
     */
    ResultsBuilder createQueryInstanceResults(NdRmaSession rmaSession,
        NdAction action, NdRmaQueryInstance queryInstance) throws NdRMAException;
}
