/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.decjstree.DecJsTreeInstanceModel, which is not
 * available to this build. A plain stand-in: the decision tree instance's condition group names, by condition.
 */
package com.quarilix.template.metaphor.decjstree;

import java.util.HashMap;
import java.util.Map;

public class DecJsTreeInstanceModel {

    private final Map<String, String> groupNames = new HashMap<String, String>();

    /** The group the condition was put in; null when none. */
    public String getGroupName(String condition) {
        return groupNames.get(condition);
    }
}
