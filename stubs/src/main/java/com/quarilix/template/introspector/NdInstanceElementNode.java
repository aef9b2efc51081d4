/*
 * Stand-in for the platform SDK type com.quarilix.template.introspector.NdInstanceElementNode, which is not available to this build.
 * A plain stand-in: a node of an instance's element tree; it keeps the instance and the
 * instantiation element it was made for.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.introspector;

import com.quarilix.rma.NdRmaInstance;
import com.quarilix.template.engine.NdIInstantiationElement;

public class NdInstanceElementNode implements com.quarilix.rma.NdRmaClipboardObject {

    private NdRmaInstance instance;
    private NdIInstantiationElement instantiationElement;

    public NdRmaInstance getInstance() {
        return instance;
    }

    public void setInstance(NdRmaInstance instance) {
        this.instance = instance;
    }

    public NdIInstantiationElement getInstantantiationElement() {
        return instantiationElement;
    }

    public void setInstantantiationElement(NdIInstantiationElement instantiationElement) {
        this.instantiationElement = instantiationElement;
    }
}
