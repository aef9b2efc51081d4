/*
 * Read-only view of a ruleset: its name, last-modified text, rules, parameters and return type.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import java.util.List;

public interface NdRmaRulesetStaticData {
     String getRulesetName();

     String getLastModified();

     List<NdRmaRuleStaticData> getRules();

     List<NdRmaRulesetParameterStaticData> getParameters();

    String getReturnType();

}
