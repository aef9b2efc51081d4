/*
 * Fixed name and type pair for a ruleset parameter, serialized from its getters in the order name,
 * then type.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = false)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.ANY, setterVisibility = JsonAutoDetect.Visibility.ANY)
@JsonPropertyOrder({
        "name",
        "type"
})
public class NdRmaRulesetParameterStaticData {
    private String name;
    private String type;

    // There are no setters, and the only constructor takes both values, so instances are built in
    // code and the two strings never change afterwards.
    public NdRmaRulesetParameterStaticData(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
