/*
 * Stand-in for the platform SDK type com.fico.decmethod.expression.EnumeratedConstant, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.expression;

import com.fico.decmethod.type.EnumeratedItemType;

public interface EnumeratedConstant extends Constant {
    EnumeratedItemType getValue();
}
