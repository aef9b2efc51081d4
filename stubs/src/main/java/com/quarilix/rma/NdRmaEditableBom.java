/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaEditableBom, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaEditableBom extends NdRmaBom {

    void removeClasses(com.quarilix.util.NdArrayList classes, boolean checkOut) throws NdRMAException;

    void removeUndefinedClasses(String[] classNames, boolean checkOut) throws NdRMAException;
}
