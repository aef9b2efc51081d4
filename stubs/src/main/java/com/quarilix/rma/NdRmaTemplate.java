/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaTemplate, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaTemplate {

    NdRmaFile getFile();

    String getDisplayName();

    String getReferenceId();

    boolean isRulesetTemplate();

    boolean isQueryTemplate();

    boolean isDecisionModelTemplate();

    boolean isBusinessTermSetTemplate();

    NdRmaInstance generateInstance(NdRmaDirectory folder, String instanceName) throws NdRMAException;
}
