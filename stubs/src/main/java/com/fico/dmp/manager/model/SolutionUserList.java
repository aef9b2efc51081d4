/*
 * Stand-in for the platform SDK type com.fico.dmp.manager.model.SolutionUserList, which is not available to this build.
 * A plain stand-in: the users of a solution (read from the platform's JSON answers).
 */
package com.fico.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SolutionUserList {

    private List<SolutionUser> solutionUsers = new ArrayList<SolutionUser>();

    public List<SolutionUser> getSolutionUsers() {
        return solutionUsers;
    }

    public void setSolutionUsers(List<SolutionUser> solutionUsers) {
        this.solutionUsers = solutionUsers;
    }
}
