/*
 * Stand-in for the platform SDK type com.quarilix.template.introspector.NdAbstractInstanceNodeImpl, which is not available to this build.
 * A plain stand-in: a node of an instance (see NdAbstractInstanceNode) that may link to
 * other nodes by path.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.introspector;

import java.util.HashMap;
import java.util.Map;

public class NdAbstractInstanceNodeImpl extends NdAbstractInstanceNode {

    private final Map<String, Object> linkedPaths = new HashMap<String, Object>();

    public NdAbstractInstanceNodeImpl() {
    }

    public NdAbstractInstanceNodeImpl(String name, String path, String instanceSectionName) {
        super(name, path, instanceSectionName);
    }

    public String getLinkedPath(String arg0) {
        return null;
    }

    public void setLinkedPath(String name, Object linkedPath) {
        linkedPaths.put(name, linkedPath);
    }
}
