/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaInitializationEntityNode, which is not available to this build.
 * An initialization entity of a ruleset instance (see NdRmaRulesetInstance).
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.template.introspector.NdInstanceElementNode;

public interface NdRmaInitializationEntityNode {

    String getInitializationEntityId();

    String getInitializationEntityName();

    boolean isInitializationEntityNameNode(NdInstanceElementNode node);

    boolean isInitializationEntityDescriptionNode(NdInstanceElementNode node);

    boolean isInitializationEntityTypeNode(NdInstanceElementNode node);

    boolean isInitializationEntitySrlTypeNode(NdInstanceElementNode node);

    boolean isInitializationEntityInCollectionNode(NdInstanceElementNode node);

    boolean isInitializationEntitySuchThatNode(NdInstanceElementNode node);

    void setInitializationEntityName(String name) throws NdRMAException;

    void setInitializationEntityDescription(String description) throws NdRMAException;

    void setInitializationEntityType(String type) throws NdRMAException;

    void setInitializationEntitySrlType(String type) throws NdRMAException;

    void setInitializationEntityInCollection(String collection) throws NdRMAException;

    void setInitializationEntitySuchThat(String condition) throws NdRMAException;
}
