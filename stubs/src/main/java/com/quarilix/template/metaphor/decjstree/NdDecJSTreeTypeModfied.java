/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.decjstree.NdDecJSTreeTypeModfied, which is not
 * available to this build. A plain stand-in: marks a value whose type was changed, with the new type name.
 */
package com.quarilix.template.metaphor.decjstree;

public class NdDecJSTreeTypeModfied {

    private final String typeName;

    public NdDecJSTreeTypeModfied(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
