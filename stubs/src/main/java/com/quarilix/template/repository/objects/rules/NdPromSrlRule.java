/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlRule, which is not available to this build.
 * Plain stand-in: a rule of a ruleset, holding the name, comment and rule text it was made with.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlRule extends NdPromSrlRulesetItem {
    private final String name;
    private final String comment;
    private final String srl;

    public NdPromSrlRule(String name, String comment, String srl) {
        this.name = name;
        this.comment = comment;
        this.srl = srl;
    }

    public String getName() {
        return name;
    }

    /** The rule's documentation comment. */
    public String getComment() {
        return comment;
    }

    /** The rule's text. */
    public String generate() {
        return srl;
    }
}
