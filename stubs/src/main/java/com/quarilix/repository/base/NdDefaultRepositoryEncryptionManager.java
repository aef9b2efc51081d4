/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdDefaultRepositoryEncryptionManager, which is not
 * available to this build. It holds only the members that this project calls: it encrypts text with the ciphers of
 * its factory into "base64(iv):base64(ciphertext)" and decrypts that form back.
 */
package com.quarilix.repository.base;

import com.quarilix.util.crypto.NdEncryptionCipherException;
import com.quarilix.util.crypto.NdEncryptionCipherFactory;
import com.quarilix.util.crypto.NdEncryptionManager;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;

public class NdDefaultRepositoryEncryptionManager implements NdEncryptionManager {

    private final NdEncryptionCipherFactory cipherFactory;

    public NdDefaultRepositoryEncryptionManager(NdEncryptionCipherFactory cipherFactory) {
        this.cipherFactory = cipherFactory;
    }

    private Cipher cipher(int mode, byte[] iv) throws NdEncryptionCipherException {
        return cipherFactory.newCipher(mode, iv);
    }

    @Override
    public String encrypt(String plainText) throws NdEncryptionCipherException {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            Base64.Encoder b64 = Base64.getEncoder();
            return b64.encodeToString(iv) + ":" + b64.encodeToString(encrypted);
        } catch (java.security.GeneralSecurityException e) {
            throw new NdEncryptionCipherException(e.getMessage(), e);
        }
    }

    @Override
    public String decrypt(String encryptedText) throws NdEncryptionCipherException {
        int colon = encryptedText.indexOf(':');
        try {
            Base64.Decoder b64 = Base64.getDecoder();
            byte[] iv = b64.decode(encryptedText.substring(0, colon));
            byte[] plain = cipher(Cipher.DECRYPT_MODE, iv).doFinal(b64.decode(encryptedText.substring(colon + 1)));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException | IllegalArgumentException | StringIndexOutOfBoundsException e) {
            throw new NdEncryptionCipherException("Not an encrypted text", e);
        }
    }
}
