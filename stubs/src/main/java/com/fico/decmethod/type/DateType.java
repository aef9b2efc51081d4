/*
 * Stand-in for the platform SDK type com.fico.decmethod.type.DateType, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.type;

import com.fico.decmethod.expression.DateConstant;

public interface DateType extends Type {
    DateConstant getDomainMin();

    DateConstant getDomainMax();
}
