/*
 * Stand-in for the platform SDK type com.fico.decmethod.range.DateRange, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.range;

import com.fico.decmethod.expression.DateConstant;

public interface DateRange extends SingleRange {
    DateConstant getLeftBound();

    DateConstant getRightBound();

    boolean isLeftBoundOpen();

    boolean isRightBoundOpen();
}
