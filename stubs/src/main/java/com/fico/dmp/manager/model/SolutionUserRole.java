/*
 * Stand-in for the platform SDK type com.fico.dmp.manager.model.SolutionUserRole, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.fico.dmp.manager.model;

public enum SolutionUserRole {

    SOLUTION_ADMIN("SOLUTION_ADMIN"), SOLUTION_CONFIGURER("SOLUTION_CONFIGURER"), SOLUTION_CLIENT("SOLUTION_CLIENT"),
    SOLUTION_APPROVER("SOLUTION_APPROVER"), SOLUTION_DEPLOYER("SOLUTION_DEPLOYER");

    private final String value;

    SolutionUserRole(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
