/*
 * Stand-in for the platform SDK type com.fico.decmethod.dag.Level, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.dag;

import java.util.List;

public interface Level {
    int getId();

    String getName();

    List getNodes();

    boolean contains(DAGNode node);

    boolean isActionLevel();

    boolean isConditionLevel();

    boolean isRootLevel();
}
