/*
 * Ruleset description built whole by its constructor and read through getters. With no setters,
 * Jackson's setter detection finds nothing to fill, so this class only serializes what code has
 * already assembled.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * Output order is rulesetName, lastModified, parameters, returnType, rules, which differs from the
 * field order. Unknown input properties are treated as an error.
 */
@JsonIgnoreProperties(ignoreUnknown = false)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.ANY, setterVisibility = JsonAutoDetect.Visibility.ANY)
@JsonPropertyOrder({
        "rulesetName",
        "lastModified",
        "parameters",
        "returnType",
        "rules"
})
public class NdRmaRulesetStaticDataImpl implements NdRmaRulesetStaticData {
    private String rulesetName;
    private List<NdRmaRulesetParameterStaticData> parameters;
    private String lastModified;
    private List<NdRmaRuleStaticData> rules;
    private String returnType;

    // Both lists are kept exactly as passed, not copied, so later changes the caller makes to them
    // show up in getParameters and getRules.
    public NdRmaRulesetStaticDataImpl( String rulesetName, String lastModified, List<NdRmaRulesetParameterStaticData> parameters, String returnType, List<NdRmaRuleStaticData> rules) {
        this.rulesetName = rulesetName;
        this.lastModified = lastModified;
        this.parameters = parameters;
        this.returnType = returnType;
        this.rules = rules;
    }


    public String getRulesetName() {
        return rulesetName;
    }

    public String getLastModified() {
        return lastModified;
    }

    public List<NdRmaRuleStaticData> getRules() {
        return rules;
    }

    public List<NdRmaRulesetParameterStaticData> getParameters() {
        return parameters;
    }

    @Override
    public String getReturnType() {
        return returnType;
    }

}
