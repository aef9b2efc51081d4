/*
 * Stand-in for the platform SDK type com.fico.dmp.manager.model.ComponentUserRole, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.fico.dmp.manager.model;

public enum ComponentUserRole {

    COMPONENT_ADMIN("COMPONENT_ADMIN"), COMPONENT_CONFIGURER("COMPONENT_CONFIGURER"), COMPONENT_APPROVER("COMPONENT_APPROVER"), COMPONENT_DEPLOYER("COMPONENT_DEPLOYER"), COMPONENT_CLIENT("COMPONENT_CLIENT");

    private final String value;

    ComponentUserRole(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
