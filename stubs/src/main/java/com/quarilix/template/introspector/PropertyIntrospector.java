/*
 * Stand-in for the platform SDK type com.quarilix.template.introspector.PropertyIntrospector, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.introspector;

import com.quarilix.template.engine.NdTemplateException;

import com.quarilix.template.engine.NdInstantiationElement;

public class PropertyIntrospector {

    public ElementPropertySet[] introspect(NdInstantiationElement arg0) throws NdTemplateException {
        return null;
    }
}
