/*
 * Stand-in for the platform SDK type com.fico.decmethod.dag.DAGException, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.dag;

public class DAGException extends Exception {

    private static final long serialVersionUID = 1L;

    public DAGException(String message) {
        super(message);
    }
}
