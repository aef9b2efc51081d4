/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdRuleAgent, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules;

public class NdRuleAgent {

    public static NdRuleAgent createRuleAgent(NdStringProjectResource arg0) {
        return null;
    }

    public void loadProject() {
    }

    public void add(NdRuleBase arg0) {
    }

    public void compile() {
    }

    public void initialize() {
    }

    public boolean getVariableBooleanValue(String arg0) {
        return false;
    }

    public void exit() {
    }

    public NdFunction lookupFunction(String arg0) {
        return null;
    }
}
