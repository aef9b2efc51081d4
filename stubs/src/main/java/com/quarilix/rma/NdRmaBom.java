/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaBom, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaBom {

    NdRmaFile getFile();

    /** Adds the named Java classes to this BOM. */
    void addClasses(com.quarilix.util.NdArrayList classNames, boolean checkOut) throws NdRMAClassAddException, NdRMAException;

    NdRmaClass[] getClasses() throws NdRMAException;

    NdRmaEnumeration[] getEnumerations() throws NdRMAException;

    com.quarilix.objects.base.NdDesignExternalClassProvider getClassProvider();
}
