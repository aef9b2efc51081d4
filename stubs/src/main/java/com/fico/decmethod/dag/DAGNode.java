/*
 * Stand-in for the platform SDK type com.fico.decmethod.dag.DAGNode, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.dag;

import com.fico.decmethod.Attribute;
import java.util.List;

public interface DAGNode {
    long getId();

    String getName();

    Attribute getAttribute(String name);

    List getChildren();

    boolean isActionNode();

    boolean isRootNode();
}
