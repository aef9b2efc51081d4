/*
 * Stand-in for the platform SDK type com.fico.decmethod.range.RealRange, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.range;

import com.fico.decmethod.expression.RealConstant;

public interface RealRange extends SingleRange {
    RealConstant getLeftBound();

    RealConstant getRightBound();

    boolean isLeftBoundOpen();

    boolean isRightBoundOpen();
}
