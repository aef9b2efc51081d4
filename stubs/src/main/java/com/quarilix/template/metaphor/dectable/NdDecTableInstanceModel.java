/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.dectable.NdDecTableInstanceModel, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.dectable;

import java.util.Map;

import com.quarilix.template.engine.NdInstantiationElement;

public class NdDecTableInstanceModel extends NdDecTableRmaServerModel {
    private String instanceReference;

    public String getInstanceReference() {
        return instanceReference;
    }

    public NdInstantiationElement getInstantiationElementForPlaceholderIndex(NdDecTableCellCoordinates arg0, int arg1) {
        return null;
    }

    public void updateCaseInfoWithReturnType(String arg0) {
    }

    public void updateAction(String arg0, String arg1, String arg2) {
    }
    private boolean genericMetaphorInstance;

    public boolean isGenericMetaphorInstance() {
        return genericMetaphorInstance;
    }

    public Map validateColumnsWithParameters() {
        return null;
    }    private final MetaphorDescriptor metaphorDescriptor = new MetaphorDescriptor();

    public MetaphorDescriptor getMetaphorDescriptor() {
        return metaphorDescriptor;
    }

    /** What the decision table metaphor returns. */
    public static class MetaphorDescriptor {
        private String returnType;

        public String getReturnType() {
            return returnType;
        }

        void setReturnType(String returnType) {
            this.returnType = returnType;
        }
    }
}
