/*
 * Stand-in for the platform SDK type com.fico.decmethod.dag.ActionInstantiationElementNode, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.dag;

public interface ActionInstantiationElementNode extends ActionNode {
}
