/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.NdPromTemplate, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdInstantiationElement;

public class NdPromTemplate extends com.quarilix.template.engine.NdStructuredTemplate {
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIdeName() {
        return super.getIdeName();
    }

    // The valued children an instantiation of this template gets: name, SRL type, first value, properties.
    private final java.util.List<String[]> values = new java.util.ArrayList<String[]>();
    private final java.util.List<java.util.Properties> valueProperties = new java.util.ArrayList<java.util.Properties>();
    private int generated;

    public void addValue(String name, String srlType, String value, java.util.Properties properties) {
        values.add(new String[] { name, srlType, value });
        valueProperties.add(properties);
    }

    /** The properties given with each valued child, in order. */
    public java.util.Properties[] getValueProperties() {
        return valueProperties.toArray(new java.util.Properties[0]);
    }

    /** A new instance of this template (named after it and numbered) holding its valued children. */
    public NdInstantiationElement generateInstantiation(boolean arg0) {
        com.quarilix.template.engine.NdStructuredInstance instance =
            new com.quarilix.template.engine.NdStructuredInstance(getIdeName() + "_" + (++generated));
        instance.setTemplate(this);
        for (String[] v : values) {
            com.quarilix.template.engine.NdValuedInstance child = instance.addChild(new com.quarilix.template.engine.NdValuedInstance(v[0]));
            child.setSrlTypeName(v[1]);
            child.setValue(v[2]);
        }
        return instance;
    }
}
