/*
 * Stand-in for the platform SDK type com.fico.decmethod.dag.DoubleLinkedDAGFactory, which is not available to this
 * build. A plain stand-in of the decision-method model: it builds a leveled DAG that holds the levels, nodes and
 * links given to it after its root level (each node knows its successors and predecessors).
 */
package com.fico.decmethod.dag;

import com.fico.decmethod.Attribute;
import com.fico.decmethod.SourceLocation;
import com.fico.decmethod.expression.Constant;
import com.fico.decmethod.expression.DecisionKey;
import com.fico.decmethod.expression.StringConstant;
import com.fico.decmethod.expression.TestCondition;
import com.fico.decmethod.range.Range;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DoubleLinkedDAGFactory implements DAGFactory {

    private int nextId = 1;

    public LeveledDAG newLeveledDAG() {
        return new Dag(new BaseNode(0, "root", null) {
            @Override
            public boolean isRootNode() {
                return true;
            }
        });
    }

    public ActionLevel newActionLevel(DecisionKey key, String name) {
        return new KeyLevel(nextId++, name, key, true);
    }

    public RangeConditionLevel newConditionLevel(DecisionKey key, String name) {
        return new KeyLevel(nextId++, name, key, false);
    }

    public TestConditionLevel newConditionLevel(StringConstant name, String displayName) {
        return new TestLevel(nextId++, displayName);
    }

    public RangeConditionNode newConditionNode(String name, DecisionKey key, Range range) {
        return new RangeNode(nextId++, name, key, range);
    }

    public TestConditionNode newConditionNode(StringConstant name, TestCondition test) {
        return new TestNode(nextId++, name == null ? null : name.getValue(), test);
    }

    public ActionInstantiationElementNode newReferenceNode(StringConstant name, DecisionKey key, SourceLocation loc) {
        return new ReferenceNode(nextId++, name == null ? null : name.getValue());
    }

    public ActionInstantiationElementNode newReferenceNode(StringConstant name, StringConstant levelName,
        SourceLocation loc) {
        return new ReferenceNode(nextId++, name == null ? null : name.getValue());
    }

    public SrlAction newSrlAction(String name, String description, Constant value) {
        return new SrlActionImpl(name, description, value);
    }

    public SrlActionNode newSrlActionNode(DecisionKey key, SrlAction action) {
        return new SrlNode(nextId++, action.getName(), key, action);
    }

    public ValueAction newValueAction(String name, String description, Constant value) {
        return new ValueActionImpl(name, description, value);
    }

    public ValueActionNode newValueActionNode(DecisionKey key, ValueAction action) {
        return new ValueNode(nextId++, action.getName(), key, action);
    }

    private static class Dag implements LeveledDAG {
        private final BaseNode root;
        private final List<Level> levels = new ArrayList<Level>();

        /** The first level is the root level, holding the root node. */
        Dag(BaseNode root) {
            this.root = root;
            BaseLevel rootLevel = new BaseLevel(0, "root") {
                @Override
                public boolean isConditionLevel() {
                    return false;
                }

                @Override
                public boolean isRootLevel() {
                    return true;
                }
            };
            rootLevel.nodes.add(root);
            levels.add(rootLevel);
        }

        public void addLevel(Level level) {
            levels.add(level);
        }

        public void addNode(Level level, DAGNode node) throws DAGException {
            if (!levels.contains(level)) {
                throw new DAGException("The level " + level.getName() + " is not in the DAG");
            }
            ((BaseLevel) level).nodes.add(node);
        }

        public void connectNodes(DAGNode from, DAGNode to) {
            ((BaseNode) from).successors.add(to);
            ((BaseNode) to).predecessors.add(from);
        }

        public Level getLevel(int index) {
            return levels.get(index);
        }

        public List getLevels() {
            return levels;
        }

        /** The nodes level by level, from the root (the reverse order when asked). */
        public Iterator getLinearIterator(boolean reverse) {
            List<DAGNode> all = new ArrayList<DAGNode>();
            for (Level level : levels) {
                all.addAll(level.getNodes());
            }
            if (reverse) {
                Collections.reverse(all);
            }
            return all.iterator();
        }

        public DAGNode getRootNode() {
            return root;
        }

        public int getNodePredecessorsCount(DAGNode node) {
            return ((BaseNode) node).predecessors.size();
        }

        public DAGNode getNodePredecessor(DAGNode node, int index) {
            return ((BaseNode) node).predecessors.get(index);
        }

        public int getNodeSuccessorsCount(DAGNode node) {
            return ((BaseNode) node).successors.size();
        }

        public DAGNode getNodeSuccessor(DAGNode node, int index) {
            return ((BaseNode) node).successors.get(index);
        }
    }

    private static class BaseLevel implements Level {
        final int id;
        final String name;
        final List<DAGNode> nodes = new ArrayList<DAGNode>();

        BaseLevel(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List getNodes() {
            return nodes;
        }

        public boolean contains(DAGNode node) {
            return nodes.contains(node);
        }

        public boolean isActionLevel() {
            return false;
        }

        public boolean isConditionLevel() {
            return true;
        }

        public boolean isRootLevel() {
            return false;
        }
    }

    private static class KeyLevel extends BaseLevel implements RangeConditionLevel, ActionLevel {
        private final DecisionKey key;
        private final boolean action;

        KeyLevel(int id, String name, DecisionKey key, boolean action) {
            super(id, name);
            this.key = key;
            this.action = action;
        }

        public DecisionKey getDecisionKey() {
            return key;
        }

        @Override
        public boolean isActionLevel() {
            return action;
        }

        @Override
        public boolean isConditionLevel() {
            return !action;
        }
    }

    private static class TestLevel extends BaseLevel implements TestConditionLevel {
        TestLevel(int id, String name) {
            super(id, name);
        }

        public DecisionKey getDecisionKey() {
            return null;
        }
    }

    private static class BaseNode implements DAGNode {
        final long id;
        final String name;
        final DecisionKey key;
        final List<DAGNode> successors = new ArrayList<DAGNode>();
        final List<DAGNode> predecessors = new ArrayList<DAGNode>();
        final Map<String, Attribute> attributes = new HashMap<String, Attribute>();

        BaseNode(long id, String name, DecisionKey key) {
            this.id = id;
            this.name = name;
            this.key = key;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Attribute getAttribute(String attributeName) {
            return attributes.get(attributeName);
        }

        public List getChildren() {
            return successors;
        }

        public boolean isActionNode() {
            return false;
        }

        public boolean isRootNode() {
            return false;
        }

        public DecisionKey getDecisionKey() {
            return key;
        }
    }

    private static class RangeNode extends BaseNode implements RangeConditionNode {
        private final Range range;

        RangeNode(long id, String name, DecisionKey key, Range range) {
            super(id, name, key);
            this.range = range;
        }

        public Range getRange() {
            return range;
        }
    }

    private static class TestNode extends BaseNode implements TestConditionNode {
        private final TestCondition test;

        TestNode(long id, String name, TestCondition test) {
            super(id, name, null);
            this.test = test;
        }

        public TestCondition getTestCondition() {
            return test;
        }
    }

    private static class ActionHoldingNode extends BaseNode implements ActionNode {
        private final List<Action> actions = new ArrayList<Action>();

        ActionHoldingNode(long id, String name, DecisionKey key, Action action) {
            super(id, name, key);
            if (action != null) {
                actions.add(action);
            }
        }

        public List getActions() {
            return actions;
        }

        @Override
        public boolean isActionNode() {
            return true;
        }
    }

    private static class ReferenceNode extends ActionHoldingNode implements ActionInstantiationElementNode {
        ReferenceNode(long id, String name) {
            super(id, name, null, null);
        }
    }

    private static class ValueNode extends ActionHoldingNode implements ValueActionNode {
        ValueNode(long id, String name, DecisionKey key, ValueAction action) {
            super(id, name, key, action);
        }
    }

    private static class SrlNode extends ActionHoldingNode implements SrlActionNode {
        SrlNode(long id, String name, DecisionKey key, SrlAction action) {
            super(id, name, key, action);
        }
    }

    private static class ValueActionImpl implements ValueAction {
        private final String name;
        private final String description;
        private final Constant value;

        ValueActionImpl(String name, String description, Constant value) {
            this.name = name;
            this.description = description;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public Constant getValue() {
            return value;
        }
    }

    private static class SrlActionImpl extends ValueActionImpl implements SrlAction {
        SrlActionImpl(String name, String description, Constant value) {
            super(name, description, value);
        }

        /** The SRL code the action was given (its value). */
        public Constant getCodeString() {
            return getValue();
        }
    }
}
