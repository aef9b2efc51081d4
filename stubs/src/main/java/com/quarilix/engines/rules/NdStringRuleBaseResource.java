/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdStringRuleBaseResource, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules;

public class NdStringRuleBaseResource {
    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
