/*
 * Stand-in for the platform SDK type com.fico.decmethod.dag.LeveledDAG, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.dag;

import java.util.Iterator;
import java.util.List;

public interface LeveledDAG {
    void addLevel(Level level) throws DAGException;

    void addNode(Level level, DAGNode node) throws DAGException;

    void connectNodes(DAGNode from, DAGNode to) throws DAGException;

    Level getLevel(int index) throws DAGException;

    List getLevels();

    Iterator getLinearIterator(boolean reverse);

    DAGNode getRootNode();

    int getNodePredecessorsCount(DAGNode node);

    DAGNode getNodePredecessor(DAGNode node, int index);

    int getNodeSuccessorsCount(DAGNode node);

    DAGNode getNodeSuccessor(DAGNode node, int index);
}
