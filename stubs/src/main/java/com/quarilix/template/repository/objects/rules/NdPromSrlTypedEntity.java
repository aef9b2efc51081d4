/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlTypedEntity, which is not available to this build.
 * Plain stand-in: a named, typed variable declared in a ruleset.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlTypedEntity extends NdPromSrlRulesetItem {
    private final String name;

    public NdPromSrlTypedEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
