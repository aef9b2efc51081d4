/*
 * Stand-in for the platform SDK type com.quarilix.template.introspector.NdInstanceNodeImpl, which is not available to this build.
 * A plain stand-in: a valued node of an instance; it keeps the value set on it.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.introspector;

public class NdInstanceNodeImpl extends NdAbstractInstanceNodeImpl implements NdInstanceNode {
    private String value;

    public NdInstanceNodeImpl() {
    }

    public NdInstanceNodeImpl(String name, String path, String instanceSectionName, String value) {
        super(name, path, instanceSectionName);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean isValued() {
        return true;
    }
}
