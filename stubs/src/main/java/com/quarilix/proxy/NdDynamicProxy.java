/*
 * Stand-in for the platform SDK type com.quarilix.proxy.NdDynamicProxy, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.proxy;

public interface NdDynamicProxy {

    /** The object this proxy stands for. */
    Object getRemoteObject();
}
