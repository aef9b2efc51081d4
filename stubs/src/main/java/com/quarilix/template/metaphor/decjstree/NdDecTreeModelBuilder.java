/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.decjstree.NdDecTreeModelBuilder, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.decjstree;

import com.fico.decmethod.expression.DecisionKey;
import com.fico.decmethod.expression.PropertyVariable;
import com.quarilix.template.metaphor.NdDecisionMetaphorOperationContext;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.provider.NdPromItemPickerProvider;
import com.quarilix.template.repository.provider.NdPromSrlEntitiesProvider;

import java.util.ArrayList;
import java.util.List;

public class NdDecTreeModelBuilder {
    private final NdPromRulesProject project;
    private final NdPromInstance instance;
    private final NdDecisionMetaphorOperationContext context;
    private final List<DecisionKey> conditionKeys = new ArrayList<>();
    private final List<DecisionKey> actionKeys = new ArrayList<>();

    /** A builder for the decision tree held by the instance; its context knows the project's variables as the variable pickers list them. */
    public NdDecTreeModelBuilder(NdPromRulesProject project, NdPromInstance instance, boolean migrate, boolean validate) {
        this.project = project;
        this.instance = instance;
        this.context = new NdDecisionMetaphorOperationContext();
        if (project != null) {
            for (NdPromSrlEntitiesProvider.EntityTreeNode node : new NdPromItemPickerProvider()
                    .getAllowedEntities(project.getTemplateManager().getProviderContext(), null, null)) {
                if (node.isVariable()) {
                    context.getVariable(String.valueOf(node.getEntityType()), node.getEntityName().split("\\."));
                }
            }
        }
    }

    public NdDecisionMetaphorOperationContext getContext() {
        return context;
    }

    public void addConditionDecisionKey(DecisionKey key) {
        conditionKeys.add(key);
    }

    public void addActionDecisionKey(DecisionKey key) {
        actionKeys.add(key);
    }

    /** Writes the variables (their paths) of the condition and action keys into the tree instance. */
    public void save() {
        instance.setValue("conditionKeys", names(conditionKeys));
        instance.setValue("actionKeys", names(actionKeys));
    }

    private static String names(List<DecisionKey> keys) {
        StringBuilder sb = new StringBuilder();
        for (DecisionKey k : keys) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(k.getVariable() instanceof PropertyVariable ? ((PropertyVariable) k.getVariable()).getQualifiedName()
                : k.getVariable().getName());
        }
        return sb.toString();
    }
}
