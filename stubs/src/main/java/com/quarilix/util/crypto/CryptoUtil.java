/*
 * Stand-in for the platform SDK type com.quarilix.util.crypto.CryptoUtil, which is not available to this build.
 * It holds only the members that this project calls: text encryption through an NdEncryptionManager, and the
 * configuration table an encryption manager factory reads.
 */
package com.quarilix.util.crypto;

import java.util.Hashtable;

public class CryptoUtil {

    public static final String ENCRYPTION_CIPHER = "com.quarilix.repository.encryption.cipher";
    public static final String CIPHER_PARAMETER_FACTORY = "com.quarilix.repository.encryption.cipher.parameter.factory";
    public static final String CIPHER_PROVIDER = "com.quarilix.repository.encryption.cipher.provider";

    public static String encryptText(NdEncryptionManager encryptionManager, String text) throws NdEncryptionCipherException {
        return encryptionManager.encrypt(text);
    }

    public static String decryptText(NdEncryptionManager encryptionManager, String text) throws NdEncryptionCipherException {
        return encryptionManager.decrypt(text);
    }

    /** The configuration entries; a null value is left out. */
    public static Hashtable createConfig(String encryptionMechanism, String cipherParameterFactoryClassName,
                                         String cipherProviderClassName) {
        Hashtable config = new Hashtable();
        if (encryptionMechanism != null) {
            config.put(ENCRYPTION_CIPHER, encryptionMechanism);
        }
        if (cipherParameterFactoryClassName != null) {
            config.put(CIPHER_PARAMETER_FACTORY, cipherParameterFactoryClassName);
        }
        if (cipherProviderClassName != null) {
            config.put(CIPHER_PROVIDER, cipherProviderClassName);
        }
        return config;
    }

    /** The cipher configuration for an encryption manager: the entries of createConfig. */
    public static Hashtable createCipher(String encryptionMechanism, String cipherParameterFactoryClassName,
                                         String cipherProviderClassName) {
        return createConfig(encryptionMechanism, cipherParameterFactoryClassName, cipherProviderClassName);
    }

    public static String encryptPassword(NdEncryptionManager encryptionManager, String password) throws NdEncryptionCipherException {
        return encryptText(encryptionManager, password);
    }
}
