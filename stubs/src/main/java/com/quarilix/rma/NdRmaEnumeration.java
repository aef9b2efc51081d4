/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaEnumeration, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaEnumeration {

    String getName();

    NdRmaClassProperty[] getStaticProperties();

    Object getExternalClass();
}
