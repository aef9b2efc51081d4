/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImConnectionInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.dectable.csvsupport;

public class NdDecTableExImConnectionInfo {
    private final String projectURL;
    private final String targetURL;
    private final String userName;
    private final String projectName;
    private final String password;

    public NdDecTableExImConnectionInfo(String projectURL, String targetURL, String userName, String projectName,
        String password) {
        this.projectURL = projectURL;
        this.targetURL = targetURL;
        this.userName = userName;
        this.projectName = projectName;
        this.password = password;
    }

    public String getProjectURL() {
        return projectURL;
    }

    public String getTargetURL() {
        return targetURL;
    }

    public String getProjectName() {
        return projectName;
    }
}
