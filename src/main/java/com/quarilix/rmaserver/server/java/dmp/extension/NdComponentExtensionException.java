/*
 * Checked exception that carries a message, optionally wrapping the exception that caused the
 * extension failure.
 */
package com.quarilix.rmaserver.server.java.dmp.extension;

public class NdComponentExtensionException extends Exception {
    private static final long serialVersionUID = 3586319448219623189L;
    
    public NdComponentExtensionException(String msg) {
        super(msg);
    }
    public NdComponentExtensionException(String msg, Exception e) {
        super(msg, e);
    }
}
