/*
 * Stand-in for the platform SDK type com.fico.decmethod.expression.CategoryConstant, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.expression;

import com.fico.decmethod.type.EnumeratedItemType;

public interface CategoryConstant extends Constant {
    EnumeratedItemType getValue();
}
