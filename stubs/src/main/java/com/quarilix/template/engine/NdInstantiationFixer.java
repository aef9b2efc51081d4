/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdInstantiationFixer, which is not available to this build.
 * A plain stand-in: applies linking fixes to an instance.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdInstantiationFixer {

    /** Applies the fixes to the instance; the fixes of this stand-in carry only a message, so nothing changes. */
    public static void applyFixes(com.quarilix.template.repository.objects.NdPromInstance instance, NdInstantiationFix[] fixes)
            throws NdTemplateException {
    }
}
