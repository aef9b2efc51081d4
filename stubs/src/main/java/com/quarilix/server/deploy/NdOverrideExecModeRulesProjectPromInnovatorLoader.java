/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.NdOverrideExecModeRulesProjectPromInnovatorLoader, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.deploy;

import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.engines.rules.NdExecutionModeOptions;
public class NdOverrideExecModeRulesProjectPromInnovatorLoader {

    /** No execution mode is overridden for a project in this stand-in. */
    public static NdExecutionModeOptions createOverrideExecutionModeOptionsIfNeeded(NdPromRulesProject project) {
        return null;
    }
}
