/*
 * Stand-in for the platform SDK type com.fico.decmethod.dag.DAGFactory, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.dag;

import com.fico.decmethod.SourceLocation;
import com.fico.decmethod.expression.Constant;
import com.fico.decmethod.expression.DecisionKey;
import com.fico.decmethod.expression.StringConstant;
import com.fico.decmethod.expression.TestCondition;
import com.fico.decmethod.range.Range;

public interface DAGFactory {
    LeveledDAG newLeveledDAG();

    ActionLevel newActionLevel(DecisionKey key, String name);

    RangeConditionLevel newConditionLevel(DecisionKey key, String name);

    TestConditionLevel newConditionLevel(StringConstant name, String displayName);

    RangeConditionNode newConditionNode(String name, DecisionKey key, Range range);

    TestConditionNode newConditionNode(StringConstant name, TestCondition test);

    ActionInstantiationElementNode newReferenceNode(StringConstant name, DecisionKey key, SourceLocation loc);

    ActionInstantiationElementNode newReferenceNode(StringConstant name, StringConstant levelName, SourceLocation loc);

    SrlAction newSrlAction(String name, String description, Constant value);

    SrlActionNode newSrlActionNode(DecisionKey key, SrlAction action);

    ValueAction newValueAction(String name, String description, Constant value);

    ValueActionNode newValueActionNode(DecisionKey key, ValueAction action);
}
