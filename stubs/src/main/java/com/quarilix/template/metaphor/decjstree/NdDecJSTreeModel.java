/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.decjstree.NdDecJSTreeModel, which is not
 * available to this build. A plain stand-in for the decision tree metaphor model: it holds the leveled DAG, the
 * condition and action decision keys, the instance model and the operation context it is given; save counts the saves.
 */
package com.quarilix.template.metaphor.decjstree;

import com.fico.decmethod.DecisionArea;
import com.fico.decmethod.dag.LeveledDAG;
import com.fico.decmethod.expression.DecisionKey;
import com.quarilix.template.metaphor.NdDecisionMetaphorOperationContext;
import com.quarilix.template.metaphor.NdMetaphorModelException;

public class NdDecJSTreeModel implements DecJsTreeModelHolder {

    private final NdDecisionMetaphorOperationContext context;
    private final DecisionArea decisionArea = new DecisionArea();
    private final DecisionArea actionArea = new DecisionArea();
    private final DecJsTreeInstanceModel instanceModel = new DecJsTreeInstanceModel();
    private LeveledDAG leveledDAG;
    private int saveCount;

    public NdDecJSTreeModel(NdDecisionMetaphorOperationContext context, LeveledDAG leveledDAG) {
        this.context = context;
        this.leveledDAG = leveledDAG;
    }

    public NdDecisionMetaphorOperationContext getContext() {
        return context;
    }

    public DecisionArea getDecisionArea() {
        return decisionArea;
    }

    public DecisionArea getActionArea() {
        return actionArea;
    }

    public DecJsTreeInstanceModel getInstanceModel() {
        return instanceModel;
    }

    public LeveledDAG getLeveledDAG() {
        return leveledDAG;
    }

    public void setLeveledDAG(LeveledDAG leveledDAG) {
        this.leveledDAG = leveledDAG;
    }

    /** A key already in the area is refused. */
    public void addConditionDecisionKey(DecisionKey key) throws NdMetaphorModelException {
        addKey(decisionArea, key);
    }

    public void addActionDecisionKey(DecisionKey key) throws NdMetaphorModelException {
        addKey(actionArea, key);
    }

    private static void addKey(DecisionArea area, DecisionKey key) throws NdMetaphorModelException {
        for (DecisionKey k : area.getDecisionKeyList()) {
            if (k.getName() != null && k.getName().equals(key.getName())) {
                throw new NdMetaphorModelException("The decision key " + key.getName() + " is already in the model");
            }
        }
        area.getDecisionKeyList().add(key);
    }

    public void save() {
        saveCount++;
    }
}
