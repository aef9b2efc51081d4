/*
 * Stand-in for the platform SDK type com.fico.decmethod.dag.TestConditionNode, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.dag;

import com.fico.decmethod.expression.TestCondition;

public interface TestConditionNode extends ConditionNode {
    TestCondition getTestCondition();
}
