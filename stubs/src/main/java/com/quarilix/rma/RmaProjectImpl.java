/*
 * Stand-in for the platform SDK type com.quarilix.rma.RmaProjectImpl, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface RmaProjectImpl {

    NdRmaRepository getRepository();

    /** The project's template support: its object model project, which holds the template manager. */
    com.quarilix.template.repository.NdPromProject getTemplateSupport();
}
