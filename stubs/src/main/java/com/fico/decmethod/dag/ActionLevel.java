/*
 * Stand-in for the platform SDK type com.fico.decmethod.dag.ActionLevel, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.dag;

import com.fico.decmethod.expression.DecisionKey;

public interface ActionLevel extends Level {
    DecisionKey getDecisionKey();
}
