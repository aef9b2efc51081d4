/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.scoremodel.NdScoreModelModelFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.metaphor.NdMetaphorWarningException;

import com.quarilix.template.engine.NdInstantiationElement;

public class NdScoreModelModelFactory {

    public static Object createScoreModelModel() {
        return null;
    }

    public static void setScoreModelInstance(NdScoreModelInstanceModel arg0, NdInstantiationElement arg1) throws NdMetaphorWarningException {
    }
}
