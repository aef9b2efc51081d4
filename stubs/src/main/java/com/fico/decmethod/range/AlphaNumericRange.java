/*
 * Stand-in for the platform SDK type com.fico.decmethod.range.AlphaNumericRange, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.range;

import com.fico.decmethod.expression.AlphaNumericConstant;

public interface AlphaNumericRange extends SingleRange {
    AlphaNumericConstant getLeftBound();

    AlphaNumericConstant getRightBound();

    boolean isLeftBoundOpen();

    boolean isRightBoundOpen();
}
