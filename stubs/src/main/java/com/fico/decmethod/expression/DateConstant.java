/*
 * Stand-in for the platform SDK type com.fico.decmethod.expression.DateConstant, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.expression;

public interface DateConstant extends Constant {
    Object getValue();

    boolean isDomainMin();

    boolean isDomainMax();

    String getStringValue();
}
