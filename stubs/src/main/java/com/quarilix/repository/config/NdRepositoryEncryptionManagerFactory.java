/*
 * Stand-in for the platform SDK type com.quarilix.repository.config.NdRepositoryEncryptionManagerFactory, which is not
 * available to this build. It holds only the members that this project calls: it builds the named encryption
 * manager class, which takes an NdEncryptionCipherFactory, as NdDefaultRepositoryEncryptionManager does.
 */
package com.quarilix.repository.config;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.util.crypto.NdEncryptionCipherFactory;
import com.quarilix.util.crypto.NdEncryptionManager;

import java.util.Hashtable;

public class NdRepositoryEncryptionManagerFactory {

    private final String encryptionManagerClassName;

    public NdRepositoryEncryptionManagerFactory(String encryptionManagerClassName) {
        this.encryptionManagerClassName = encryptionManagerClassName;
    }

    public NdEncryptionManager newRepositoryEncryptionManager(Hashtable config) throws NdRepositoryException {
        try {
            return (NdEncryptionManager) Class.forName(encryptionManagerClassName)
                    .getConstructor(NdEncryptionCipherFactory.class).newInstance(new NdEncryptionCipherFactory());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new NdRepositoryException("Cannot create encryption manager " + encryptionManagerClassName, e);
        }
    }
}
