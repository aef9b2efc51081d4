/*
 * Stand-in for the platform SDK type com.fico.decmethod.range.IntegerRange, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.range;

import com.fico.decmethod.expression.IntegerConstant;

public interface IntegerRange extends SingleRange {
    IntegerConstant getLeftBound();

    IntegerConstant getRightBound();

    boolean isLeftBoundOpen();

    boolean isRightBoundOpen();
}
