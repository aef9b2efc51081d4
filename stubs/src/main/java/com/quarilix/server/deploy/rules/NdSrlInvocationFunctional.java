/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.rules.NdSrlInvocationFunctional, which is not available to this build.
 * Plain stand-in: keeps the SRL function signature (name, argument types, return type) a caller sets.
 */
package com.quarilix.server.deploy.rules;

public class NdSrlInvocationFunctional {
    private String srlName;
    private String[] srlArgumentType = new String[0];
    private String srlReturnType;

    public String getSrlName() { return srlName; }
    public void setSrlName(String name) { this.srlName = name; }
    public String[] getSrlArgumentType() { return srlArgumentType; }
    public void setSrlArgumentType(String[] types) { this.srlArgumentType = types; }
    public String getSrlReturnType() { return srlReturnType; }
    public void setSrlReturnType(String type) { this.srlReturnType = type; }
}
