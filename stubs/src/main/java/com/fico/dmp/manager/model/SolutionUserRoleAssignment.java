/*
 * Stand-in for the platform SDK type com.fico.dmp.manager.model.SolutionUserRoleAssignment, which is not available to this build.
 * A plain stand-in: a role assignment of a solution user, with the environment ids it holds in (read from the platform's JSON answers).
 */
package com.fico.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SolutionUserRoleAssignment {

    private List<String> envIds;

    public List<String> getEnvIds() {
        return envIds;
    }

    public void setEnvIds(List<String> envIds) {
        this.envIds = envIds;
    }
}
