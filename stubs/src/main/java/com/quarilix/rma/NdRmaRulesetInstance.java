/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaRulesetInstance, which is not available to this build.
 * A ruleset instance: its rules, parameters and initialization entities. No class of this
 * stand-in implements it (the repository stand-in makes generic instances only).
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.metaphor.ruleset.NdRulesetModel;

public interface NdRmaRulesetInstance extends NdRmaInstance {

    boolean isRulesetNameNode(NdInstanceElementNode node);

    boolean isRulesetDescriptionNode(NdInstanceElementNode node);

    boolean isReturnTypeNode(NdInstanceElementNode node);

    boolean isRulePropertyNode(NdInstanceElementNode node);

    boolean isParameterPropertyNode(NdInstanceElementNode node);

    boolean isInitializationEntityPropertyNode(NdInstanceElementNode node);

    boolean isRulesListNode(NdInstanceElementNode node);

    boolean isParametersListNode(NdInstanceElementNode node);

    boolean isInitializationEntitiesListNode(NdInstanceElementNode node);

    boolean isRuleNode(NdInstanceElementNode node);

    boolean isParameterNode(NdInstanceElementNode node);

    boolean isInitializationEntityNode(NdInstanceElementNode node);

    void setRulesetDescription(String description) throws NdRMAException;

    void setReturnType(String returnType) throws NdRMAException;

    NdRmaRuleNode getRuleNode(NdInstanceElementNode node) throws NdRMAException;

    NdRmaRuleNode getRuleNodeForRulePropertyNode(NdInstanceElementNode node) throws NdRMAException;

    NdRmaParameterNode getParameterNode(NdInstanceElementNode node) throws NdRMAException;

    NdRmaParameterNode getParameterNodeForParameterPropertyNode(NdInstanceElementNode node) throws NdRMAException;

    NdRmaInitializationEntityNode getInitializationEntityNode(NdInstanceElementNode node) throws NdRMAException;

    NdRmaInitializationEntityNode getInitializationEntityNodeForInitializationEntityPropertyNode(NdInstanceElementNode node) throws NdRMAException;

    NdRmaInitializationEntityNode[] getInitializationEntities() throws NdRMAException;

    NdInstanceElementNode prependNewRule() throws NdRMAException;

    NdInstanceElementNode prependNewParameter() throws NdRMAException;

    NdInstanceElementNode prependNewInitializationEntity() throws NdRMAException;

    NdRmaRuleNode appendNewRule() throws NdRMAException;

    NdRmaInitializationEntityNode appendNewInitializationEntity() throws NdRMAException;

    NdInstanceElementNode addNewRuleBefore(NdRmaRuleNode rule) throws NdRMAException;

    NdInstanceElementNode addNewRuleAfter(NdRmaRuleNode rule) throws NdRMAException;

    NdInstanceElementNode addNewParameterBefore(NdRmaParameterNode parameter) throws NdRMAException;

    NdInstanceElementNode addNewParameterAfter(NdRmaParameterNode parameter) throws NdRMAException;

    NdInstanceElementNode addNewInitializationEntityBefore(NdRmaInitializationEntityNode entity) throws NdRMAException;

    NdInstanceElementNode addNewInitializationEntityAfter(NdRmaInitializationEntityNode entity) throws NdRMAException;

    void deleteRule(NdRmaRuleNode rule) throws NdRMAException;

    void deleteParameter(NdRmaParameterNode parameter) throws NdRMAException;

    void deleteInitializationEntity(NdRmaInitializationEntityNode entity) throws NdRMAException;

    NdRulesetModel getRulesetModel() throws NdRMAException;

    void setRulesetModel(NdRulesetModel model) throws NdRMAException;
}
