/*
 * Jackson-bound implementation of the rule view, filled through its setters and read through its
 * getters. The annotations hide the fields from Jackson and expose accessors of any visibility. As
 * a result, the protected setters still receive values during deserialization, while code outside
 * this package can call them only from a subclass.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Map;

/**
 * Unknown JSON properties make deserialization fail instead of being skipped. Output lists the six
 * properties in the order given below.
 */
@JsonIgnoreProperties(ignoreUnknown = false)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.ANY, setterVisibility = JsonAutoDetect.Visibility.ANY)
@JsonPropertyOrder({
        "ruleName",
        "description",
        "ruleSrl",
        "properties",
        "conditionFields",
        "actionFields"
})
public class NdRmaRuleStaticDataImpl implements NdRmaRuleStaticData {
    private String ruleName;
    private String description;
    private String ruleSrl;
    private Map<String, String> properties;
    private String[] conditionFields;
    private String[] actionFields;

    @Override
   public String getRuleName() {
        return ruleName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getRuleSrl() {
        return ruleSrl;
    }

    @Override
    public Map<String, String> getProperties() {
        return properties;
    }

    @Override
    public String[] getConditionFields() {
        return conditionFields;
    }

    @Override
    public String[] getActionFields() {
        return actionFields;
    }

    // The setters store the given map and arrays by reference, so later changes made by the caller
    // show through the getters.
    protected void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    protected void setRuleSrl(String ruleSrl) {
        this.ruleSrl = ruleSrl;
    }

    protected void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    protected void setConditionFields(String[] conditionFields) {
        this.conditionFields = conditionFields;
    }

    protected void setActionFields(String[] actionFields) {
        this.actionFields = actionFields;
    }

}
