package com.quarilix.rmaserver.handlers.expressionbuilder;

import com.quarilix.rma.NdRMAException;

/**
 * The model represents the underlying expression that is edited by the SRL expression builder.
 */
public interface NdSrlExpressionBuilderModel {
    /**
     * Saves the supplied expression.
     */
    void saveExpression(String expressionValue) throws NdRMAException;

    /**
     * Returns the saved expression.
     */
    String getExpression() throws NdRMAException;
}
