/*
 * Stand-in for the platform SDK type com.fico.dmp.manager.model.SolutionUser, which is not available to this build.
 * A plain stand-in: a solution user with its role assignments (read from the platform's JSON answers).
 */
package com.fico.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SolutionUser {

    private List<SolutionUserRoleAssignment> roleAssignments = new ArrayList<SolutionUserRoleAssignment>();

    public List<SolutionUserRoleAssignment> getRoleAssignments() {
        return roleAssignments;
    }

    public void setRoleAssignments(List<SolutionUserRoleAssignment> roleAssignments) {
        this.roleAssignments = roleAssignments;
    }

    private String userName;
    private String secret;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
