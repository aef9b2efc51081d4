/*
 * Stand-in for the platform SDK type com.fico.decmethod.expression.Variable, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.expression;

import com.fico.decmethod.type.Type;

public interface Variable {
    String getName();

    Type getType();

    boolean isDefined();
}
