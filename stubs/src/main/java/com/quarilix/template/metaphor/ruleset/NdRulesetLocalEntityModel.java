/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.ruleset.NdRulesetLocalEntityModel, which is not available to this build.
 * Plain stand-in: the editable view of a variable of a ruleset (id, name, description), read from and written to JSON.
 */
package com.quarilix.template.metaphor.ruleset;

public class NdRulesetLocalEntityModel {
    private String id;
    private String name;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
