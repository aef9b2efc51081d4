/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.NdMetaphorSupport, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor;

import com.quarilix.template.engine.NdTemplateException;

public class NdMetaphorSupport {

    public static boolean isGenericMetaphorTemplate(Object arg0) throws NdTemplateException {
        return false;
    }

    /**
     * Whether the element holds a decision table. The stand-in's decision table models keep a table for any
     * structured instance element (see NdDecTableModelFactory), so every element that is not a single value is one.
     */
    public static boolean isDecisionTableInstance(com.quarilix.template.engine.NdInstantiationElement element) {
        return element != null && !element.isValued();
    }
}
