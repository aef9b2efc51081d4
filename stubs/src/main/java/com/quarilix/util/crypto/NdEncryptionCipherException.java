/*
 * Stand-in for the platform SDK type com.quarilix.util.crypto.NdEncryptionCipherException, which is not available to this build.
 * It holds only the members that this project calls: a failed encryption or decryption.
 */
package com.quarilix.util.crypto;

public class NdEncryptionCipherException extends Exception {

    public NdEncryptionCipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
