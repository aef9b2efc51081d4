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
}
