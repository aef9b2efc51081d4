/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdValuedInstance, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdValuedInstance extends NdInstantiationElement {

    public NdValuedInstance() {
    }

    public NdValuedInstance(String name) {
        super(name);
    }

    private com.quarilix.repository.naming.NdRepositoryItemReference templateReference;

    /** A new instance of the template the reference names. */
    public NdValuedInstance(com.quarilix.repository.naming.NdRepositoryItemReference templateReference) {
        this.templateReference = templateReference;
    }

    public com.quarilix.repository.naming.NdRepositoryItemReference getTemplateReference() {
        return templateReference;
    }
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    private String srlTypeName;

    public String getSrlTypeName() {
        return srlTypeName;
    }

    public void setSrlTypeName(String srlTypeName) {
        this.srlTypeName = srlTypeName;
    }

    /** The value as a Java object: "true"/"false" as a Boolean, else the text. */
    public Object getJavaObject() {
        String v = getValue();
        if ("true".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v)) return Boolean.valueOf(v);
        return v;
    }
}
