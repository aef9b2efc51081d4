/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.NdCharacteristicInstanceModel, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor;

import com.quarilix.template.engine.NdInstantiationElement;

public class NdCharacteristicInstanceModel {

    public static String getMetaphorPrefix(NdInstantiationElement arg0) {
        return null;
    }
}
