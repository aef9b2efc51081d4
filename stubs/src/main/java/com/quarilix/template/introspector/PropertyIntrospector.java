/*
 * Stand-in for the platform SDK type com.quarilix.template.introspector.PropertyIntrospector, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.introspector;

import com.quarilix.template.engine.NdTemplateException;

import com.quarilix.template.engine.NdInstantiationElement;

public class PropertyIntrospector {

    /** One property set per valued child the element's template gives (none when it has no such template). */
    public ElementPropertySet[] introspect(NdInstantiationElement arg0) throws NdTemplateException {
        if (!(arg0.getTemplate() instanceof com.quarilix.template.repository.objects.NdPromTemplate)) {
            return new ElementPropertySet[0];
        }
        java.util.Properties[] all = ((com.quarilix.template.repository.objects.NdPromTemplate) arg0.getTemplate()).getValueProperties();
        ElementPropertySet[] sets = new ElementPropertySet[all.length];
        for (int i = 0; i < all.length; i++) {
            sets[i] = new ElementPropertySet(all[i]);
        }
        return sets;
    }
}
