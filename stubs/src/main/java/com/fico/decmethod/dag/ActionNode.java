/*
 * Stand-in for the platform SDK type com.fico.decmethod.dag.ActionNode, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.dag;

import java.util.List;

public interface ActionNode extends DAGNode {
    List getActions();
}
