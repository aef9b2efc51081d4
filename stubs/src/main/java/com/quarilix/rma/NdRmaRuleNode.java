/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaRuleNode, which is not available to this build.
 * A rule of a ruleset instance (see NdRmaRulesetInstance).
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.template.introspector.NdInstanceElementNode;

public interface NdRmaRuleNode {

    String getName();

    String getUidPath();

    String getRuleId();

    boolean isRuleNameNode(NdInstanceElementNode node);

    boolean isRuleDescriptionNode(NdInstanceElementNode node);

    boolean isRuleStartDateNode(NdInstanceElementNode node);

    boolean isRuleEndDateNode(NdInstanceElementNode node);

    void setRuleName(String name) throws NdRMAException;

    void setRuleDescription(String description) throws NdRMAException;

    void setRuleStartDate(String date) throws NdRMAException;

    void setRuleEndDate(String date) throws NdRMAException;
}
