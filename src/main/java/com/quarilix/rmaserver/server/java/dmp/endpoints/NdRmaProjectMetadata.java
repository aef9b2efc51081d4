/*
 * Immutable JSON value that pairs a project name with its ruleset static data. Jackson reads it
 * only through the getters and writes projectName before rulesets, and unknown properties fail
 * deserialization.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=false)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.ANY,
        setterVisibility = JsonAutoDetect.Visibility.ANY
)
@JsonPropertyOrder({ "projectName", "rulesets" })
public class NdRmaProjectMetadata {
    private String projectName;
    private List<NdRmaRulesetStaticData> rulesets;

    // Keeps the given list reference as is; nothing is copied.
    public NdRmaProjectMetadata(String projectName, List<NdRmaRulesetStaticData> rulesets) {
        this.projectName = projectName;
        this.rulesets = rulesets;
    }

    public String getProjectName() {
        return projectName;
    }

    public List<NdRmaRulesetStaticData> getRulesets() {
        return rulesets;
    }
}
