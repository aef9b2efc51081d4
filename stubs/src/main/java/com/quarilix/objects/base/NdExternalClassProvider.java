/*
 * Stand-in for the platform SDK type com.quarilix.objects.base.NdExternalClassProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.base;

public class NdExternalClassProvider {

    /** Every class of a BOM here was named explicitly when it was added. */
    public boolean isExplicit(Object externalClass) {
        return externalClass != null;
    }
}
