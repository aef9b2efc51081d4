/*
 * Stand-in for the platform SDK type com.quarilix.util.crypto.NdEncryptionCipherFactory, which is not available to this build.
 * It holds only the members that this project calls: it builds JDK AES/GCM ciphers. The key is the SHA-256 of
 * the system property nd.encryption.key, or of a fixed default phrase when that is not set.
 */
package com.quarilix.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NdEncryptionCipherFactory {

    public NdEncryptionCipherFactory() {
    }

    /** A cipher in the given mode (Cipher.ENCRYPT_MODE or DECRYPT_MODE) with the given 12-byte IV. */
    public Cipher newCipher(int mode, byte[] iv) throws NdEncryptionCipherException {
        try {
            String phrase = System.getProperty("nd.encryption.key", "rma-server-default-encryption-key");
            byte[] key = MessageDigest.getInstance("SHA-256").digest(phrase.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            return cipher;
        } catch (Exception e) {
            throw new NdEncryptionCipherException(e.getMessage(), e);
        }
    }
}
