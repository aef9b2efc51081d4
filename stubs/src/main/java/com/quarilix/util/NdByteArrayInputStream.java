/*
 * Stand-in for the platform SDK type com.quarilix.util.NdByteArrayInputStream, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdByteArrayInputStream extends java.io.ByteArrayInputStream {

    public NdByteArrayInputStream(byte[] bytes) {
        super(bytes);
    }
}
