/*
 * Stand-in for the platform SDK type com.quarilix.util.license.NdClass, which is not available to this build.
 * A plain stand-in: a class read from a stream (a jar entry); it is a valid class when the stream starts with the
 * class-file header (0xCAFEBABE). It holds only the members that this project calls.
 */
package com.quarilix.util.license;

public class NdClass {

    private final boolean validClass;

    /** Reads the class-file header from the stream; a stream too short for one holds no valid class. */
    public NdClass(java.io.DataInputStream in) throws java.io.IOException {
        boolean valid;
        try {
            valid = in.readInt() == 0xCAFEBABE;
        } catch (java.io.EOFException e) {
            valid = false;
        }
        validClass = valid;
    }

    /** Whether the stream held a class file (its header is 0xCAFEBABE). */
    public boolean isValidClass() {
        return validClass;
    }
}
