/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaParameterNode, which is not available to this build.
 * A parameter of a ruleset instance (see NdRmaRulesetInstance).
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.template.introspector.NdInstanceElementNode;

public interface NdRmaParameterNode {

    boolean isParameterNameNode(NdInstanceElementNode node);

    boolean isParameterTypeNode(NdInstanceElementNode node);

    void setParameterName(String name) throws NdRMAException;

    void setParameterType(String type) throws NdRMAException;
}
