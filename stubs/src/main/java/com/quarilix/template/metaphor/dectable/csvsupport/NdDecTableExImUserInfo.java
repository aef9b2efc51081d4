/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImUserInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.dectable.csvsupport;

import java.util.Date;

public class NdDecTableExImUserInfo {
    private final String userName;
    private final Date date;
    private final String comments;

    public NdDecTableExImUserInfo(String userName, Date date, String comments) {
        this.userName = userName;
        this.date = date;
        this.comments = comments;
    }

    public String getUserName() {
        return userName;
    }

    public Date getDate() {
        return date;
    }

    public String getComments() {
        return comments;
    }
}
