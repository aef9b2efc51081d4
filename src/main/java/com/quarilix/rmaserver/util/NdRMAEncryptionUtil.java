package com.quarilix.rmaserver.util;

import com.quarilix.repository.base.NdDefaultRepositoryEncryptionManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.config.NdRepositoryEncryptionManagerFactory;
import com.quarilix.security.NdAccessController;
import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.crypto.CryptoUtil;
import com.quarilix.util.crypto.NdEncryptionCipherException;
import com.quarilix.util.crypto.NdEncryptionCipherFactory;
import com.quarilix.util.crypto.NdEncryptionManager;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Scanner;

public class NdRMAEncryptionUtil {

    public static String encryptPasswordWithDefaultEncryptionManager(String str) {
        try {
            return CryptoUtil.encryptText(defaultEncryptionManager(), str);
        } catch (Exception ex) {
            throw new NdWrappedRuntimeException(ex);
        }
    }

    public static String decryptPasswordWithDefaultEncryptionManager(final String str) {
        // Null passes through unchanged.
        if (str == null) {
            return null;
        }

        // Text without a ':' is taken as plain and returned as is.
        if (isTextEncrypted(str)) {
            try {
                // Decryption runs in a privileged block; any failure is rethrown as a runtime
                // exception.
                return (String) NdAccessController.doPrivileged(new NdPrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        return CryptoUtil.decryptText(defaultEncryptionManager(), str);
                    }
                });
            } catch (Exception ex) {
                throw new NdWrappedRuntimeException(ex);
            }
        } else {
            return str;
        }
    }

    /**
     * Return an instance of EncryptionManager that uses the class name passed to it in the call.
     * 
     * @param encryptionManagerClassName
     *            encryption manager class name
     * @param encryptionMechanism
     *            encryption mechanism name
     * @param cipherParameterFactoryClassName
     *            cipher parameter factory class name
     * @param cipherProviderClassName
     *            cipher provider class name
     * @return the new encryption manager
     * @throws NdRepositoryException
     */
    public static NdEncryptionManager createEncryptionManager(String encryptionManagerClassName, String encryptionMechanism, String cipherParameterFactoryClassName,
            String cipherProviderClassName) throws NdRepositoryException {
        NdRepositoryEncryptionManagerFactory encryptionManagerFactory = new NdRepositoryEncryptionManagerFactory(encryptionManagerClassName);
        Hashtable encryptionConfigParameters = CryptoUtil.createConfig(encryptionMechanism, cipherParameterFactoryClassName, cipherProviderClassName);
        return encryptionManagerFactory.newRepositoryEncryptionManager(encryptionConfigParameters);
    }

    /**
     * Return an instance of EncryptionManager that uses the class name passed to it as part of the parameters to the call
     * 
     * @param params
     *            class name of encryption manager the parameters to call createEncryptionManager
     * @return the new encryption manager, or null if the manager class, cipher or cipher parameter factory is missing
     * @throws NdRepositoryException
     * @throws NdEncryptionCipherException
     */

    public static NdEncryptionManager createEncryptionManager(Hashtable params) throws NdRepositoryException, NdEncryptionCipherException {
        NdEncryptionManager encryptionManager = null;
        final String encryptionManagerClassName = (String) params.get("com.quarilix.repository.encryption.manager.class");
        final String cipherName = (String) params.get("com.quarilix.repository.encryption.cipher");
        final String cipherParamFactoryClassName = (String) params.get("com.quarilix.repository.encryption.cipher.parameter.factory");
        final String cipherProviderClassName = (String) params.get("com.quarilix.repository.encryption.cipher.provider");
        // The cipher provider is optional; the other three keys must all be present or null is
        // returned.
        if ((encryptionManagerClassName != null) && (cipherName != null) && (cipherParamFactoryClassName != null)) {
            encryptionManager = createEncryptionManager(encryptionManagerClassName, cipherName, cipherParamFactoryClassName, cipherProviderClassName);
        }
        return encryptionManager;
    }

    private static NdEncryptionManager defaultEncryptionManager() {
        // A new manager is built on every call.
        return new NdDefaultRepositoryEncryptionManager(new NdEncryptionCipherFactory());
    }

    /**
     * Only checks for a ':' anywhere, so plain text containing ':' is also taken as encrypted; str
     * must not be null.
     */
    public static boolean isTextEncrypted(String str) {
        return (str.indexOf(':') != -1);

    }

    /**
     * Encrypt a string passed by the user
     * 
     * @param args
     */
    public static void main(String[] args) throws IOException {
        String strToEncrypt;
        final Scanner inputReader = new Scanner(System.in);
        System.out.println(NdStrings.getString("EnterPasswordToEncryptMsg"));
        strToEncrypt = inputReader.nextLine();

        System.out.println(NdStrings.getString("EncryptProgressMsg"));

        /**
         * Check if the string already encrypted
         */

        if (isTextEncrypted(strToEncrypt)) {
            System.out.println(NdStrings.getString("PasswordEncrptedMsg"));
        } else {
            System.out.println(NdStrings.formatWithTwoArgs("EncryptionResultMsg", strToEncrypt, encryptPasswordWithDefaultEncryptionManager(strToEncrypt)));
        }
        inputReader.close();
    }

}
