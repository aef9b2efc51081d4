/*
 * Stand-in for the platform SDK type com.fico.decmethod.expression.RealConstant, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.expression;

public interface RealConstant extends Constant {
    double getValue();

    boolean isDomainMin();

    boolean isDomainMax();
}
