/*
 * Stand-in for the platform SDK type com.fico.dmp.component.descriptor.FunctionFactoryDescriptor, which is not
 * available to this build. A plain stand-in: a function factory contribution (kind "factory") of a component
 * descriptor, with the function interfaces it implements.
 */
package com.fico.dmp.component.descriptor;

import java.util.ArrayList;
import java.util.List;

public class FunctionFactoryDescriptor extends DescriptorElement {

    private List<String> interfaces = new ArrayList<String>();

    public List<String> getInterfaces() {
        return interfaces;
    }

    public void setInterfaces(List<String> interfaces) {
        this.interfaces = interfaces;
    }
}
