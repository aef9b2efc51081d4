/*
 * Stand-in for the platform SDK type com.quarilix.util.license.NdClass, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util.license;

public class NdClass {

    public NdClass(java.io.DataInputStream in) {
    }

    /** The licence service stand-in always refuses: no class is licensed as valid. */
    public boolean isValidClass() {
        return false;
    }
}
