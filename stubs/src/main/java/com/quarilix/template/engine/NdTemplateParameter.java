/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdTemplateParameter, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdTemplateParameter {

    private String ideName;

    public String getIdeName() {
        return ideName;
    }
}
