/*
 * Stand-in for the platform SDK type com.quarilix.util.credentials.NdBaseUserPasswordCredentials, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util.credentials;

import com.quarilix.util.crypto.NdEncryptionManager;
public class NdBaseUserPasswordCredentials {

    private NdEncryptionManager encryptionManager;

    public void setEncryptionManager(NdEncryptionManager encryptionManager) {
        this.encryptionManager = encryptionManager;
    }

    public NdEncryptionManager getEncryptionManager() {
        return encryptionManager;
    }
}
