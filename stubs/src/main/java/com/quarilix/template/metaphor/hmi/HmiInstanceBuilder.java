/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.hmi.HmiInstanceBuilder, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.hmi;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorWarningException;

public class HmiInstanceBuilder {
    private String instanceId;

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    /** The instance of the given id in the session (the same one MetaphorInstanceLoader hands out). */
    public NdInstantiationElement createInstantiationElement(NdRmaSession session, String instanceId, String prefix) {
        return new MetaphorInstanceLoader().getInstantiationElement(session, instanceId, prefix);
    }

    /** Nothing to read from the project for the stand-in models. */
    public void populateModel(NdMetaphorInstanceModel model, NdRmaSession session) throws NdMetaphorWarningException {
    }
}
