/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.bom.NdPromBomConstructContentFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.bom;

public class NdPromBomConstructContentFactory {

    /** A new, empty external BOM content of the kind for the project. */
    public static NdPromExternalBomContent newExternalBomContent(com.quarilix.template.repository.NdPromRulesProject project, int kind) {
        return new NdPromExternalBomContentImpl(kind);
    }
}
