/*
 * Stand-in for the platform SDK type com.quarilix.util.crypto.NdEncryptionManager, which is not available to this build.
 * It holds only the members that this project calls: something that encrypts and decrypts text
 * (used through CryptoUtil).
 */
package com.quarilix.util.crypto;

public interface NdEncryptionManager {

    String encrypt(String plainText) throws NdEncryptionCipherException;

    String decrypt(String encryptedText) throws NdEncryptionCipherException;
}
