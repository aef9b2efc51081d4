/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdIInstantiationElement, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public interface NdIInstantiationElement {

    NdInstantiationElement lookup(String arg0);
}
