/*
 * Read-only view of a rule's name, description, ruleSrl value, string property map, and condition
 * and action field arrays.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import java.util.Map;

public interface NdRmaRuleStaticData {
    String getRuleName();

     String getDescription();

    String getRuleSrl();

    Map<String, String> getProperties();

     String[] getConditionFields();

     String[] getActionFields();

}
