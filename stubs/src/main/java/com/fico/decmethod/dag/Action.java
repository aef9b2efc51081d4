/*
 * Stand-in for the platform SDK type com.fico.decmethod.dag.Action, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.dag;

import com.fico.decmethod.expression.Constant;

public interface Action {
    String getName();

    String getDescription();

    Constant getValue();
}
