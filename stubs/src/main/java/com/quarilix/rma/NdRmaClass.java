/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaClass, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaClass {

    String getName();

    NdRmaClassProperty[] getProperties();

    /** The external (Java or XML) class the BOM class stands for: here its name. */
    Object getExternalClass();
}
